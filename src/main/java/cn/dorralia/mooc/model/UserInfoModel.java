/*
 * Holds the signed-in user's profile for reading, with getters only and text defaults for some
 * fields. It is Serializable, so it can be passed whole.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    /**
     * Both names start as prompt text, so a profile without these values shows the prompt instead
     * of null.
     */
    String nickName ="点击设置昵称";
    String userName="点击设置登录名";
    private int id;
    String chineseName;//中文姓名
    String birthday;

    public String getSchoolId() {
        return schoolId;
    }

    /**
     * This starts as an empty string, not null.
     */
    String schoolId ="";
    private int orgId;
    String orgName;//机构名称
    String major;
    int userType;
    String headImgUrl;
    /**
     * The default is the four-letter text "null", not a null reference, so a null check will not
     * catch an unset major name.
     */
    String majorName ="null";


    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getMajor() {
        return major;
    }

    public int getUserType() {
        return userType;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getMajorName() {
        return majorName;
    }
}
