/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Course endpoints (course detail, chapter trees, lesson videos, PPT pages, 3D resources, my courses, terms and
 * the space counts) over the tables "courses", "courseOrgs" (courses licensed to a school), "courseMembers"
 * (students who joined a course in a term), "courseCollects", "terms", "catalogs", "resources", "teachVideos"
 * and "pptPages". Also the helpers the home and book endpoints share (course rows, chapter trees, resources).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CourseApi {

    /** The stub server's own address, for the page and media URLs it hands out. */
    static final String HOST_URL = "http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT;

    /** Float fields of Product3DResModel (the model's position and angle). */
    private static final String[] TRANSFORM = {"tx", "ty", "tz", "rx", "ry", "rz"};
    /** Text fields of Product3DResModel that a resource row may carry. */
    private static final String[] RESOURCE_FIELDS = {"id", "name", "title", "resType", "androidUrl", "url", "coverUrl",
            "scale", "info", "remark", "productBrand", "productParam", "productFunction", "productDevVersion",
            "productOther", "createTime", "updateTime"};

    void register(StubServer server) {
        server.route("/course/find_by_id", this::findById);
        server.route("/course/find_course_teach_video", this::findCourseTeachVideo);
        server.route("/course/get_catalog_by_cId", this::getCatalogByCourse);
        server.route("/course/find_course_teach_video_by_catalog", this::findCourseTeachVideoByCatalog);
        server.route("/course/get_resource_detail", this::getResourceDetail);
        server.route("/active/find_res_by_id", this::findResById);
        server.route("/ppt", this::ppt);
        server.route("/ppt/page", this::pptPage);
        server.route("/preview/app_check_course_auth_visit", this::checkCourseAuthVisit);
        server.route("/preview/cmajor_pdf", this::coursePreviewPage);
        server.route("/course/check_course_user_join", this::checkCourseUserJoin);
        server.route("/course/getCourseList", this::getCourseList);
        server.route("/course/get_my_course_list", this::getMyCourseList);
        server.route("/course/getIndexCourseList", this::getIndexCourseList);
        server.route("/spaceBase/findTermAll", this::findTermAll);
        server.route("/stuCourse/findMyCourse", this::studentCourses);
        server.route("/stuCourse/totalNumToCourseAndTaskAndTest", this::studentTotals);
        server.route("/myCourse/findMyCourseListPage", this::teacherCourses);
        server.route("/myCourse/totalNumToCourseAndTaskAndTest", this::teacherTotals);
        server.route("/web/course", this::coursePage);
    }

    /** courseId: the course introduction (LessonDetail). */
    Reply findById(Call call) {
        JsonObject course = requireCourse(call);
        JsonObject detail = Store.copy(course, "id", "cName", "cInfo", "coverUrl", "studyTime", "studyCount",
                "createTime", "teaName", "teaStatus", "teaOrgName", "teaHeadImgUrl", "unionProduce", "suitableFor",
                "supportingMaterials", "cPublishState", "oType", "cKind");
        detail.addProperty("cMajorName", majorName(call.store, course));
        return Reply.ok("查询成功").rows(detail);
    }

    /** courseId: the lesson videos of the whole course. */
    Reply findCourseTeachVideo(Call call) {
        JsonObject course = requireCourse(call);
        return Reply.ok("查询成功").rows(teachVideos(call.store, "courseId", Store.str(course, "id"), null));
    }

    /** courseId: the course's chapter tree as a pre-order list, the course root first. */
    Reply getCatalogByCourse(Call call) {
        JsonObject course = requireCourse(call);
        return Reply.ok("查询成功").rows(catalogTree(call.store, "courseId", Store.str(course, "id")));
    }

    /** courseId + catalogId (a chapter): the lesson videos of that chapter; never fails (the app retries). */
    Reply findCourseTeachVideoByCatalog(Call call) {
        return Reply.ok("查询成功").rows(teachVideos(call.store, "courseId", call.param("courseId"),
                call.param("catalogId")));
    }

    /** resId: one resource (the 3D model for the Unity viewer). */
    Reply getResourceDetail(Call call) {
        return Reply.ok("查询成功").rows(resourceModel(requireResource(call.store, call.param("resId"))));
    }

    /** resId (the text after "id=" of a link in a PPT page): the resource, whose resType the app switches on. */
    Reply findResById(Call call) {
        return Reply.ok("查询成功").rows(resourceModel(requireResource(call.store, call.param("resId"))));
    }

    /** resId: the pages of a PPT, page 1..n, then the whole deck (pageIndex "0") last. */
    Reply ppt(Call call) {
        JsonObject resource = requireResource(call.store, call.param("resId"));
        String resId = Store.str(resource, "id");
        List<JsonObject> pages = call.store.where("pptPages", "resId", resId);
        pages.sort((a, b) -> Store.integer(a, "pageIndex", 0) - Store.integer(b, "pageIndex", 0));
        JsonArray rows = new JsonArray();
        for (JsonObject page : pages) {
            rows.add(pptModel(page, resId, Store.str(page, "pageIndex"), Store.str(page, "pageTitle")));
        }
        if (!pages.isEmpty()) {
            JsonObject deck = new JsonObject();
            deck.addProperty("id", Store.integer(resource, "id", 0) * 10);
            deck.addProperty("createTime", Store.str(resource, "createTime"));
            rows.add(pptModel(deck, resId, "0", Store.str(resource, "name")));
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** Web page of a PPT: res + no (0 = the whole deck, else one page); links to resources carry "id=". */
    String pptPage(Call call) {
        JsonObject resource = call.store.find("resources", "id", call.param("res"));
        if (resource == null) return Papers.page("课件不存在", "<p>课件不存在或已被删除</p>");
        String no = call.param("no", "0");
        StringBuilder body = new StringBuilder();
        for (JsonObject page : call.store.where("pptPages", "resId", Store.str(resource, "id"))) {
            if (!"0".equals(no) && !no.equals(Store.str(page, "pageIndex"))) continue;
            body.append("<section><h3>第").append(Store.str(page, "pageIndex")).append("页 ")
                    .append(Papers.esc(Store.str(page, "pageTitle"))).append("</h3>");
            JsonObject linked = call.store.find("resources", "id", Store.str(page, "linkResId"));
            if (linked != null) {
                body.append("<p><a href=\"").append(HOST_URL).append("/preview/v_res?id=")
                        .append(Store.str(linked, "id")).append("\">查看资源：")
                        .append(Papers.esc(Store.str(linked, "name"))).append("</a></p>");
            }
            body.append("</section>");
        }
        return Papers.page(Store.str(resource, "name"), body.toString());
    }

    /** catalogId of a course chapter item: state "1" when the user may open it, else "0". */
    Reply checkCourseAuthVisit(Call call) {
        JsonObject catalog = call.store.find("catalogs", "id", call.param("catalogId"));
        if (catalog == null || Store.str(catalog, "courseId") == null) throw new Fail("该资源不存在");
        JsonObject user = call.user();
        JsonObject course = call.store.find("courses", "id", Store.str(catalog, "courseId"));
        boolean allowed = user != null && course != null && canStudy(call.store, user, course);
        return Reply.ok(allowed ? "有权限" : "没有查看权限").rows(state(allowed));
    }

    /** The preview page shown instead of a course chapter item the user may not open. */
    String coursePreviewPage(Call call) {
        return catalogPreviewPage(call.store, call.param("catalogId"));
    }

    /** courseId: state "1" when the user has joined the course (or teaches it, or the school licensed it). */
    Reply checkCourseUserJoin(Call call) {
        JsonObject user = call.requireUser();
        JsonObject course = requireCourse(call);
        boolean joined = canStudy(call.store, user, course);
        return Reply.ok(joined ? "已加入课程" : "您还没有加入该课程，请联系任课老师").rows(state(joined));
    }

    /** operationType 2: the user's collected courses, latest first, with the collection time. */
    Reply getCourseList(Call call) {
        JsonObject user = call.requireUser();
        if (!"2".equals(call.param("operationType"))) throw new Fail("查询类型错误");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject collect : Papers.latestFirst(call.store.where("courseCollects", "userId", userId(user)),
                "collectionTime")) {
            JsonObject course = call.store.find("courses", "id", Store.str(collect, "courseId"));
            if (course == null) continue;
            JsonObject item = courseItem(call.store, course, user);
            item.addProperty("collectionTime", Store.str(collect, "collectionTime"));
            rows.add(item);
        }
        return Reply.page(call, rows);
    }

    /**
     * The teacher's courses by courseType: 1 all self-built, 2 opened, 3 not yet opened, 4 licensed to the
     * user's school; cName filters by name.
     */
    Reply getMyCourseList(Call call) {
        JsonObject user = call.requireUser();
        String courseType = call.required("courseType", "课程类型不能为空");
        String cName = call.param("cName");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : call.store.table("courses")) {
            boolean own = userId(user).equals(Store.str(course, "teacherId"));
            boolean match;
            if ("1".equals(courseType)) {
                match = own;
            } else if ("2".equals(courseType)) {
                match = own && isPublished(course);
            } else if ("3".equals(courseType)) {
                match = own && !isPublished(course);
            } else if ("4".equals(courseType)) {
                match = isPublished(course) && isLicensed(call.store, course, UserApi.schoolId(call.store, user));
            } else {
                throw new Fail("课程类型错误");
            }
            if (match && nameMatches(course, cName)) rows.add(courseItem(call.store, course, user));
        }
        return Reply.page(call, rows);
    }

    /**
     * The courses open to the user (licensed to the school, joined, or taught): type 1 studying (joined in the
     * current term), 2 history (joined in earlier terms only), 3 collected, absent all; cName filters by name.
     */
    Reply getIndexCourseList(Call call) {
        JsonObject user = call.requireUser();
        String type = call.param("type", "");
        String cName = call.param("cName");
        Store store = call.store;
        String currentTerm = Papers.currentTermId(store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : store.table("courses")) {
            if (!isPublished(course) || !nameMatches(course, cName)) continue;
            Set<String> terms = memberTerms(store, user, course);
            boolean match;
            if ("1".equals(type)) {
                match = terms.contains(currentTerm);
            } else if ("2".equals(type)) {
                match = !terms.isEmpty() && !terms.contains(currentTerm);
            } else if ("3".equals(type)) {
                match = isCollected(store, user, course);
            } else if (type.isEmpty()) {
                match = canStudy(store, user, course);
            } else {
                throw new Fail("课程类型错误");
            }
            if (match) rows.add(courseItem(store, course, user));
        }
        return Reply.page(call, rows);
    }

    /** All terms (SemesterCourseListMode: id, tName, isNow). */
    Reply findTermAll(Call call) {
        return Reply.ok("查询成功").rows(Store.copyAll(call.store.table("terms"), "id", "tName", "isNow"));
    }

    /** termId (the current term when absent): the courses the student joined in that term. */
    Reply studentCourses(Call call) {
        JsonObject user = call.requireUser();
        String termId = call.param("termId");
        if (termId == null || termId.isEmpty()) termId = Papers.currentTermId(call.store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject member : call.store.where("courseMembers", "userId", userId(user))) {
            if (!termId.equals(Store.str(member, "termId"))) continue;
            JsonObject course = call.store.find("courses", "id", Store.str(member, "courseId"));
            if (course == null) continue;
            JsonObject item = myCourseItem(call.store, course, user);
            item.addProperty("powerTime", Store.str(member, "powerTime"));
            rows.add(item);
        }
        return Reply.page(call, rows);
    }

    /** The student's counts: joined courses, homework and tests given to the student (taskRecords, testRecords). */
    Reply studentTotals(Call call) {
        JsonObject user = call.requireUser();
        Set<String> courses = new LinkedHashSet<>();
        for (JsonObject member : call.store.where("courseMembers", "userId", userId(user))) {
            courses.add(Store.str(member, "courseId"));
        }
        return Reply.ok("查询成功").rows(totals(courses.size(),
                call.store.where("taskRecords", "userId", userId(user)).size(),
                call.store.where("testRecords", "userId", userId(user)).size()));
    }

    /** ownCourse 1: the teacher's own courses; 2: courses licensed to the teacher's school; 0: both. */
    Reply teacherCourses(Call call) {
        JsonObject user = call.requireUser();
        String ownCourse = call.param("ownCourse", "0");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : teacherCourseRows(call.store, user, ownCourse)) {
            rows.add(myCourseItem(call.store, course, user));
        }
        return Reply.page(call, rows);
    }

    /** The teacher's counts: own and licensed courses, homework and tests the teacher set (tasks, tests). */
    Reply teacherTotals(Call call) {
        JsonObject user = call.requireUser();
        return Reply.ok("查询成功").rows(totals(teacherCourseRows(call.store, user, "0").size(),
                call.store.where("tasks", "teacherId", userId(user)).size(),
                call.store.where("tests", "teacherId", userId(user)).size()));
    }

    /** Web page of a course (the courses' shareUrl and the banners link here). */
    String coursePage(Call call) {
        JsonObject course = call.store.find("courses", "id", call.param("courseId"));
        if (course == null) return Papers.page("课程不存在", "<p>课程不存在或已下架</p>");
        return Papers.page(Store.str(course, "cName"), "<p>" + Papers.esc(Store.str(course, "cInfo")) + "</p><p>主讲："
                + Papers.esc(Store.str(course, "teaName")) + "（" + Papers.esc(Store.str(course, "teaOrgName")) + "）</p>");
    }

    // ------------------------------------------------------------------ shared helpers

    static JsonObject requireCourse(Call call) {
        JsonObject course = call.store.find("courses", "id", call.required("courseId", "课程id不能为空"));
        if (course == null) throw new Fail("课程不存在");
        return course;
    }

    static String userId(JsonObject user) {
        return Store.str(user, "userId");
    }

    static boolean isPublished(JsonObject course) {
        return "1".equals(Store.str(course, "cPublishState"));
    }

    static boolean nameMatches(JsonObject course, String cName) {
        return cName == null || cName.trim().isEmpty() || String.valueOf(Store.str(course, "cName")).contains(cName.trim());
    }

    static boolean isLicensed(Store store, JsonObject course, String schoolId) {
        return store.find("courseOrgs", "courseId", Store.str(course, "id"), "orgId", schoolId) != null;
    }

    static boolean isCollected(Store store, JsonObject user, JsonObject course) {
        return user != null && store.find("courseCollects", "courseId", Store.str(course, "id"), "userId", userId(user)) != null;
    }

    /** The terms in which the user joined the course. */
    static Set<String> memberTerms(Store store, JsonObject user, JsonObject course) {
        Set<String> terms = new LinkedHashSet<>();
        for (JsonObject member : store.where("courseMembers", "courseId", Store.str(course, "id"))) {
            if (userId(user).equals(Store.str(member, "userId"))) terms.add(Store.str(member, "termId"));
        }
        return terms;
    }

    /** The user teaches the course, joined it, or the user's school licensed it. */
    static boolean canStudy(Store store, JsonObject user, JsonObject course) {
        return userId(user).equals(Store.str(course, "teacherId"))
                || !memberTerms(store, user, course).isEmpty()
                || isLicensed(store, course, UserApi.schoolId(store, user));
    }

    static String majorName(Store store, JsonObject course) {
        JsonObject major = store.find("majors", "majorId", Store.str(course, "cKind"));
        return major == null ? "" : Store.str(major, "majorName");
    }

    /** A course as the list screens read it (CourseClassifyModel), with the user's collect flag. */
    static JsonObject courseItem(Store store, JsonObject course, JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Store.integer(course, "id", 0));
        item.addProperty("cName", Store.str(course, "cName"));
        item.addProperty("cInfo", Store.str(course, "cInfo"));
        item.addProperty("coverUrl", Store.str(course, "coverUrl"));
        item.addProperty("oType", Store.integer(course, "oType", 0));
        item.addProperty("studyCount", Store.integer(course, "studyCount", 0));
        item.addProperty("courseCollection", store.where("courseCollects", "courseId", Store.str(course, "id")).size());
        item.addProperty("courseCollectId", isCollected(store, user, course) ? "1" : "0");
        item.addProperty("majorName", majorName(store, course));
        item.addProperty("shareTitle", Store.str(course, "shareTitle"));
        item.addProperty("shareUrl", Store.str(course, "shareUrl"));
        return item;
    }

    /** A course as the space lists read it (HomeCourseListMode). */
    static JsonObject myCourseItem(Store store, JsonObject course, JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", Store.integer(course, "id", 0));
        item.addProperty("cName", Store.str(course, "cName"));
        item.addProperty("coverUrl", Store.str(course, "coverUrl"));
        item.addProperty("cMajorName", majorName(store, course));
        item.addProperty("createTime", Store.str(course, "createTime"));
        item.addProperty("studyCount", Store.str(course, "studyCount"));
        item.addProperty("courseCollectId", isCollected(store, user, course) ? "1" : "0");
        item.addProperty("nickName", Store.str(course, "teaName"));
        return item;
    }

    /** ownCourse 1: own courses; 2: licensed to the school and not own (published); else both. */
    static List<JsonObject> teacherCourseRows(Store store, JsonObject user, String ownCourse) {
        String schoolId = UserApi.schoolId(store, user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : store.table("courses")) {
            boolean own = userId(user).equals(Store.str(course, "teacherId"));
            boolean licensed = !own && isPublished(course) && isLicensed(store, course, schoolId);
            if ("1".equals(ownCourse) ? own : "2".equals(ownCourse) ? licensed : own || licensed) rows.add(course);
        }
        return rows;
    }

    private static JsonObject totals(int courses, int tasks, int tests) {
        JsonObject totals = new JsonObject();
        totals.addProperty("courseCount", String.valueOf(courses));
        totals.addProperty("taskCount", String.valueOf(tasks));
        totals.addProperty("testCount", String.valueOf(tests));
        return totals;
    }

    static JsonObject state(boolean allowed) {
        JsonObject auth = new JsonObject();
        auth.addProperty("state", allowed ? "1" : "0");
        return auth;
    }

    /**
     * The chapter tree of a course or book (field courseId or bookId) as LessonCatalog rows in pre-order:
     * the root (level 0) first; level, code (the ids from the root down, joined by "-") and fullName (the names
     * likewise) come from the pId chain.
     */
    static List<JsonObject> catalogTree(Store store, String field, String ownerId) {
        List<JsonObject> rows = new ArrayList<>();
        if (ownerId == null) return rows;
        List<JsonObject> nodes = store.where("catalogs", field, ownerId);
        for (JsonObject node : nodes) {
            if ("0".equals(Store.str(node, "pId"))) addCatalog(nodes, node, 0, "", "", rows);
        }
        return rows;
    }

    private static void addCatalog(List<JsonObject> nodes, JsonObject node, int level, String parentCode,
                                   String parentName, List<JsonObject> rows) {
        String id = Store.str(node, "id");
        String code = parentCode.isEmpty() ? id : parentCode + "-" + id;
        String fullName = parentName.isEmpty() ? Store.str(node, "name") : parentName + "-" + Store.str(node, "name");
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("pId", Store.str(node, "pId"));
        row.addProperty("name", Store.str(node, "name"));
        row.addProperty("fullName", fullName);
        row.addProperty("level", level);
        row.addProperty("code", code);
        row.addProperty("type", Store.str(node, "type"));
        row.addProperty("resId", Store.str(node, "resId"));
        row.addProperty("visitState", Store.str(node, "visitState"));
        if (Store.str(node, "courseId") != null) row.addProperty("courseId", Store.str(node, "courseId"));
        rows.add(row);
        for (JsonObject child : nodes) {
            if (id.equals(Store.str(child, "pId"))) addCatalog(nodes, child, level + 1, code, fullName, rows);
        }
    }

    /** The lesson videos (LessonVideoModel: name, resId, type) of a course or book, of one chapter if given. */
    static List<JsonObject> teachVideos(Store store, String field, String ownerId, String catalogId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject video : store.where("teachVideos", field, ownerId)) {
            if (catalogId != null && !catalogId.equals(Store.str(video, "catalogId"))) continue;
            JsonObject resource = store.find("resources", "id", Store.str(video, "resId"));
            if (resource == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("name", Store.str(resource, "name"));
            row.addProperty("resId", Store.str(resource, "id"));
            row.addProperty("type", Store.str(resource, "resType"));
            rows.add(row);
        }
        return rows;
    }

    static JsonObject requireResource(Store store, String resId) {
        JsonObject resource = store.find("resources", "id", resId == null ? null : resId.trim());
        if (resource == null) throw new Fail("该资源不存在");
        return resource;
    }

    /** A resource as Product3DResModel: its text fields and the float transform. */
    static JsonObject resourceModel(JsonObject resource) {
        JsonObject model = new JsonObject();
        for (String field : RESOURCE_FIELDS) {
            if (resource.has(field)) model.addProperty(field, Store.str(resource, field));
        }
        for (String field : TRANSFORM) {
            JsonElement value = resource.get(field);
            if (value != null && !value.isJsonNull()) model.addProperty(field, value.getAsFloat());
        }
        return model;
    }

    private static JsonObject pptModel(JsonObject page, String resId, String pageIndex, String title) {
        JsonObject model = new JsonObject();
        model.addProperty("id", Store.str(page, "id"));
        model.addProperty("resId", resId);
        model.addProperty("pageIndex", pageIndex);
        model.addProperty("pageTitle", title);
        model.addProperty("pageUrl", HOST_URL + "/ppt/page?res=" + resId + "&no=" + pageIndex);
        model.addProperty("pageImageUrl", page.has("pageImageUrl") ? Store.str(page, "pageImageUrl") : "");
        model.addProperty("createTime", Store.str(page, "createTime"));
        return model;
    }

    /** The page shown when the user may not open a chapter item: its place in the tree and what is needed. */
    static String catalogPreviewPage(Store store, String catalogId) {
        JsonObject catalog = store.find("catalogs", "id", catalogId);
        if (catalog == null) return Papers.page("资源不存在", "<p>该资源不存在</p>");
        List<String> names = new ArrayList<>();
        for (JsonObject node = catalog; node != null; node = store.find("catalogs", "id", Store.str(node, "pId"))) {
            names.add(0, Store.str(node, "name"));
        }
        return Papers.page(Store.str(catalog, "name"), "<p>" + Papers.esc(String.join(" / ", names))
                + "</p><p>这里是试看预览，完整内容需要所在院校开通后查看。</p>");
    }

    static <T> List<T> firstOf(Collection<T> rows, int count) {
        List<T> first = new ArrayList<>();
        for (T row : rows) {
            if (first.size() == count) break;
            first.add(row);
        }
        return first;
    }
}
