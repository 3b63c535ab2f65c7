/*
 * Holds one row of the event list: id, title, picture, share data, start and end times, collect
 * and sign-in ids, a focus time and a type. Compared with EventDetailModule, the id field is
 * activeId, the cover is actPic, the times are actStartTime and actEndTime, and the share fields
 * are plain String.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：活动讲座列表
 */

public class EventListModel implements Serializable {

    /**
     * activeId is a primitive int, so an absent key gives 0 rather than null.
     */
    private int activeId;
    private String activeTitle;
    private String actPic;
    private String shareUrl;
    private String actStartTime;
    private String actEndTime;
    private int collectActId;
    private int signActId;
    private String shareTitle;
    /**
     * actfocusTime has a lower-case f, and its accessors use that exact spelling. Under name-based
     * JSON binding a key spelled actFocusTime would not fill it.
     */
    private String actfocusTime;
    private String activeType;


    public String getActStartTime() {
        return actStartTime;
    }

    public void setActStartTime(String actStartTime) {
        this.actStartTime = actStartTime;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    public String getActiveType() {
        return activeType;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }


    public String getActPic() {
        return actPic;
    }

    public void setActPic(String actPic) {
        this.actPic = actPic;
    }

    public String getActEndTime() {
        return actEndTime;
    }

    public void setActEndTime(String actEndTime) {
        this.actEndTime = actEndTime;
    }


    public int getActiveId() {
        return activeId;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getCollectActId() {
        return collectActId;
    }

    public void setCollectActId(int collectActId) {
        this.collectActId = collectActId;
    }

    public int getSignActId() {
        return signActId;
    }

    public void setSignActId(int signActId) {
        this.signActId = signActId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getActfocusTime() {
        return actfocusTime;
    }

    public void setActfocusTime(String actfocusTime) {
        this.actfocusTime = actfocusTime;
    }
}
