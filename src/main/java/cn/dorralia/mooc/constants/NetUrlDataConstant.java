package cn.dorralia.mooc.constants;

/**
 * Relative request paths without a leading slash, so the base they are appended to must end in
 * one, as WEB_BASE_URL does. Entries with %1$s and %2$s go through String.format with positional
 * arguments: CREATE_DISCUSSION takes the token first and the course id second, and swapping them
 * swaps the query values. Paths without placeholders carry their query parameters separately.
 */
public class NetUrlDataConstant {

    // 获取用户已选分类
    public static final String CLASSIFY_LIST = "spaceBase/getMajorList";

    // 创建作业
    public static final String CREATE_WORK = "paperTask/taskSave?token=%1$s";

    // 试卷推送列表
    public static final String TEST_LIST = "paperTest/findPaperTestListPage";

    // 创建试卷
    public static final String CREATE_TEST = "paperTest/testSave?token=%1$s";

    // 作业推送列表
    public static final String WORK_LIST = "paperTask/findPaperTaskListPage";

    //  专业分类
    public static final String CURSE_MAJOR_LIST = "spaceBase/getMajorList";

    // 课程列表
    public static final String COURSE_LIST = "spaceBase/findCourseByTerm";

    // 学期列表
    public static final String SEMESTER_LIST = "spaceBase/findTermAll";

    /** 获取该用户所有课程的小组 */
    public static final String GROUP_IN_COURSE = "spaceBase/findGroupByCourse";

    /** 讲座 */
    public static final String LECTURES_LIST = "practical/findPracticalByPage";

    /** 我是老师 - 试卷推送 - 题库 */
    public static final String TEST_TYPE_LIST = "paperTest/findByPaperPurposeKs";

    /** 云题讨论 - 查询 - 课程讨论主题分页查询 */
    public static final String COURSE_DISCUSS_LIST = "courseDiscuss/findDiscussByPage";

    /** 我的课程 - 列表 */
    public static final String MY_COURSE = "myCourse/findMyCourseListPage";

    /** 云题讨论 - 发布 - 创建主题 */
    public static final String CREATE_DISCUSSION = "courseDiscuss/createDiscuss?token=%1$s&courseId=%2$s";

    /** 首页讲座根据id查所有, 分页查讲座详情内 */
    public static final String HOME_TRAIN_COURSE_CLASSIFY = "societyService/findExternalTrainingByPage";

    /** 首页讲座根据comId查课程, 分页查讲座详情内, 点讲座查该讲座的所有课程 */
    public static final String HOME_TRAIN_COURSE = "societyService/findExternalTrainingCourseByPage";

    /** web - 校外培训课程详情 */
    public static final String WEB_LECTURES_DETAIL = "appServiceInfo/practicalDetail";

    /** 通知公告 - 列表 */
    public static final String NOTICE_ANNOUNCE_LIST = "notice/findNoticeByPage";

    /** 通知公告 - 详情 */
    public static final String WEB_NOTICE_ANNOUNCE_DETAIL = "appServiceInfo/noticeDetail";

    /** 底部通栏 - 列表 */
    public static final String SOCIAL_SERVER_LIST = "societyService/findSocietyServiceByPage";

    /** 社会服务 - 外部培训 */
    public static final String SOCIAL_SERVER_EXTERNAL_TAB = "societyService/findExternalTrainingByPage";

    /** 社会服务 - 外部培训 -- 子标签课程列表 */
    public static final String SOCIAL_SERVER_CHILD_TAB = "societyService/findExternalTrainingCourseByPage";

    /** web - 社会服务 */
    public static final String WEB_SOCIAL_SERVER_DETAIL = "appServiceInfo/societyServeDetail";

    /** 首页公售课程 GET */
    public static final String HOME_COURSE = "courseSys/findCourseLibraryByPage";

    /** 云题分享 - 作业 - 列表 */
    public static final String CLOUD_TOPIC_HOMEWORK_TEACH = "paperTask/findPaperTaskListPage";

    /** 云题分享 - 试卷 - 列表 */
    public static final String CLOUD_TOPIC_TEST_TEACH = "paperTest/findPaperTestListPage";

    // 根据课程id查作业列表(已完成) - 学生
    public static final String COMPLETION_STATUS_LIST = "paperTask/findStuTaskListPage";

    /** 我的 - 作业 - 老师推送 - 资源列表 */
    public static final String PUSH_TEST_LIST = "myPush/findPushPaperListPage";

    /** 我的 - 作业 - 学生 - 老师推送 资源列表 */
    public static final String PUSH_TEST_LIST_FOR_TEACHER = "stuPush/findPaperTeacherPush";


    /** 讨论 - 云帖 - 查主题分页 - 我的热帖 */
    public static final String MINE_CREATE_DISCUSS_LIST = "courseDiscuss/findMyDiscussByPage";
    /** 讨论 - 参与的讨论 - 查询 - 查看当前登录人参与的主题分页查询 */
    public static final String MINE_JOIN_DISCUSS_LIST = "courseDiscuss/findMyCommentByPage";
    /** 讨论 - 主题详情 - 查询评论列表 */
    public static final String CREATE_DIS_COMMENT_LIST = "courseDiscuss/findDiscussComment";
    /** 讨论 - 主题详情 - 删除主题 */
    public static final String DIS_THEME_DETAIL_DEL = "courseDiscuss/delDiscussInfo";
    /** 讨论 - 主题详情 - 点赞 */
    public static final String DIS_THEME_DETAIL_LIKE = "courseDiscuss/createDiscussSupport";
    /** 讨论 - 主题详情 - 取消点赞 */
    public static final String DIS_THEME_DETAIL_CANCEL_LIKE = "courseDiscuss/cancelDiscussSupport";

    /** 评论详情 - 查看某条评论回复 */
    public static final String DIS_COMMENT_DETAIL = "courseDiscuss/findDiscussCommentDetail";
    /** 评论详情 - 删除评论 */
    public static final String DIS_COMMENT_DETAIL_DEL = "courseDiscuss/delDiscussComment";
    /** 发送评论 - 回复评论 - 回复某条评论成功，该评论回复数加 1 */
    public static final String DIS_COMMENT_RELEASE = "courseDiscuss/createDiscussComment";

    /** 讨论 */
    public static final String CREATE_DIS_DETAIL = "courseDiscuss/toDiscussDetail";

    /** wrong book 错题本 */
    public static final String WRONG_BOOK = "appStuPaper/findMyWrongBook";

    /** web - 我的成绩 - 学生获取在线成绩 */
    public static final String MINE_SCORE_COURSE_LIST = "courseSys/findAllCourseLibrary";

    public static final String MINE_SCORE_LIST = "stuCourse/findMyPaperRecord";

    // 学生作业列表
    public static final String STUDENT_WORK_LIST = "stuPaperTask/findTaskListPage";

    // 学生作业成绩列表
    public static final String SCORE_LIST = "stuPaperTask/findTaskListPage";

    // 作业成绩列表web
    public static final String ANSWERS = "appStuPaper/getAnswers";

    // 老师所带课程下已完成作业小组列表
    public static final String TEACHER_PUSH_LIST = "push/pushList";

    // 学生所带课程下已完成作业小组列表
    public static final String STUDENT_PUSH_LIST = "push/teacherPushStuList";

    // 课程说明列表
    public static final String STUDENT_COURSE_LIST = "stuCourse/findMyCourse";

    // 我的成绩 - 学生课程列表 - 在线成绩
    public static final String TEST_SCORE_LIST = "stuPaperTest/findTestListPage";

    // 没有配置公售课在线成绩，访问该接口获得数据 - 模拟数据
    public static final String TEST_LIST_BY_COURSE = "spaceBase/findMyPaperByCourse";

    // 我的成绩 - 我的课程总数 - 课程作业试卷
    public static final String TOTAL_NUM_COURSE_WORK_TEST = "stuCourse/totalNumToCourseAndTaskAndTest";

    // 老师首页 - 我的课程总数，作业试卷，试卷总数，专业分类，学生总数
    public static final String TEACHER_TOTAL_NUM_COURSE_WORK_TEST = "myCourse/totalNumToCourseAndTaskAndTest";

    // 我的 - 资源推送完成情况列表 - 资源
    public static final String PUSH_RES_COMPLETION = "myPush/pushResourceStuListPage";

    // 我的 - 试卷推送完成情况列表
    public static final String COMPLETION_STATUS_LIST_PAPER = "myPush/pushPaperStuListPage";

    // 我的 - 测试推送完成情况列表
    public static final String COMPLETION_STATUS_LIST_TEST = "paperTest/findStuTestListPage";

    // 统计 - 查试卷课程下的作业
    public static final String STATISTICS_TASK = "paperTask/stuTaskSummary";

    // 统计 - 查试卷课程下的试卷
    public static final String STATISTICS_TEST = "paperTest/stuTestSummary";

    // 统计 - 在线课程中的资源综合查询
    public static final String PUSH_RES_STATISTICS = "myPush/stuPushResourceSummary";

    // 统计 - 试卷发布统计
    public static final String STATISTICS_PAPER = "myPush/stuPushPaperSummary";

    // 是否已答题 - 作业
    public static final String IS_ANSWERS_WORK = "stuPaperTask/isAnswers";

    // 是否已答题 - 试卷
    public static final String IS_ANSWERS_TEST = "stuPaperTest/isAnswers";

    /** 学生 - 云题分享  ---公售课程已完成试卷查看答题  */
    public static final String ANSWERS_VIEW = "appStuPaper/getAnswersView";

    /** web - 学生 - 我的成绩 - 预览 */
    public static final String WEB_MINE_SCORE_LOOK = "appStuPaper/getCompreAnswersView";

    /** web - 学生-云题分享—完成列表 */
    public static final String WEB_DO_CLOUD_TOPIC_TEST_HOMEWORK = "appStuPaper/getAnswers";

    /** web - 老师-云题分享—完成列表 */
    public static final String WEB_DO_CLOUD_TOPIC_TEST_HOMEWORK_TEACHER = "appPaper/paperYuntiPreview";

    /** web - 学生 - 云题推送 */
    public static final String WEB_STUDENT_CLOUD_TOPIC_SHARE_TEST = "appStuPaper/compreAnswers";
    /** web - 老师 - 云题分享  ---公售课程已完成试卷预览 */
    public static final String WEB_TEACHER_CLOUD_TOPIC_SHARE_TEST = "appPaper/comprePaperYuntiPreview";

    /** web - 学生-云题分享  ---查看答题 */
    public static final String WEB_LOOK_CLOUD_TOPIC_TEST_HOMEWORK = "appStuPaper/getAnswersView";

    /** 学生试卷 - 云题分享 */
    public static final String CLOUD_TOPIC_SHARE_TEST = "courseSys/findYutiPaperPage";

    /** 学生作业 - 云题分享 */
    public static final String CLOUD_TOPIC_HOMEWORK_STU = "stuCourse/findYutiTaskPage";

    /** 学生测试 - 云题推送 */
    public static final String CLOUD_TOPIC_TEST_STU = "stuCourse/findYutiTestPage";

    /** web 页面基础地址 */
    public static final String WEB_BASE_URL = "https://www.sample-school.example/";

}
