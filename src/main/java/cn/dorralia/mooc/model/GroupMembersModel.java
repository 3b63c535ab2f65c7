/*
 * A group member with a user id, a name and an avatar url. A check flag is the only mutable field,
 * and it starts false.
 */
package cn.dorralia.mooc.model;

/**
 * description：群组成员
 */
public class GroupMembersModel {

    private String userId;
    private String chineseName;
    private String headImgUrl;
    private boolean check;

    public String getUserId() {
        return userId;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
