/*
 * A home carousel entry with a name, an image url and a target url, all read-only. The constructor
 * sets pos to 0.
 */
package cn.dorralia.mooc.model;

import cn.dorralia.mooc.cInterface.IMultiItem;

/**
 * description：首页轮播图
 */
public class BannerModel extends IMultiItem {

    private String bannerName;
    private String imageUrl;
    private String url;

    public BannerModel() {
        pos = 0;
    }

    public String getBannerName() {
        return bannerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
