/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Course discussion endpoints (baseTwoUrl "courseDiscuss/...") over the "discussions" (topics),
 * "discussComments" (comments on a topic and replies to a comment: themeId is the topic's or the comment's id)
 * and "discussSupports" (likes: themeId + userId) tables. Topics and comments share one id space, so the like
 * endpoints take either id. The author of a topic or comment may delete it (isDel 1).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class DiscussApi {

    void register(StubServer server) {
        server.route("/courseDiscuss/findDiscussByPage", this::findDiscussByPage);
        server.route("/courseDiscuss/createDiscuss", this::createDiscuss);
        server.route("/courseDiscuss/toDiscussDetail", this::toDiscussDetail);
        server.route("/courseDiscuss/findDiscussComment", this::findDiscussComment);
        server.route("/courseDiscuss/findDiscussCommentDetail", this::findDiscussCommentDetail);
        server.route("/courseDiscuss/createDiscussComment", this::createDiscussComment);
        server.route("/courseDiscuss/createDiscussSupport", this::createDiscussSupport);
        server.route("/courseDiscuss/cancelDiscussSupport", this::cancelDiscussSupport);
        server.route("/courseDiscuss/delDiscussInfo", this::delDiscussInfo);
        server.route("/courseDiscuss/delDiscussComment", this::delDiscussComment);
    }

    /** courseId, page, rows: the course's topics, the newest first. */
    Reply findDiscussByPage(Call call) {
        String courseId = call.required("courseId", "课程不存在");
        JsonObject user = call.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject topic : newestFirst(call.store.where("discussions", "courseId", courseId))) {
            rows.add(topicInfo(call.store, topic, user));
        }
        return Reply.page(call, rows);
    }

    /** courseId (query), discussInfo (JSON text: title, content): the user posts a topic; rows.discussId is its id. */
    Reply createDiscuss(Call call) {
        JsonObject user = call.requireUser();
        String courseId = call.required("courseId", "课程不存在");
        if (call.store.find("courses", "id", courseId) == null) throw new Fail("课程不存在");
        JsonObject info;
        try {
            info = new JsonParser().parse(call.required("discussInfo", "请输入标题")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new Fail("讨论内容格式不正确");
        }
        String title = Store.str(info, "title");
        String content = Store.str(info, "content");
        if (title == null || title.trim().isEmpty()) throw new Fail("请输入标题");
        if (content == null || content.trim().isEmpty()) throw new Fail("请输入内容");
        JsonObject topic = new JsonObject();
        int discussId = nextThemeId(call.store);
        topic.addProperty("discussId", discussId);
        topic.addProperty("courseId", Integer.parseInt(courseId));
        topic.addProperty("title", title);
        topic.addProperty("content", content);
        topic.addProperty("createUserId", Store.integer(user, "userId", 0));
        topic.addProperty("createTime", Papers.now(Papers.SECONDS));
        call.store.table("discussions").add(topic);
        JsonObject created = new JsonObject();
        created.addProperty("discussId", String.valueOf(discussId));
        return Reply.ok("发布成功").rows(created);
    }

    /** discussId, courseId: a topic with its counts, the user's like, and isDel 1 when the user may delete it. */
    Reply toDiscussDetail(Call call) {
        JsonObject topic = topic(call.store, call.required("discussId", "该主题不存在"));
        JsonObject user = call.user();
        JsonObject detail = new JsonObject();
        detail.addProperty("isDel", isAuthor(topic, user) ? 1 : 0);
        detail.add("discussInfo", topicInfo(call.store, topic, user));
        return Reply.ok("查询成功").rows(detail);
    }

    /** themeId (a topic's or a comment's id), page, pageSize: its comments or replies, the newest first. */
    Reply findDiscussComment(Call call) {
        String themeId = call.required("themeId", "该主题不存在");
        if (theme(call.store, themeId) == null) throw new Fail("该主题已被删除");
        JsonObject user = call.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject comment : newestFirst(call.store.where("discussComments", "themeId", themeId))) {
            rows.add(commentModel(call.store, comment, user));
        }
        return Reply.page(call, rows);
    }

    /** commentId, courseId: one comment with its counts, for the head of its reply page. */
    Reply findDiscussCommentDetail(Call call) {
        JsonObject comment = comment(call.store, call.required("commentId", "该评论不存在"));
        return Reply.ok("查询成功").rows(commentModel(call.store, comment, call.user()));
    }

    /** themeId, courseId, content: the user comments on a topic or replies to a comment. */
    Reply createDiscussComment(Call call) {
        JsonObject user = call.requireUser();
        String themeId = call.required("themeId", "该主题不存在");
        JsonObject theme = theme(call.store, themeId);
        if (theme == null) throw new Fail("该主题已被删除");
        String content = call.param("content");
        if (content == null || content.isEmpty()) throw new Fail("请填写评论内容");
        JsonObject comment = new JsonObject();
        comment.addProperty("commentId", nextThemeId(call.store));
        comment.addProperty("themeId", Integer.parseInt(themeId));
        comment.addProperty("courseId", Store.integer(theme, "courseId", 0));
        comment.addProperty("content", content);
        comment.addProperty("createUserId", Store.integer(user, "userId", 0));
        comment.addProperty("createTime", Papers.now(Papers.SECONDS));
        call.store.table("discussComments").add(comment);
        return Reply.ok("评论成功").rows(commentModel(call.store, comment, user));
    }

    /** themeId (a topic's or a comment's id): the user likes it. */
    Reply createDiscussSupport(Call call) {
        JsonObject user = call.requireUser();
        String themeId = call.required("themeId", "该主题不存在");
        if (theme(call.store, themeId) == null) throw new Fail("该内容已被删除");
        if (support(call.store, themeId, user) != null) throw new Fail("您已经点过赞了");
        JsonObject like = new JsonObject();
        like.addProperty("themeId", Integer.parseInt(themeId));
        like.addProperty("userId", Store.integer(user, "userId", 0));
        like.addProperty("createTime", Papers.now(Papers.SECONDS));
        call.store.table("discussSupports").add(like);
        return Reply.ok("点赞成功").rows(new JsonObject());
    }

    /** themeId: the user takes the like back. */
    Reply cancelDiscussSupport(Call call) {
        JsonObject user = call.requireUser();
        String themeId = call.required("themeId", "该主题不存在");
        JsonObject like = support(call.store, themeId, user);
        if (like == null) throw new Fail("您还没有点赞");
        call.store.table("discussSupports").remove(like);
        return Reply.ok("取消点赞成功").rows(new JsonObject());
    }

    /** discussId: the author deletes the topic with its comments, replies and likes. */
    Reply delDiscussInfo(Call call) {
        JsonObject user = call.requireUser();
        JsonObject topic = topic(call.store, call.required("discussId", "该主题不存在"));
        return delete(call.store, "discussions", "discussId", topic, user, "只能删除自己发布的主题");
    }

    /** courseId, commentId: the author deletes the comment with its replies and likes. */
    Reply delDiscussComment(Call call) {
        JsonObject user = call.requireUser();
        JsonObject comment = comment(call.store, call.required("commentId", "该评论不存在"));
        return delete(call.store, "discussComments", "commentId", comment, user, "只能删除自己发布的评论");
    }

    /** A topic as DiscussionDetailModel.DiscussInfoBean reads it (the list rows and the detail head). */
    private static JsonObject topicInfo(Store store, JsonObject topic, JsonObject user) {
        JsonObject info = new JsonObject();
        String id = Store.str(topic, "discussId");
        info.addProperty("discussId", id);
        info.addProperty("courseId", Store.integer(topic, "courseId", 0));
        info.addProperty("title", Store.str(topic, "title"));
        info.addProperty("content", Store.str(topic, "content"));
        info.addProperty("createTime", Store.str(topic, "createTime"));
        addAuthor(store, info, topic);
        addCounts(store, info, id, user);
        return info;
    }

    /** A comment or reply as DiscussDetailCommentModel reads it. */
    private static JsonObject commentModel(Store store, JsonObject comment, JsonObject user) {
        JsonObject model = new JsonObject();
        String id = Store.str(comment, "commentId");
        model.addProperty("commentId", id);
        model.addProperty("id", Store.integer(comment, "commentId", 0));
        model.addProperty("themeId", Store.str(comment, "themeId"));
        model.addProperty("courseId", Store.str(comment, "courseId"));
        model.addProperty("content", Store.str(comment, "content"));
        model.addProperty("createTime", Store.str(comment, "createTime"));
        model.addProperty("createUserId", Store.integer(comment, "createUserId", 0));
        JsonObject author = addAuthor(store, model, comment);
        model.addProperty("isTeacher", author != null && Store.integer(author, "userType", 2) == 1 ? 1 : 0);
        addCounts(store, model, id, user);
        model.addProperty("isDel", isAuthor(comment, user) ? 1 : 0);
        return model;
    }

    /** Puts the author's chineseName and headImgUrl on the model; returns the author's user row. */
    private static JsonObject addAuthor(Store store, JsonObject model, JsonObject row) {
        JsonObject author = store.find("users", "userId", Store.str(row, "createUserId"));
        model.addProperty("chineseName", author == null ? "" : Store.str(author, "chineseName"));
        model.addProperty("headImgUrl", author == null ? "" : Store.str(author, "headImgUrl"));
        return author;
    }

    /** Puts the likes, the user's like and the comments (or replies) of a topic or comment on the model. */
    private static void addCounts(Store store, JsonObject model, String themeId, JsonObject user) {
        model.addProperty("supportTotal", store.where("discussSupports", "themeId", themeId).size());
        model.addProperty("isSupport", support(store, themeId, user) != null ? 1 : 0);
        model.addProperty("commentTotal", store.where("discussComments", "themeId", themeId).size());
    }

    private static boolean isAuthor(JsonObject row, JsonObject user) {
        return user != null && Store.str(user, "userId").equals(Store.str(row, "createUserId"));
    }

    private static JsonObject topic(Store store, String discussId) {
        JsonObject topic = store.find("discussions", "discussId", discussId);
        if (topic == null) throw new Fail("该主题已被删除");
        return topic;
    }

    private static JsonObject comment(Store store, String commentId) {
        JsonObject comment = store.find("discussComments", "commentId", commentId);
        if (comment == null) throw new Fail("该评论已被删除");
        return comment;
    }

    /** The topic or comment with this id, or null. */
    private static JsonObject theme(Store store, String themeId) {
        JsonObject topic = store.find("discussions", "discussId", themeId);
        return topic != null ? topic : store.find("discussComments", "commentId", themeId);
    }

    private static JsonObject support(Store store, String themeId, JsonObject user) {
        return user == null ? null : store.find("discussSupports", "themeId", themeId, "userId", Store.str(user, "userId"));
    }

    /** The author deletes a topic or comment, with its comments, replies and likes. */
    private static Reply delete(Store store, String table, String idField, JsonObject row, JsonObject user,
                                String notAuthor) {
        if (!isAuthor(row, user)) throw new Fail(notAuthor);
        store.table(table).remove(row);
        removeThread(store, Store.str(row, idField));
        return Reply.ok("删除成功").rows(new JsonObject());
    }

    /** Removes the likes of a deleted topic or comment, and its comments and replies, all the way down. */
    private static void removeThread(Store store, String themeId) {
        store.table("discussSupports").removeAll(store.where("discussSupports", "themeId", themeId));
        for (JsonObject child : store.where("discussComments", "themeId", themeId)) {
            store.table("discussComments").remove(child);
            removeThread(store, Store.str(child, "commentId"));
        }
    }

    /** Topics and comments share one id space. */
    private static int nextThemeId(Store store) {
        return Math.max(store.nextId("discussions", "discussId"), store.nextId("discussComments", "commentId"));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = String.valueOf(Store.str(b, "createTime")).compareTo(String.valueOf(Store.str(a, "createTime")));
                return byTime != 0 ? byTime : Integer.compare(id(b), id(a));
            }
        });
        return sorted;
    }

    private static int id(JsonObject row) {
        return Math.max(Store.integer(row, "discussId", 0), Store.integer(row, "commentId", 0));
    }
}
