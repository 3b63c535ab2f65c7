/*
 * Groups a chapter label and a title with its list of LessonSubModel entries.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LessonChapterModel implements Serializable {
    private String chapter;
    private String title;
    private List<LessonSubModel> subList = new ArrayList<>();

    /**
     * Copies the given items into its own ArrayList, so later changes to the caller's list don't
     * reach this one; a null list throws NullPointerException.
     */
    public LessonChapterModel(String chapter, String title, List<LessonSubModel> subList) {
        this.chapter = chapter;
        this.title = title;
        this.subList.addAll(subList);
    }

    public String getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, so edits made through it change this model.
     */
    public List<LessonSubModel> getSubList() {
        return subList;
    }
}
