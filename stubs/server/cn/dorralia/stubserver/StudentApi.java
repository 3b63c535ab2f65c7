/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * The student's side of homework (tasks), tests and pushes: the student's task / test records per course and
 * term (all, or the scored ones), whether a task or test can still be answered, the papers pushed to the student,
 * the shared papers of a course, feedback on pushed PPT pages, and the student's web pages: the answer form
 * (appStuPaper/getAnswers), the answer sheet (getAnswersView), practising a shared paper (compreAnswers), the
 * wrong-question book, and the teacher's preview of a shared paper. A submitted form is scored against the
 * paper's right answers (Papers.score) and the record becomes userStatus "3".
 *
 * Tables (see TeacherApi): tasks, taskRecords, tests, testRecords, paperPushes, paperPushRecords, resPushes,
 * pushFeedbacks; sharedPapers (courseId, paperInfoId = the paper) and sharedRecords (one per practice).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StudentApi {

    /** Where the answer forms post to (www.learning.example, like the pages themselves). */
    private static final String SUBMIT = "/appStuPaper/submitAnswers";

    void register(StubServer server) {
        server.route("/stuPaperTask/findTaskListPage", this::findTaskListPage);
        server.route("/stuPaperTest/findTestListPage", this::findTestListPage);
        server.route("/stuPaperTask/isAnswers", this::taskIsAnswers);
        server.route("/stuPaperTest/isAnswers", this::testIsAnswers);
        server.route("/stuCourse/findYutiTaskPage", this::findYutiTaskPage);
        server.route("/stuCourse/findYutiTestPage", this::findYutiTestPage);
        server.route("/courseSys/findYutiPaperPage", this::findYutiPaperPage);
        server.route("/stuPush/findPaperTeacherPush", this::findPaperTeacherPush);
        server.route("/push/understand", this::understand);
        server.route("/push/notunderstand", this::notUnderstand);
        server.route("/appStuPaper/getAnswers", this::getAnswers);
        server.route("/appStuPaper/getAnswersView", this::getAnswersView);
        server.route("/appStuPaper/compreAnswers", this::compreAnswers);
        server.route("/appStuPaper/findMyWrongBook", this::findMyWrongBook);
        server.route(SUBMIT, this::submitAnswers);
        server.route("/appPaper/comprePaperYuntiPreview", this::comprePaperYuntiPreview);
    }

    // ---------------------------------------------------------------- lists

    /** courseId, courseTermId, userStatus ("3": scored only), page, rows: the student's tasks, newest first. */
    Reply findTaskListPage(Call call) {
        return Reply.page(call, recordRows(call, true));
    }

    /** courseId, termId or courseTermId, userStatus, page, rows: the student's tests, newest first. */
    Reply findTestListPage(Call call) {
        return Reply.page(call, recordRows(call, false));
    }

    /** courseId, courseTermId, page, rows: the course's tasks of the student (the cloud-topic tab). */
    Reply findYutiTaskPage(Call call) {
        return Reply.page(call, recordRows(call, true));
    }

    /** courseId, courseTermId, page, rows: the course's tests of the student. */
    Reply findYutiTestPage(Call call) {
        return Reply.page(call, recordRows(call, false));
    }

    /** courseId, page, rows: the course's shared papers (id, paperName, paperNum, paperInfoId). */
    Reply findYutiPaperPage(Call call) {
        Store store = call.store;
        String courseId = call.required("courseId", "课程不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shared : store.where("sharedPapers", "courseId", courseId)) {
            JsonObject paper = Papers.paper(store, Store.str(shared, "paperInfoId"));
            if (paper == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.integer(shared, "id", 0));
            row.addProperty("paperInfoId", Store.integer(shared, "paperInfoId", 0));
            row.addProperty("paperName", Store.str(paper, "paperName"));
            row.addProperty("paperNum", Papers.questions(paper).size());
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /** courseId, termId, page, rows: the papers pushed to the student (id = the push), newest first. */
    Reply findPaperTeacherPush(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject push : Papers.newestFirst(store.table("paperPushes"), "id")) {
            JsonObject record = pushRecord(store, push, user);
            if (record == null) continue;
            if (!TeacherApi.matches(push, "courseId", call.param("courseId"))) continue;
            if (!TeacherApi.matches(push, "termId", TeacherApi.termParam(call))) continue;
            JsonObject row = TeacherApi.paperPushRow(store, push);
            row.addProperty("userStatus", Store.str(record, "status"));
            row.addProperty("userScore", Store.str(record, "userScore"));
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    // ---------------------------------------------------------------- can it be answered

    /** taskInfoId: resCode 1 when the student may answer; 4 (with status ok) when only the answers can be seen. */
    Reply taskIsAnswers(Call call) {
        JsonObject user = call.requireUser();
        JsonObject task = call.store.find("tasks", "id", call.required("taskInfoId", "该作业不存在"));
        if (task == null) throw new Fail("该作业不存在");
        JsonObject record = record(call.store, "taskRecords", "taskId", task, user);
        if (record == null) throw new Fail("您没有该作业");
        if (!"1".equals(Store.str(record, "userStatus"))) return Reply.code(4, "作业已作答").status("ok");
        if (Papers.millis(Store.str(task, "submitTime")) < System.currentTimeMillis()) {
            return Reply.code(4, "作业已截止").status("ok");
        }
        return Reply.ok("可以作答").rows(new JsonObject());
    }

    /** testInfoId: as taskIsAnswers; a test that has not started yet fails with a message. */
    Reply testIsAnswers(Call call) {
        JsonObject user = call.requireUser();
        JsonObject test = call.store.find("tests", "id", call.required("testInfoId", "该考试不存在"));
        if (test == null) throw new Fail("该考试不存在");
        JsonObject record = record(call.store, "testRecords", "testId", test, user);
        if (record == null) throw new Fail("您没有该考试");
        if (!"1".equals(Store.str(record, "userStatus"))) return Reply.code(4, "考试已作答").status("ok");
        long now = System.currentTimeMillis();
        if (Papers.millis(Store.str(test, "startTime")) > now) {
            throw new Fail("考试尚未开始，开始时间：" + Store.str(test, "startTime"));
        }
        if (Papers.millis(Store.str(test, "submitTime")) < now) return Reply.code(4, "考试已结束").status("ok");
        return Reply.ok("可以作答").rows(new JsonObject());
    }

    // ---------------------------------------------------------------- PPT feedback

    /** pushId, catalogId, pageNumber, pageTitle, pageImageUrl: the page is understood. */
    Reply understand(Call call) {
        feedback(call, true, "");
        return Reply.ok("已反馈：本页已掌握");
    }

    /** As understand, with question: the page is not understood, and why. */
    Reply notUnderstand(Call call) {
        String question = call.required("question", "没有填写不会的问题");
        feedback(call, false, question);
        return Reply.ok("问题已提交，等待老师解答");
    }

    private static void feedback(Call call, boolean understand, String question) {
        JsonObject user = call.requireUser();
        JsonObject push = TeacherApi.receivedPush(call, user);
        String page = call.required("pageNumber", "页码有误");
        JsonObject row = null;
        for (JsonObject f : call.store.where("pushFeedbacks", "pushId", Store.str(push, "id"))) {
            if (Store.integer(f, "userId", 0) == Papers.userId(user) && page.equals(Store.str(f, "pageNumber"))
                    && f.get("understand").getAsBoolean() == understand) {
                row = f;
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("pushId", Store.integer(push, "id", 0));
            row.addProperty("userId", Papers.userId(user));
            row.addProperty("pageNumber", page);
            row.addProperty("understand", understand);
            call.store.insert("pushFeedbacks", "id", row);
        }
        row.addProperty("catalogId", call.param("catalogId", Store.str(push, "catalogId")));
        row.addProperty("pageTitle", call.param("pageTitle", ""));
        row.addProperty("pageImageUrl", call.param("pageImageUrl", ""));
        row.addProperty("question", question);
        row.addProperty("time", Papers.now(Papers.SECONDS));
    }

    // ---------------------------------------------------------------- the student's web pages

    /** type (1 task, 2 test), id (the student's record): the answer form, while it can be answered. */
    String getAnswers(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("作答", "请先登录");
        Target target = target(call, user);
        if (target.error != null) return Papers.message("作答", target.error);
        String closed = closedReason(target);
        if (closed != null) return Papers.message(target.name, closed);
        return Papers.page(target.name, answerForm(call, target));
    }

    /**
     * type (1 task, 2 test, 3 pushed paper: id is then the push), id: the student's answer sheet with score,
     * right answers and analyses. A pushed paper not answered yet and still open shows its answer form.
     */
    String getAnswersView(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("查看答案", "请先登录");
        Target target = target(call, user);
        if (target.error != null) return Papers.message("查看答案", target.error);
        if (!"3".equals(Store.str(target.record, target.statusField))) {
            if ("3".equals(target.type) && closedReason(target) == null) {
                return Papers.page(target.name, answerForm(call, target));
            }
            return Papers.page(target.name, "<p>未作答</p>" + Papers.sheetHtml(target.paper, null));
        }
        return Papers.page(target.name, scoreLine(target.record, target.paper) + Papers.sheetHtml(target.paper, target.record));
    }

    /** paperInfoId, courseId: a shared paper to practise (as often as wanted). */
    String compreAnswers(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("云题练习", "请先登录");
        Store store = call.store;
        JsonObject shared = null;
        for (JsonObject s : store.where("sharedPapers", "paperInfoId", call.param("paperInfoId"))) {
            if (!Papers.given(call.param("courseId")) || call.param("courseId").equals(Store.str(s, "courseId"))) shared = s;
        }
        JsonObject paper = shared == null ? null : Papers.paper(store, Store.str(shared, "paperInfoId"));
        if (paper == null) return Papers.message("云题练习", "试卷不存在");
        Map<String, String> hidden = hidden(call, "4", Store.str(shared, "id"));
        return Papers.page(Store.str(paper, "paperName"), Papers.form(paper, SUBMIT, hidden));
    }

    /** The questions the student answered wrong (the latest answer of each), over every kind of paper. */
    String findMyWrongBook(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("错题本", "请先登录");
        Store store = call.store;
        Map<String, String[]> wrong = new LinkedHashMap<>();
        String uid = String.valueOf(Papers.userId(user));
        collectWrong(store, wrong, store.where("taskRecords", "userId", uid), "tasks", "taskId");
        collectWrong(store, wrong, store.where("testRecords", "userId", uid), "tests", "testId");
        collectWrong(store, wrong, store.where("paperPushRecords", "userId", uid), "paperPushes", "pushId");
        collectWrong(store, wrong, store.where("sharedRecords", "userId", uid), "sharedPapers", "sharedId");
        collectWrong(store, wrong, store.where("cloudAttempts", "userId", uid), null, "paperId");
        collectWrong(store, wrong, store.where("exerciseAttempts", "userId", uid), null, "tId");
        StringBuilder sb = new StringBuilder();
        if (wrong.isEmpty()) sb.append("<p>暂无错题</p>");
        int n = 1;
        for (String[] entry : wrong.values()) {
            sb.append("<div class=\"q\"><p>").append(n++).append(". ").append(entry[0]).append("</p><p>来源：")
                    .append(Papers.esc(entry[1])).append("</p><p class=\"wrong\">我的答案：").append(Papers.esc(entry[2]))
                    .append("</p><p class=\"right\">正确答案：").append(Papers.esc(entry[3])).append("</p><p>解析：")
                    .append(entry[4]).append("</p></div>");
        }
        return Papers.page("错题本", sb.toString());
    }

    /** id (a shared paper): the teacher's preview of it with right answers. */
    String comprePaperYuntiPreview(Call call) {
        if (call.user() == null) return Papers.message("试卷预览", "请先登录");
        JsonObject shared = call.store.find("sharedPapers", "id", call.param("id"));
        JsonObject paper = shared == null ? null : Papers.paper(call.store, Store.str(shared, "paperInfoId"));
        if (paper == null) return Papers.message("试卷预览", "试卷不存在");
        return Papers.page(Store.str(paper, "paperName"), "<p>共" + Papers.questions(paper).size() + "题，满分"
                + Papers.totalScore(paper) + "分</p>" + Papers.sheetHtml(paper, null));
    }

    /**
     * The answer forms' target: token, type (1 task, 2 test, 3 pushed paper, 4 shared paper), id, startTime
     * (millis when the form was shown) and the answers. Scores them, stores them on the record (a new one for a
     * shared paper) and shows the result; a test's result page hands {"id","userStatus"} back to the app.
     */
    String submitAnswers(Call call) {
        JsonObject user = call.user();
        if (user == null) return Papers.message("提交", "请先登录");
        Store store = call.store;
        String type = call.param("type", "");
        long started = Papers.millis(call.param("startTime"));
        long now = System.currentTimeMillis();
        String useTime = Papers.duration(started < 0 ? 0 : now - started);
        if ("4".equals(type)) {
            JsonObject shared = store.find("sharedPapers", "id", call.param("id"));
            JsonObject paper = shared == null ? null : Papers.paper(store, Store.str(shared, "paperInfoId"));
            if (paper == null) return Papers.message("提交", "试卷不存在");
            JsonObject result = Papers.score(paper, Papers.formAnswers(paper, call));
            JsonObject record = new JsonObject();
            record.addProperty("sharedId", Store.integer(shared, "id", 0));
            record.addProperty("paperId", Store.str(paper, "id"));
            record.addProperty("userId", Papers.userId(user));
            fill(record, "status", result, paper, null, useTime);
            store.insert("sharedRecords", "id", record);
            return Papers.page(Store.str(paper, "paperName"), scoreLine(record, paper)
                    + Papers.backButton(null) + Papers.sheetHtml(paper, record));
        }
        Target target = target(call, user);
        if (target.error != null) return Papers.message("提交", target.error);
        if (!"1".equals(Store.str(target.record, target.statusField))) {
            return Papers.message(target.name, "已作答，不能重复提交");
        }
        String closed = closedReason(target);
        if (closed != null) return Papers.message(target.name, closed);
        JsonObject result = Papers.score(target.paper, Papers.formAnswers(target.paper, call));
        fill(target.record, target.statusField, result, target.paper, target.item, useTime);
        String back = null;
        if ("2".equals(type)) {
            JsonObject json = new JsonObject();
            json.addProperty("id", Store.str(target.record, "id"));
            json.addProperty("userStatus", 3);
            back = json.toString();
        }
        return Papers.page(target.name, "<p>提交成功！</p>" + scoreLine(target.record, target.paper)
                + Papers.backButton(back) + Papers.sheetHtml(target.paper, target.record));
    }

    // ---------------------------------------------------------------- helpers

    /** What a type + id names for the student: the record, its task / test / push, the paper. */
    private static final class Target {
        String type;
        String error;
        JsonObject record;
        JsonObject item;
        JsonObject paper;
        String name;
        String statusField = "userStatus";
    }

    private static Target target(Call call, JsonObject user) {
        Store store = call.store;
        Target t = new Target();
        t.type = call.param("type", "");
        String id = call.param("id");
        if ("1".equals(t.type) || "2".equals(t.type)) {
            boolean task = "1".equals(t.type);
            t.record = store.find(task ? "taskRecords" : "testRecords", "id", id);
            if (t.record == null || Store.integer(t.record, "userId", 0) != Papers.userId(user)) {
                t.error = task ? "该作业不存在" : "该考试不存在";
                return t;
            }
            t.item = store.find(task ? "tasks" : "tests", "id", Store.str(t.record, task ? "taskId" : "testId"));
            t.name = Store.str(t.item, task ? "taskName" : "testName");
        } else if ("3".equals(t.type)) {
            t.item = store.find("paperPushes", "id", id);
            t.record = t.item == null ? null : pushRecord(store, t.item, user);
            if (t.record == null) {
                t.error = "该推送试卷不存在";
                return t;
            }
            t.statusField = "status";
        } else {
            t.error = "参数有误";
            return t;
        }
        t.paper = Papers.paper(store, Store.str(t.item, "paperId"));
        if (t.paper == null) t.error = "试卷不存在";
        if (t.name == null && t.paper != null) t.name = Store.str(t.paper, "paperName");
        return t;
    }

    /** Why the target can't be answered now (not started, past its deadline), or null. */
    private static String closedReason(Target t) {
        long now = System.currentTimeMillis();
        if ("2".equals(t.type) && Papers.millis(Store.str(t.item, "startTime")) > now) return "考试尚未开始";
        long end = Papers.millis(Store.str(t.item, "submitTime"));
        if (end >= 0 && end < now) return "1".equals(t.type) ? "作业已截止" : "2".equals(t.type) ? "考试已结束" : "已过提交期限";
        return null;
    }

    private static String answerForm(Call call, Target t) {
        String info = "";
        if ("2".equals(t.type)) info = "<p>考试时长：" + Store.integer(t.item, "testLong", 0) + "分钟</p>";
        if (Papers.given(Store.str(t.item, "submitTime"))) {
            info += "<p>截止时间：" + Papers.esc(Store.str(t.item, "submitTime")) + "</p>";
        }
        return info + Papers.form(t.paper, SUBMIT, hidden(call, t.type, call.param("id")));
    }

    private static Map<String, String> hidden(Call call, String type, String id) {
        Map<String, String> hidden = new LinkedHashMap<>();
        hidden.put("token", call.param("token", ""));
        hidden.put("type", type);
        hidden.put("id", id);
        hidden.put("startTime", String.valueOf(System.currentTimeMillis()));
        return hidden;
    }

    /** Puts a scoring result on a record: status "3", score, grade, times, the answers. */
    private static void fill(JsonObject record, String statusField, JsonObject result, JsonObject paper, JsonObject item,
                             String useTime) {
        int score = result.get("score").getAsInt();
        String now = Papers.now(Papers.MINUTES);
        record.addProperty(statusField, "3");
        record.addProperty("userScore", String.valueOf(score));
        record.addProperty("yxUserScore", item == null ? String.valueOf(score) : Papers.grade(item, score, Papers.totalScore(paper)));
        record.addProperty("answersTime", now);
        record.addProperty("answersEndTime", now);
        record.addProperty("useTime", useTime);
        record.add("answers", result.get("answers"));
    }

    private static String scoreLine(JsonObject record, JsonObject paper) {
        String line = "<p>得分：" + Store.integer(record, "userScore", 0) + "/" + Papers.totalScore(paper);
        String grade = Store.str(record, "yxUserScore");
        if (grade != null && !grade.equals(Store.str(record, "userScore"))) line += "（" + Papers.esc(grade) + "）";
        return line + "，提交时间：" + Papers.esc(Store.str(record, "answersEndTime")) + "，用时："
                + Papers.esc(Store.str(record, "useTime")) + "</p>";
    }

    /**
     * The student's records of tasks (or tests) as list rows: courseId, courseTermId / termId, userStatus "3"
     * for the scored ones only. id is the record, taskTestInfoId (taskInfoId / testInfoId) the task or test.
     */
    private static List<JsonObject> recordRows(Call call, boolean tasks) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        String itemTable = tasks ? "tasks" : "tests";
        String key = tasks ? "taskId" : "testId";
        boolean scoredOnly = "3".equals(call.param("userStatus"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : Papers.newestFirst(store.where(tasks ? "taskRecords" : "testRecords", "userId",
                String.valueOf(Papers.userId(user))), key)) {
            JsonObject item = store.find(itemTable, "id", Store.str(record, key));
            if (item == null) continue;
            if (!TeacherApi.matches(item, "courseId", call.param("courseId"))) continue;
            if (!TeacherApi.matches(item, "courseTermId", TeacherApi.termParam(call))) continue;
            if (scoredOnly && !"3".equals(Store.str(record, "userStatus"))) continue;
            JsonObject row = TeacherApi.itemRow(store, item, tasks);
            row.addProperty("id", Store.integer(record, "id", 0));
            row.addProperty(tasks ? "taskInfoId" : "testInfoId", Store.str(item, "id"));
            row.addProperty("userStatus", Store.integer(record, "userStatus", 1));
            row.addProperty("userScore", Store.str(record, "userScore"));
            row.addProperty("answersTime", Store.str(record, "answersTime"));
            row.addProperty("useTime", Store.str(record, "useTime"));
            rows.add(row);
        }
        return rows;
    }

    private static JsonObject record(Store store, String table, String key, JsonObject item, JsonObject user) {
        return store.find(table, key, Store.str(item, "id"), "userId", Papers.userId(user));
    }

    private static JsonObject pushRecord(Store store, JsonObject push, JsonObject user) {
        return record(store, "paperPushRecords", "pushId", push, user);
    }

    /**
     * Adds the wrong answers of records to the book: by qId, [question, source, my answer, right answer,
     * analysis]. itemTable names where the record's paper is found (null: the record names the paper itself).
     */
    private static void collectWrong(Store store, Map<String, String[]> wrong, List<JsonObject> records, String itemTable,
                                     String key) {
        for (JsonObject record : records) {
            JsonObject paper;
            String source;
            if (itemTable == null) {
                paper = Papers.paper(store, Store.str(record, key));
                source = Store.str(paper, "paperName");
            } else {
                JsonObject item = store.find(itemTable, "id", Store.str(record, key));
                if (item == null) continue;
                paper = Papers.paper(store, Store.str(item, "sharedPapers".equals(itemTable) ? "paperInfoId" : "paperId"));
                source = "tasks".equals(itemTable) ? "作业：" + Store.str(item, "taskName")
                        : "tests".equals(itemTable) ? "考试：" + Store.str(item, "testName")
                        : "推送试卷：" + Store.str(paper, "paperName");
            }
            if (paper == null) continue;
            Map<String, JsonObject> sheet = Papers.sheet(record);
            for (JsonObject q : Papers.questions(paper)) {
                JsonObject entry = sheet.get(Store.str(q, "qId"));
                if (entry == null) continue;
                String qId = Store.str(q, "qId");
                if (Papers.right(entry)) {
                    wrong.remove(qId);
                    continue;
                }
                String type = Store.str(q, "type");
                wrong.remove(qId);
                wrong.put(qId, new String[]{Store.str(q, "content"), source,
                        Papers.shown(type, Store.str(entry, "answer")),
                        Papers.shown(type, Papers.normalize(type, Store.str(q, "answer"))),
                        Store.str(q, "analysis") == null ? "" : Store.str(q, "analysis")});
            }
        }
    }
}
