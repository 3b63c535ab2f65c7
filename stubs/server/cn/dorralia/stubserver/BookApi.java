/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Textbook and product endpoints (book info, book chapter trees and lesson videos, grades and kinds, chapter
 * rights, the product view /preview/v_res) over the tables "books", "bookOrgs" (books licensed to a school),
 * "grades", "kinds", "catalogs", "teachVideos" and "resources"; and the media files the resources name: a
 * resource's own address (<host>/<id>, which Toastor.getAliyunUrl builds), a product's description PDF (a small
 * PDF written here) and the 3D pages and model files. Those addresses are read from the "resources" table
 * (as seeded) when the routes are registered.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BookApi {

    /** Resource fields that may hold the address of a file this server serves. */
    private static final String[] FILE_FIELDS = {"url", "coverUrl", "androidUrl"};

    /** Path of a served file -> {resource id, field naming it}. */
    private final Map<String, String[]> files = new HashMap<>();

    void register(StubServer server) {
        server.route("/course/find_book_info", this::findBookInfo);
        server.route("/course/find_book_teach_video", this::findBookTeachVideo);
        server.route("/course/get_catalog_by_bId", this::getCatalogByBook);
        server.route("/course/find_book_teach_video_by_catalog", this::findBookTeachVideoByCatalog);
        server.route("/search/getGradeList", this::getGradeList);
        server.route("/search/get_kind_list", this::getKindList);
        server.route("/preview/app_check_book_auth_visit", this::checkBookAuthVisit);
        server.route("/preview/bmajor_pdf", this::bookPreviewPage);
        server.route("/preview/v_res", this::viewResource);
        registerFiles(server);
    }

    /** bookId: the book's details (BookInfoModel). */
    Reply findBookInfo(Call call) {
        JsonObject book = requireBook(call);
        return Reply.ok("查询成功").rows(Store.copy(book, "bName", "cKind", "cGrade", "bNumber", "bChiefEditor",
                "bPublishCompany", "bTeachSteeCom", "bEdition", "bInfo", "cPublishTime", "cMajorName"));
    }

    /** bookId: the lesson videos of the whole book. */
    Reply findBookTeachVideo(Call call) {
        JsonObject book = requireBook(call);
        return Reply.ok("查询成功").rows(CourseApi.teachVideos(call.store, "bookId", Store.str(book, "id"), null));
    }

    /** bookId: the book's chapter tree, the book root first; never fails (the app retries without limit). */
    Reply getCatalogByBook(Call call) {
        return Reply.ok("查询成功").rows(CourseApi.catalogTree(call.store, "bookId", call.param("bookId")));
    }

    /** bookId + catalogId (a chapter): the lesson videos of that chapter; never fails (the app retries). */
    Reply findBookTeachVideoByCatalog(Call call) {
        return Reply.ok("查询成功").rows(CourseApi.teachVideos(call.store, "bookId", call.param("bookId"),
                call.param("catalogId")));
    }

    /** All grades (id, name). */
    Reply getGradeList(Call call) {
        return Reply.ok("查询成功").rows(Store.copyAll(call.store.table("grades"), "id", "name"));
    }

    /** The kinds (id, name, isMajor); they are the same in every grade, so cGrade narrows nothing. */
    Reply getKindList(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject kind : call.store.table("kinds")) {
            JsonObject row = Store.copy(kind, "id", "name");
            row.addProperty("isMajor", Store.integer(kind, "isMajor", 0));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** catalogId of a book chapter item: state "1" when the user's school licensed the book, else "0". */
    Reply checkBookAuthVisit(Call call) {
        JsonObject catalog = call.store.find("catalogs", "id", call.param("catalogId"));
        if (catalog == null || Store.str(catalog, "bookId") == null) throw new Fail("该资源不存在");
        JsonObject user = call.user();
        boolean allowed = user != null && call.store.find("bookOrgs", "bookId", Store.str(catalog, "bookId"), "orgId",
                UserApi.schoolId(call.store, user)) != null;
        return Reply.ok(allowed ? "有权限" : "没有查看权限").rows(CourseApi.state(allowed));
    }

    /** The preview page shown instead of a book chapter item the user may not open. */
    String bookPreviewPage(Call call) {
        return CourseApi.catalogPreviewPage(call.store, call.param("catalogId"));
    }

    /**
     * id: for the app (header device: android) the resource as "product" (description PDF url, 3D page
     * coverUrl) with its related resources in "productRelResource"; for a web view the resource's preview page.
     */
    Object viewResource(Call call) {
        if (!"android".equals(call.header("device"))) {
            JsonObject resource = call.store.find("resources", "id", call.param("id"));
            return resource == null ? Papers.page("资源不存在", "<p>该资源不存在</p>") : resourcePage(resource);
        }
        JsonObject product = CourseApi.requireResource(call.store, call.param("id"));
        JsonArray related = new JsonArray();
        for (JsonObject resource : call.store.where("resources", "productId", Store.str(product, "id"))) {
            related.add(CourseApi.resourceModel(resource));
        }
        return Reply.ok("查询成功").product(CourseApi.resourceModel(product)).productRelResource(related);
    }

    /** A media file: a resource's own address, a product PDF, a 3D page or a 3D model file. */
    Object mediaFile(Call call) {
        JsonObject resource = call.store.find("resources", "id", call.path.substring(1));
        if (resource != null) return resourcePage(resource);
        String[] file = files.get(call.path);
        resource = file == null ? null : call.store.find("resources", "id", file[0]);
        if (resource == null) return Papers.page("资源不存在", "<p>该资源不存在或已被移除</p>");
        if ("url".equals(file[1])) return productPdf(resource);
        if ("coverUrl".equals(file[1])) return product3dPage(call.store, resource);
        return "Unity asset " + Store.str(resource, "id") + ": " + Store.str(resource, "title");
    }

    private static JsonObject requireBook(Call call) {
        JsonObject book = call.store.find("books", "id", call.required("bookId", "教材id不能为空"));
        if (book == null) throw new Fail("教材不存在");
        return book;
    }

    /** Routes every resource's own address and the files its fields name on this server. */
    private void registerFiles(StubServer server) {
        for (JsonObject resource : server.store.table("resources")) {
            String id = Store.str(resource, "id");
            server.route("/" + id, this::mediaFile);
            for (String field : FILE_FIELDS) {
                String url = Store.str(resource, field);
                if (url == null || !url.startsWith(CourseApi.HOST_URL + "/")) continue;
                String path = URI.create(url).getPath();
                files.put(path, new String[]{id, field});
                server.route(path, this::mediaFile);
            }
        }
    }

    /** The page a web view shows for a resource (video, picture, case ...). */
    private static String resourcePage(JsonObject resource) {
        String type;
        switch (String.valueOf(Store.str(resource, "resType"))) {
            case "1": type = "图片资源"; break;
            case "2": type = "视频资源"; break;
            case "3": type = "动画资源"; break;
            case "4": type = "3D资源"; break;
            case "5": type = "案例资源"; break;
            case "6": type = "PPT课件"; break;
            case "8": type = "产品资源"; break;
            default: type = "其他资源"; break;
        }
        return Papers.page(Store.str(resource, "name"), "<p>" + type + "</p><p>"
                + Papers.esc(Store.str(resource, "title")) + "</p>");
    }

    /** A product's 3D page: its 3D models, each linked by id. */
    private static String product3dPage(Store store, JsonObject product) {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject resource : store.where("resources", "productId", Store.str(product, "id"))) {
            if (!"4".equals(Store.str(resource, "resType"))) continue;
            body.append("<li><a href=\"").append(CourseApi.HOST_URL).append("/preview/v_res?id=")
                    .append(Store.str(resource, "id")).append("\">").append(Papers.esc(Store.str(resource, "name")))
                    .append("</a></li>");
        }
        return Papers.page(Store.str(product, "name"), body.append("</ul>").toString());
    }

    /** A one-page PDF naming the product (ASCII text only, so it travels as a string). */
    static String productPdf(JsonObject product) {
        String text = "Product " + Store.str(product, "id");
        String version = Store.str(product, "productDevVersion");
        if (version != null && StandardCharsets.US_ASCII.newEncoder().canEncode(version)) text += " " + version;
        text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET\n";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
                        + "/Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString();
    }
}
