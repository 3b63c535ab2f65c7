/*
 * Robolectric tests for course catalogues, course pages, chapter trees, personal course lists and
 * favourites, on a tall 360x2400 dp screen. openCourse and tapNode walk from a catalogue row into
 * a course and through its chapter tree; BookJobsTest reuses tapNode and courseArgs. nextIntent
 * reads activity starts recorded on the application, and lastUrl reads what a WebView last loaded.
 * Login state is set per test through AppDriver, and one test writes buyState into the prefs
 * directly.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.screen;
import static cn.dorralia.mooc.jobs.HomeJobsTest.bundle;
import static cn.dorralia.mooc.jobs.HomeJobsTest.contentOf;
import static cn.dorralia.mooc.jobs.HomeJobsTest.row;
import static cn.dorralia.mooc.jobs.HomeJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.fragment.AllLessonFragment;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.fragment.FragMediaPlayer;
import cn.dorralia.mooc.fragment.FragVideoFull;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.fragment.StudentCourseResp;
import cn.dorralia.mooc.model.LessonCatalog;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.stubserver.StubServer;

/** Courses & lessons. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /** Opens a course the way a catalogue row does (AllLessonFragment, 精品课程). */
    private static Activity openCourse(String name) {
        Activity list = AppDriver.open("", AllLessonFragment.class, bundle("oType", "1"));
        // tapRow returns the screen the row opens, which must host FragLessonEntry.
        Activity entry = tapRow(list, name);
        assertTrue(contentOf(entry) instanceof FragLessonEntry);
        return entry;
    }

    /** Taps the chapter tree node with this name. */
    static void tapNode(Activity activity, String name) {
        ListView tree = (ListView) activity.findViewById(R.id.tree_listview);
        // The adapter's items are searched rather than the child views, so a node is found by its
        // LessonCatalog name; the child at the same index is passed, which is null if that
        // position is not laid out.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (name.equals(((LessonCatalog) tree.getAdapter().getItem(i)).getName())) {
                // Position i is passed as both the position and the id of the click.
                tree.performItemClick(tree.getChildAt(i), i, i);
                AppDriver.settle();
                // Stops at the first node with that name; if none matches, the test fails.
                return;
            }
        }
        fail("no node " + name);
    }

    private static Intent nextIntent() {
        // Reading from the application's shadow sees starts from any activity; each recorded start
        // is consumed once read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String lastUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void j23_courseShowsIntroTeacherAndPlaysTheChosenVideo() {
        AppDriver.server();
        Activity entry = openCourse("计算机应用基础");
        String screen = screen(entry);
        // The teacher's name and school share one text view, separated by three tabs.
        assertTrue(screen, screen.contains("计算机应用基础|") && screen.contains("王老师\t\t\t多拉利亚大学|")
                && screen.contains("课程导学|") && screen.contains("计算机软件|"));
        assertEquals("http://exam.example:9090/3011", lastUrl(entry, R.id.video_text_webview));
        // Tapping a video title switches the intro WebView from resource 3011 to 3013.
        HomeJobsTest.find(entry.getWindow().getDecorView(), "计算机软件").performClick();
        AppDriver.settle();
        assertEquals("http://exam.example:9090/3013", lastUrl(entry, R.id.video_text_webview));
    }

    @Test
    public void courseWithoutVideosShowsTheNoVideoPage() {
        AppDriver.server();
        Activity entry = openCourse("机械设计基础");
        // With no videos, the intro falls back to a page bundled in the assets.
        assertEquals("file:///android_asset/video_bg.html", lastUrl(entry, R.id.video_text_webview));
    }

    @Test
    public void organisationUsersOpenOnlyCoursesTheyJoined() {
        AppDriver.login(AppDriver.STUDENT2);
        // buyState is written directly before the oType 2 list opens; a course not joined shows a
        // toast and starts nothing, while 机械制图 opens.
        DorraliaPrefs.getPref().putInt("buyState", 2);
        Activity list = AppDriver.open("", AllLessonFragment.class, bundle("oType", "2"));
        row(list, "数据结构与算法").performClick();
        AppDriver.settle();
        assertEquals("您还没有加入该课程，请联系任课老师", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextIntent());
        assertTrue(contentOf(tapRow(list, "机械制图")) instanceof FragLessonEntry);
    }

    @Test
    public void j24_chapterTreeOpensAVideoAndA3dModel() throws Exception {
        AppDriver.login(AppDriver.STUDENT);
        Activity entry = openCourse("计算机应用基础");
        // The chapter and section taps expand nodes; the leaf tap starts a full-screen video
        // screen.
        tapNode(entry, "第一章 计算机基础知识");
        tapNode(entry, "第一节 计算机的发展");
        tapNode(entry, "计算机发展简史");
        Activity video = AppDriver.follow();
        assertTrue(contentOf(video) instanceof FragVideoFull);
        assertEquals("http://exam.example:9090/3001", lastUrl(video, R.id.video_full_webview));

        // The 3D node in the same expanded tree starts Unity3DActivity instead, with its JSON link
        // in url_3d.
        tapNode(entry, "主机箱三维模型");
        Intent unity = nextIntent();
        assertEquals(Unity3DActivity.class.getName(), unity.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9090/u3d/3101.unity3d", new JSONObject(unity.getStringExtra("url_3d")).getString("url"));
    }

    @Test
    public void itemWithoutRightsOpensThePreviewAndVisitorsAreAskedToLogIn() {
        AppDriver.server();
        Activity entry = openCourse("计算机应用基础");
        tapNode(entry, "第二章 操作系统");
        tapNode(entry, "第一节 Windows基础");
        tapNode(entry, "文件管理动画");
        // For a visitor, a locked item shows a dialog that asks them to log in.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPrompt)).getText().toString()
                .contains("请先登录"));

        // A logged-in student with no rights to an item in course 102 gets a preview of catalog
        // 1103 instead.
        AppDriver.login(AppDriver.STUDENT2);
        Activity other = AppDriver.open("", FragLessonEntry.class, courseArgs(102, "数据结构与算法"));
        tapNode(other, "第一章 线性表");
        tapNode(other, "链表");
        Activity preview = AppDriver.follow();
        assertTrue(contentOf(preview) instanceof PreviewWebViewFragment);
        assertEquals("http://127.0.0.1:9090/preview/cmajor_pdf?catalogId=1103", lastUrl(preview, R.id.preview_web_view));
    }

    @Test
    public void j25_pptOpensWithTheChaptersVideosAndItsLinkedModel() {
        AppDriver.server();
        Activity entry = openCourse("计算机应用基础");
        tapNode(entry, "第一章 计算机基础知识");
        tapNode(entry, "全媒体课件");
        tapNode(entry, "计算机基础知识课件");
        Activity media = AppDriver.follow();
        assertTrue(contentOf(media) instanceof FragMediaPlayer);
        String screen = screen(media);
        assertTrue(screen, screen.contains("第一章 计算机基础知识-MOOC教学视频|") && screen.contains("计算机硬件|"));
        WebView ppt = (WebView) media.findViewById(R.id.ppt_webview_lyt).findViewById(R.id.video_webview);
        assertEquals("http://127.0.0.1:9090/ppt/page?res=4001&no=0", shadowOf(ppt).getLastLoadedUrl());

        // Calls the PPT WebView's client directly with a v_res link, as if the page had navigated,
        // and the client must start Unity3DActivity.
        shadowOf(ppt).getWebViewClient().shouldOverrideUrlLoading(ppt, "http://127.0.0.1:9090/preview/v_res?id=3101");
        AppDriver.settle();
        assertEquals(Unity3DActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void j26_spaceShowsTheStudentsAndTheTeachersCourseCounts() {
        AppDriver.login(AppDriver.STUDENT);
        MainActivity main = AppDriver.tab(R.id.navigation_mooc);
        // The space shows 3 courses for the student and 6 for the teacher.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_course_num)).getText().toString());
        assertEquals("推送管理", ((TextView) main.findViewById(R.id.tv_out_push)).getText().toString());

        AppDriver.login(AppDriver.TEACHER);
        main = AppDriver.tab(R.id.navigation_mooc);
        assertEquals("6", ((TextView) main.findViewById(R.id.tv_course_num)).getText().toString());
    }

    @Test
    public void j27_studentListsTheCurrentTermsCoursesAndOpensOne() {
        Activity mine = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_mooc, R.id.ll_our_course);
        String screen = screen(mine);
        // Only the current term's courses appear: 数据结构与算法 is listed and 机械制图 is not.
        assertTrue(screen, screen.contains("2024-2025学年第二学期|") && screen.contains("数据结构与算法|")
                && !screen.contains("机械制图|"));
        Activity entry = tapRow(mine, "数据结构与算法");
        assertTrue(contentOf(entry) instanceof FragLessonEntry);
        assertTrue(screen(entry).contains("讨论区|"));
    }

    @Test
    public void j27_anotherTermPickedAfterLoadingMoreShowsThatTermsCourses() {
        JuniorPortActivity mine = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_mooc, R.id.ll_our_course);
        // A load-more runs before the term popup is opened; picking popup row 1 must replace the
        // list with that term's courses.
        AppDriver.loadMore(AppDriver.find(mine.getSupportFragmentManager(), StudentCourseResp.class).xRecyclerView);
        mine.findViewById(R.id.pager_all_course).performClick();
        TeacherWorkJobsTest.popupRow(1);
        String screen = screen(mine);
        assertTrue(screen, screen.contains("机械制图|") && !screen.contains("数据结构与算法|"));
    }

    @Test
    public void j23_leavingTheIntroTabBeforeItLoadsKeepsTheCourseOpen() {
        Activity mine = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_mooc, R.id.ll_our_course);
        row(mine, "数据结构与算法").performClick();
        Activity entry;
        // The course is built and tab 2 selected while this test holds the store's monitor; settle
        // runs only after release, and the pager must still be on page 2.
        synchronized (StubServer.store()) {
            entry = Robolectric.buildActivity(JuniorPortActivity.class, nextIntent()).setup().visible().get();
            ((TabLayout) entry.findViewById(R.id.video_text_tabs)).getTabAt(2).select();
        }
        AppDriver.settle();
        assertEquals(2, ((ViewPager) entry.findViewById(R.id.video_text_pager)).getCurrentItem());
    }

    @Test
    public void j28_teacherListsOwnAndAuthorisedCourses() {
        Activity mine = AppDriver.fromTab(AppDriver.TEACHER, R.id.navigation_mooc, R.id.ll_our_course);
        String screen = screen(mine);
        assertTrue(screen, screen.contains("Java程序设计|") && screen.contains("电路分析|") && !screen.contains("急救医学|"));
        // menu_paper switches the container pager to page 1, where the authorised course 电路分析
        // opens.
        mine.findViewById(R.id.menu_paper).performClick();
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.vp_mine_course_container)).getCurrentItem());
        assertTrue(contentOf(tapRow(mine, "电路分析")) instanceof FragLessonEntry);
    }

    @Test
    public void j29_favouritesListTheCollectedCourseAndTheHeartRemovesIt() {
        AppDriver.login(AppDriver.STUDENT2);
        Activity hot = AppDriver.open("", AllLessonFragment.class, bundle("oType", "2"));
        // The attention icon collects the course; favourites then open from the account tab with
        // null passed as the user, so the login made above is kept.
        row(hot, "单片机原理").findViewById(R.id.ivAttention).performClick();
        AppDriver.settle();
        Activity favourites = AppDriver.fromTab(null, R.id.navigation_account, R.id.account_collection);
        assertTrue(screen(favourites).contains("单片机原理|"));
        // The heart icon removes the course, and the list must drop it after the success toast.
        row(favourites, "单片机原理").findViewById(R.id.ivHeart).performClick();
        AppDriver.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(screen(favourites).contains("单片机原理|"));
    }

    static android.os.Bundle courseArgs(int id, String name) {
        android.os.Bundle args = new android.os.Bundle();
        // Builds the arguments that FragLessonEntry is opened with in these tests: a
        // CourseClassifyModel of name, id and "0" under flag_data.
        args.putSerializable("flag_data", new cn.dorralia.mooc.model.CourseClassifyModel(name, id, "0"));
        return args;
    }
}
