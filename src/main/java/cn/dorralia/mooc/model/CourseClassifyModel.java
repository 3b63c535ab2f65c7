/*
 * Describes one course with text fields, counts, a type code, a check flag, collection details and
 * share details, and has only accessors beyond two constructors. courseCollectId is the one field
 * with an initializer, so its starting value depends on which constructor built the object.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * Description: 专业分类
 */
public class CourseClassifyModel implements Serializable {

    public static final int COURSE_FAVORITE = 1;
    //课程简介
    private String cInfo;
    //学习人数
    private int studyCount;
    private int courseCollection;
    //课程图片
    private String coverUrl;
    //课程名称
    private String cName;
    private int id;
    //课程类型
    private int oType;
    /**
     * Has no field comment and is changed only through setHasCheck; it starts false under both
     * constructors.
     */
    private boolean hasCheck;
    /**
     * Starts as the string "0" for the no-argument constructor, and for JSON binding that uses
     * that constructor when the key is missing.
     */
    private String courseCollectId = "0";
    //收藏时间
    private String collectionTime;

    // 专业名称
    private String majorName;

    /**
     * Leaves every field at its default except courseCollectId, which keeps its "0" initializer.
     */
    public CourseClassifyModel(){

    }
    /**
     * Sets only name, id and collect id; counts stay 0, text fields null and hasCheck false. The
     * field initializer runs before this body, so passing null replaces "0" with null.
     */
    public CourseClassifyModel(String cName, int id, String courseCollectId){
        this.cName = cName;
        this.id = id;
        this.courseCollectId = courseCollectId;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }
    public void setCourseCollectId(String courseCollectId) {
        this.courseCollectId = courseCollectId;
    }

    public String getCourseCollectId() {
        return courseCollectId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getcInfo() {
        return cInfo;
    }

    public void setcInfo(String cInfo) {
        this.cInfo = cInfo;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public int getCourseCollection() {
        return courseCollection;
    }

    public void setCourseCollection(int courseCollection) {
        this.courseCollection = courseCollection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getoType() {
        return oType;
    }

    public void setoType(int oType) {
        this.oType = oType;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    private String shareTitle;
    private String shareUrl;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
