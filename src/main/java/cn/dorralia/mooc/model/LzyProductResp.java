/*
 * Adds a public, typed product payload to the base response fields.
 */
package cn.dorralia.mooc.model;

public class LzyProductResp<T> extends LzyBaseResp {
    private static final long serialVersionUID = 5213230387175987834L;

    public T product;
}
