/*
 * Holds one discussion comment with its author, support counts, owning theme, course and content.
 * Fields bind to JSON keys by their own names, except teacherCode and delCode, which Gson maps
 * through @SerializedName. Renaming a field therefore changes the key it reads unless an
 * annotation pins it.
 */
package cn.dorralia.mooc.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 话题信息
 */
public class DiscussDetailCommentModel {

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    //求助创建时间
    private String createTime;
    //求助创建者，
    private int createUserId;
    //点赞总数，
    private int supportTotal;
    //用户是否已对此帖子点赞，
    private int isSupport;
    //创建帖子者中文名，
    private String chineseName;
    /**
     * A String, while id below is an int; the class keeps both and never converts between them.
     */
    private String commentId;
    //帖子所属主题id，
    private String themeId;
    //帖子所属讨论评论总数，
    private int commentTotal;
    //讨论Id
    private int id;
    //评论内容
    private String content;
    //头像Url，
    private String headImgUrl;
    //是否老师发布的评论
    @SerializedName(value = "isTeacher")
    private int teacherCode;
    //是否删除
    @SerializedName(value = "isDel")
    private int delCode;

    private String courseId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }


    public int getSupportTotal() {
        return supportTotal;
    }

    public void setSupportTotal(int supportTotal) {
        this.supportTotal = supportTotal;
    }

    /**
     * isSupport is an int, not a boolean, so it returns the raw number from the payload; a missing
     * key leaves 0.
     */
    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    /**
     * Returns the int Gson took from the JSON key isTeacher. A key named teacherCode would not
     * bind, and a JSON true or false in place of a number fails to parse into this int.
     */
    public int getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(int teacherCode) {
        this.teacherCode = teacherCode;
    }

    /**
     * Bound from the JSON key isDel in the same way. The value is returned as stored, and nothing
     * here hides or filters a comment because of it.
     */
    public int getDelCode() {
        return delCode;
    }

    public void setDelCode(int delCode) {
        this.delCode = delCode;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
