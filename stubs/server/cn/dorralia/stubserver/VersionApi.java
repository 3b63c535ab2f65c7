/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * App update endpoints over the "appVersions" table (appType, packageName, code, version, isForce, updateInfo,
 * apk): /appVersion/checkAppVersion answers with the newest version the table holds for the app; the app offers
 * the update only when that code is above its own versionCode. /appVersion/download serves the version's package
 * file (as dorralia_mooc.apk): a small stand-in byte array, not an installable APK.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class VersionApi {

    void register(StubServer server) {
        server.route("/appVersion/checkAppVersion", this::checkAppVersion);
        server.route("/appVersion/download", this::download);
    }

    /** appType, packageName: the newest version of that app (code, version, isForce, updateInfo, installUrl). */
    Reply checkAppVersion(Call call) {
        String appType = call.param("appType", "1");
        String packageName = call.required("packageName", "缺少应用包名");
        JsonObject newest = null;
        for (JsonObject version : call.store.where("appVersions", "packageName", packageName)) {
            if (!appType.equals(Store.str(version, "appType"))) continue;
            if (newest == null || Store.integer(version, "code", 0) > Store.integer(newest, "code", 0)) newest = version;
        }
        if (newest == null) return Reply.ok("暂无版本信息");
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("code", Store.integer(newest, "code", 0));
        upgrade.addProperty("version", Store.str(newest, "version"));
        upgrade.addProperty("isForce", Store.str(newest, "isForce"));
        upgrade.addProperty("updateInfo", Store.str(newest, "updateInfo"));
        upgrade.addProperty("installUrl", CourseApi.HOST_URL + "/appVersion/download?packageName=" + packageName
                + "&code=" + Store.integer(newest, "code", 0));
        return Reply.ok("查询成功").rows(upgrade);
    }

    /** packageName, code: the version's package file. */
    Object download(Call call) {
        String packageName = call.required("packageName", "安装包不存在");
        for (JsonObject version : call.store.where("appVersions", "packageName", packageName)) {
            if (!call.param("code", "").equals(Store.str(version, "code"))) continue;
            call.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"dorralia_mooc.apk\"");
            return Store.str(version, "apk").getBytes(StandardCharsets.UTF_8);
        }
        throw new Fail("安装包不存在");
    }
}
