/*
 * Holds a major selector's list of SearchSelectorMajorBean options together with the index of the
 * chosen entry.
 */
package cn.dorralia.mooc.model;

import java.util.ArrayList;
import java.util.List;

public class SearchMajorListModel {
    /**
     * The list starts empty and not null, though setList may store null.
     */
    private List<SearchSelectorMajorBean> list = new ArrayList<>();

    public List<SearchSelectorMajorBean> getList() {
        return list;
    }

    public void setList(List<SearchSelectorMajorBean> list) {
        this.list = list;
    }

    /**
     * This defaults to 0, and nothing checks it against the list bounds.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
