/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * The teacher's side of homework (tasks), tests and pushes: the teacher's courses per term and their classes,
 * the papers of a course, publishing a task or test to a class (each member gets a record to answer), the lists
 * of published tasks, tests and pushed papers / resources, completion statistics per class, the push of chapter
 * content to students, the learners' feedback on pushes, and the teacher's web pages (paper preview,
 * statistics, a student's answer sheet, feedback and paper analysis, and the pushed-paper icon).
 *
 * Tables: terms, courses, courseMembers, groups + groupMembers (a course's classes are its class study groups, see
 * Papers), catalogs (the chapter items pushed), papers (see Papers), testTypes, tasks + taskRecords (courseTermId:
 * the term it was set in), tests + testRecords, paperPushes + paperPushRecords, resPushes (one row per pushed
 * chapter item, recvUserIds) + pushStudies + pushFeedbacks.
 * A record's userStatus: "1" not answered yet, "3" answered and scored.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public final class TeacherApi {

    /** The key FragPaperResp's sign is made with (HttpUtils.getSignUserId); it is not sent. */
    private static final String APP_KEY = "YOUR_APP_KEY";

    void register(StubServer server) {
        server.route("/spaceBase/findCourseByTerm", this::findCourseByTerm);
        server.route("/spaceBase/findMyPaperByCourse", this::findMyPaperByCourse);
        server.route("/spaceBase/findGroupByCourse", this::findGroupByCourse);
        server.route("/paperTest/findByPaperPurposeKs", this::findByPaperPurposeKs);
        server.route("/paperTask/taskSave", this::taskSave);
        server.route("/paperTest/testSave", this::testSave);
        server.route("/paperTask/findPaperTaskListPage", this::findPaperTaskListPage);
        server.route("/paperTest/findPaperTestListPage", this::findPaperTestListPage);
        server.route("/myPush/findPushPaperListPage", this::findPushPaperListPage);
        server.route("/paperTask/stuTaskSummary", this::stuTaskSummary);
        server.route("/paperTest/stuTestSummary", this::stuTestSummary);
        server.route("/myPush/stuPushPaperSummary", this::stuPushPaperSummary);
        server.route("/myPush/stuPushResourceSummary", this::stuPushResourceSummary);
        server.route("/paperTask/findStuTaskListPage", this::findStuTaskListPage);
        server.route("/paperTest/findStuTestListPage", this::findStuTestListPage);
        server.route("/myPush/pushPaperStuListPage", this::pushPaperStuListPage);
        server.route("/myPush/pushResourceStuListPage", this::pushResourceStuListPage);
        server.route("/push/pushList", this::pushList);
        server.route("/push/teacherPushStuList", this::teacherPushStuList);
        server.route("/push/studyRecord", this::studyRecord);
        server.route("/push/teacherPushList", this::teacherPushList);
        server.route("/course/getUserCourseList", this::getUserCourseList);
        server.route("/group/getpushGroupList", this::getPushGroupList);
        server.route("/preview/app_push", this::appPush);
        server.route("/getTExamPaperList.do", this::getTExamPaperList);
        server.route("/getTExamPaperFenxi.do", this::getTExamPaperFenxi);
        server.route("/externalApi/studeyDetail", this::studeyDetail);
        server.route("/appPaper/paperYuntiPreview", this::paperYuntiPreview);
        server.route("/appPaper/paperStatistics", this::paperStatistics);
        server.route("/appPaper/paperPreviewForm", this::paperPreviewForm);
        server.route("/app/images/shijuan@2x.png", this::paperIcon);
    }

    // ---------------------------------------------------------------- courses, papers, classes

    /**
     * termId (absent: the current term): the teacher's courses in that term, or the courses a student's classes
     * belong to. Rows: cId and id (both the course id), cName.
     */
    Reply findCourseByTerm(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        String termId = Papers.given(call.param("termId")) ? call.param("termId") : Papers.currentTermId(store);
        JsonArray rows = new JsonArray();
        for (JsonObject course : store.table("courses")) {
            if (!Papers.courseInTerm(store, user, course, termId)) continue;
            String courseId = Store.str(course, "id");
            JsonObject row = new JsonObject();
            row.addProperty("id", courseId);
            row.addProperty("cId", courseId);
            row.addProperty("cName", Papers.courseName(store, courseId));
            row.addProperty("termId", termId);
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** courseId: the papers of that course the teacher made (id, paperName, paperNum). */
    Reply findMyPaperByCourse(Call call) {
        JsonObject user = call.requireUser();
        String courseId = call.required("courseId", "请先选择课程");
        JsonArray rows = new JsonArray();
        for (JsonObject paper : call.store.where("papers", "courseId", courseId)) {
            if (Store.integer(paper, "createBy", 0) != Papers.userId(user)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(paper, "id"));
            row.addProperty("paperName", Store.str(paper, "paperName"));
            row.addProperty("paperNum", Papers.questions(paper).size());
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** courseId (courseTermId is not needed: a class keeps its course): the classes of the course (id, gName). */
    Reply findGroupByCourse(Call call) {
        call.requireUser();
        String courseId = call.required("courseId", "请先选择课程");
        JsonArray rows = new JsonArray();
        for (JsonObject group : Papers.classesOf(call.store, courseId)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(group, "groupId"));
            row.addProperty("gName", Store.str(group, "gName"));
            row.addProperty("name", Store.str(group, "nickName"));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** The test types (id, name). */
    Reply findByPaperPurposeKs(Call call) {
        return Reply.ok("查询成功").rows(call.store.table("testTypes"));
    }

    // ---------------------------------------------------------------- publishing

    /** task: the task as JSON text (courseId, paperId, taskName, submitTime, groupId, scoring ...). */
    Reply taskSave(Call call) {
        JsonObject user = requireTeacher(call);
        JsonObject task = jsonParam(call, "task");
        Store store = call.store;
        JsonObject group = checkItem(store, user, task, "请输入作业名称", "taskName");
        long submit = Papers.millis(Store.str(task, "submitTime"));
        if (submit < 0) throw new Fail("请选择提交截止时间");
        if (submit < thisMinute()) throw new Fail("截止时间不能早于当前时间");
        task.addProperty("courseTermId", Papers.currentTermId(store));
        task.addProperty("statusTime", Papers.now(Papers.MINUTES));
        task.addProperty("submitTime", Papers.format(Papers.MINUTES, submit));
        task.addProperty("teacherId", Papers.userId(user));
        store.insert("tasks", "id", task);
        createRecords(store, "taskRecords", "taskId", Store.str(task, "id"), group);
        return Reply.ok("作业发布成功").rows(new JsonObject());
    }

    /** test: the test as JSON text (courseId, paperId, testName, startTime, submitTime, testLong, groupId ...). */
    Reply testSave(Call call) {
        JsonObject user = requireTeacher(call);
        JsonObject test = jsonParam(call, "test");
        Store store = call.store;
        JsonObject group = checkItem(store, user, test, "请输入考试名称", "testName");
        long end = Papers.millis(Store.str(test, "submitTime"));
        if (end < 0) throw new Fail("请选择考试结束时间");
        long start = Papers.given(Store.str(test, "startTime")) ? Papers.millis(Store.str(test, "startTime"))
                : thisMinute();
        if (start < 0) throw new Fail("考试开始时间有误");
        if (start > end) throw new Fail("结束时间不得小于开始时间");
        if (Store.integer(test, "testLong", 0) <= 0) throw new Fail("请输入考试时长（分钟）");
        test.addProperty("courseTermId", Papers.currentTermId(store));
        test.addProperty("statusTime", Papers.now(Papers.MINUTES));
        test.addProperty("startTime", Papers.format(Papers.MINUTES, start));
        test.addProperty("submitTime", Papers.format(Papers.MINUTES, end));
        test.addProperty("teacherId", Papers.userId(user));
        store.insert("tests", "id", test);
        createRecords(store, "testRecords", "testId", Store.str(test, "id"), group);
        return Reply.ok("考试发布成功").rows(new JsonObject());
    }

    // ---------------------------------------------------------------- the teacher's lists

    /** courseId, courseTermId, page, rows: the teacher's tasks, newest first. */
    Reply findPaperTaskListPage(Call call) {
        return Reply.page(call, itemRows(call, true));
    }

    /** courseId, termId (or courseTermId), page, rows: the teacher's tests, newest first. */
    Reply findPaperTestListPage(Call call) {
        return Reply.page(call, itemRows(call, false));
    }

    /** courseId, termId, page, rows: the papers the teacher pushed (id = the push, paperId, paperName ...). */
    Reply findPushPaperListPage(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject push : Papers.newestFirst(mine(store, "paperPushes", "teacherId", user), "id")) {
            if (!matches(push, "courseId", call.param("courseId"))) continue;
            if (!matches(push, "termId", termParam(call))) continue;
            rows.add(paperPushRow(store, push));
        }
        return Reply.page(call, rows);
    }

    // ---------------------------------------------------------------- statistics

    /** taskId, groupId: totalStu, completeStu, averageScore of the class's records. */
    Reply stuTaskSummary(Call call) {
        return summary(itemRecords(call, true));
    }

    /** testId, groupId: as stuTaskSummary. */
    Reply stuTestSummary(Call call) {
        return summary(itemRecords(call, false));
    }

    /** paperId, groupId: completionRate (%) and averageTimeDiff of the class's records of the teacher's pushes. */
    Reply stuPushPaperSummary(Call call) {
        JsonObject user = call.requireUser();
        List<JsonObject> records = pushPaperRecords(call, user);
        List<JsonObject> done = Papers.scored(records, "status");
        long seconds = 0;
        for (JsonObject r : done) seconds += Papers.seconds(Store.str(r, "useTime"));
        JsonObject model = new JsonObject();
        model.addProperty("completionRate", records.isEmpty() ? 0 : done.size() * 100 / records.size());
        model.addProperty("averageTimeDiff", done.isEmpty() ? "0分00秒" : Papers.duration(seconds * 1000 / done.size()));
        return Reply.ok("查询成功").rows(model);
    }

    /**
     * resId, groupId: of the class's students the teacher pushed the resource to, studyComplete (%) studied it
     * and catalogWillNot (%) marked a page not understood.
     */
    Reply stuPushResourceSummary(Call call) {
        JsonObject user = call.requireUser();
        Map<Integer, List<JsonObject>> receivers = resourceReceivers(call, user);
        int studied = 0;
        int willNot = 0;
        for (Map.Entry<Integer, List<JsonObject>> e : receivers.entrySet()) {
            if (lastStudy(call.store, e.getValue(), e.getKey()) != null) studied++;
            if (notUnderstood(call.store, e.getValue(), e.getKey())) willNot++;
        }
        JsonObject model = new JsonObject();
        model.addProperty("studyComplete", receivers.isEmpty() ? 0 : studied * 100 / receivers.size());
        model.addProperty("catalogWillNot", receivers.isEmpty() ? 0 : willNot * 100 / receivers.size());
        return Reply.ok("查询成功").rows(model);
    }

    /** taskId, groupId, userStatus (1 unfinished, 2 finished), page, rows / row: the class's students. */
    Reply findStuTaskListPage(Call call) {
        return Reply.page(call, completionRows(call, itemRecords(call, true), "userStatus"));
    }

    /** testId, groupId, userStatus, page, rows / row: as findStuTaskListPage. */
    Reply findStuTestListPage(Call call) {
        return Reply.page(call, completionRows(call, itemRecords(call, false), "userStatus"));
    }

    /** paperId, groupId, userStatus, page, rows / row: the class's records of the pushed paper. */
    Reply pushPaperStuListPage(Call call) {
        JsonObject user = call.requireUser();
        return Reply.page(call, completionRows(call, pushPaperRecords(call, user), "status"));
    }

    /** resId, groupId, userStatus (1 not studied, 2 studied), page, rows / row: the class's receivers. */
    Reply pushResourceStuListPage(Call call) {
        JsonObject user = call.requireUser();
        boolean wantDone = "2".equals(call.param("userStatus"));
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<JsonObject>> e : resourceReceivers(call, user).entrySet()) {
            JsonObject last = lastStudy(call.store, e.getValue(), e.getKey());
            if ((last != null) != wantDone) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(last != null ? last : e.getValue().get(e.getValue().size() - 1),
                    last != null ? "pushId" : "id"));
            row.addProperty("chineseName", Papers.chineseName(call.store, e.getKey()));
            row.addProperty("userStatus", last != null ? "2" : "1");
            row.addProperty("status", last != null ? "2" : "1");
            row.addProperty("answersEndTime", last == null ? "" : Store.str(last, "time"));
            row.addProperty("useTime", "");
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    // ---------------------------------------------------------------- resource pushes

    /**
     * The teacher's pushed chapter items, newest first: courseId, termId, resType ("" all), pushSearchName
     * (words of the title), page with rows or pageSize. pushStudyCount is the % of receivers who studied it.
     */
    Reply pushList(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject push : Papers.newestFirst(mine(store, "resPushes", "pushUserId", user), "id")) {
            if (!pushMatches(call, push)) continue;
            JsonObject row = pushRow(store, push);
            List<Integer> receivers = intList(push, "recvUserIds");
            int studied = 0;
            for (Integer receiver : receivers) {
                if (hasStudied(store, push, receiver)) studied++;
            }
            row.addProperty("pushStudyCount", receivers.isEmpty() ? 0 : studied * 100 / receivers.size());
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /** The chapter items pushed to the student, newest first, with isStudy "1" once studied; filters as pushList. */
    Reply teacherPushStuList(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject push : Papers.newestFirst(store.table("resPushes"), "id")) {
            if (!intList(push, "recvUserIds").contains(Papers.userId(user)) || !pushMatches(call, push)) continue;
            JsonObject row = pushRow(store, push);
            row.addProperty("isStudy", hasStudied(store, push, Papers.userId(user)) ? "1" : "0");
            JsonObject pusher = store.find("users", "userId", Store.str(push, "pushUserId"));
            row.addProperty("chineseName", pusher == null ? "" : Store.str(pusher, "chineseName"));
            row.addProperty("userName", pusher == null ? "" : Store.str(pusher, "userName"));
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /** pushId (+ catalogId, pageNumber, pageTitle ...): records that the current student studied the push. */
    Reply studyRecord(Call call) {
        JsonObject user = call.requireUser();
        JsonObject push = receivedPush(call, user);
        JsonObject study = new JsonObject();
        study.addProperty("pushId", Store.integer(push, "id", 0));
        study.addProperty("userId", Papers.userId(user));
        study.addProperty("pageNumber", call.param("pageNumber", ""));
        study.addProperty("pageTitle", call.param("pageTitle", ""));
        study.addProperty("time", Papers.now(Papers.SECONDS));
        call.store.insert("pushStudies", "id", study);
        return Reply.ok("学习记录已保存").rows(new JsonObject());
    }

    /**
     * page, pageSize, courseId, resType: the teacher's pushed items that learners gave feedback on, one row per
     * chapter item (the latest push), newest first.
     */
    Reply teacherPushList(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        Set<String> catalogs = new LinkedHashSet<>();
        for (JsonObject push : Papers.newestFirst(mine(store, "resPushes", "pushUserId", user), "id")) {
            if (!matches(push, "courseId", call.param("courseId"))) continue;
            if (!matches(push, "resType", call.param("resType"))) continue;
            if (store.where("pushFeedbacks", "pushId", Store.str(push, "id")).isEmpty()) continue;
            if (!catalogs.add(Store.str(push, "catalogId"))) continue;
            rows.add(pushRow(store, push));
        }
        return Reply.page(call, rows);
    }

    /** The courses the user teaches (or learns in), all terms: courseId, courseName. */
    Reply getUserCourseList(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        JsonArray rows = new JsonArray();
        Set<String> joined = new LinkedHashSet<>();
        for (JsonObject member : store.where("courseMembers", "userId", Papers.userId(user))) {
            joined.add(Store.str(member, "courseId"));
        }
        for (JsonObject course : store.table("courses")) {
            String courseId = Store.str(course, "id");
            boolean mine = Papers.isTeacher(user) ? Papers.userId(user) == Store.integer(course, "teacherId", 0)
                    : joined.contains(courseId);
            if (!mine) continue;
            JsonObject row = new JsonObject();
            row.addProperty("courseId", courseId);
            row.addProperty("courseName", Papers.courseName(store, courseId));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** courseId, page, pageSize: the groups linked to the course that the user is in (groupId, groupName). */
    Reply getPushGroupList(Call call) {
        JsonObject user = call.requireUser();
        String courseId = call.required("courseId", "请先选择课程");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject group : call.store.where("groups", "relationCource", courseId)) {
            if (GroupApi.member(call.store, Store.str(group, "groupId"), Papers.userId(user)) != null) {
                rows.add(GroupApi.groupRow(group));
            }
        }
        return Reply.page(call, rows);
    }

    /**
     * groupId, catalogIds (comma list of chapter items), recvUserIds (comma list), pushType (预习 / 学习): one push
     * per item to those students, shown by pushList and teacherPushStuList.
     */
    Reply appPush(Call call) {
        JsonObject user = requireTeacher(call);
        Store store = call.store;
        String catalogIds = call.required("catalogIds", "请先选择要推送的内容");
        String recvUserIds = call.required("recvUserIds", "请先选择要推送的成员");
        String pushType = call.required("pushType", "请选择推送用途");
        JsonArray receivers = new JsonArray();
        for (String id : recvUserIds.split(",")) {
            if (id.trim().isEmpty()) continue;
            if (store.find("users", "userId", id.trim()) == null) throw new Fail("推送成员不存在");
            receivers.add(Integer.parseInt(id.trim()));
        }
        if (receivers.size() == 0) throw new Fail("请先选择要推送的成员");
        List<JsonObject> items = new ArrayList<>();
        for (String id : catalogIds.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject item = store.find("catalogs", "id", id.trim());
            if (item == null) throw new Fail("推送内容不存在");
            items.add(item);
        }
        if (items.isEmpty()) throw new Fail("请先选择要推送的内容");
        String now = Papers.now(Papers.SECONDS);
        for (JsonObject item : items) {
            JsonObject resource = store.find("resources", "id", Store.str(item, "resId"));
            JsonObject push = new JsonObject();
            push.addProperty("catalogId", Store.str(item, "id"));
            push.addProperty("catalogFullName", fullName(store, item));
            push.addProperty("catalogImageUrl", resource == null || Store.str(resource, "coverUrl") == null ? ""
                    : Store.str(resource, "coverUrl"));
            push.addProperty("resId", Store.str(item, "resId"));
            push.addProperty("resName", resource == null ? Store.str(item, "name") : Store.str(resource, "name"));
            push.addProperty("resType", Store.str(item, "type"));
            push.addProperty("courseId", Store.str(item, "courseId"));
            push.addProperty("termId", Papers.currentTermId(store));
            push.addProperty("groupId", call.param("groupId", ""));
            push.addProperty("pushType", pushType);
            push.addProperty("pushUserId", Papers.userId(user));
            push.addProperty("pushTime", now);
            push.add("recvUserIds", receivers.deepCopy());
            store.insert("resPushes", "id", push);
        }
        return Reply.ok("推送成功");
    }

    // ---------------------------------------------------------------- the exam server's paper list

    /**
     * flag PUSH, courseId, page, pageSize, appId, userId, sign (MD5 of the sorted params with the app key): the
     * teacher's pushed papers as PagerMgrModel, times as epoch millis.
     */
    Reply getTExamPaperList(Call call) {
        checkSign(call);
        JsonObject user = call.user();
        if (user == null) user = call.store.find("users", "userId", call.param("userId"));
        if (user == null) throw new Fail("用户不存在");
        if (!"PUSH".equals(call.param("flag"))) throw new Fail("不支持的查询类型");
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject push : Papers.newestFirst(mine(store, "paperPushes", "teacherId", user), "id")) {
            if (!matches(push, "courseId", call.param("courseId"))) continue;
            JsonObject paper = Papers.paper(store, Store.str(push, "paperId"));
            List<JsonObject> records = store.where("paperPushRecords", "pushId", Store.str(push, "id"));
            JsonObject row = new JsonObject();
            row.addProperty("paperId", Store.str(push, "paperId"));
            row.addProperty("paperName", Store.str(paper, "paperName"));
            row.addProperty("paperNum", String.valueOf(Papers.questions(paper).size()));
            row.addProperty("allNum", String.valueOf(Papers.questions(paper).size()));
            row.addProperty("paperScore", String.valueOf(Papers.totalScore(paper)));
            row.addProperty("paperType", Store.str(paper, "paperType"));
            row.addProperty("courseName", Papers.courseName(store, Store.str(push, "courseId")));
            row.addProperty("subjectTypeParentIdFour", Store.str(push, "courseId"));
            row.addProperty("num", String.valueOf(Papers.scored(records, "status").size()));
            row.addProperty("createBy", Papers.chineseName(store, Store.str(paper, "createBy")));
            row.addProperty("createTime", epochText(Store.str(paper, "createTime")));
            row.addProperty("paperStartTime", epochText(Store.str(push, "pushTime")));
            row.addProperty("paperEndTime", epochText(Store.str(push, "submitTime")));
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /** userId, paperId, paperStartTime, paperEndTime: the analysis of the teacher's pushes of the paper then. */
    String getTExamPaperFenxi(Call call) {
        Store store = call.store;
        String title = "试卷分析";
        JsonObject paper = Papers.paper(store, call.param("paperId"));
        if (paper == null) return Papers.message(title, "试卷不存在");
        long from = Papers.millis(call.param("paperStartTime"));
        long to = Papers.millis(call.param("paperEndTime"));
        if (to < 0) to = from;
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject push : store.where("paperPushes", "paperId", Store.str(paper, "id"))) {
            if (!Store.str(push, "teacherId").equals(call.param("userId"))) continue;
            long pushed = Papers.millis(Store.str(push, "pushTime"));
            if (from >= 0 && pushed < from) continue;
            if (to >= 0 && pushed > to) continue;
            records.addAll(store.where("paperPushRecords", "pushId", Store.str(push, "id")));
        }
        if (records.isEmpty()) return Papers.message(title, "该时间段内没有推送记录");
        return Papers.page(Store.str(paper, "paperName"),
                Papers.statisticsHtml(store, paper, records, "status") + Papers.sheetHtml(paper, null));
    }

    /** teacherId, catalogId: who studied the pushed chapter item and their feedback per page. */
    String studeyDetail(Call call) {
        Store store = call.store;
        String title = "学习反馈";
        StringBuilder sb = new StringBuilder();
        String name = null;
        for (JsonObject push : store.where("resPushes", "catalogId", call.param("catalogId"))) {
            if (!Store.str(push, "pushUserId").equals(call.param("teacherId"))) continue;
            name = Store.str(push, "catalogFullName");
            sb.append("<p>推送时间：").append(Papers.esc(Store.str(push, "pushTime"))).append("（")
                    .append(Papers.esc(Store.str(push, "pushType"))).append("）</p>");
            sb.append("<table><tr><th>学生</th><th>学习</th><th>已掌握</th><th>未掌握</th><th>问题</th></tr>");
            for (Integer receiver : intList(push, "recvUserIds")) {
                StringBuilder know = new StringBuilder();
                StringBuilder unknown = new StringBuilder();
                StringBuilder questions = new StringBuilder();
                for (JsonObject f : store.where("pushFeedbacks", "pushId", Store.str(push, "id"))) {
                    if (Store.integer(f, "userId", 0) != receiver) continue;
                    String page = "第" + Store.str(f, "pageNumber") + "页 ";
                    if (f.get("understand").getAsBoolean()) {
                        know.append(page);
                    } else {
                        unknown.append(page);
                        questions.append(Papers.esc(page + Store.str(f, "question"))).append("<br>");
                    }
                }
                sb.append("<tr><td>").append(Papers.esc(Papers.chineseName(store, receiver))).append("</td><td>")
                        .append(hasStudied(store, push, receiver) ? "已学习" : "未学习").append("</td><td>")
                        .append(know).append("</td><td>").append(unknown).append("</td><td>").append(questions)
                        .append("</td></tr>");
            }
            sb.append("</table>");
        }
        if (name == null) return Papers.message(title, "没有该内容的推送");
        return Papers.page(name, sb.toString());
    }

    /** The paper icon of the pushed-paper rows: a plain placeholder, one solid shape (PNG). */
    Object paperIcon(Call call) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x42, 0x85, 0xF4));
        g.fillRoundRect(16, 8, 64, 80, 12, 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.exchange.getResponseHeaders().set("Content-Type", "image/png");
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- the teacher's web pages

    /** type (1 task, 2 test, 3 pushed paper), id: the paper with right answers and analyses. */
    String paperYuntiPreview(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("试卷预览", "请先登录");
        Store store = call.store;
        String type = call.param("type", "");
        String table = "1".equals(type) ? "tasks" : "2".equals(type) ? "tests" : "3".equals(type) ? "paperPushes" : null;
        JsonObject item = table == null ? null : store.find(table, "id", call.param("id"));
        if (item == null) return Papers.message("试卷预览", "试卷不存在");
        if (Store.integer(item, "teacherId", 0) != Papers.userId(user)) return Papers.message("试卷预览", "无权查看该试卷");
        JsonObject paper = Papers.paper(store, Store.str(item, "paperId"));
        String name = "1".equals(type) ? Store.str(item, "taskName") : "2".equals(type) ? Store.str(item, "testName")
                : Store.str(paper, "paperName");
        return Papers.page(name, "<p>" + Papers.esc(Store.str(paper, "paperName")) + "，共"
                + Papers.questions(paper).size() + "题，满分" + Papers.totalScore(paper) + "分</p>"
                + Papers.sheetHtml(paper, null));
    }

    /** type (1 task, 2 test), relationId, groupId: per-question right rates and the students' scores. */
    String paperStatistics(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("查看统计", "请先登录");
        Store store = call.store;
        boolean task = "1".equals(call.param("type"));
        JsonObject item = store.find(task ? "tasks" : "tests", "id", call.param("relationId"));
        if (item == null) return Papers.message("查看统计", task ? "该作业不存在" : "该考试不存在");
        if (Store.integer(item, "teacherId", 0) != Papers.userId(user)) return Papers.message("查看统计", "无权查看");
        List<JsonObject> records = classRecords(call, task, Store.str(item, "id"));
        JsonObject paper = Papers.paper(store, Store.str(item, "paperId"));
        return Papers.page(Store.str(item, task ? "taskName" : "testName"),
                Papers.statisticsHtml(store, paper, records, "userStatus"));
    }

    /** type (1 task, 2 test, 3 pushed paper), id (a student's record): that student's answer sheet. */
    String paperPreviewForm(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("答题卡", "请先登录");
        Store store = call.store;
        String type = call.param("type", "");
        String records = "1".equals(type) ? "taskRecords" : "2".equals(type) ? "testRecords"
                : "3".equals(type) ? "paperPushRecords" : null;
        JsonObject record = records == null ? null : store.find(records, "id", call.param("id"));
        if (record == null) return Papers.message("答题卡", "答题记录不存在");
        JsonObject item = "1".equals(type) ? store.find("tasks", "id", Store.str(record, "taskId"))
                : "2".equals(type) ? store.find("tests", "id", Store.str(record, "testId"))
                : store.find("paperPushes", "id", Store.str(record, "pushId"));
        if (item == null || Store.integer(item, "teacherId", 0) != Papers.userId(user)) {
            return Papers.message("答题卡", "无权查看");
        }
        JsonObject paper = Papers.paper(store, Store.str(item, "paperId"));
        String status = Store.str(record, "3".equals(type) ? "status" : "userStatus");
        String head = "<p>学生：" + Papers.esc(Papers.chineseName(store, Store.str(record, "userId"))) + "</p>";
        if (!"3".equals(status)) return Papers.page(Store.str(paper, "paperName"), head + "<p>尚未作答</p>");
        head += "<p>得分：" + Store.integer(record, "userScore", 0) + "/" + Papers.totalScore(paper) + "，提交时间："
                + Papers.esc(Store.str(record, "answersEndTime")) + "，用时：" + Papers.esc(Store.str(record, "useTime")) + "</p>";
        return Papers.page(Store.str(paper, "paperName"), head + Papers.sheetHtml(paper, record));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject requireTeacher(Call call) {
        JsonObject user = call.requireUser();
        if (!Papers.isTeacher(user)) throw new Fail("只有教师可以进行此操作");
        return user;
    }

    private static JsonObject jsonParam(Call call, String name) {
        String text = call.required(name, "信息不完整，无法发布");
        try {
            JsonElement json = new JsonParser().parse(text);
            if (json.isJsonObject()) return json.getAsJsonObject();
        } catch (RuntimeException e) {
            // falls through to the failure
        }
        throw new Fail("发布信息格式有误");
    }

    /**
     * Checks what a task and a test both need: course, paper of that course, name, class of that course, the
     * teacher's course, the passing score and the ABCD percentages. Returns the class (its group).
     */
    private static JsonObject checkItem(Store store, JsonObject user, JsonObject item, String noName, String nameField) {
        String courseId = Store.str(item, "courseId");
        if (!Papers.given(courseId)) throw new Fail("请选择课程");
        if (!Papers.given(Store.str(item, "paperId"))) throw new Fail("请选择试卷");
        JsonObject paper = Papers.paper(store, Store.str(item, "paperId"));
        if (paper == null || !courseId.equals(Store.str(paper, "courseId"))) throw new Fail("所选试卷不属于该课程");
        if (!Papers.given(Store.str(item, nameField))) throw new Fail(noName);
        JsonObject course = store.find("courses", "id", courseId);
        if (course == null || Store.integer(course, "teacherId", 0) != Papers.userId(user)) throw new Fail("您不是该课程的任课教师");
        if (!Papers.given(Store.str(item, "groupId"))) throw new Fail("请选择班级");
        JsonObject group = null;
        for (JsonObject g : Papers.classesOf(store, courseId)) {
            if (Store.str(item, "groupId").equals(Store.str(g, "groupId"))) group = g;
        }
        if (group == null) throw new Fail("所选班级不属于该课程");
        String passing = Store.str(item, "passingScore");
        if (!Papers.given(passing)) throw new Fail("请输入及格分");
        int pass = Store.integer(item, "passingScore", -1);
        if (pass < 0 || pass > Papers.totalScore(paper)) throw new Fail("及格分应在0到" + Papers.totalScore(paper) + "之间");
        if ("1".equals(Store.str(item, "scoreType"))) {
            int a = Store.integer(item, "aProportion", -1);
            int b = Store.integer(item, "bProportion", -1);
            int c = Store.integer(item, "cProportion", -1);
            if (a < 0 || b < 0 || c < 0) throw new Fail("分数比例要为整数");
            if (b > a || c > b || a > 100) throw new Fail("分数比例设置不正确");
        }
        return group;
    }

    /** One record per student of the class, not answered yet. */
    private static void createRecords(Store store, String table, String key, String itemId, JsonObject group) {
        for (Integer member : Papers.groupMembers(store, Store.str(group, "groupId"))) {
            JsonObject record = new JsonObject();
            record.addProperty(key, Integer.parseInt(itemId));
            record.addProperty("userId", member);
            record.addProperty("userStatus", "1");
            record.addProperty("userScore", "");
            record.addProperty("yxUserScore", "");
            record.addProperty("answersTime", "");
            record.addProperty("answersEndTime", "");
            record.addProperty("useTime", "");
            store.insert(table, "id", record);
        }
    }

    /** The teacher's tasks or tests as list rows, filtered by courseId and the term, with how many finished. */
    private static List<JsonObject> itemRows(Call call, boolean task) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject item : Papers.newestFirst(mine(store, task ? "tasks" : "tests", "teacherId", user), "id")) {
            if (!matches(item, "courseId", call.param("courseId"))) continue;
            if (!matches(item, "courseTermId", termParam(call))) continue;
            List<JsonObject> records = store.where(task ? "taskRecords" : "testRecords", task ? "taskId" : "testId",
                    Store.str(item, "id"));
            JsonObject row = itemRow(store, item, task);
            row.addProperty("submitNum", Papers.scored(records, "userStatus").size());
            rows.add(row);
        }
        return rows;
    }

    /** The list row of a task or test (teacher's and student's lists): ids, name, paper, question count, times. */
    static JsonObject itemRow(Store store, JsonObject item, boolean task) {
        JsonObject paper = Papers.paper(store, Store.str(item, "paperId"));
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.integer(item, "id", 0));
        row.addProperty("taskTestInfoId", Store.str(item, "id"));
        row.addProperty(task ? "taskName" : "testName", Store.str(item, task ? "taskName" : "testName"));
        row.addProperty("paperId", Store.str(item, "paperId"));
        row.addProperty("paperName", Store.str(paper, "paperName"));
        row.addProperty("paperNum", Papers.questions(paper).size());
        row.addProperty("statusTime", Store.str(item, "statusTime"));
        row.addProperty("createTime", Store.str(item, "statusTime"));
        if (!task) row.addProperty("startTime", Store.str(item, "startTime"));
        row.addProperty("submitTime", Store.str(item, "submitTime"));
        return row;
    }

    static JsonObject paperPushRow(Store store, JsonObject push) {
        JsonObject paper = Papers.paper(store, Store.str(push, "paperId"));
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.str(push, "id"));
        row.addProperty("paperId", Store.str(push, "paperId"));
        row.addProperty("paperName", Store.str(paper, "paperName"));
        row.addProperty("paperNum", Papers.questions(paper).size());
        row.addProperty("pushTime", Store.str(push, "pushTime"));
        row.addProperty("submitTime", Store.str(push, "submitTime"));
        return row;
    }

    static JsonObject pushRow(Store store, JsonObject push) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"id", "catalogId", "catalogImageUrl", "catalogFullName", "resId", "resName",
                "resType", "pushTime", "pushType", "pushUserId"}) {
            String value = Store.str(push, field);
            row.addProperty(field, value == null ? "" : value);
        }
        return row;
    }

    private static boolean pushMatches(Call call, JsonObject push) {
        if (!matches(push, "courseId", call.param("courseId"))) return false;
        if (!matches(push, "termId", termParam(call))) return false;
        if (!matches(push, "resType", call.param("resType"))) return false;
        String words = call.param("pushSearchName");
        if (Papers.given(words)) {
            String title = Store.str(push, "catalogFullName") + " " + Store.str(push, "resName");
            for (String word : words.trim().split("\\s+")) {
                if (!title.contains(word)) return false;
            }
        }
        return true;
    }

    /** The push named by pushId that the student received; else the failure. */
    static JsonObject receivedPush(Call call, JsonObject user) {
        JsonObject push = call.store.find("resPushes", "id", call.required("pushId", "推送不存在"));
        if (push == null || !intList(push, "recvUserIds").contains(Papers.userId(user))) throw new Fail("推送不存在");
        return push;
    }

    private static boolean hasStudied(Store store, JsonObject push, int userId) {
        return lastStudy(store, Collections.singletonList(push), userId) != null;
    }

    /** The user's latest study record of any of the pushes, or null. */
    private static JsonObject lastStudy(Store store, List<JsonObject> pushes, int userId) {
        JsonObject last = null;
        for (JsonObject push : pushes) {
            for (JsonObject study : store.where("pushStudies", "pushId", Store.str(push, "id"))) {
                if (Store.integer(study, "userId", 0) != userId) continue;
                if (last == null || Store.str(study, "time").compareTo(Store.str(last, "time")) > 0) last = study;
            }
        }
        return last;
    }

    /** Whether the user marked a page of any of the pushes not understood. */
    private static boolean notUnderstood(Store store, List<JsonObject> pushes, int userId) {
        for (JsonObject push : pushes) {
            for (JsonObject f : store.where("pushFeedbacks", "pushId", Store.str(push, "id"))) {
                if (Store.integer(f, "userId", 0) == userId && !f.get("understand").getAsBoolean()) return true;
            }
        }
        return false;
    }

    /** resId, groupId: the class's students the teacher pushed the resource to, each with the pushes of it. */
    private static Map<Integer, List<JsonObject>> resourceReceivers(Call call, JsonObject user) {
        String resId = call.required("resId", "资源不存在");
        List<Integer> members = classMembers(call);
        Map<Integer, List<JsonObject>> receivers = new LinkedHashMap<>();
        for (JsonObject push : mine(call.store, "resPushes", "pushUserId", user)) {
            if (!resId.equals(Store.str(push, "resId"))) continue;
            for (Integer receiver : intList(push, "recvUserIds")) {
                if (members != null && !members.contains(receiver)) continue;
                if (!receivers.containsKey(receiver)) receivers.put(receiver, new ArrayList<JsonObject>());
                receivers.get(receiver).add(push);
            }
        }
        return receivers;
    }

    /** paperId, groupId: the class's records of the teacher's pushes of the paper. */
    private static List<JsonObject> pushPaperRecords(Call call, JsonObject user) {
        String paperId = call.required("paperId", "试卷不存在");
        List<Integer> members = classMembers(call);
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject push : mine(call.store, "paperPushes", "teacherId", user)) {
            if (!paperId.equals(Store.str(push, "paperId"))) continue;
            for (JsonObject r : call.store.where("paperPushRecords", "pushId", Store.str(push, "id"))) {
                if (members == null || members.contains(Store.integer(r, "userId", 0))) records.add(r);
            }
        }
        return records;
    }

    /** taskId or testId, groupId: the records of the task or test of the class's students. */
    private static List<JsonObject> itemRecords(Call call, boolean task) {
        call.requireUser();
        JsonObject item = call.store.find(task ? "tasks" : "tests", "id", call.param(task ? "taskId" : "testId"));
        if (item == null) throw new Fail(task ? "该作业不存在" : "该考试不存在");
        return classRecords(call, task, Store.str(item, "id"));
    }

    /** The records of a task / test whose students are in the groupId class (all when no groupId). */
    private static List<JsonObject> classRecords(Call call, boolean task, String itemId) {
        List<Integer> members = classMembers(call);
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject r : call.store.where(task ? "taskRecords" : "testRecords", task ? "taskId" : "testId", itemId)) {
            if (members == null || members.contains(Store.integer(r, "userId", 0))) records.add(r);
        }
        return records;
    }

    /** The students of the groupId class; null when no groupId was sent. */
    private static List<Integer> classMembers(Call call) {
        String groupId = call.param("groupId");
        if (!Papers.given(groupId)) return null;
        if (call.store.find("groups", "groupId", groupId) == null) throw new Fail("班级不存在");
        return Papers.groupMembers(call.store, groupId);
    }

    private static Reply summary(List<JsonObject> records) {
        JsonObject model = new JsonObject();
        model.addProperty("totalStu", String.valueOf(records.size()));
        model.addProperty("completeStu", String.valueOf(Papers.scored(records, "userStatus").size()));
        model.addProperty("averageScore", Papers.averageScore(records, "userStatus"));
        return Reply.ok("查询成功").rows(model);
    }

    /** userStatus 2: the finished ("3") records, else the unfinished ones, as completion rows. */
    private static List<JsonObject> completionRows(Call call, List<JsonObject> records, String statusField) {
        boolean wantDone = "2".equals(call.param("userStatus"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : records) {
            boolean done = "3".equals(Store.str(r, statusField));
            if (done != wantDone) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(r, "id"));
            row.addProperty("chineseName", Papers.chineseName(call.store, Store.str(r, "userId")));
            row.addProperty("userStatus", Store.str(r, statusField));
            row.addProperty("status", Store.str(r, statusField));
            row.addProperty("userScore", Store.str(r, "userScore"));
            row.addProperty("yxUserScore", Store.str(r, "yxUserScore") == null ? Store.str(r, "userScore")
                    : Store.str(r, "yxUserScore"));
            row.addProperty("answersEndTime", Store.str(r, "answersEndTime"));
            row.addProperty("useTime", Store.str(r, "useTime"));
            rows.add(row);
        }
        return rows;
    }

    /** The rows of a table whose owner field is the user. */
    static List<JsonObject> mine(Store store, String table, String ownerField, JsonObject user) {
        return store.where(table, ownerField, Papers.userId(user));
    }

    /** True when no filter value was sent, or the row's field has it ("-1" matches no course). */
    static boolean matches(JsonObject row, String field, String value) {
        return !Papers.given(value) || value.trim().equals(Store.str(row, field));
    }

    /** The term filter: termId or courseTermId. */
    static String termParam(Call call) {
        return Papers.given(call.param("termId")) ? call.param("termId") : call.param("courseTermId");
    }

    static List<Integer> intList(JsonObject row, String field) {
        List<Integer> list = new ArrayList<>();
        JsonElement value = row.get(field);
        if (value != null && value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) list.add(e.getAsInt());
        }
        return list;
    }

    /** A chapter item's name after the names of its chapters (the course's root left out): "第一章 .../...". */
    private static String fullName(Store store, JsonObject item) {
        StringBuilder name = new StringBuilder(Store.str(item, "name"));
        JsonObject parent = store.find("catalogs", "id", Store.str(item, "pId"));
        while (parent != null && Store.integer(parent, "pId", 0) != 0) {
            name.insert(0, Store.str(parent, "name") + "/");
            parent = store.find("catalogs", "id", Store.str(parent, "pId"));
        }
        return name.toString();
    }

    /** Now, to the minute (the times the app sends have no seconds). */
    private static long thisMinute() {
        return System.currentTimeMillis() / 60000 * 60000;
    }

    /** A time as epoch millis text; "" when there is none (a push without deadline). */
    private static String epochText(String time) {
        long millis = Papers.millis(time);
        return millis < 0 ? "" : String.valueOf(millis);
    }

    /** The sign HttpUtils.getSignUserId makes: MD5 over the params sorted by key (token and sign aside) and the key. */
    private static void checkSign(Call call) {
        String sign = call.param("sign");
        if (!Papers.given(sign)) throw new Fail("签名错误");
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : call.params.entrySet()) {
            if (!"sign".equals(e.getKey()) && !"token".equals(e.getKey())) sorted.put(e.getKey(), e.getValue());
        }
        sorted.put("appKey", APP_KEY);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!UserApi.md5(text.toString()).equalsIgnoreCase(sign)) throw new Fail("签名错误");
    }
}
