/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Message and notice endpoints (/msg/...) over the "messages" table (type 1 a message, 2 a notice; userId the
 * receiver, 0 for everyone) and "messageStates" (newsId + userId: newsRead 1 once read, deleted 1 once the user
 * deleted it).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MessageApi {

    void register(StubServer server) {
        server.route("/msg/getMsgList", this::getMsgList);
        server.route("/msg/getMsgDetail", this::getMsgDetail);
        server.route("/msg/updateMsgState", this::updateMsgState);
    }

    /** type (1 messages, 2 notices), page, pageSize: the user's messages of that type, the newest first. */
    Reply getMsgList(Call call) {
        JsonObject user = call.requireUser();
        String type = call.param("type", "1");
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : call.store.where("messages", "type", type)) {
            if (!receives(message, user)) continue;
            JsonObject state = state(call.store, message, user, false);
            if (state != null && Store.integer(state, "deleted", 0) == 1) continue;
            messages.add(message);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject message : Papers.latestFirst(messages, "beginTime")) rows.add(model(call.store, message, user));
        return Reply.page(call, rows);
    }

    /** msgId: one message; reading it marks it read. */
    Reply getMsgDetail(Call call) {
        JsonObject user = call.requireUser();
        JsonObject message = message(call, user);
        state(call.store, message, user, true).addProperty("newsRead", 1);
        return Reply.ok("查询成功").rows(model(call.store, message, user));
    }

    /** msgId, newsType (1 read, 2 deleted): the user marks the message read or deletes it. */
    Reply updateMsgState(Call call) {
        JsonObject user = call.requireUser();
        JsonObject message = message(call, user);
        String newsType = call.required("newsType", "操作类型不正确");
        JsonObject state = state(call.store, message, user, true);
        if ("2".equals(newsType)) {
            state.addProperty("deleted", 1);
            return Reply.ok("删除成功");
        } else if ("1".equals(newsType)) {
            state.addProperty("newsRead", 1);
            return Reply.ok("已读");
        }
        throw new Fail("操作类型不正确");
    }

    /** MessageModule / NoticeModule fields. */
    private static JsonObject model(Store store, JsonObject message, JsonObject user) {
        JsonObject state = state(store, message, user, false);
        JsonObject model = new JsonObject();
        model.addProperty("newsId", Store.integer(message, "newsId", 0));
        model.addProperty("msgTitle", Store.str(message, "msgTitle"));
        model.addProperty("sysMsg", Store.str(message, "sysMsg"));
        model.addProperty("beginTime", Store.str(message, "beginTime"));
        model.addProperty("sMsgType", Store.integer(message, "type", 1));
        model.addProperty("newsRead", state == null ? 0 : Store.integer(state, "newsRead", 0));
        return model;
    }

    /** The message msgId names, when the user receives it and has not deleted it. */
    private static JsonObject message(Call call, JsonObject user) {
        JsonObject message = call.store.find("messages", "newsId", call.required("msgId", "消息不存在"));
        if (message == null || !receives(message, user)) throw new Fail("消息不存在");
        JsonObject state = state(call.store, message, user, false);
        if (state != null && Store.integer(state, "deleted", 0) == 1) throw new Fail("消息已删除");
        return message;
    }

    private static boolean receives(JsonObject message, JsonObject user) {
        String receiver = Store.str(message, "userId");
        return "0".equals(receiver) || Store.str(user, "userId").equals(receiver);
    }

    /** The user's read/deleted state of the message; created (unread, not deleted) when asked to. */
    private static JsonObject state(Store store, JsonObject message, JsonObject user, boolean create) {
        JsonObject state = store.find("messageStates", "newsId", Store.str(message, "newsId"), "userId",
                Store.str(user, "userId"));
        if (state != null || !create) return state;
        state = new JsonObject();
        state.addProperty("newsId", Store.integer(message, "newsId", 0));
        state.addProperty("userId", Store.integer(user, "userId", 0));
        state.addProperty("newsRead", 0);
        state.addProperty("deleted", 0);
        store.table("messageStates").add(state);
        return state;
    }
}
