/*
 * A shared cloud-question paper with its name, count, row id and paper info id, read through
 * getters only. The int fields stay 0 when not filled.
 */
package cn.dorralia.mooc.model;

/**
 * description：共享云题试卷
 */
public class CloudTopicShareModel {

    private String paperName;
    private int paperNum;
    private int id;
    private int paperInfoId;

    public String getPaperName() {
        return paperName;
    }

    public int getPaperNum() {
        return paperNum;
    }

    public int getId() {
        return id;
    }

    public int getPaperInfoId() {
        return paperInfoId;
    }
}
