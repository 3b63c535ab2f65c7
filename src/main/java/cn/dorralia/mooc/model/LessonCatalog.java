/*
 * Describes one catalog entry in two groups. The data fields from id to visitState have getters
 * only, except name, which also has a setter. The flags hasChild, isExpanded, isMedia and hasCheck
 * and the number picId all have setters, so callers can change them after the entry is built.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LessonCatalog implements Serializable {
    String id;
    String name;
    String fullName;
    int level;
    String pId;
    String code;
    String courseId;
    String url;
    String resId;
    String type;
    String freeState;
    String visitState;
    /**
     * hasChild, hasCheck and isMedia start false and isExpanded defaults to false, so a new entry
     * reports all four as false until a setter runs.
     */
    boolean hasChild = false;
    boolean isExpanded;

    /**
     * isMedia is declared below these accessors; Java lets a method use a field declared later in
     * the class, so the order has no effect.
     */
    public boolean isMedia() {
        return isMedia;
    }

    public void setMedia(boolean media) {
        isMedia = media;
    }

    boolean isMedia = false;
    boolean hasCheck = false;
    /**
     * Starts at -1, not 0, and changes only through setPicId.
     */
    int picId = -1;

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public int getLevel() {
        return level;
    }

    public String getpId() {
        return pId;
    }

    public String getCode() {
        return code;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getUrl() {
        return url;
    }

    public String getResId() {
        return resId;
    }

    public String getType() {
        return type;
    }

    public String getFreeState() {
        return freeState;
    }

    public String getVisitState() {
        return visitState;
    }

    /**
     * The only setter among the data fields, so name can be replaced while id and the rest stay
     * fixed.
     */
    public void setName(String name) {
        this.name = name;
    }
}
