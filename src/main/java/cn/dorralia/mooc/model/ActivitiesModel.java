/*
 * A home-page event card carried as an IMultiItem, with pos fixed at 3 by the constructor. Title,
 * picture, type and time fields are read-only. The favourite and sign-up markers have setters, so
 * callers can change them after loading.
 */
package cn.dorralia.mooc.model;

import cn.dorralia.mooc.cInterface.IMultiItem;

/**
 * description：首页热门活动
 */
public class ActivitiesModel extends IMultiItem {

    private int activeId;
    private String activeTitle;
    private String actPic;
    private String actStartTime;
    private String actEndTime;
    // 1 已收藏
    private int collectActId;
    // 1 已报名，2 报名已结束
    private int signActId;
    private String activeType;

    /**
     * pos 3 marks this item kind among the IMultiItem types here: banners use 0 and home
     * categories use 1.
     */
    public ActivitiesModel() {
        pos = 3;
    }

    public int getActiveId() {
        return activeId;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public String getActPic() {
        return actPic;
    }

    public String getActStartTime() {
        return actStartTime;
    }

    public String getActEndTime() {
        return actEndTime;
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

    public String getActiveType() {
        return activeType;
    }
}
