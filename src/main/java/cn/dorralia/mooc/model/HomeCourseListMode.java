/*
 * A course row in the user's course lists. The class implements Serializable, so every field must
 * stay serializable; all fields here are int or String. Most fields are read-only, and only the
 * collect flag has a setter.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：我的课程列表（教师自建/他人课程，学生已加入课程）
 */
public class HomeCourseListMode implements Serializable {

    private int id;
    private String cName;
    private String coverUrl;
    private String cMajorName;
    private String createTime;
    // 学习人数，直接显示
    private String studyCount;
    // "0" 未收藏，"1" 已收藏
    private String courseCollectId;
    // 授课教师
    private String nickName;
    // 加入时间
    private String powerTime;

    /**
     * Leaves every field at null or 0.
     */
    public HomeCourseListMode() {

    }

    /**
     * Fills only cName, id and courseCollectId. Cover, major, times, study count and teacher stay
     * null.
     */
    public HomeCourseListMode(String cName, int id, String courseCollectId) {
        this.cName = cName;
        this.id = id;
        this.courseCollectId = courseCollectId;
    }

    public int getId() {
        return id;
    }

    public String getcName() {
        return cName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getcMajorName() {
        return cMajorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStudyCount() {
        return studyCount;
    }

    public String getCourseCollectId() {
        return courseCollectId;
    }

    public void setCourseCollectId(String courseCollectId) {
        this.courseCollectId = courseCollectId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPowerTime() {
        return powerTime;
    }
}
