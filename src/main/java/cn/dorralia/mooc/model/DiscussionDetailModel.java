/*
 * Detail of a discussion topic: a delete-permission flag plus a nested DiscussInfoBean holding the
 * topic's text, author, time and counters. Everything is read through getters, and nothing here
 * sets values.
 */
package cn.dorralia.mooc.model;

/**
 * description：讨论主题详情
 */
public class DiscussionDetailModel {

    // 1 当前用户可删除该主题
    private int isDel;
    /**
     * Stays null unless filled, so reading the nested fields through it needs a null check.
     */
    private DiscussInfoBean discussInfo;

    public int getIsDel() {
        return isDel;
    }

    public DiscussInfoBean getDiscussInfo() {
        return discussInfo;
    }

    /**
     * 主题信息，讨论列表的每一行也是此类型
     */
    public static class DiscussInfoBean {

        private String discussId;
        private int courseId;
        private String title;
        private String content;
        private String createTime;
        /**
         * Author display name and avatar url for the topic.
         */
        private String chineseName;
        private String headImgUrl;
        /**
         * Total likes. It is read alongside isSupport, which tells whether the current user is
         * among them.
         */
        private int supportTotal;
        // 1 已点赞
        private int isSupport;
        /**
         * Number of replies. Like the other ints, it stays 0 when not filled.
         */
        private int commentTotal;

        public String getDiscussId() {
            return discussId;
        }

        public int getCourseId() {
            return courseId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getSupportTotal() {
            return supportTotal;
        }

        public int getIsSupport() {
            return isSupport;
        }

        public int getCommentTotal() {
            return commentTotal;
        }
    }
}
