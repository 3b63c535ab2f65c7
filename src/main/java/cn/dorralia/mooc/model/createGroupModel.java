/*
 * Describes a created group: its id, name, dynamic code, organization, type, creator, related
 * course, creation time and nickname. All of them are Strings, read through getters, and the class
 * is Serializable.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class createGroupModel implements Serializable {
    private String id;
    private String gName;
    private String dynamicCode;
    private String orgId;
    private String groupType;
    private String createUserId;
    private String relationCource;

    /**
     * There are no setters, so once an instance exists its values can only be changed from inside
     * this class.
     */
    public String getDynamicCode() {
        return dynamicCode;
    }

    public String getgName() {
        return gName;
    }

    public String getGroupType() {
        return groupType;
    }

    private String createTime;
    private String nickName;

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelationCource() {
        return relationCource;
    }



    public String getId() {
        return id;
    }


    public String getOrgId() {
        return orgId;
    }
}
