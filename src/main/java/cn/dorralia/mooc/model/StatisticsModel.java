/*
 * Holds study statistics for display: the counts of unstudied and studied items, student totals,
 * average score, completion rate and average time. It is Serializable, so it can be handed around
 * as a whole.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class StatisticsModel implements Serializable {
    /**
     * The two study counts are ints, while the student totals, average score and average time are
     * Strings that are stored exactly as given.
     */
    private int catalogWillNot;//未学
    private int studyComplete;//已学
    private String totalStu;
    private String completeStu;
    private String averageScore;
    /**
     * This is an int with no range enforced here. Any bound on it comes from whoever sets it.
     */
    private int completionRate;
    private String averageTimeDiff;

    public int getCatalogWillNot() {
        return catalogWillNot;
    }

    public void setCatalogWillNot(int catalogWillNot) {
        this.catalogWillNot = catalogWillNot;
    }

    public int getStudyComplete() {
        return studyComplete;
    }

    public void setStudyComplete(int studyComplete) {
        this.studyComplete = studyComplete;
    }

    public String getTotalStu() {
        return totalStu;
    }

    public void setTotalStu(String totalStu) {
        this.totalStu = totalStu;
    }

    public String getCompleteStu() {
        return completeStu;
    }

    public void setCompleteStu(String completeStu) {
        this.completeStu = completeStu;
    }

    public String getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(String averageScore) {
        this.averageScore = averageScore;
    }

    public int getCompletionRate() {
        return completionRate;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public String getAverageTimeDiff() {
        return averageTimeDiff;
    }

    public void setAverageTimeDiff(String averageTimeDiff) {
        this.averageTimeDiff = averageTimeDiff;
    }
}
