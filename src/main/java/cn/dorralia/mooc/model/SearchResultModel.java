/*
 * A course in search results: an int id and a name. Only the name has a setter, so it can be
 * replaced after loading.
 */
package cn.dorralia.mooc.model;

/**
 * description：搜索结果课程
 */
public class SearchResultModel {

    private int courseId;
    private String courseName;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
