/*
 * Carries two payloads of the same type T, data and rows, on top of the base response. T is
 * unbounded, so serializing fails with NotSerializableException if a payload isn't Serializable.
 */
package cn.dorralia.mooc.model;

public class LzyResponse<T> extends LzyBaseResp {
    private static final long serialVersionUID = 5213230387175987834L;

    public T data;
    public T rows;
}
