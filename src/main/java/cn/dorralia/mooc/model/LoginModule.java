/*
 * The logged-in user's profile, Serializable, and read back by DorraliaPrefs.getUserId from the
 * login_model key. userType is a public field as well as having a getter. Nickname and avatar url
 * have setters so edits can be stored, while password has a setter but no getter.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

/**
 * 登录用户信息，登录后保存在 login_model
 */
public class LoginModule implements Serializable {

    private String token;
    /**
     * An int that DorraliaPrefs.getUserId turns into text, so a userId missing from the stored
     * JSON comes back as "0".
     */
    private int userId;
    private String oldUserId;
    /**
     * DorraliaPrefs.getUserType reads its own separate key, not this field.
     */
    public int userType;//1老师 2学生
    private int buyState;
    private String orgId;
    private String chineseName;//中文姓名
    private String nickName;
    private String userName;
    private String headImgUrl;
    private String password;//MD5后的密码

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public String getOldUserId() {
        return oldUserId;
    }

    public int getUserType() {
        return userType;
    }

    public int getBuyState() {
        return buyState;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
