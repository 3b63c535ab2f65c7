/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Home page endpoints (banner, index majors, course blocks, hot activities), the public course catalogues
 * (all / by major / by course type) and course collecting, over the tables "banners", "majors", "courses",
 * "courseOrgs", "courseCollects" and "activities" with the users' "activeCollects" and "activeSigns".
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class HomeApi {

    /** Home course blocks: atype and its name. */
    private static final String[][] COURSE_BLOCKS = {{"1", "精品课程"}, {"2", "热门课程"}};
    /** Courses per home block. */
    private static final int BLOCK_SIZE = 4;
    /** Majors shown on the home page before the "all" tile. */
    private static final int INDEX_MAJORS = 7;

    void register(StubServer server) {
        server.route("/course/getBanner", this::getBanner);
        server.route("/course/getIndexMajor", this::getIndexMajor);
        server.route("/course/home_course_oType_list", this::homeCourseList);
        server.route("/course/home_course_oType_list_org", this::homeCourseListOrg);
        server.route("/course/homeMoreCourseList", this::homeMoreCourseList);
        server.route("/course/getMoocCourseList", this::getMoocCourseList);
        server.route("/course/hbcjCourseList", this::hbcjCourseList);
        server.route("/course/collectCourse", this::collectCourse);
        server.route("/active/getActiveList", this::getActiveList);
        server.route("/web/active", this::activePage);
    }

    /** The banners in their order (BannerModel: bannerName, imageUrl, url). */
    Reply getBanner(Call call) {
        List<JsonObject> banners = new ArrayList<>(call.store.table("banners"));
        banners.sort((a, b) -> Store.integer(a, "sort", 0) - Store.integer(b, "sort", 0));
        return Reply.ok("查询成功").rows(Store.copyAll(banners, "bannerName", "imageUrl", "url"));
    }

    /** The first majors plus a last row that the app turns into the "all majors" tile. */
    Reply getIndexMajor(Call call) {
        JsonArray rows = new JsonArray();
        for (JsonObject major : CourseApi.firstOf(call.store.table("majors"), INDEX_MAJORS)) {
            rows.add(specialty(Store.integer(major, "majorId", 0), Store.str(major, "majorName"),
                    Store.str(major, "coverUrl")));
        }
        rows.add(specialty(0, "全部", ""));
        return Reply.ok("查询成功").rows(rows);
    }

    /** The home course blocks over all published courses. */
    Reply homeCourseList(Call call) {
        return Reply.ok("查询成功").rows(courseBlocks(call.store, call.user(), null));
    }

    /** The home course blocks over the courses licensed to the user's school. */
    Reply homeCourseListOrg(Call call) {
        JsonObject user = call.user();
        String schoolId = user == null ? null : UserApi.schoolId(call.store, user);
        return Reply.ok("查询成功").rows(courseBlocks(call.store, user, schoolId == null ? "" : schoolId));
    }

    /** oType ("" all, 1 精品, 2 热门) and cName: one page of the published courses. */
    Reply homeMoreCourseList(Call call) {
        String oType = call.param("oType", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : catalogue(call, "oType", oType)) {
            rows.add(CourseApi.courseItem(call.store, course, call.user()));
        }
        return Reply.page(call, rows);
    }

    /** cKind (a majorId) and cName: one page of the published courses of that major. */
    Reply getMoocCourseList(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : catalogue(call, "cKind", call.param("cKind", ""))) {
            rows.add(CourseApi.courseItem(call.store, course, call.user()));
        }
        return Reply.page(call, rows);
    }

    /** courseType (1 网络课程, 2 微课, absent all) and cName: one page of the published courses. */
    Reply hbcjCourseList(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : catalogue(call, "courseType", call.param("courseType", ""))) {
            rows.add(CourseApi.courseItem(call.store, course, call.user()));
        }
        return Reply.page(call, rows);
    }

    /** courseId + type (1 collect, 2 remove): changes the user's collection (LzyResponse<Void>: no rows). */
    Reply collectCourse(Call call) {
        JsonObject user = call.requireUser();
        JsonObject course = CourseApi.requireCourse(call);
        String type = call.required("type", "操作类型不能为空");
        List<JsonObject> collects = call.store.table("courseCollects");
        JsonObject existing = call.store.find("courseCollects", "courseId", Store.str(course, "id"), "userId",
                CourseApi.userId(user));
        if ("1".equals(type)) {
            if (existing == null) {
                JsonObject collect = new JsonObject();
                collect.addProperty("userId", Store.integer(user, "userId", 0));
                collect.addProperty("courseId", Store.integer(course, "id", 0));
                collect.addProperty("collectionTime", Papers.now(Papers.SECONDS));
                collects.add(collect);
            }
            return Reply.ok("收藏成功");
        } else if ("2".equals(type)) {
            if (existing != null) collects.remove(existing);
            return Reply.ok("取消收藏成功");
        }
        throw new Fail("操作类型错误");
    }

    /**
     * operationType 1 all, 4 expert (activeType "2"), 5 other, 2 the user's collected, 3 the user's signed-up
     * activities; activeTitle filters by title; latest first, with the user's collect and sign-up flags.
     */
    Reply getActiveList(Call call) {
        String operationType = call.param("operationType", "1");
        String title = call.param("activeTitle");
        JsonObject user = "2".equals(operationType) || "3".equals(operationType) ? call.requireUser() : call.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject activity : Papers.latestFirst(call.store.table("activities"), "actStartTime")) {
            String activeType = Store.str(activity, "activeType");
            JsonObject collect = EventApi.link(call.store, "activeCollects", activity, user);
            JsonObject sign = EventApi.link(call.store, "activeSigns", activity, user);
            boolean match;
            if ("1".equals(operationType)) {
                match = true;
            } else if ("2".equals(operationType)) {
                match = collect != null;
            } else if ("3".equals(operationType)) {
                match = sign != null;
            } else if ("4".equals(operationType)) {
                match = "2".equals(activeType);
            } else if ("5".equals(operationType)) {
                match = !"2".equals(activeType);
            } else {
                throw new Fail("查询类型错误");
            }
            if (!match || title != null && !String.valueOf(Store.str(activity, "activeTitle")).contains(title.trim())) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("activeId", Store.integer(activity, "activeId", 0));
            for (String field : new String[]{"activeTitle", "actPic", "actStartTime", "actEndTime", "activeType",
                    "shareTitle", "shareUrl"}) {
                row.addProperty(field, Store.str(activity, field));
            }
            row.addProperty("collectActId", collect != null ? 1 : 0);
            row.addProperty("actfocusTime", collect != null ? Store.str(collect, "actfocusTime") : "");
            row.addProperty("signActId", sign != null ? 1 : EventApi.ended(activity) ? 2 : 0);
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /** Web page of an activity (the activities' shareUrl and a banner link here). */
    String activePage(Call call) {
        JsonObject activity = call.store.find("activities", "activeId", call.param("activeId"));
        if (activity == null) return Papers.page("活动不存在", "<p>活动不存在或已结束</p>");
        return Papers.page(Store.str(activity, "activeTitle"), "<p>活动时间："
                + Papers.esc(Store.str(activity, "actStartTime")) + " 至 "
                + Papers.esc(Store.str(activity, "actEndTime")) + "</p>"
                + String.valueOf(Store.str(activity, "activeInfo")));
    }

    /** The published courses whose field has the value ("" any) and whose name contains the cName param. */
    private static List<JsonObject> catalogue(Call call, String field, String value) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonObject course : call.store.table("courses")) {
            if (!CourseApi.isPublished(course) || !CourseApi.nameMatches(course, call.param("cName"))) continue;
            if (value.isEmpty() || value.equals(Store.str(course, field))) courses.add(course);
        }
        return courses;
    }

    /**
     * One CourseListModel per block (atype, atypeName, courseList): the most studied published courses of that
     * oType, of the school's licensed courses when schoolId is given.
     */
    private static JsonArray courseBlocks(Store store, JsonObject user, String schoolId) {
        JsonArray blocks = new JsonArray();
        for (String[] block : COURSE_BLOCKS) {
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject course : store.table("courses")) {
                if (!CourseApi.isPublished(course) || !block[0].equals(Store.str(course, "oType"))) continue;
                if (schoolId != null && !CourseApi.isLicensed(store, course, schoolId)) continue;
                courses.add(course);
            }
            courses.sort((a, b) -> Store.integer(b, "studyCount", 0) - Store.integer(a, "studyCount", 0));
            JsonArray courseList = new JsonArray();
            for (JsonObject course : CourseApi.firstOf(courses, BLOCK_SIZE)) {
                courseList.add(CourseApi.courseItem(store, course, user));
            }
            JsonObject row = new JsonObject();
            row.addProperty("atype", Integer.parseInt(block[0]));
            row.addProperty("atypeName", block[1]);
            row.add("courseList", courseList);
            blocks.add(row);
        }
        return blocks;
    }

    private static JsonObject specialty(int majorId, String majorName, String coverUrl) {
        JsonObject row = new JsonObject();
        row.addProperty("majorId", majorId);
        row.addProperty("majorName", majorName);
        row.addProperty("coverUrl", coverUrl);
        return row;
    }
}
