/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Account endpoints that UserApi doesn't serve: the majors list (/course/getMajor), the preferred majors a user
 * picks after registering (/search/userFancy, kept on the user row as "fancyMajorIds", e.g. "3,7").
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AccountApi {

    void register(StubServer server) {
        server.route("/course/getMajor", this::getMajor);
        server.route("/search/userFancy", this::userFancy);
    }

    /** All majors (majorId, majorName, coverUrl), no paging. */
    Reply getMajor(Call call) {
        return Reply.ok("查询成功").rows(call.store.table("majors"));
    }

    /** majorIds: comma list of majorIds; replaces the current user's preferred majors. */
    Reply userFancy(Call call) {
        JsonObject user = call.requireUser();
        String majorIds = call.required("majorIds", "请选择专业");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : majorIds.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            if (call.store.find("majors", "majorId", id) == null) throw new Fail("所选专业不存在");
            ids.add(id);
        }
        if (ids.isEmpty()) throw new Fail("请选择专业");
        user.addProperty("fancyMajorIds", String.join(",", ids));
        return Reply.ok("保存成功").rows(new JsonObject());
    }
}
