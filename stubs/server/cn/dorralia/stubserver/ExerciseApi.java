/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Chapter exercises, cases and "cloud" papers, on the hosts the app names for them: the exercise of a scanned or
 * pushed action URL (old host getProductDeatil.do), its paper, scoring and analysis (old87 /spuif/mooc/mpaper/),
 * the cases of a section, and the cloud paper of a QR code with its scoring (https://exam.example/). Papers and
 * their right answers are the "papers" table (Papers); submitted answers are scored against them for real.
 *
 * Tables: exerciseSections (qrUrl = the action URL, catalogId = the chapter item that points at it, isSpecial
 * EXERCISE or CASE, partId, chapterId, sub3Id, subjectName, deviceName, paperId), exerciseCases (subId = a
 * section's partId, title, analysis), exerciseAttempts (tId, userId, answers, score) and cloudAttempts (paperId,
 * userId, answers, score).
 * The exercise format: qType "1" single, "2" multiple, "5" true/false (answers Y / N), options as JSON object text.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ExerciseApi {

    void register(StubServer server) {
        server.route("/active/res_type_by_catalogid_course", this::resTypeByCatalogIdCourse);
        server.route("/sdinternet/app/product/getProductDeatil.do", this::getProductDetail);
        server.route("/spuif/mooc/mpaper/getLianxiPaper", this::getLianxiPaper);
        server.route("/spuif/mooc/mpaper/checkScore", this::checkScore);
        server.route("/spuif/mooc/mpaper/analysis", this::analysis);
        server.route("/spuif/mooc/mpaper/getAnLis", this::getAnLis);
        server.route("/getPaperInfo.do", this::getPaperInfo);
        server.route("/appSaveAnswer.do", this::appSaveAnswer);
    }

    /** catalogid: the exercise action URL of a chapter item (ScanDetailModel: type 7, actionUrl). */
    Reply resTypeByCatalogIdCourse(Call call) {
        JsonObject section = call.store.find("exerciseSections", "catalogId", call.required("catalogid", "资源不存在"));
        if (section == null) throw new Fail("该章节没有习题");
        JsonObject model = new JsonObject();
        model.addProperty("id", Store.integer(section, "catalogId", 0));
        model.addProperty("type", 7);
        model.addProperty("resType", "7");
        model.addProperty("catalogId", Store.integer(section, "catalogId", 0));
        model.addProperty("actionUrl", Store.str(section, "qrUrl"));
        model.addProperty("url", Store.str(section, "qrUrl"));
        model.addProperty("visitState", "2");
        return Reply.ok("查询成功").rows(model);
    }

    /** qrUrl: the exercise or case section the URL stands for (ExerciseModel in object). */
    Reply getProductDetail(Call call) {
        String qrUrl = call.required("qrUrl", "没有该习题数据");
        JsonObject section = null;
        for (JsonObject s : call.store.table("exerciseSections")) {
            if (sameUrl(qrUrl, Store.str(s, "qrUrl"))) section = s;
        }
        if (section == null) throw new Fail("没有该习题数据");
        return Reply.ok("查询成功").object(Store.copy(section, "isSpecial", "partId", "chapterId", "sub3Id",
                "subjectName", "deviceName"));
    }

    /** JSON {sub1Id}: the paper of the section whose partId (or chapterId) it is, in the exercise format. */
    Reply getLianxiPaper(Call call) {
        checkAuthorization(call);
        String sub1Id = call.required("sub1Id", "没有该习题数据");
        JsonObject section = null;
        for (JsonObject s : call.store.table("exerciseSections")) {
            if ("EXERCISE".equals(Store.str(s, "isSpecial"))
                    && (sub1Id.equals(Store.str(s, "partId")) || sub1Id.equals(Store.str(s, "chapterId")))) {
                section = s;
            }
        }
        JsonObject paper = section == null ? null : Papers.paper(call.store, Store.str(section, "paperId"));
        if (paper == null) throw new Fail("暂无习题");
        return Reply.ok("查询成功").object(exercisePaper(paper, null, null));
    }

    /**
     * JSON {tId, type, userId (old or new id), subId, sub2Id, sub3Id, answer: [{qId, answer}]}: scores the answers
     * and keeps them as the user's attempt at that paper.
     */
    Reply checkScore(Call call) {
        checkAuthorization(call);
        JsonObject paper = requirePaper(call, "tId");
        JsonObject user = exerciseUser(call);
        JsonObject result = Papers.score(paper, bodyAnswers(call));
        JsonObject attempt = attempt(call.store, Store.str(paper, "id"), user);
        if (attempt == null) {
            attempt = new JsonObject();
            attempt.addProperty("tId", Store.str(paper, "id"));
            attempt.addProperty("userId", Papers.userId(user));
            call.store.insert("exerciseAttempts", "id", attempt);
        }
        attempt.addProperty("type", call.param("type", "1"));
        attempt.addProperty("score", result.get("score").getAsInt());
        attempt.add("answers", result.get("answers"));
        attempt.addProperty("time", Papers.now(Papers.SECONDS));
        return Reply.ok("提交成功，本次得分" + result.get("score").getAsInt() + "分").object(new JsonObject());
    }

    /** The same body as checkScore: the user's scored attempt with right answers and analyses. */
    Reply analysis(Call call) {
        checkAuthorization(call);
        JsonObject paper = requirePaper(call, "tId");
        JsonObject user = exerciseUser(call);
        JsonObject attempt = attempt(call.store, Store.str(paper, "id"), user);
        if (attempt == null) throw new Fail("没有找到答题记录");
        return Reply.ok("查询成功").object(exercisePaper(paper, Papers.sheet(attempt), attempt.get("score").getAsInt()));
    }

    /** JSON {subId, num}: up to num cases of the section (title, analysis). */
    Reply getAnLis(Call call) {
        checkAuthorization(call);
        String subId = call.required("subId", "没有该案例数据");
        int num = call.intParam("num", 10);
        JsonArray rows = new JsonArray();
        for (JsonObject c : call.store.where("exerciseCases", "subId", subId)) {
            if (rows.size() >= num) break;
            JsonObject row = new JsonObject();
            row.addProperty("title", Store.str(c, "title"));
            row.addProperty("analysis", Store.str(c, "analysis"));
            rows.add(row);
        }
        if (rows.size() == 0) throw new Fail("该章节暂无案例");
        return Reply.ok("查询成功").object(rows);
    }

    /** paperId: the cloud paper (CloudsModel in data): subjectType 1/2/3, options joined by "^^". */
    Reply getPaperInfo(Call call) {
        JsonObject paper = requirePaper(call, "paperId");
        JsonArray lines = new JsonArray();
        for (JsonObject q : Papers.questions(paper)) {
            JsonObject line = new JsonObject();
            line.addProperty("subjectId", Store.str(q, "qId"));
            line.addProperty("subjectType", Store.str(q, "type"));
            line.addProperty("content", Store.str(q, "content"));
            line.addProperty("subjectOptions", String.join("^^", Papers.options(q)));
            lines.add(line);
        }
        JsonObject rule = new JsonObject();
        rule.add("tpaperSubjectLineList", lines);
        JsonArray rules = new JsonArray();
        rules.add(rule);
        JsonObject model = new JsonObject();
        model.addProperty("paperId", Store.str(paper, "id"));
        String subject = Store.str(paper, "subjectName");
        model.addProperty("subjectTypeParentIdFour", Papers.given(subject) ? subject
                : Papers.courseName(call.store, Store.str(paper, "courseId")));
        model.addProperty("subjectTypeParentIdFive", Store.str(paper, "chapterName"));
        model.add("paperRuleLineList", rules);
        return Reply.ok("查询成功").data(model);
    }

    /**
     * paperId, userId, data (JSON array text [{qId, answer}]): scores and keeps the attempt; score and one HTML
     * analysis per question in data.
     */
    Reply appSaveAnswer(Call call) {
        JsonObject paper = requirePaper(call, "paperId");
        JsonObject user = call.store.find("users", "userId", call.required("userId", "请先登录"));
        if (user == null) throw new Fail("请先登录");
        Map<String, String> answers = new LinkedHashMap<>();
        try {
            for (JsonElement e : new JsonParser().parse(call.required("data", "请先作答")).getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                answers.put(Store.str(entry, "qId"), Store.str(entry, "answer"));
            }
        } catch (RuntimeException e) {
            throw new Fail("答案格式有误");
        }
        JsonObject result = Papers.score(paper, answers);
        JsonObject attempt = new JsonObject();
        attempt.addProperty("paperId", Store.str(paper, "id"));
        attempt.addProperty("userId", Papers.userId(user));
        attempt.addProperty("score", result.get("score").getAsInt());
        attempt.add("answers", result.get("answers"));
        attempt.addProperty("time", Papers.now(Papers.SECONDS));
        call.store.insert("cloudAttempts", "id", attempt);
        Map<String, JsonObject> sheet = Papers.sheet(attempt);
        JsonArray analyses = new JsonArray();
        int n = 1;
        for (JsonObject q : Papers.questions(paper)) {
            String type = Store.str(q, "type");
            JsonObject entry = sheet.get(Store.str(q, "qId"));
            boolean right = Papers.right(entry);
            StringBuilder html = new StringBuilder();
            html.append("<div>").append(n++).append(". ").append(Store.str(q, "content")).append("</div>");
            List<String> options = Papers.options(q);
            for (int i = 0; i < options.size(); i++) {
                html.append(Papers.letter(i)).append("、").append(Papers.esc(options.get(i))).append("<br>");
            }
            html.append("<p style=\"color:").append(right ? "#2e7d32" : "#c62828").append("\">我的答案：")
                    .append(Papers.esc(Papers.shown(type, Store.str(entry, "answer")))).append(right ? "（正确）" : "（错误）")
                    .append("</p><p>正确答案：").append(Papers.esc(Papers.shown(type, Papers.normalize(type, Store.str(q, "answer")))))
                    .append("</p><div>解析：").append(Store.str(q, "analysis") == null ? "" : Store.str(q, "analysis")).append("</div>");
            analyses.add(html.toString());
        }
        return Reply.ok("提交成功").score(result.get("score").getAsInt()).data(analyses);
    }

    // ---------------------------------------------------------------- helpers

    /** The JSON posts carry no token but an authorization header. */
    private static void checkAuthorization(Call call) {
        String authorization = call.header("authorization");
        if (authorization == null || authorization.trim().isEmpty()) throw new Fail("未授权的访问");
    }

    private static JsonObject requirePaper(Call call, String param) {
        JsonObject paper = Papers.paper(call.store, call.required(param, "试卷不存在"));
        if (paper == null) throw new Fail("试卷不存在");
        return paper;
    }

    /** The body's userId: the old user id the app prefers, or the user id. */
    private static JsonObject exerciseUser(Call call) {
        String userId = call.required("userId", "请先登录");
        JsonObject user = call.store.find("users", "oldUserId", userId);
        if (user == null) user = call.store.find("users", "userId", userId);
        if (user == null) throw new Fail("用户不存在");
        return user;
    }

    private static JsonObject attempt(Store store, String paperId, JsonObject user) {
        return store.find("exerciseAttempts", "tId", paperId, "userId", Papers.userId(user));
    }

    /** The body's answer array by qId. */
    private static Map<String, String> bodyAnswers(Call call) {
        Map<String, String> answers = new LinkedHashMap<>();
        JsonElement list = call.json != null && call.json.isJsonObject() ? call.json.getAsJsonObject().get("answer") : null;
        if (list == null || !list.isJsonArray()) throw new Fail("请先作答");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            answers.put(Store.str(entry, "qId"), Store.str(entry, "answer"));
        }
        return answers;
    }

    /**
     * A paper in the exercise format: tId, qTotal and ruleDetails (one per question type) with questions; with
     * an attempt also uScore, and per question qAnswer, uAnswer, qResult and analysis.
     */
    private static JsonObject exercisePaper(JsonObject paper, Map<String, JsonObject> attempt, Integer score) {
        Map<String, JsonObject> rules = new LinkedHashMap<>();
        for (JsonObject q : Papers.questions(paper)) {
            String type = Store.str(q, "type");
            String qType = "3".equals(type) ? "5" : type;
            JsonObject rule = rules.get(qType);
            if (rule == null) {
                rule = new JsonObject();
                rule.addProperty("id", Store.str(paper, "id") + "-" + qType);
                rule.addProperty("ruleId", Store.str(paper, "id"));
                rule.addProperty("qType", qType);
                rule.addProperty("qTypeName", "1".equals(type) ? "单选题" : "2".equals(type) ? "多选题" : "判断题");
                rule.addProperty("qScore", 0);
                rule.add("questions", new JsonArray());
                rules.put(qType, rule);
            }
            rule.addProperty("qScore", rule.get("qScore").getAsInt() + Store.integer(q, "score", 0));
            JsonObject options = new JsonObject();
            List<String> texts = Papers.options(q);
            if ("3".equals(type)) {
                options.addProperty("Y", "正确");
                options.addProperty("N", "错误");
            }
            for (int i = 0; i < texts.size(); i++) options.addProperty(Papers.letter(i), texts.get(i));
            JsonObject question = new JsonObject();
            question.addProperty("qId", Store.str(q, "qId"));
            question.addProperty("title", Store.str(q, "content"));
            question.addProperty("options", options.toString());
            question.addProperty("qType", qType);
            if (attempt != null) {
                JsonObject entry = attempt.get(Store.str(q, "qId"));
                String given = entry == null ? "" : Store.str(entry, "answer");
                question.addProperty("qAnswer", exerciseAnswer(type, Papers.normalize(type, Store.str(q, "answer"))));
                question.addProperty("uAnswer", given.isEmpty() ? "未作答" : exerciseAnswer(type, given));
                question.addProperty("qResult", Papers.right(entry));
                question.addProperty("analysis", Store.str(q, "analysis") == null ? "" : Store.str(q, "analysis"));
            }
            rule.getAsJsonArray("questions").add(question);
        }
        JsonArray details = new JsonArray();
        for (JsonObject rule : rules.values()) {
            rule.addProperty("qNumber", rule.getAsJsonArray("questions").size());
            details.add(rule);
        }
        JsonObject model = new JsonObject();
        model.addProperty("tId", Store.str(paper, "id"));
        model.addProperty("qTotal", Papers.questions(paper).size());
        if (score != null) model.addProperty("uScore", score);
        model.add("ruleDetails", details);
        return model;
    }

    /** A stored answer as the exercise screens write it: true/false as Y / N, letters as they are. */
    private static String exerciseAnswer(String type, String answer) {
        if ("3".equals(type)) return "1".equals(answer) ? "Y" : "2".equals(answer) ? "N" : answer;
        return answer;
    }

    /** The same action URL, with or without the "app=jyrhfhhy" the app may add. */
    private static boolean sameUrl(String given, String stored) {
        if (stored == null) return false;
        String a = given.trim().replaceAll("[?&]app=jyrhfhhy", "");
        return a.equals(stored.trim());
    }
}
