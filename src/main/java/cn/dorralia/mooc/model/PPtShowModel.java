/*
 * Describes one page of a slide show together with feedback state. The page fields are read-only,
 * while the three feedback flags each have a setter.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class PPtShowModel implements Serializable {
    /**
     * The three flags are set independently. Nothing here keeps isFeedback true when either of the
     * other two is true, so callers must set every flag that applies.
     */
    private boolean isFeedbackKnow;  // 已掌握
    private boolean isFeedbackUnKnow;  //未掌握
    private boolean isFeedback;  //是否点击过"已掌握"或"未掌握"

    /**
     * pageIndex is a String, so ordering pages by it compares text unless it is parsed first: "10"
     * sorts before "2".
     */
    String pageIndex;
    String createTime;
    String pageTitle;
    String pageImageUrl;
    String pageUrl;
    String id;
    String resId;

    public String getPageIndex() {
        return pageIndex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageImageUrl() {
        return pageImageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getId() {
        return id;
    }

    public String getResId() {
        return resId;
    }

    public boolean isFeedback() {
        return isFeedback;
    }

    public void setFeedback(boolean feedback) {
        isFeedback = feedback;
    }

    public boolean isFeedbackKnow() {
        return isFeedbackKnow;
    }

    public void setFeedbackKnow(boolean feedbackKnow) {
        isFeedbackKnow = feedbackKnow;
    }

    public boolean isFeedbackUnKnow() {
        return isFeedbackUnKnow;
    }

    public void setFeedbackUnKnow(boolean feedbackUnKnow) {
        isFeedbackUnKnow = feedbackUnKnow;
    }
}
