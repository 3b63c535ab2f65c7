/*
 * A teacher course filter option with a course id, a course name and a resource name. The two
 * names have setters and can be replaced after loading, while courseId keeps its filled value.
 */
package cn.dorralia.mooc.model;

/**
 * description：教师课程筛选项
 */
public class LessonListModel {

    private String courseId;
    private String courseName;
    private String resName;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
