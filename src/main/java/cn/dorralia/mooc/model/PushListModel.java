/*
 * A pushed resource with its catalog, resource, push and pusher details plus study markers, all
 * exposed through getters only. The codes are strings, so they must be compared as text: for
 * example, resType "7" is an exercise and isStudy "1" means studied.
 */
package cn.dorralia.mooc.model;

/**
 * description：推送资源
 */
public class PushListModel {

    private String id;
    private String catalogId;
    private String catalogImageUrl;
    private String catalogFullName;
    private String resId;
    private String resName;
    // 1 图片 2 视频 3 flash 4 3D 5 案例 6 课件 7 习题 8 产品
    private String resType;
    private String pushTime;
    private String pushType;
    private String pushUserId;
    private String chineseName;
    private String userName;
    // 1 已学习
    private String isStudy;
    /**
     * The only numeric field. Because it is a double, a count of 3 prints as 3.0 unless it is
     * formatted.
     */
    private double pushStudyCount;

    public String getId() {
        return id;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCatalogImageUrl() {
        return catalogImageUrl;
    }

    public String getCatalogFullName() {
        return catalogFullName;
    }

    public String getResId() {
        return resId;
    }

    public String getResName() {
        return resName;
    }

    public String getResType() {
        return resType;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getUserName() {
        return userName;
    }

    public String getIsStudy() {
        return isStudy;
    }

    public double getPushStudyCount() {
        return pushStudyCount;
    }
}
