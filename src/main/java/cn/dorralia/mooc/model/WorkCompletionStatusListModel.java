/*
 * One student's completion row for an assignment: name, two status codes, two score strings,
 * finish time and time used. All are strings read through getters, so scores need parsing before
 * any arithmetic and must allow for null or empty values.
 */
package cn.dorralia.mooc.model;

/**
 * description：学生完成情况
 */
public class WorkCompletionStatusListModel {

    private String id;
    private String chineseName;
    private String userStatus;
    private String status;
    private String yxUserScore;
    private String userScore;
    private String answersEndTime;
    private String useTime;

    public String getId() {
        return id;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getYxUserScore() {
        return yxUserScore;
    }

    public String getUserScore() {
        return userScore;
    }

    public String getAnswersEndTime() {
        return answersEndTime;
    }

    public String getUseTime() {
        return useTime;
    }
}
