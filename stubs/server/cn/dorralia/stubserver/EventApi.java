/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Activity (event) endpoints (/active/..., /speakCourse/win_query) over the "activities" table (activeType "1" a
 * contest that publishes its winners, "2" an expert event, "3" another event), "activeSigns" and "activeCollects"
 * (activeId + userId: the user signed up / follows, since signTime / actfocusTime) and "activeWinners" (a contest's
 * prizes). An activity whose actEndTime has passed takes no more sign-ups.
 * Replies the app reads as LzyResponse<Void> carry no rows (gson can't make a Void).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.List;

public final class EventApi {

    void register(StubServer server) {
        server.route("/active/getActDetail", this::getActDetail);
        server.route("/active/enterActive", this::enterActive);
        server.route("/active/exitActive", this::exitActive);
        server.route("/active/collectActive", this::collectActive);
        server.route("/speakCourse/win_query", this::winQuery);
    }

    /** activeId (activeType): one activity with the user's follow and sign-up flags. */
    Reply getActDetail(Call call) {
        JsonObject active = active(call.store, call.required("activeId", "活动不存在"));
        JsonObject user = call.user();
        JsonObject detail = new JsonObject();
        detail.addProperty("id", Store.integer(active, "activeId", 0));
        detail.addProperty("activeTitle", Store.str(active, "activeTitle"));
        detail.addProperty("beginTime", Store.str(active, "actStartTime"));
        detail.addProperty("endTime", Store.str(active, "actEndTime"));
        detail.addProperty("activeInfo", Store.str(active, "activeInfo"));
        detail.addProperty("activeCover", Store.str(active, "activeCover"));
        detail.addProperty("activeType", Store.str(active, "activeType"));
        detail.addProperty("collectActId", link(call.store, "activeCollects", active, user) != null ? 1 : 0);
        detail.addProperty("signActId", signActId(call.store, active, user));
        detail.addProperty("shareTitle", Store.str(active, "shareTitle"));
        detail.addProperty("shareUrl", Store.str(active, "shareUrl"));
        return Reply.ok("查询成功").rows(detail);
    }

    /** activeId, type (1 sign up, 2 cancel the sign-up). */
    Reply enterActive(Call call) {
        JsonObject user = call.requireUser();
        JsonObject active = active(call.store, call.required("activeId", "活动不存在"));
        String type = call.param("type", "1");
        JsonObject signup = link(call.store, "activeSigns", active, user);
        if ("1".equals(type)) {
            if (signup != null) return Reply.ok("您已报名该活动");
            if (ended(active)) throw new Fail("活动已结束，无法报名");
            addLink(call.store, "activeSigns", active, user, "signTime");
            return Reply.ok("报名成功");
        } else if ("2".equals(type)) {
            if (signup != null) call.store.table("activeSigns").remove(signup);
            return Reply.ok("取消报名成功");
        }
        throw new Fail("操作类型不正确");
    }

    /** activeId: the user leaves an activity it joined (the row leaves "my activities"). */
    Reply exitActive(Call call) {
        JsonObject user = call.requireUser();
        JsonObject active = active(call.store, call.required("activeId", "活动不存在"));
        JsonObject signup = link(call.store, "activeSigns", active, user);
        if (signup == null) throw new Fail("您没有参加该活动");
        call.store.table("activeSigns").remove(signup);
        return Reply.ok("删除成功");
    }

    /** activeId, type (1 follow, 2 unfollow). */
    Reply collectActive(Call call) {
        JsonObject user = call.requireUser();
        JsonObject active = active(call.store, call.required("activeId", "活动不存在"));
        String type = call.param("type", "1");
        JsonObject collect = link(call.store, "activeCollects", active, user);
        if ("1".equals(type)) {
            if (collect == null) addLink(call.store, "activeCollects", active, user, "actfocusTime");
            return Reply.ok("关注成功");
        } else if ("2".equals(type)) {
            if (collect != null) call.store.table("activeCollects").remove(collect);
            return Reply.ok("取消关注成功");
        }
        throw new Fail("操作类型不正确");
    }

    /** activeId: the web page with a contest's winners. */
    String winQuery(Call call) {
        JsonObject active = call.store.find("activities", "activeId", call.param("activeId", ""));
        if (active == null) return Papers.page("中奖查询", "<p>活动不存在</p>");
        List<JsonObject> winners = call.store.where("activeWinners", "activeId", Store.str(active, "activeId"));
        if (winners.isEmpty()) return Papers.page(Store.str(active, "activeTitle"), "<p>中奖名单尚未公布</p>");
        StringBuilder table = new StringBuilder("<table><tr><th>奖项</th><th>获奖人</th><th>单位</th></tr>");
        for (JsonObject winner : winners) {
            JsonObject user = call.store.find("users", "userId", Store.str(winner, "userId"));
            table.append("<tr><td>").append(Papers.esc(Store.str(winner, "prize"))).append("</td><td>")
                    .append(Papers.esc(user == null ? "" : Store.str(user, "chineseName"))).append("</td><td>")
                    .append(Papers.esc(user == null ? "" : UserApi.orgName(call.store, Store.str(user, "orgId"))))
                    .append("</td></tr>");
        }
        return Papers.page(Store.str(active, "activeTitle") + " 获奖名单", table.append("</table>").toString());
    }

    /** 1 the user signed up, 2 the activity has ended, 0 the user may sign up. */
    private static int signActId(Store store, JsonObject active, JsonObject user) {
        if (link(store, "activeSigns", active, user) != null) return 1;
        return ended(active) ? 2 : 0;
    }

    static boolean ended(JsonObject active) {
        String end = Store.str(active, "actEndTime");
        return end != null && end.compareTo(Papers.now(Papers.SECONDS)) < 0;
    }

    private static JsonObject active(Store store, String activeId) {
        JsonObject active = store.find("activities", "activeId", activeId);
        if (active == null) throw new Fail("活动不存在");
        return active;
    }

    /** The user's row in activeSigns / activeCollects for the activity, or null. */
    static JsonObject link(Store store, String table, JsonObject active, JsonObject user) {
        return user == null ? null : store.find(table, "activeId", Store.str(active, "activeId"), "userId",
                Store.str(user, "userId"));
    }

    private static void addLink(Store store, String table, JsonObject active, JsonObject user, String timeField) {
        JsonObject row = new JsonObject();
        row.addProperty("activeId", Store.integer(active, "activeId", 0));
        row.addProperty("userId", Store.integer(user, "userId", 0));
        row.addProperty(timeField, Papers.now(Papers.SECONDS));
        store.table(table).add(row);
    }
}
