/*
 * Drives student jobs reached from the main screen's learning space: homework, tests, pushed
 * resources, feedback on PPT pages, a course's cloud topics, scores and the wrong-question book.
 * Tests reach a screen with TeacherWorkJobsTest.fromSpace, find the list's fragment with
 * AppDriver.find, read row text with screen, and act through tap, which clicks and then settles.
 * Opening a paper is checked through the intent the tap starts: webPage returns the URL handed to
 * FragVideoFull, and the tests check its path and its type parameter. Rows that cannot be opened
 * report a toast instead.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.find;
import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static cn.dorralia.mooc.jobs.TeacherWorkJobsTest.fromSpace;
import static cn.dorralia.mooc.jobs.TeacherWorkJobsTest.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorLdpActivity;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.CloudTopicHomeworkTestStudentFragment;
import cn.dorralia.mooc.fragment.FragPPtShow;
import cn.dorralia.mooc.fragment.JsData;
import cn.dorralia.mooc.fragment.ResourceFragResp;
import cn.dorralia.mooc.fragment.ScoreManagerResp;
import cn.dorralia.mooc.fragment.StudentCourseResp;
import cn.dorralia.mooc.fragment.TestManagerResp;
import cn.dorralia.mooc.fragment.WorkManagerResp;

/** Student homework, tests, pushes, scores: J45, J46, J48, J49, J51, J57, J58 (J52 has no live path). */
@RunWith(RobolectricTestRunner.class)
public class StudentWorkJobsTest {

    /**
     * Clicks the row at the given adapter position, then settles so that the next assertion sees
     * the click's effects; every list tap in the student tests goes through here.
     */
    static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        AppDriver.settle();
    }

    @Test
    public void j45_studentOpensHomeworkToAnswerOrToReview() {
        JuniorPortActivity host = fromSpace(AppDriver.STUDENT, R.id.ll_our_work);
        RecyclerView list = find(host.getSupportFragmentManager(), WorkManagerResp.class).xRecyclerView;
        // The '|' that ends the expected prefix means the row's first field must be exactly this
        // title, not a longer title that starts the same way.
        assertTrue(screen(row(list, 1)).startsWith("第12次作业|"));
        tap(list, 1);
        String page = webPage(host);
        // The URL is passed as the failure message so that a mismatch prints it. Across these
        // tests, homework pages carry type=1, tests type=2 and pushed papers type=3.
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/getAnswers?") && page.contains("type=1"));

        assertTrue(screen(row(list, 3)).startsWith("第10次作业|"));
        tap(list, 3);
        // Homework that is already answered opens nothing; the tap only shows this toast.
        assertEquals("作业已作答", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(row(list, 4)).startsWith("第9次作业|"));
        tap(list, 4);
        // Row 4 opens the read-only getAnswersView path rather than getAnswers.
        assertTrue(webPage(host).startsWith("https://www.learning.example/appStuPaper/getAnswersView?"));
    }

    @Test
    public void j46_studentTakesAnOpenTestAndTheRowTurnsDone() {
        JuniorPortActivity host = fromSpace(AppDriver.STUDENT, R.id.ll_our_test);
        RecyclerView list = find(host.getSupportFragmentManager(), TestManagerResp.class).xRecyclerView;
        tap(list, 1);
        // A test that has not started yet only shows a toast, so the page is read from the second
        // row.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("考试尚未开始"));
        tap(list, 2);
        String page = webPage(host);
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/getAnswers?") && page.contains("type=2"));

        // Keeps only the digits of the id query parameter. For example,
        // "...getAnswers?type=2&id=37" becomes "37". If there is no id, replaceAll leaves the
        // whole URL unchanged.
        String id = page.replaceAll(".*[?&]id=(\\d+).*", "$1");
        // Calls the page's JS bridge directly with userStatus 3, as the page would do on submit,
        // so that the list can react without a real web page.
        new JsData(host, new WebView(host)).goBack("{\"id\":\"" + id + "\",\"userStatus\":3}");
        AppDriver.settle();
        TextView title = (TextView) row(list, 2).findViewById(R.id.tvTitle);
        // The title turning light grey is how the list marks a finished test, and a second tap on
        // that row then only shows a toast.
        assertEquals(host.getResources().getColor(R.color.text_light_gray), title.getCurrentTextColor());
        tap(list, 2);
        assertEquals("考试已作答", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j48_studentOpensAPushedPptAndAPushedPaper() {
        JuniorPortActivity host = fromSpace(AppDriver.STUDENT, R.id.ll_our_push);
        RecyclerView resources = find(host.getSupportFragmentManager(), ResourceFragResp.class).xRecyclerView;
        // The first page of pushed resources holds 10 items before any type filter is applied.
        assertEquals(10, resources.getAdapter().getItemCount());
        // Position 6 of the resource-type strip is the type that lists the PPT; openPpt and the
        // teacher's j47 use the same position.
        tap((RecyclerView) host.findViewById(R.id.ryResourceType), 6);
        assertTrue(screen(row(resources, 1)).contains("计算机基础知识课件"));
        tap(resources, 1);
        JuniorLdpActivity ppt = AppDriver.follow();
        assertTrue(ppt.getContentFragment() instanceof FragPPtShow);

        // menu_paper lives in the content fragment's view, so it is looked up there rather than on
        // the activity.
        host.getContentFragment().getView().findViewById(R.id.menu_paper).performClick();
        AppDriver.settle();
        RecyclerView papers = find(host.getSupportFragmentManager(), TestManagerResp.class).xRecyclerView;
        tap(papers, 1);
        String page = webPage(host);
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/getAnswersView?") && page.contains("type=3"));
    }

    @Test
    public void j49_studentMarksPptPagesUnderstoodOrNot() {
        JuniorLdpActivity ppt = openPpt();
        // The page counter starts at the first of three pages.
        assertEquals("1/3", ((TextView) ppt.findViewById(R.id.tvPage)).getText().toString());

        ppt.findViewById(R.id.can_do).performClick();
        AppDriver.settle();
        assertEquals("已反馈：本页已掌握", ShadowToast.getTextOfLatestToast());
        // Once a page is marked understood, its can_do button stops taking clicks.
        assertFalse(ppt.findViewById(R.id.can_do).isClickable());

        // A question can still be sent for a page that is already marked understood.
        askAboutThePage(ppt);
        assertEquals("问题已提交，等待老师解答", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j49_aPageMarkedNotUnderstoodCanLaterBeMarkedUnderstood() {
        JuniorLdpActivity ppt = openPpt();
        // The banner's inner ViewPager is used so that the test can change pages without swiping.
        ViewPager pages = ((ConvenientBanner) ppt.findViewById(R.id.convenientBanner)).getViewPager();
        askAboutThePage(ppt);

        pages.setCurrentItem(1);
        ppt.findViewById(R.id.can_do).performClick();
        AppDriver.settle();
        // After page 2 is marked understood, page 1, which was only asked about, must still offer
        // can_do, so the disabling is per page.
        pages.setCurrentItem(0);
        assertTrue(ppt.findViewById(R.id.can_do).isClickable());
    }

    /** Opens the first PPT among the student's pushed resources. */
    private static JuniorLdpActivity openPpt() {
        JuniorPortActivity host = fromSpace(AppDriver.STUDENT, R.id.ll_our_push);
        RecyclerView resources = find(host.getSupportFragmentManager(), ResourceFragResp.class).xRecyclerView;
        tap((RecyclerView) host.findViewById(R.id.ryResourceType), 6);
        tap(resources, 1);
        return AppDriver.follow();
    }

    /** Marks the shown page as not understood, with a question. */
    private static void askAboutThePage(JuniorLdpActivity ppt) {
        ppt.findViewById(R.id.cannot_do).performClick();
        AppDriver.settle();
        // The question dialog is looked up under the fragment tag "tag"; the text must be set
        // before btSure is clicked.
        DialogFragment ask = (DialogFragment) ppt.getSupportFragmentManager().findFragmentByTag("tag");
        ((EditText) ask.getDialog().findViewById(R.id.etQuestion)).setText("存储器为什么要分层？");
        ask.getDialog().findViewById(R.id.btSure).performClick();
        AppDriver.settle();
    }

    @Test
    public void j51_studentOpensACoursesCloudTopicHomework() {
        JuniorPortActivity courses = fromSpace(AppDriver.STUDENT, R.id.ll_our_course);
        // Tapping the first course row starts the course entry screen, which follow() returns.
        tap(find(courses.getSupportFragmentManager(), StudentCourseResp.class).xRecyclerView, 1);
        JuniorPortActivity entry = AppDriver.follow();
        ((TabLayout) entry.findViewById(R.id.video_text_tabs)).getTabAt(2).select();
        AppDriver.settle();
        CloudTopicHomeworkTestStudentFragment topics = find(entry.getSupportFragmentManager(),
                CloudTopicHomeworkTestStudentFragment.class);
        // This list is reached by id inside the fragment's view, not through an xRecyclerView
        // field.
        RecyclerView list = (RecyclerView) topics.getView().findViewById(R.id.comm_recycle_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(screen(row(list, 1)).startsWith("第12次作业|"));
        tap(list, 1);
        String page = webPage(entry);
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/getAnswers?") && page.contains("type=1"));
    }

    @Test
    public void j57_studentReadsHomeworkScoresAndReviewsOne() {
        JuniorPortActivity host = fromSpace(AppDriver.STUDENT, R.id.ll_our_work);
        host.getContentFragment().getView().findViewById(R.id.menu_paper).performClick();
        AppDriver.settle();
        RecyclerView scores = find(host.getSupportFragmentManager(), ScoreManagerResp.class).xRecyclerView;
        row(scores, 1);
        String shown = screen(scores);
        // The score list must show the graded tenth homework with its score of 60 and its submit
        // time, and must not show the twelfth homework, which j45 found still open.
        assertTrue(shown, shown.contains("第10次作业|60|提交时间|2025-05-07 21:30|用时|") && !shown.contains("第12次作业"));
        tap(scores, 1);
        String page = webPage(host);
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/getAnswersView?") && page.contains("type=1"));
    }

    @Test
    public void j58_studentOpensTheWrongQuestionBook() {
        AppDriver.login(AppDriver.STUDENT);
        // The login comes first, so that the space tab opens with the student's entries.
        MainActivity main = AppDriver.tab(R.id.navigation_mooc);
        main.findViewById(R.id.ll_our_error).performClick();
        String page = webPage(main);
        // The token query parameter must follow the path directly.
        assertTrue(page, page.startsWith("https://www.learning.example/appStuPaper/findMyWrongBook?token="));
    }
}
