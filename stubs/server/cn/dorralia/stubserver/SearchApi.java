/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Search endpoints (/search/hotSearchList, /search/getMajorList, /search/search) over "hotSearches",
 * "searchMajors" (gradeId + kindId + majorId: the majors the filter screen lists under a grade and kind) with the
 * "majors" and "courses" tables. A course's major is its cKind; its grade and kind are those of its major.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SearchApi {

    /** The colour the app's UI marks things with; the result names carry the keyword in it. */
    private static final String HIGHLIGHT = "#FF9600";

    void register(StubServer server) {
        server.route("/search/hotSearchList", this::hotSearchList);
        server.route("/search/getMajorList", this::getMajorList);
        server.route("/search/search", this::search);
    }

    /** The hot search words in their order. */
    Reply hotSearchList(Call call) {
        List<JsonObject> hot = new ArrayList<>(call.store.table("hotSearches"));
        Collections.sort(hot, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.integer(a, "sort", 0), Store.integer(b, "sort", 0));
            }
        });
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject word : hot) {
            JsonObject row = new JsonObject();
            row.addProperty("hotSearchId", Store.integer(word, "hotSearchId", 0));
            row.addProperty("hotSearchName", Store.str(word, "hotSearchName"));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /** cGrade, cKind: the majors of that grade and kind (id, name, coverUrl). */
    Reply getMajorList(Call call) {
        String grade = call.required("cGrade", "请选择层次");
        String kind = call.required("cKind", "请选择类别");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject link : call.store.where("searchMajors", "gradeId", grade)) {
            if (!kind.equals(Store.str(link, "kindId"))) continue;
            JsonObject major = call.store.find("majors", "majorId", Store.str(link, "majorId"));
            if (major == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.integer(major, "majorId", 0));
            row.addProperty("name", Store.str(major, "majorName"));
            row.addProperty("coverUrl", Store.str(major, "coverUrl"));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows);
    }

    /**
     * keyword, optional cGrade / cKind / cMajor: the courses whose name holds the keyword, within the chosen
     * grade, kind and major; courseName marks the keyword (the app shows it as HTML).
     */
    Reply search(Call call) {
        String keyword = call.required("keyword", "请输入搜索内容");
        String grade = empty(call.param("cGrade"));
        String kind = empty(call.param("cKind"));
        String major = empty(call.param("cMajor"));
        Set<String> majors = null;
        if (grade != null || kind != null) {
            majors = new HashSet<>();
            for (JsonObject link : call.store.table("searchMajors")) {
                if (grade != null && !grade.equals(Store.str(link, "gradeId"))) continue;
                if (kind != null && !kind.equals(Store.str(link, "kindId"))) continue;
                majors.add(Store.str(link, "majorId"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : call.store.table("courses")) {
            String name = Store.str(course, "cName");
            if (name == null || !name.contains(keyword)) continue;
            String courseMajor = Store.str(course, "cKind");
            if (major != null && !major.equals(courseMajor)) continue;
            if (majors != null && !majors.contains(courseMajor)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("courseId", Store.integer(course, "id", 0));
            row.addProperty("courseName", highlight(name, keyword));
            rows.add(row);
        }
        return Reply.ok("查询成功").rows(rows).total(rows.size()).records(rows.size());
    }

    private static String highlight(String name, String keyword) {
        String mark = "<font color='" + HIGHLIGHT + "'>" + Papers.esc(keyword) + "</font>";
        StringBuilder html = new StringBuilder();
        int from = 0;
        int at;
        while ((at = name.indexOf(keyword, from)) >= 0) {
            html.append(Papers.esc(name.substring(from, at))).append(mark);
            from = at + keyword.length();
        }
        return html.append(Papers.esc(name.substring(from))).toString();
    }

    private static String empty(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
