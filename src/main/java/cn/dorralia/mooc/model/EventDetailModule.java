/*
 * Holds one event's detail record: id, times, description, type, title, cover, share fields and
 * ids for collect and sign-in. Times stay raw strings, and shareTitle and shareUrl are
 * Object-typed, unlike the String versions in EventListModel.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * description：活动详情
 */

public class EventDetailModule implements Serializable {
    /**
     * 活动Id
     */
    private int id;
    /**
     * 直播开始时间
     */
    private String beginTime;
    /**
     * 直播结束时间
     */
    private String endTime;
    /**
     * 直播详情
     */
    private String activeInfo;
    /**
     * 活动类型 回看 直播
     */
    private String activeType;
    /**
     * 活动标题
     */
    private String activeTitle;
    /**
     * 分享标题
     */
    private Object shareTitle;
    /**
     * 活动封面
     */
    private String activeCover;
    /**
     * 收藏Id
     */
    private int collectActId;
    /**
     * 分享Url
     */
    private Object shareUrl;
    /***
     * 签到id
     */
    private int signActId;

    public int getSignActId() {
        return signActId;
    }

    public void setSignActId(int signActId) {
        this.signActId = signActId;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    /**
     * Object-typed, so under Gson it holds a String for a JSON string, null for JSON null or
     * absence, and a Double or map for other shapes; check the type before casting.
     */
    public Object getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(Object shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getActiveCover() {
        return activeCover;
    }

    public void setActiveCover(String activeCover) {
        this.activeCover = activeCover;
    }

    /**
     * A primitive int like signActId, so an absent key leaves 0, which looks the same as an
     * explicit 0 in the payload.
     */
    public int getCollectActId() {
        return collectActId;
    }

    public void setCollectActId(int collectActId) {
        this.collectActId = collectActId;
    }

    public Object getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(Object shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Begin and end times come back as raw strings; nothing here parses them or checks that the
     * begin time precedes the end time.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActiveInfo() {
        return activeInfo;
    }

    public void setActiveInfo(String activeInfo) {
        this.activeInfo = activeInfo;
    }

    public String getActiveType() {
        return activeType;
    }

    public void setActiveType(String activeType) {
        this.activeType = activeType;
    }
}
