/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Group endpoints (/group/..., /preview/get_group_info) over the "groups" and "groupMembers" tables (and the
 * "courses" a group is linked to: a teacher links its own courses, those whose teacherId it is). A group's creator
 * is its first member; /group/joinGroup adds the scanner.
 * A group's QR code (groupQr) is a PNG this server draws with zxing from the join link "...?groupId=<id>",
 * the text the app's scanner routes to /group/joinGroup.
 */
package cn.dorralia.stubserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public final class GroupApi {

    private final Random random = new Random();

    void register(StubServer server) {
        server.route("/group/getGroupList", this::getGroupList);
        server.route("/group/joinGroup", this::joinGroup);
        server.route("/group/get_group_member_self", this::getGroupMemberSelf);
        server.route("/group/get_group_member", this::getGroupMember);
        server.route("/group/find_course_list", this::findCourseList);
        server.route("/group/create_group", this::createGroup);
        server.route("/preview/get_group_info", this::getGroupInfo);
        server.route("/group/qr_image", this::qrImage);
    }

    /** page / pageSize: the groups the user belongs to (created or joined), the latest joined first. */
    Reply getGroupList(Call call) {
        JsonObject user = call.requireUser();
        Store store = call.store;
        List<JsonObject> memberships = store.where("groupMembers", "userId", Store.str(user, "userId"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject membership : Papers.latestFirst(memberships, "joinTime")) {
            JsonObject group = store.find("groups", "groupId", Store.str(membership, "groupId"));
            if (group != null) rows.add(groupRow(group));
        }
        return Reply.page(call, rows);
    }

    /** groupId (from a scanned "...?groupId=<id>" link): the user joins the group. */
    Reply joinGroup(Call call) {
        JsonObject user = call.requireUser();
        JsonObject group = group(call, call.required("groupId", "群组二维码无效"));
        Store store = call.store;
        String userId = Store.str(user, "userId");
        if (member(store, Store.str(group, "groupId"), userId) != null) {
            throw new Fail("您已经是「" + Store.str(group, "gName") + "」的成员了");
        }
        addMember(store, Store.str(group, "groupId"), userId);
        return Reply.ok("成功加入群组「" + Store.str(group, "gName") + "」");
    }

    /** groupId, pageIndex, pageSize (8): the first members of a group, for its detail page. */
    Reply getGroupMemberSelf(Call call) {
        call.requireUser();
        JsonObject group = group(call, call.required("groupId", "群组不存在"));
        return Reply.page(call, members(call.store, Store.str(group, "groupId")));
    }

    /** groupId: all members of a group. */
    Reply getGroupMember(Call call) {
        call.requireUser();
        JsonObject group = group(call, call.required("groupId", "群组不存在"));
        List<JsonObject> members = members(call.store, Store.str(group, "groupId"));
        return Reply.ok("查询成功").rows(members).total(members.size()).records(members.size());
    }

    /** cName (may be empty), pageIndex, pageSize: the teacher's courses a new group can be linked to. */
    Reply findCourseList(Call call) {
        JsonObject user = call.requireUser();
        String cName = call.param("cName", "").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject course : call.store.table("courses")) {
            if (!Store.str(user, "userId").equals(Store.str(course, "teacherId"))) continue;
            String name = Store.str(course, "cName");
            if (!cName.isEmpty() && (name == null || !name.contains(cName))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.integer(course, "id", 0));
            row.addProperty("cName", name);
            row.addProperty("coverUrl", Store.str(course, "coverUrl"));
            rows.add(row);
        }
        return Reply.page(call, rows);
    }

    /**
     * gName, relationCource (course id), groupType (1 class study group, with nickName = the class name; 2 teaching
     * exchange group): a teacher creates a group with a new dynamic code and becomes its first member.
     */
    Reply createGroup(Call call) {
        JsonObject user = call.requireUser();
        if (Store.integer(user, "userType", 2) != 1) throw new Fail("只有教师可以创建群组");
        String gName = call.required("gName", "群名称不能为空,请填写");
        String groupType = call.required("groupType", "请选择群类型");
        if (!"1".equals(groupType) && !"2".equals(groupType)) throw new Fail("群类型不正确");
        String nickName = call.param("nickName", "").trim();
        if ("1".equals(groupType) && nickName.isEmpty()) throw new Fail("班级名称不能为空,请填写");
        String courseId = call.required("relationCource", "关联课程不能为空,请填写");
        Store store = call.store;
        if (store.find("courses", "id", courseId) == null) throw new Fail("关联课程不存在");

        JsonObject group = new JsonObject();
        int groupId = store.nextId("groups", "groupId");
        group.addProperty("groupId", groupId);
        group.addProperty("gName", gName);
        group.addProperty("groupType", groupType);
        group.addProperty("nickName", nickName);
        group.addProperty("relationCource", courseId);
        group.addProperty("orgId", Store.str(user, "orgId"));
        group.addProperty("createUserId", Store.str(user, "userId"));
        group.addProperty("createTime", Papers.now(Papers.SECONDS));
        group.addProperty("dynamicCode", newDynamicCode(store));
        group.addProperty("gCoverUrl", "");
        store.insert("groups", "groupId", group);
        addMember(store, String.valueOf(groupId), Store.str(user, "userId"));

        JsonObject created = new JsonObject();
        created.addProperty("id", String.valueOf(groupId));
        for (String field : new String[]{"gName", "dynamicCode", "orgId", "groupType", "createUserId", "relationCource",
                "createTime", "nickName"}) {
            created.addProperty(field, Store.str(group, field));
        }
        return Reply.ok("创建成功").rows(created);
    }

    /** groupId: name, type, QR image URL and dynamic code of a group. */
    Reply getGroupInfo(Call call) {
        call.requireUser();
        JsonObject group = group(call, call.required("groupId", "群组不存在"));
        JsonObject info = new JsonObject();
        info.addProperty("gName", Store.str(group, "gName"));
        info.addProperty("groupType", Store.str(group, "groupType"));
        info.addProperty("groupQr", CourseApi.HOST_URL + "/group/qr_image?groupId=" + Store.str(group, "groupId"));
        info.addProperty("dynamicCode", Store.str(group, "dynamicCode"));
        return Reply.ok("查询成功").rows(info);
    }

    /** groupId: the group's QR code as a PNG; it encodes the join link. */
    Object qrImage(Call call) throws WriterException, IOException {
        JsonObject group = group(call, call.required("groupId", "群组不存在"));
        BitMatrix matrix = new QRCodeWriter().encode(joinLink(Store.str(group, "groupId")), BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        call.exchange.getResponseHeaders().set("Content-Type", "image/png");
        return out.toByteArray();
    }

    /** The text a group's QR code holds: the app's scanner sends everything after the first "=" to joinGroup. */
    static String joinLink(String groupId) {
        return CourseApi.HOST_URL + "/group/join?groupId=" + groupId;
    }

    /** A group as the group lists read it (groupId, groupName, gCoverUrl). */
    static JsonObject groupRow(JsonObject group) {
        JsonObject row = new JsonObject();
        row.addProperty("groupId", Store.str(group, "groupId"));
        row.addProperty("groupName", Store.str(group, "gName"));
        row.addProperty("gCoverUrl", Store.str(group, "gCoverUrl"));
        return row;
    }

    private static JsonObject group(Call call, String groupId) {
        JsonObject group = call.store.find("groups", "groupId", groupId);
        if (group == null) throw new Fail("群组不存在");
        return group;
    }

    /** The user's membership of the group, or null. */
    static JsonObject member(Store store, String groupId, Object userId) {
        return store.find("groupMembers", "groupId", groupId, "userId", userId);
    }

    private static void addMember(Store store, String groupId, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("groupId", Integer.parseInt(groupId));
        row.addProperty("userId", Integer.parseInt(userId));
        row.addProperty("joinTime", Papers.now(Papers.SECONDS));
        store.table("groupMembers").add(row);
    }

    /** The members of a group in joining order, as GroupMembersModel reads them. */
    private static List<JsonObject> members(Store store, String groupId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject membership : store.where("groupMembers", "groupId", groupId)) {
            JsonObject user = store.find("users", "userId", Store.str(membership, "userId"));
            if (user != null) rows.add(Store.copy(user, "userId", "chineseName", "headImgUrl"));
        }
        return rows;
    }

    /** A six-digit code no other group has. */
    private String newDynamicCode(Store store) {
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (store.find("groups", "dynamicCode", code) != null);
        return code;
    }
}
