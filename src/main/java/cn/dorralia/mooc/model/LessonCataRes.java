/*
 * Read-only Serializable record of one catalog resource: eighteen String fields, each exposed by a
 * getter and none by a setter. The fields are package-private with no initial values, so they stay
 * null unless code in this package, reflection or deserialization assigns them.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class LessonCataRes implements Serializable {
    String id;
    String name;
    String remark;
    String resType;
    String coverUrl;
    String url;
    String androidUrl;
    /**
     * Times are kept as Strings, so callers parse them themselves.
     */
    String createTime;
    String info;
    String extendInfo;
    String updateTime;
    String orgId;
    /**
     * The four cCheck fields keep their lowercase c in the accessor names, such as getcCheckState.
     */
    String cCheckState;
    String cCheckUserId;
    String cCheckMsg;
    String cCheckTime;
    String userId;
    String orgName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getResType() {
        return resType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getInfo() {
        return info;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getcCheckState() {
        return cCheckState;
    }

    public String getcCheckUserId() {
        return cCheckUserId;
    }

    public String getcCheckMsg() {
        return cCheckMsg;
    }

    public String getcCheckTime() {
        return cCheckTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrgName() {
        return orgName;
    }
}
