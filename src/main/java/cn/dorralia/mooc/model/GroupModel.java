/*
 * A group with its id, name and cover image url, all strings read through getters.
 */
package cn.dorralia.mooc.model;

/**
 * description：群组
 */
public class GroupModel {

    private String groupId;
    private String groupName;
    private String gCoverUrl;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getgCoverUrl() {
        return gCoverUrl;
    }
}
