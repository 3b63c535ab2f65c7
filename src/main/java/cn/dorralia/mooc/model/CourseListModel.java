package cn.dorralia.mooc.model;

import cn.dorralia.mooc.cInterface.IMultiItem;

/**
 * Groups an array of CourseClassifyModel entries under one atype code and atypeName, as an
 * IMultiItem subtype.
 */
public class CourseListModel extends IMultiItem {
    private CourseClassifyModel[] courseList;

    public CourseListModel(){
        // Sets the inherited pos field to 2 for every new instance; courseList stays null until
        // setCourseList is called.
        pos = 2;
    }
    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getAtypeName() {
        return atypeName;
    }

    public void setAtypeName(String atypeName) {
        this.atypeName = atypeName;
    }

    public CourseClassifyModel[] getCourseList() {
        return courseList;
    }

    public void setCourseList(CourseClassifyModel[] courseList) {
        this.courseList = courseList;
    }

    private int atype;
    private String atypeName;
}
