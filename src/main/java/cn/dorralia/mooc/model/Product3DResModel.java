/*
 * Holds one 3D product resource record, with its descriptive product fields, review data,
 * position, rotation and display URLs. Every field is package-private and exposed only through a
 * getter, so code outside the package can read a record but not change it. The class is
 * Serializable, so a record can be passed whole through Java serialization.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class Product3DResModel implements Serializable {

    /**
     * Times are kept as raw strings, and nothing here parses or validates them.
     */
    String createTime;
    String id;
    String orgId;
    String productBrand;
    String productDevVersion;
    String productFunction;
    String productOther;
    String productParam;
    String resType;
    String updateTime;
    String uploadType;
    String userId;
    String info;

    public String getProductParam() {
        return productParam;
    }

    String title;//标题
    String remark;//备注

    String cCheckState;//审核状态
    String cCheckMsg;//审核留言
    String cCheckUserId;//审核人Id
    /**
     * The position and angle values are primitive floats, so a field that is never assigned reads
     * as 0f, never as null.
     */
    float tx;//模型坐标位置
    float ty;
    float tz;
    float rx;//模型坐标角度
    float ry;
    float rz;

    public float getTx() {
        return tx;
    }

    public float getTy() {
        return ty;
    }

    public float getTz() {
        return tz;
    }

    public float getRx() {
        return rx;
    }

    public float getRy() {
        return ry;
    }

    public float getRz() {
        return rz;
    }

    public String getProductBrand() {
        return productBrand;
    }

    public String getcCheckTime() {
        return cCheckTime;
    }

    public String getcCheckUserId() {
        return cCheckUserId;
    }

    /**
     * This is read through getcCheckTime, which sits above the declaration; field order does not
     * matter to the getter.
     */
    String cCheckTime;//审核时间


    /**
     * Unlike the position and angle floats, the scale is kept as a String, so any numeric use
     * needs the caller to parse it.
     */
    public String getScale() {
        return scale;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }


    public String getOrgId() {
        return orgId;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getcCheckState() {
        return cCheckState;
    }

    String scale;
    String extendInfo;//扩展字段

    public String getUploadType() {
        return uploadType;
    }

    String androidUrl;

    String name;//模型名称

    String url;//模型地址

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getResType() {
        return resType;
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

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    String coverUrl;//封面图片地址

    public String getcCheckMsg() {
        return cCheckMsg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getProductOther() {
        return productOther;
    }

    public String getName() {
        return name;
    }
}
