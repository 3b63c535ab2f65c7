/*
 * Read-only Serializable description of one 3D product resource: twenty-one String fields plus a
 * float scale, each with a getter and none with a setter. Unassigned fields stay null, or 0.0 for
 * scale.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class Product3DModel implements Serializable {
    String id;
    String userId;
    String name;
    String title;
    String info;
    String remark;
    String resType;
    String url;
    String coverUrl;
    /**
     * androidUrl and isoUrl sit beside url as separate addresses; the class picks none of them, so
     * callers choose which to use.
     */
    String androidUrl;

    String isoUrl;
    String productParam;//产品参数
    String uploadType;
    String productOther;
    /**
     * scale is a primitive float, so it reads 0.0 rather than null when never assigned;
     * multiplying a size of 2.0 by it then gives 0.0.
     */
    float scale;
    /**
     * The cCheck fields keep their lowercase c in getter names such as getcCheckState and
     * getcCheckTime.
     */
    String cCheckUserId;
    String cCheckState;

    String updateTime; //更新时间
    String productBrand;
    String productFunction;
    String productDevVersion;
    String cCheckTime;

    public String getProductParam() {
        return productParam;
    }

    public float getScale() {
        return scale;
    }

    public String getcCheckUserId() {
        return cCheckUserId;
    }

    public String getRemark() {
        return remark;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getIsoUrl() {
        return isoUrl;
    }

    public String getcCheckState() {
        return cCheckState;
    }

    public String getResType() {
        return resType;
    }

    public String getUploadType() {
        return uploadType;
    }

    public String getProductFunction() {
        return productFunction;
    }

    public String getProductDevVersion() {
        return productDevVersion;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getProductOther() {
        return productOther;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public String getcCheckTime() {
        return cCheckTime;
    }

    public String getId() {
        return id;
    }
}
