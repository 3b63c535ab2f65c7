/*
 * Carries three totals, for courses, tasks and tests, each stored and returned as a String.
 * Callers must parse them before doing arithmetic, and a missing value stays null rather than 0.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class CourseAndTaskAndTestModel implements Serializable {

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getTestCount() {
        return testCount;
    }

    public void setTestCount(String testCount) {
        this.testCount = testCount;
    }

    public String getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(String courseCount) {
        this.courseCount = courseCount;
    }

    private String taskCount;
    private String testCount;
    private String courseCount;

}
