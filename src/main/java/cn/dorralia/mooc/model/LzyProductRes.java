/*
 * Adds a typed productRelResource payload to the base response; it can be read as a public field
 * or through the getter.
 */
package cn.dorralia.mooc.model;

public class LzyProductRes<T> extends LzyBaseResp {
    /**
     * A fixed serialVersionUID keeps the serialized identity stable when the class is recompiled.
     */
    private static final long serialVersionUID = 5213230387175987834L;

    public T productRelResource;

    public T getProductRelResource() {
        return productRelResource;
    }
}
