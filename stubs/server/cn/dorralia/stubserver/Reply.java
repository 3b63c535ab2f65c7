/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * The wrapper JSON the app's model/Lzy* classes parse: resCode, resMsg, status, total, records, score, and the
 * payload under rows and data (LzyResponse), object (LzyRespOther), data (LzyRespClouds), product
 * (LzyProductResp) or productRelResource (LzyProductRes). The app counts resCode 1 or status "ok" as success.
 */
package cn.dorralia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

public final class Reply {

    static final Gson GSON = new Gson();

    final JsonObject json = new JsonObject();

    private Reply(int resCode, String resMsg) {
        json.addProperty("resCode", resCode);
        if (resMsg != null) json.addProperty("resMsg", resMsg);
    }

    public static Reply ok(String resMsg) {
        return new Reply(1, resMsg);
    }

    public static Reply code(int resCode, String resMsg) {
        return new Reply(resCode, resMsg);
    }

    /**
     * One page of a list, read from the call's paging params: page (or pageIndex), 1-based, and the page size
     * from pageSize, rows or row (10 when absent). total and records hold the full count.
     */
    public static Reply page(Call call, List<?> all) {
        int page = Math.max(call.intParam("page", call.intParam("pageIndex", 1)), 1);
        int size = call.intParam("pageSize", call.intParam("rows", call.intParam("row", 10)));
        if (size <= 0) size = 10;
        int from = Math.min((page - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        return ok("查询成功").rows(all.subList(from, to)).total(all.size()).records(all.size());
    }

    /** LzyResponse payload: the app reads rows, some models data, so both carry it. */
    public Reply rows(Object payload) {
        JsonElement tree = tree(payload);
        json.add("rows", tree);
        json.add("data", tree);
        return this;
    }

    /** LzyRespClouds payload. */
    public Reply data(Object payload) {
        json.add("data", tree(payload));
        return this;
    }

    /** LzyRespOther payload. */
    public Reply object(Object payload) {
        json.add("object", tree(payload));
        return this;
    }

    /** LzyProductResp payload. */
    public Reply product(Object payload) {
        json.add("product", tree(payload));
        return this;
    }

    /** LzyProductRes payload. */
    public Reply productRelResource(Object payload) {
        json.add("productRelResource", tree(payload));
        return this;
    }

    public Reply total(int total) {
        json.addProperty("total", total);
        return this;
    }

    public Reply records(int records) {
        json.addProperty("records", records);
        return this;
    }

    public Reply score(int score) {
        json.addProperty("score", score);
        return this;
    }

    public Reply status(String status) {
        json.addProperty("status", status);
        return this;
    }

    private static JsonElement tree(Object payload) {
        if (payload == null) return JsonNull.INSTANCE;
        if (payload instanceof JsonElement) return (JsonElement) payload;
        return GSON.toJsonTree(payload);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
