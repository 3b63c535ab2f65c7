/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Account endpoints that UserApi doesn't serve: the majors list (/course/getMajor), the preferred majors a user
 * picks after registering (/search/userFancy, kept on the user row as "fancyMajorIds", e.g. "3,7"), and the file
 * store OssUtils uploads avatars to (/file/upload, multipart part "file"): the bytes stay in memory and
 * /file/get?name=... serves them at the URL the upload answers with. Feedback (/feedback/createFeedback) is kept in
 * the "feedbacks" table with the sender's userId (0: a visitor).
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountApi {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FIELD_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    /** Uploaded files by stored name, and their content types. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();

    void register(StubServer server) {
        server.route("/course/getMajor", this::getMajor);
        server.route("/search/userFancy", this::userFancy);
        server.route("/file/upload", this::upload);
        server.route("/file/get", this::getFile);
        server.route("/feedback/createFeedback", this::createFeedback);
    }

    /** All majors (majorId, majorName, coverUrl), no paging. */
    Reply getMajor(Call call) {
        return Reply.ok("查询成功").rows(call.store.table("majors"));
    }

    /** majorIds: comma list of majorIds; replaces the current user's preferred majors. */
    Reply userFancy(Call call) {
        JsonObject user = call.requireUser();
        String majorIds = call.required("majorIds", "请选择专业");
        Set<String> ids = new LinkedHashSet<>();
        for (String id : majorIds.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            if (call.store.find("majors", "majorId", id) == null) throw new Fail("所选专业不存在");
            ids.add(id);
        }
        if (ids.isEmpty()) throw new Fail("请选择专业");
        user.addProperty("fancyMajorIds", String.join(",", ids));
        return Reply.ok("保存成功");
    }

    /** Multipart part "file": stores the bytes; rows is the absolute URL that serves them. */
    Reply upload(Call call) throws UnsupportedEncodingException {
        String type = call.header("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.toLowerCase().startsWith("multipart/") || !boundary.find()) {
            throw new Fail("请选择要上传的文件");
        }
        byte[] body = call.body;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it; each part runs to the next delimiter.
        int part = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (part >= 0) {
            int headersStart = part + delimiter.length;
            int contentStart = indexOf(body, headersEnd, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (contentStart < 0 || next < 0 || contentStart > next) break;
            String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
            Matcher field = FIELD_NAME.matcher(headers);
            if (field.find() && "file".equals(field.group(1))) {
                byte[] content = Arrays.copyOfRange(body, contentStart + headersEnd.length, next);
                if (content.length == 0) throw new Fail("上传的文件为空");
                Matcher fileName = FILE_NAME.matcher(headers);
                Matcher partType = PART_TYPE.matcher(headers);
                String name = (files.size() + 1) + "_" + (fileName.find() ? fileName.group(1) : "file");
                files.put(name, content);
                fileTypes.put(name, partType.find() ? partType.group(1).trim() : "application/octet-stream");
                String host = call.header("Host") != null ? call.header("Host") : StubServer.HOST + ":" + StubServer.HTTP_PORT;
                return Reply.ok("上传成功").rows("http://" + host + "/file/get?name=" + URLEncoder.encode(name, "UTF-8"));
            }
            part = next + 2;
        }
        throw new Fail("请选择要上传的文件");
    }

    /** name: the bytes of an uploaded file, with the type it was uploaded as. */
    Object getFile(Call call) {
        String name = call.param("name");
        byte[] content = files.get(name);
        if (content == null) throw new Fail("文件不存在");
        call.exchange.getResponseHeaders().set("Content-Type", fileTypes.get(name));
        return content;
    }

    /** content, imgUrls (comma list of uploaded photo URLs, may be empty): stored with the caller. */
    Reply createFeedback(Call call) {
        JsonObject user = call.user();
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", user == null ? 0 : Store.integer(user, "userId", 0));
        feedback.addProperty("content", call.required("content", "请输入反馈内容"));
        feedback.addProperty("imgUrls", call.param("imgUrls", ""));
        call.store.insert("feedbacks", "feedbackId", feedback);
        return Reply.ok("提交成功");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
