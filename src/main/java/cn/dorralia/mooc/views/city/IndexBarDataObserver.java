/*
 * Observer base with a single empty onChanged callback to override.
 */
package cn.dorralia.mooc.views.city;

public class IndexBarDataObserver {

    public IndexBarDataObserver() {
    }

    public void onChanged() {
    }

}
