/*
 * Holds a grade selector's list of SearchSelectorBean options together with the index of the
 * currently chosen one.
 */
package cn.dorralia.mooc.model;

import java.util.ArrayList;
import java.util.List;

public class SearchGradeListModel {

    /**
     * The list starts empty rather than null, but setGradeList can replace it with any list, null
     * included.
     */
    private List<SearchSelectorBean> gradeList = new ArrayList<>();

    public List<SearchSelectorBean> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<SearchSelectorBean> gradeList) {
        this.gradeList = gradeList;
    }

    /**
     * This defaults to 0, the first entry, and is not checked against the list size.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
