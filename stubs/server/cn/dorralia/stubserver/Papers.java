/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * What the homework, test, push and exercise endpoints (TeacherApi, StudentApi, ExerciseApi) share: terms, the
 * courses that run in a term (courses, courseMembers), their classes (the class study groups of a course: groups,
 * groupMembers), papers with their questions and right answers ("papers"), scoring of submitted answers against
 * those right answers, the ABCD / pass / score grade a task or test asks for, times, and the small HTML pages the
 * app shows in its web view (answer forms and answer sheets). The times, row sorting and the HTML page frame
 * (page, esc) serve the other endpoints too.
 *
 * A paper: id, courseId, paperName, chapterName, paperType (A-D), createBy, createTime, subjectName (for a paper
 * outside the courses), questions. A question: qId, type ("1" single choice, "2" multiple choice, "3" true/false),
 * content (HTML), options (texts of A, B, C ...), answer (right answer: "B", "A,C", or "1" true / "2" false), score,
 * analysis (HTML).
 * Answers are kept normalised: letters sorted and joined by "," ("A,C"); true/false as "1" / "2".
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Papers {

    static final String MINUTES = "yyyy-MM-dd HH:mm";
    static final String SECONDS = "yyyy-MM-dd HH:mm:ss";

    /** Question types as the answer pages name them. */
    private static final String[] TYPE_NAMES = {"", "单选题", "多选题", "判断题"};

    private Papers() {
    }

    // ---------------------------------------------------------------- times

    static String now(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** A time written "yyyy-MM-dd HH:mm[:ss]" (or epoch millis) as millis; -1 when empty or unreadable. */
    static long millis(String time) {
        if (time == null || time.trim().isEmpty()) return -1;
        String text = time.trim();
        if (text.matches("\\d{10,}")) return Long.parseLong(text);
        for (String pattern : new String[]{SECONDS, MINUTES, "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    /** A duration as the app shows it: "12分05秒". */
    static String duration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format("%d分%02d秒", seconds / 60, seconds % 60);
    }

    /** "12分05秒" back to seconds; 0 when unreadable. */
    static long seconds(String duration) {
        if (duration == null) return 0;
        Matcher m = Pattern.compile("(\\d+)分(\\d+)秒").matcher(duration);
        return m.find() ? Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2)) : 0;
    }

    // ---------------------------------------------------------------- terms, courses, classes

    /** The id of the term marked isNow "1" (the last one when none is marked). */
    static String currentTermId(Store store) {
        String last = null;
        for (JsonObject term : store.table("terms")) {
            last = Store.str(term, "id");
            if ("1".equals(Store.str(term, "isNow"))) return last;
        }
        return last;
    }

    static String courseName(Store store, String courseId) {
        JsonObject course = store.find("courses", "id", courseId);
        return course == null ? "" : Store.str(course, "cName");
    }

    /**
     * Whether the course runs in the term for the user: a teacher's own course (courses.teacherId) that students
     * joined in that term, or a course the student joined in that term (courseMembers).
     */
    static boolean courseInTerm(Store store, JsonObject user, JsonObject course, String termId) {
        if (isTeacher(user) && userId(user) != Store.integer(course, "teacherId", 0)) return false;
        for (JsonObject member : store.where("courseMembers", "courseId", Store.str(course, "id"))) {
            if (!termId.equals(Store.str(member, "termId"))) continue;
            if (isTeacher(user) || userId(user) == Store.integer(member, "userId", 0)) return true;
        }
        return false;
    }

    /**
     * The classes of a course: its class study groups (groups with groupType "1" and relationCource the course).
     */
    static List<JsonObject> classesOf(Store store, String courseId) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonObject group : store.where("groups", "relationCource", courseId)) {
            if ("1".equals(Store.str(group, "groupType"))) classes.add(group);
        }
        return classes;
    }

    /** The students (userType 2) among a group's members. */
    static List<Integer> groupMembers(Store store, String groupId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject member : store.where("groupMembers", "groupId", groupId)) {
            JsonObject user = store.find("users", "userId", Store.str(member, "userId"));
            if (user != null && !isTeacher(user)) ids.add(userId(user));
        }
        return ids;
    }

    static boolean isTeacher(JsonObject user) {
        return Store.integer(user, "userType", 2) == 1;
    }

    static int userId(JsonObject user) {
        return Store.integer(user, "userId", 0);
    }

    static String chineseName(Store store, Object userId) {
        JsonObject user = store.find("users", "userId", userId);
        if (user == null) return "";
        String name = Store.str(user, "chineseName");
        return name == null || name.isEmpty() ? Store.str(user, "userName") : name;
    }

    // ---------------------------------------------------------------- papers and scoring

    static JsonObject paper(Store store, Object paperId) {
        return store.find("papers", "id", paperId);
    }

    static List<JsonObject> questions(JsonObject paper) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement questions = paper == null ? null : paper.get("questions");
        if (questions != null && questions.isJsonArray()) {
            for (JsonElement q : questions.getAsJsonArray()) list.add(q.getAsJsonObject());
        }
        return list;
    }

    static List<String> options(JsonObject question) {
        List<String> list = new ArrayList<>();
        JsonElement options = question.get("options");
        if (options != null && options.isJsonArray()) {
            for (JsonElement o : options.getAsJsonArray()) list.add(o.getAsString());
        }
        return list;
    }

    static int totalScore(JsonObject paper) {
        int total = 0;
        for (JsonObject q : questions(paper)) total += Store.integer(q, "score", 0);
        return total;
    }

    static String letter(int index) {
        return String.valueOf((char) ('A' + index));
    }

    /**
     * An answer in any of the app's forms ("B", "A,C", "A^^C", "AC", "Y"/"N", "1"/"2") in the stored form for a
     * question of this type; "" when nothing is chosen.
     */
    static String normalize(String type, String answer) {
        if (answer == null) return "";
        String text = answer.trim().toUpperCase();
        if ("3".equals(type)) {
            if (text.equals("1") || text.equals("Y") || text.equals("TRUE") || text.equals("正确") || text.equals("对")) return "1";
            if (text.equals("2") || text.equals("N") || text.equals("FALSE") || text.equals("错误") || text.equals("错")) return "2";
            return "";
        }
        TreeSet<Character> letters = new TreeSet<>();
        for (char c : text.toCharArray()) {
            if (c >= 'A' && c <= 'F') letters.add(c);
        }
        StringBuilder sb = new StringBuilder();
        for (Character c : letters) {
            if (sb.length() > 0) sb.append(',');
            sb.append(c);
        }
        if ("1".equals(type) && letters.size() > 1) return "";
        return sb.toString();
    }

    /**
     * Scores answers (qId to answer in any form) against the paper's right answers. The result holds score,
     * total, rightCount and answers: one entry per question {qId, answer (normalised), right}.
     */
    static JsonObject score(JsonObject paper, Map<String, String> answers) {
        JsonObject result = new JsonObject();
        JsonArray sheet = new JsonArray();
        int score = 0;
        int right = 0;
        for (JsonObject q : questions(paper)) {
            String type = Store.str(q, "type");
            String qId = Store.str(q, "qId");
            String given = normalize(type, answers.get(qId));
            boolean ok = !given.isEmpty() && given.equals(normalize(type, Store.str(q, "answer")));
            if (ok) {
                score += Store.integer(q, "score", 0);
                right++;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("qId", qId);
            entry.addProperty("answer", given);
            entry.addProperty("right", ok);
            sheet.add(entry);
        }
        result.addProperty("score", score);
        result.addProperty("total", totalScore(paper));
        result.addProperty("rightCount", right);
        result.add("answers", sheet);
        return result;
    }

    /** The stored answers of a record (its "answers" array) by qId. */
    static Map<String, JsonObject> sheet(JsonObject record) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        JsonElement answers = record == null ? null : record.get("answers");
        if (answers != null && answers.isJsonArray()) {
            for (JsonElement e : answers.getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                map.put(Store.str(entry, "qId"), entry);
            }
        }
        return map;
    }

    /** Whether a stored answer entry was right. */
    static boolean right(JsonObject entry) {
        return entry != null && entry.has("right") && entry.get("right").getAsBoolean();
    }

    /**
     * The grade a task or test gives for a score: scoreType 1 the letter by the A/B/C percentages, 2 合格 /
     * 不合格 against passingScore, else the score itself.
     */
    static String grade(JsonObject item, int score, int total) {
        String scoreType = Store.str(item, "scoreType");
        if ("1".equals(scoreType)) {
            int percent = total <= 0 ? 0 : score * 100 / total;
            if (percent >= Store.integer(item, "aProportion", 90)) return "A";
            if (percent >= Store.integer(item, "bProportion", 75)) return "B";
            if (percent >= Store.integer(item, "cProportion", 60)) return "C";
            return "D";
        }
        if ("2".equals(scoreType)) {
            return score >= Store.integer(item, "passingScore", total * 6 / 10) ? "合格" : "不合格";
        }
        return String.valueOf(score);
    }

    /** The records already answered and scored (statusField "3"). */
    static List<JsonObject> scored(List<JsonObject> records, String statusField) {
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject r : records) {
            if ("3".equals(Store.str(r, statusField))) done.add(r);
        }
        return done;
    }

    /** Average of the records' userScore among the scored ones ("3"), e.g. "85" or "82.5"; "0" when none. */
    static String averageScore(List<JsonObject> records, String statusField) {
        List<JsonObject> done = scored(records, statusField);
        if (done.isEmpty()) return "0";
        double sum = 0;
        for (JsonObject r : done) sum += Store.integer(r, "userScore", 0);
        double avg = sum / done.size();
        return avg == Math.floor(avg) ? String.valueOf((long) avg) : String.format("%.1f", avg);
    }

    /** The rows sorted by an id field, newest (largest) first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows, final String idField) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.integer(b, idField, 0), Store.integer(a, idField, 0));
            }
        });
        return sorted;
    }

    /** The rows sorted by a time field (as text), latest first. */
    static List<JsonObject> latestFirst(List<JsonObject> rows, final String timeField) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> String.valueOf(Store.str(b, timeField)).compareTo(String.valueOf(Store.str(a, timeField))));
        return sorted;
    }

    /** A value that was really sent: present, not empty, and not the "null" a web page URL gets for a missing one. */
    static boolean given(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equals(value);
    }

    // ---------------------------------------------------------------- HTML pages

    static String esc(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:12px;color:#333}h3{color:#1a73c8}"
                + ".q{border-bottom:1px solid #ddd;padding:8px 0}.right{color:#2e7d32}.wrong{color:#c62828}"
                + "table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}"
                + "button{background:#1a73c8;color:#fff;border:0;padding:8px 24px;font-size:16px}"
                + "</style></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** A page that only says something (not found, not allowed ...). */
    static String message(String title, String text) {
        return page(title, "<p>" + esc(text) + "</p>" + backButton(null));
    }

    /** The button that leaves the web page through the app's JS bridge ("android", JsData). */
    static String backButton(String json) {
        String call = json == null ? "android.goBack()" : "android.goBack('" + json.replace("'", "\\'") + "')";
        return "<p><button type=\"button\" onclick=\"if(window.android){" + esc(call)
                + "}else{history.back()}\">返回</button></p>";
    }

    private static String typeName(String type) {
        int t = type == null ? 0 : "123".indexOf(type) + 1;
        return TYPE_NAMES[Math.max(0, t)];
    }

    /** The start of a question on a page: number, type, score and text. */
    private static String questionHead(int n, JsonObject q) {
        return "<div class=\"q\"><p>" + n + ". （" + typeName(Store.str(q, "type")) + "，" + Store.integer(q, "score", 0)
                + "分）" + Store.str(q, "content") + "</p>";
    }

    /** An answer as a reader sees it: letters as they are, true/false as 正确 / 错误, nothing as 未作答. */
    static String shown(String type, String answer) {
        if (answer == null || answer.isEmpty()) return "未作答";
        if ("3".equals(type)) return "1".equals(answer) ? "正确" : "错误";
        return answer;
    }

    /**
     * The answer form of a paper: radio buttons (single choice, true/false) named q_QID, check boxes (multiple
     * choice) named q_QID_LETTER; the hidden fields go along with the answers to the form's action.
     */
    static String form(JsonObject paper, String action, Map<String, String> hidden) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(esc(Store.str(paper, "paperName"))).append("，共").append(questions(paper).size())
                .append("题，满分").append(totalScore(paper)).append("分</p>");
        sb.append("<form method=\"post\" action=\"").append(esc(action)).append("\">");
        for (Map.Entry<String, String> e : hidden.entrySet()) {
            sb.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
                    .append(esc(e.getValue())).append("\">");
        }
        int n = 1;
        for (JsonObject q : questions(paper)) {
            String qId = Store.str(q, "qId");
            String type = Store.str(q, "type");
            sb.append(questionHead(n++, q));
            if ("3".equals(type)) {
                sb.append("<label><input type=\"radio\" name=\"q_").append(esc(qId)).append("\" value=\"1\">正确</label> ");
                sb.append("<label><input type=\"radio\" name=\"q_").append(esc(qId)).append("\" value=\"2\">错误</label>");
            } else {
                List<String> options = options(q);
                for (int i = 0; i < options.size(); i++) {
                    String letter = letter(i);
                    if ("2".equals(type)) {
                        sb.append("<label><input type=\"checkbox\" name=\"q_").append(esc(qId)).append('_')
                                .append(letter).append("\" value=\"").append(letter).append("\">");
                    } else {
                        sb.append("<label><input type=\"radio\" name=\"q_").append(esc(qId)).append("\" value=\"")
                                .append(letter).append("\">");
                    }
                    sb.append(letter).append("、").append(esc(options.get(i))).append("</label><br>");
                }
            }
            sb.append("</div>");
        }
        sb.append("<p><button type=\"submit\">提交</button></p></form>");
        return sb.toString();
    }

    /** The answers a form sent (q_QID, or q_QID_LETTER for multiple choice) by qId. */
    static Map<String, String> formAnswers(JsonObject paper, Call call) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (JsonObject q : questions(paper)) {
            String qId = Store.str(q, "qId");
            if ("2".equals(Store.str(q, "type"))) {
                StringBuilder letters = new StringBuilder();
                for (int i = 0; i < options(q).size(); i++) {
                    if (call.param("q_" + qId + "_" + letter(i)) != null) letters.append(letter(i));
                }
                if (call.param("q_" + qId) != null) letters.append(call.param("q_" + qId));
                answers.put(qId, letters.toString());
            } else {
                answers.put(qId, call.param("q_" + qId));
            }
        }
        return answers;
    }

    /**
     * A paper with right answers and analyses; with a record also the answers given, marked right or wrong.
     */
    static String sheetHtml(JsonObject paper, JsonObject record) {
        Map<String, JsonObject> given = sheet(record);
        StringBuilder sb = new StringBuilder();
        int n = 1;
        for (JsonObject q : questions(paper)) {
            String qId = Store.str(q, "qId");
            String type = Store.str(q, "type");
            sb.append(questionHead(n++, q));
            List<String> options = options(q);
            for (int i = 0; i < options.size(); i++) {
                sb.append(letter(i)).append("、").append(esc(options.get(i))).append("<br>");
            }
            if (record != null) {
                JsonObject entry = given.get(qId);
                String answer = entry == null ? "" : Store.str(entry, "answer");
                boolean right = right(entry);
                sb.append("<p class=\"").append(right ? "right" : "wrong").append("\">我的答案：")
                        .append(esc(shown(type, answer))).append(right ? " ✔" : " ✘").append("</p>");
            }
            sb.append("<p>正确答案：").append(esc(shown(type, normalize(type, Store.str(q, "answer"))))).append("</p>");
            sb.append("<p>解析：").append(Store.str(q, "analysis") == null ? "" : Store.str(q, "analysis")).append("</p></div>");
        }
        return sb.toString();
    }

    /**
     * Per question: how many of the scored records answered it, how many right, and the rate; with the score
     * average. statusField names the records' "done" field.
     */
    static String statisticsHtml(Store store, JsonObject paper, List<JsonObject> records, String statusField) {
        List<JsonObject> done = scored(records, statusField);
        StringBuilder sb = new StringBuilder();
        sb.append("<p>应交人数：").append(records.size()).append("，已交人数：").append(done.size())
                .append("，平均分：").append(averageScore(records, statusField)).append("（满分")
                .append(totalScore(paper)).append("）</p>");
        sb.append("<table><tr><th>题号</th><th>题型</th><th>正确答案</th><th>答对人数</th><th>正确率</th></tr>");
        int n = 1;
        for (JsonObject q : questions(paper)) {
            String qId = Store.str(q, "qId");
            String type = Store.str(q, "type");
            int right = 0;
            for (JsonObject r : done) {
                if (right(sheet(r).get(qId))) right++;
            }
            sb.append("<tr><td>").append(n++).append("</td><td>").append(typeName(type)).append("</td><td>")
                    .append(esc(shown(type, normalize(type, Store.str(q, "answer"))))).append("</td><td>")
                    .append(right).append('/').append(done.size()).append("</td><td>")
                    .append(done.isEmpty() ? 0 : right * 100 / done.size()).append("%</td></tr>");
        }
        sb.append("</table>");
        sb.append("<table><tr><th>学生</th><th>状态</th><th>得分</th><th>用时</th></tr>");
        for (JsonObject r : records) {
            boolean scored = "3".equals(Store.str(r, statusField));
            sb.append("<tr><td>").append(esc(chineseName(store, Store.str(r, "userId")))).append("</td><td>")
                    .append(scored ? "已完成" : "未完成").append("</td><td>")
                    .append(scored ? Store.integer(r, "userScore", 0) : "").append("</td><td>")
                    .append(scored ? esc(Store.str(r, "useTime")) : "").append("</td></tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }
}
