/*
 * Describes one major: ids, kind and grade codes, their display names, a cover url and a selection
 * flag, each with a getter and a setter. Unlike most of its neighbours it doesn't implement
 * Serializable, so Java serialization can't write it.
 */
package cn.dorralia.mooc.model;

public class MajorModule {
    /**
     * cKind and cGrade are int codes stored apart from the text names cKindName and cGradeName;
     * the setters don't keep each code and its name in step.
     */
    private int cKind;

    private String coverUrl;
    private int majorId;
    private String cGradeName;
    private int cGrade;
    private String cKindName;
    private String majorName;
    /**
     * Starts false; isCheck and setCheck are its only accessors, and nothing else in the class
     * reads it.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getCKind() {
        return cKind;
    }

    public void setCKind(int cKind) {
        this.cKind = cKind;
    }

    public int getMajorId() {
        return majorId;
    }

    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }

    public String getCGradeName() {
        return cGradeName;
    }

    public void setCGradeName(String cGradeName) {
        this.cGradeName = cGradeName;
    }

    public int getCGrade() {
        return cGrade;
    }

    public void setCGrade(int cGrade) {
        this.cGrade = cGrade;
    }

    public String getCKindName() {
        return cKindName;
    }

    public void setCKindName(String cKindName) {
        this.cKindName = cKindName;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }
}
