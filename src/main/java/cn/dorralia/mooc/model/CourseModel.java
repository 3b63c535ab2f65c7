/*
 * Plain holder of four public String fields. The constructor fills title, click count and favorite
 * count but leaves courseId null until it is assigned directly.
 */
package cn.dorralia.mooc.model;

public class CourseModel {

    public String courseId;
    public String courseTitle;
    public String clickedCount;
    public String favoriteCount;

    public CourseModel(String courseTitle, String clickedCount, String favoriteCount) {
        this.courseTitle = courseTitle;
        this.clickedCount = clickedCount;
        this.favoriteCount = favoriteCount;

    }

}
