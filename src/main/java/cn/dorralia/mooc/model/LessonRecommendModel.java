/*
 * Pairs a recommended lesson's url, subject, time and checks text with a selection flag.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LessonRecommendModel implements Serializable {
    private String url;
    private String subject;
    /**
     * The only mutable field; it starts false, so a new item begins unselected.
     */
    private boolean isChecked = false;
    private String time;
    private String checks;

    /**
     * Sets the four display values once; no setters exist for them afterwards.
     */
    public LessonRecommendModel(String url, String subject, String time, String checks) {
        this.url = url;
        this.subject = subject;
        this.time = time;
        this.checks = checks;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getUrl() {
        return url;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getChecks() {
        return checks;
    }
}
