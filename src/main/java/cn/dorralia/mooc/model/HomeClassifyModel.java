/*
 * A home category entry built locally through setters for the icon resource id and the title. It
 * is carried as an IMultiItem with pos 1.
 */
package cn.dorralia.mooc.model;

import cn.dorralia.mooc.cInterface.IMultiItem;

/**
 * description：首页分类入口（本地数据）
 */
public class HomeClassifyModel extends IMultiItem {

    /**
     * An int resource id, 0 until setIconId is called.
     */
    private int iconId;
    private String titleName;

    public HomeClassifyModel() {
        pos = 1;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
