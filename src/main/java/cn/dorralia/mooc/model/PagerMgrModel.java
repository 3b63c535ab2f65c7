/*
 * Read-only description of one test paper with its times, identifiers, name, type, scores and
 * counts, all as Strings. preUrl is the only field with a setter, so it can be filled in after the
 * rest.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class PagerMgrModel implements Serializable {

    String paperStartTime;
    String paperEndTime;
    String paperId;
    String paperName;
    /**
     * Counts and scores are Strings, so arithmetic needs parsing first; for num "3" and allNum
     * "10", both go through Integer.parseInt before a ratio of 3 in 10 can be formed.
     */
    String paperNum;
    String paperScore;
    String paperType;
    String subjectTypeParentIdFour;
    String courseName;

    String num;
    String allNum; // 总试题数
    String createBy;
    String createTime;
    String preUrl;

    public String getCourseName() {
        return courseName;
    }

    public String getPaperStartTime() {
        return paperStartTime;
    }

    public String getPaperEndTime() {
        return paperEndTime;
    }

    /**
     * Returns subjectTypeParentIdFour, the same value as getSubjectTypeParentIdFour below, and not
     * courseName.
     */
    public String getCourseId() {
        return subjectTypeParentIdFour;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public String getPaperType() {
        return paperType;
    }

    public String getPaperScore() {
        return paperScore;
    }

    public String getPaperNum() {
        return paperNum;
    }

    public String getNum() {
        return num;
    }

    public String getAllNum() {
        return allNum;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPreUrl() {
        return preUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    public String getSubjectTypeParentIdFour() {
        return subjectTypeParentIdFour;
    }
}
