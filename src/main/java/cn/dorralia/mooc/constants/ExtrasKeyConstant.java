/*
 * String key names grouped by feature: discussion ids, lecture filters, extension and topic types,
 * title-bar settings for the test editing screen, course name and type, refresh flags and
 * social-service ids. Each value is only a key name, so the code that stores a value and the code
 * that reads it must use the same constant.
 */
package cn.dorralia.mooc.constants;

public class ExtrasKeyConstant {
    /** 课程讨论 */
    public static final String DISC_SEMESTER_ID = "discSemesterId";// 学期id
    public static final String DISC_COURSE_ID = "discCourseId";// 课程id
    public static final String DISC_THEME_ID = "discThemeId";// 主题id
    public static final String DISC_COMMENT_ID = "discCommentId";//评论id

    /** 讲座 */
    public static final String LECT_MAJOR_ID = "majorId";// 专业分类id
    public static final String LECT_TYPE = "lecType";// type

    /** 拓展类型 1 线上底部banner图 2 活动专题  3 通知公告 4 社会服务 */
    public static final String MES_TYPE = "mesType";

    /** 试卷推送、作业推送、题库缓存 */
    public static final String TOPIC_TYPE = "topicType";

    /**  编辑 test  1 创建试卷 2 创建作业 */
    public static final String TB_TITLE = "tbTitle";
    public static final String TB_R_TEXT = "tbRText";
    public static final String TB_R_SEL = "tbRSel";
    public static final String TB_R_Click_EVENT = "tbRClickEvent";
    public static final String TB_R_EDIT_TEXT = "tbEditText";

    public static final String COURSE_NAME = "courseName";// 课程名称

    /**
     * 跳转课程模块
     * 1、在线课程考试 2、面授课程考试
     * 备注：流程一致但进行标识与对应展示或隐藏模块内容
     */
    public static final String COURSE_DETAIL_TYPE = "courseDetailType";

    //课程id
    public static final String COURSE_COLLECT_ID = "courseCollectId";

    /** 测试题列表数据刷新，如保存草稿测试题 */
    public static final String TEST_DATA_REFRESH = "testDataRefresh";

    public static final String SOC_SER_OUT_ID = "socSerOutId";
    public static final String SOC_SER_TYPE = "socSerType";

}
