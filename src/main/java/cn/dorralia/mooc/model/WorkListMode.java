/*
 * A row in the homework, exam or pushed-paper lists. Fields such as taskName, testName and
 * paperName are filled according to which list the row belongs to. All values are strings read
 * through getters.
 */
package cn.dorralia.mooc.model;

/**
 * description：作业、考试、推送试卷列表
 */
public class WorkListMode {

    private String id;
    private String taskTestInfoId;
    private String taskName;
    private String testName;
    private String paperName;
    private String paperId;
    /**
     * The paper count is text too, so parse it before any counting.
     */
    private String paperNum;
    private String startTime;
    private String statusTime;
    private String pushTime;
    private String submitTime;
    private String answersTime;
    private String useTime;
    /**
     * Score and time used are text, so parse them before comparing.
     */
    private String userScore;
    // 1 未作答，3 已评分
    private String userStatus;

    public String getId() {
        return id;
    }

    public String getTaskTestInfoId() {
        return taskTestInfoId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTestName() {
        return testName;
    }

    public String getPaperName() {
        return paperName;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getPaperNum() {
        return paperNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getAnswersTime() {
        return answersTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public String getUserScore() {
        return userScore;
    }

    public String getUserStatus() {
        return userStatus;
    }

    /**
     * The only setter, letting a caller move a row to a new status, for example from "1" to "3".
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
