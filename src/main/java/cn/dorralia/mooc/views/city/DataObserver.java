/*
 * Observer base whose change, init and listener-set callbacks do nothing until overridden.
 */
package cn.dorralia.mooc.views.city;

public class DataObserver {

    public DataObserver() {
    }

    public void onChanged() {
    }

    public void onInited() {
    }

    public void onSetListener(int index) {
    }
}
