/*
 * Holds a kind selector's list of SearchKindBean options together with the index of the chosen
 * entry.
 */
package cn.dorralia.mooc.model;

import java.util.ArrayList;
import java.util.List;

public class SearchKindListModel {
    /**
     * The list starts empty and not null, though setList accepts a null replacement.
     */
    private List<SearchKindBean> list = new ArrayList<>();

    public List<SearchKindBean> getList() {
        return list;
    }

    public void setList(List<SearchKindBean> list) {
        this.list = list;
    }

    /**
     * This defaults to 0, and no setter checks it against the list bounds.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
