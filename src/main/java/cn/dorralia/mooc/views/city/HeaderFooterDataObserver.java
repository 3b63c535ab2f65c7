/*
 * Observer base for header and footer changes whose callbacks do nothing; the boolean in onAdd and
 * onRemove marks headers.
 */
package cn.dorralia.mooc.views.city;

public class HeaderFooterDataObserver<T> {

    public HeaderFooterDataObserver() {
    }

    public void onChanged() {
    }

    public void onAdd(boolean header, T preData, T data) {
    }

    public void onRemove(boolean header, T data) {

    }
}
