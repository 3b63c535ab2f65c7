/*
 * Shared constants: a list page size of 10, two self-built course permission codes, and a tag that
 * marks the user's own course type.
 */
package cn.dorralia.mooc.constants;

public class CommentConstant {
    public static final int PAGE_SIZE = 10;

    //========自建课程权限 AUTH_SELF_COURSE、 CREATE_SELF_COURSE
    //1、可创建自建课程
    //2、可认证自建课程
    public static final int AUTH_SELF_COURSE = 2;
    public static final int CREATE_SELF_COURSE = 1;

    public static final String COURSE_TYPE_MINE = "courseTypeMine";// 我的课程类型标识
}
