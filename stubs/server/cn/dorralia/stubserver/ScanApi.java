/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * QR code endpoints over the "qrCodes" table: one row per printed code, its url the text the code holds.
 * - ".../preview?d=<catalog id>" codes (the app's FragCapture) show a chapter item of the "catalogs" table:
 *   /active/res_type_by_catalogid answers with its type (0 chapter, 1 image, 2/3 video, 4 3D, 5 courseware, 6 PPT,
 *   7 exercise, 8 product, 9 cloud questions), visitState, resId and bookId; the code url itself answers the app
 *   (header device: android) with the chapter's bookId / catalogId or the code's yuntiId, and a web view or player
 *   with the item's page.
 * - any other code (ScanCaptureFragment) carries its own resType (1 PDF, 2 live, 3 VOD, 4 3D, 5 HTML, 6 URL,
 *   7 exercise, 8 case, 9 product, 10 book chapter, 11 DWF), visitState, resId, productId, bookId / catalogId, title
 *   and content: /preview/o_qrtype classifies it, /preview/o_qr answers the app with the product id (in total), the
 *   chapter or the 3D resource (resId in "resources"), and a web view or player with the code's page.
 * - ".../q_r?d=" and ".../book_detail?id=" codes are pages the app opens as they are.
 * visitState: 1 login and the chapter's rights needed, 3 login needed, else free.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

public final class ScanApi {

    void register(StubServer server) {
        server.route("/active/res_type_by_catalogid", this::resTypeByCatalogId);
        server.route("/preview", this::preview);
        server.route("/preview/o_qrtype", this::qrType);
        server.route("/preview/o_qr", this::qr);
        server.route("/q_r", this::codePage);
        server.route("/book_detail", this::codePage);
    }

    /** catalogid (the text after the first "=" of a "preview?d=" code): what the code shows. */
    Reply resTypeByCatalogId(Call call) {
        String catalogId = call.required("catalogid", "资源不存在");
        for (JsonObject code : call.store.table("qrCodes")) {
            String url = Store.str(code, "url");
            if (url.contains("preview?d=") && catalogId.equals(url.substring(url.indexOf('=') + 1))) {
                return Reply.ok("查询成功").rows(catalogDetail(call.store, code));
            }
        }
        throw new Fail("资源不存在");
    }

    /** A "preview?d=" code's own url (d, app): the item's detail for the app, its page for a web view or player. */
    Object preview(Call call) {
        JsonObject code = codeByRequest(call);
        JsonObject catalog = code == null ? null : call.store.find("catalogs", "id", catalogId(code));
        if (!fromApp(call)) {
            if (catalog == null) return page("资源不存在", "资源不存在");
            JsonObject resource = call.store.find("resources", "id", Store.str(catalog, "resId"));
            return page(Store.str(catalog, "name"), resource == null ? Store.str(catalog, "name") : Store.str(resource, "title"));
        }
        if (catalog == null) throw new Fail("资源不存在");
        return Reply.ok("查询成功").rows(catalogDetail(call.store, code));
    }

    /** url (a scanned text): what the code shows; rows null when no code has this text. */
    Reply qrType(Call call) {
        JsonObject code = call.store.find("qrCodes", "url", call.required("url", "资源不存在"));
        if (code == null) return Reply.ok("资源不存在");
        return Reply.ok("查询成功").rows(codeDetail(code));
    }

    /**
     * url (a scanned text). POST: the code's detail, the product id in total. GET from the app: the 3D resource the
     * code shows. GET from a web view or player: the code's page.
     */
    Object qr(Call call) {
        JsonObject code = call.store.find("qrCodes", "url", call.param("url", ""));
        if (!fromApp(call)) return page(code);
        if (code == null) throw new Fail("资源不存在");
        if ("GET".equals(call.method)) {
            return Reply.ok("查询成功").rows(CourseApi.resourceModel(CourseApi.requireResource(call.store,
                    Store.str(code, "resId"))));
        }
        return Reply.ok("查询成功").rows(codeDetail(code)).total(Store.integer(code, "productId", 0));
    }

    /** The page of a "q_r?d=" or "book_detail?id=" code. */
    String codePage(Call call) {
        return page(codeByRequest(call));
    }

    /** ScanDetailModel of a "preview?d=" code: the catalog item's fields, the code's url, actionUrl, yuntiId. */
    private static JsonObject catalogDetail(Store store, JsonObject code) {
        JsonObject catalog = store.find("catalogs", "id", catalogId(code));
        if (catalog == null) throw new Fail("资源不存在");
        JsonObject detail = new JsonObject();
        detail.addProperty("id", Store.integer(catalog, "id", 0));
        detail.addProperty("catalogId", Store.integer(catalog, "id", 0));
        detail.addProperty("type", Store.integer(catalog, "type", 0));
        detail.addProperty("visitState", Store.str(catalog, "visitState"));
        detail.addProperty("resId", Store.str(catalog, "resId"));
        detail.addProperty("bookId", Store.integer(catalog, "bookId", 0));
        detail.addProperty("url", Store.str(code, "url"));
        detail.addProperty("actionUrl", Store.str(code, "actionUrl"));
        detail.addProperty("yuntiId", Store.str(code, "yuntiId"));
        return detail;
    }

    /** ScanDetailModel of any other code: its own fields. */
    private static JsonObject codeDetail(JsonObject code) {
        JsonObject detail = new JsonObject();
        detail.addProperty("id", Store.integer(code, "catalogId", 0));
        detail.addProperty("catalogId", Store.integer(code, "catalogId", 0));
        detail.addProperty("bookId", Store.integer(code, "bookId", 0));
        for (String field : new String[]{"resType", "visitState", "resId", "url"}) {
            detail.addProperty(field, Store.str(code, field));
        }
        return detail;
    }

    private static String catalogId(JsonObject code) {
        String url = Store.str(code, "url");
        return url.substring(url.indexOf('=') + 1);
    }

    /** The code whose url ends in this request's path and query (without the app's own "app" and "token"). */
    private static JsonObject codeByRequest(Call call) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if ("app".equals(param.getKey()) || "token".equals(param.getKey())) continue;
            query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        String tail = call.path.replaceAll("/{2,}", "/") + query;
        for (JsonObject code : call.store.table("qrCodes")) {
            if (Store.str(code, "url").endsWith(tail)) return code;
        }
        return null;
    }

    /** Requests of the app's callbacks carry the header device: android; web views and players don't. */
    private static boolean fromApp(Call call) {
        return "android".equals(call.header("device"));
    }

    private static String page(JsonObject code) {
        if (code == null) return page("资源不存在", "资源不存在");
        return page(Store.str(code, "title"), Store.str(code, "content"));
    }

    private static String page(String title, String text) {
        return Papers.page(title, "<p>" + Papers.esc(text) + "</p>");
    }
}
