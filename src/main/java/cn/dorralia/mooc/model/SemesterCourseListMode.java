/*
 * One row that may describe a semester, a course or a paper, so only the fields for that kind are
 * filled and the rest stay null. It is Serializable, and all its fields are Strings, so isNow is
 * compared as text, for example "1".
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：学期、课程或试卷
 */
public class SemesterCourseListMode implements Serializable {

    private String id;
    private String tName;
    // 1 当前学期
    private String isNow;
    private String cId;
    private String cName;
    private String paperName;

    public String getId() {
        return id;
    }

    public String gettName() {
        return tName;
    }

    public String getIsNow() {
        return isNow;
    }

    public String getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }

    public String getPaperName() {
        return paperName;
    }
}
