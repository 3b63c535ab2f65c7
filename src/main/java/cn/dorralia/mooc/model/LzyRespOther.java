/*
 * Adds a public, typed payload named object to the base response fields.
 */
package cn.dorralia.mooc.model;

public class LzyRespOther<T> extends LzyBaseResp {
    private static final long serialVersionUID = 5213230387175987834L;

    public T object;
}
