/*
 * Describes one specialty (major) as an IMultiItem entry, pairing each id with its display name:
 * major, grade (cGrade) and kind (cKind), plus a cover image URL.
 */
package cn.dorralia.mooc.model;

import cn.dorralia.mooc.cInterface.IMultiItem;

/**
 * The ids are ints and the names are Strings, and the setters never cross-check a pair, so an id
 * and its name can be set to values that do not match.
 */
public class SpecialtyModel extends IMultiItem {
    private int majorId;
    private String majorName;
    private int cGrade;
    private String cGradeName;
    private int cKind;
    private String cKindName;
    private String coverUrl;

    /**
     * Every instance starts with the inherited pos field set to 1. This is the only value this
     * class ever assigns to it.
     */
    public SpecialtyModel() {
        pos = 1;
    }

    public int getMajorId() {
        return majorId;
    }

    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public int getcGrade() {
        return cGrade;
    }

    public void setcGrade(int cGrade) {
        this.cGrade = cGrade;
    }

    public String getcGradeName() {
        return cGradeName;
    }

    public void setcGradeName(String cGradeName) {
        this.cGradeName = cGradeName;
    }

    public int getcKind() {
        return cKind;
    }

    public void setcKind(int cKind) {
        this.cKind = cKind;
    }

    public String getcKindName() {
        return cKindName;
    }

    public void setcKindName(String cKindName) {
        this.cKindName = cKindName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
