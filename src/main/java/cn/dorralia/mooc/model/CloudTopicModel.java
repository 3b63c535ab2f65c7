/*
 * Holds one cloud-topic entry read from JSON by Gson. The @SerializedName annotations let the same
 * class take either a test-shaped or a task-shaped payload: the name and info-id fields each
 * accept two alternative JSON keys, while the other fields bind by their own names.
 */
package cn.dorralia.mooc.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 云题
 */
public class CloudTopicModel {

    private String createTime;
    private String statusTime;
    private String submitTime;
    /**
     * Gson reads either testName or taskName into name and writes testName when serializing; if a
     * payload carries both keys, the one appearing last wins.
     */
    @SerializedName(alternate = {"taskName"},value = "testName")
    private String name;
    private int paperNum;
    private int submitNum;
    private int id;
    private int userStatus;

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public int getPaperNum() {
        return paperNum;
    }

    public void setPaperNum(int paperNum) {
        this.paperNum = paperNum;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public void setSubmitNum(int submitNum) {
        this.submitNum = submitNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskTestInfoId() {
        return taskTestInfoId;
    }

    public void setTaskTestInfoId(String taskTestInfoId) {
        this.taskTestInfoId = taskTestInfoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Declared after the accessors, which Java allows. Gson reads testInfoId or taskInfoId into it
     * and writes testInfoId back.
     */
    @SerializedName(alternate = {"taskInfoId"},value = "testInfoId")
    private String taskTestInfoId;

}
