/*
 * Adds a public, typed data payload to the base response fields.
 */
package cn.dorralia.mooc.model;

public class LzyRespClouds<T> extends LzyBaseResp {


    private static final long serialVersionUID = 5213230387175987834L;

    public T data;
}
