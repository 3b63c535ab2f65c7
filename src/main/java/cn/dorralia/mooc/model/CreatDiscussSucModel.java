/*
 * Holds only the discussId from a create-post response; the msg and status keys in that response
 * have no field here.
 */
package cn.dorralia.mooc.model;

/**
 * description：话题Model
 */

public class CreatDiscussSucModel {
    /**
     * "msg": "帖子添加成功",
     * "status": 0,
     * "discussId": "36"
     */

    private String discussId;

    public String getDiscussId() {
        return discussId;
    }

    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }
}
