/*
 * Drives teacher jobs: paging homework and test lists and opening their statistics, publishing
 * homework and tests through their forms, filtering pushed resources and papers, previewing a
 * course's cloud topics, and reading class completion. The static helpers here are shared with
 * StudentWorkJobsTest. fromSpace reaches a space entry, popupRow taps the latest popup's list,
 * choose runs a chooser activity and feeds its result back, pickNextYear sets a later date, and
 * webPage reads the URL a tap sends to FragVideoFull. Publishing is checked both by its toast and
 * by the record in the stub server's Store.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.find;
import static cn.dorralia.mooc.AppDriver.loadMore;
import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.CloudTopicHomeworkTestTeacherFragment;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.fragment.FragVideoFull;
import cn.dorralia.mooc.fragment.NewOurCourseFragment;
import cn.dorralia.mooc.fragment.NoCompletionFragment;
import cn.dorralia.mooc.fragment.ResourceFragResp;
import cn.dorralia.mooc.fragment.StatisticsFragment;
import cn.dorralia.mooc.fragment.TestManagerResp;
import cn.dorralia.mooc.fragment.WorkManagerResp;
import cn.dorralia.stubserver.Store;
import cn.dorralia.stubserver.StubServer;

/** Teacher homework, tests, pushes, statistics: J41–J44, J47, J50, J56. */
@RunWith(RobolectricTestRunner.class)
public class TeacherWorkJobsTest {

    /** Logs in, starts the main screen, opens its space tab and taps one of its entries (a view id). */
    static JuniorPortActivity fromSpace(String who, int entry) {
        // Always goes through the navigation_mooc tab; entry is the id of the view tapped on that
        // tab.
        return AppDriver.fromTab(who, R.id.navigation_mooc, entry);
    }

    /** Taps the row of the popup list shown last (the app's bottom and drop-down menus). */
    static void popupRow(int position) {
        // Only the most recently shown popup is reachable, so this must directly follow the tap
        // that opened the popup.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row((RecyclerView) menu.findViewById(R.id.comm_recycle_list), position).performClick();
        AppDriver.settle();
    }

    /** Opens the chooser a tap starts, taps its row, and hands its result back as the app does. */
    static void choose(JuniorPortActivity form, int tappedView, int row) {
        // Robolectric does not pass results between activities, so the chooser is built from the
        // recorded intent and its result is handed back by hand.
        form.findViewById(tappedView).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        JuniorPortActivity chooser = AppDriver.follow(pick);
        row((RecyclerView) chooser.findViewById(R.id.comm_recycle_list), row).performClick();
        // The result code and intent are read only after the row click, which sets them;
        // receiveResult is given the same intent that started the chooser so that the form can
        // match the request.
        shadowOf(form).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppDriver.settle();
    }

    /** Turns the year wheel of the time picker the tap opened one year on and confirms. */
    static void pickNextYear(JuniorPortActivity form, int tappedView) {
        form.findViewById(tappedView).performClick();
        AppDriver.settle();
        // The picker dialog is found under the fragment tag "all".
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("all");
        NumberPicker year = firstWheel(picker.getView());
        // Moving one year on from the picker's starting value sets a date later than the one it
        // first showed.
        year.setValue(year.getValue() + 1);
        // The confirm button is located by the label passed to HomeJobsTest.find inside the
        // picker's view.
        HomeJobsTest.find(picker.getView(), "确定").performClick();
        AppDriver.settle();
    }

    /**
     * Depth-first search in child order that returns the first NumberPicker it meets, or null if
     * there is none. For a layout of year, month and day wheels in that order, the year wheel is
     * returned.
     */
    static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = firstWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The web page a tap opened in FragVideoFull. */
    static String webPage(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call reads the next
        // started activity and an intent already taken by follow() is not seen again.
        Intent web = shadowOf(from).getNextStartedActivity();
        // The intent must name FragVideoFull as its frag_content; the URL sits in the bundle_flag
        // bundle under flag_data.
        assertEquals(FragVideoFull.class, web.getSerializableExtra("frag_content"));
        return web.getBundleExtra("bundle_flag").getString("flag_data");
    }

    @Test
    public void j41_teacherPagesHomeworkAndOpensItsStatistics() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_work);
        assertTrue(screen(host).contains("计算机应用基础"));
        WorkManagerResp list = find(host.getSupportFragmentManager(), WorkManagerResp.class);
        assertEquals(10, list.xRecyclerView.getAdapter().getItemCount());
        loadMore(list.xRecyclerView);
        // The lists load 10 rows per page, and loading more must add at least two.
        assertTrue(list.xRecyclerView.getAdapter().getItemCount() >= 12);

        String first = screen(row(list.xRecyclerView, 1));
        row(list.xRecyclerView, 1).performClick();
        JuniorPortActivity stats = AppDriver.follow();
        assertTrue(stats.getContentFragment() instanceof StatisticsFragment);
        String shown = screen(stats);
        // The statistics screen must start with the row's title field: the substring up to and
        // including the first '|', such as "第12次作业|".
        assertTrue(shown, shown.contains("完成人数") && shown.startsWith(first.substring(0, first.indexOf('|') + 1)));
    }

    @Test
    public void j42_teacherPublishesHomeworkThatThenIsListed() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_work);
        // title_right on the list opens the publish form; on the form, the same id is the publish
        // button.
        host.getContentFragment().getView().findViewById(R.id.title_right).performClick();
        JuniorPortActivity form = AppDriver.follow();
        View publish = form.getContentFragment().getView().findViewById(R.id.title_right);
        publish.performClick();
        AppDriver.settle();
        // An empty form is not sent: only a toast is shown and the form stays open.
        assertEquals("信息不完整，无法发布", ShadowToast.getTextOfLatestToast());

        choose(form, R.id.tvChooseCourse, 2);
        choose(form, R.id.tvChooseWork, 1);
        ((EditText) form.findViewById(R.id.edWorkName)).setText("线性表课后作业");
        pickNextYear(form, R.id.tvChooseSubmitTome);
        // The target field is tapped twice, with a settle after each tap, and popupRow then reads
        // the popup shown last.
        form.findViewById(R.id.tvChooseTarget).performClick();
        AppDriver.settle();
        form.findViewById(R.id.tvChooseTarget).performClick();
        AppDriver.settle();
        popupRow(0);
        ((EditText) form.findViewById(R.id.edPercent)).setText("60");
        ((EditText) form.findViewById(R.id.edWorkDes)).setText("完成第二章习题1至5");
        publish.performClick();
        AppDriver.settle();
        assertEquals("作业发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The server record found by the homework's name stores the description as taskRemark,
        // which shows that the form's fields reached the request.
        assertEquals("完成第二章习题1至5", Store.str(StubServer.store().find("tasks", "taskName", "线性表课后作业"), "taskRemark"));

        host.findViewById(R.id.pager_all_res).performClick();
        // Course filter row 1 must bring the new homework to the top of the list.
        popupRow(1);
        WorkManagerResp list = find(host.getSupportFragmentManager(), WorkManagerResp.class);
        assertTrue(screen(row(list.xRecyclerView, 1)).startsWith("线性表课后作业|"));
    }

    @Test
    public void j43_teacherPagesTestsAndOpensTheirStatistics() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_test);
        TestManagerResp list = find(host.getSupportFragmentManager(), TestManagerResp.class);
        assertEquals(10, list.xRecyclerView.getAdapter().getItemCount());
        loadMore(list.xRecyclerView);
        // Tests load 10 rows per page, and loading more must add at least one.
        assertTrue(list.xRecyclerView.getAdapter().getItemCount() >= 11);

        row(list.xRecyclerView, 1).performClick();
        JuniorPortActivity stats = AppDriver.follow();
        String shown = screen(stats);
        assertTrue(shown, shown.contains("平均分") && shown.contains("查看统计"));
    }

    @Test
    public void j44_teacherPublishesATest() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_test);
        host.getContentFragment().getView().findViewById(R.id.title_right).performClick();
        JuniorPortActivity form = AppDriver.follow();
        choose(form, R.id.tvChooseCourse, 2);
        choose(form, R.id.tvChooseWork, 2);
        ((EditText) form.findViewById(R.id.edWorkName)).setText("数据结构期末考试");
        form.findViewById(R.id.tvChooseTestType).performClick();
        AppDriver.settle();
        form.findViewById(R.id.tvChooseTestType).performClick();
        AppDriver.settle();
        // Row 1 of the test-type popup is chosen before the end time is set.
        popupRow(1);
        pickNextYear(form, R.id.tvChooseEndTime);
        form.findViewById(R.id.tvChooseTarget).performClick();
        AppDriver.settle();
        form.findViewById(R.id.tvChooseTarget).performClick();
        AppDriver.settle();
        popupRow(0);
        ((EditText) form.findViewById(R.id.edTestLong)).setText("120");
        ((EditText) form.findViewById(R.id.edPercent)).setText("60");
        form.getContentFragment().getView().findViewById(R.id.title_right).performClick();
        AppDriver.settle();
        assertEquals("考试发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void j47_teacherFiltersPushedResourcesAndPapersAndOpensTheirStatistics() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_push);
        ResourceFragResp resources = find(host.getSupportFragmentManager(), ResourceFragResp.class);
        assertEquals(10, resources.xRecyclerView.getAdapter().getItemCount());
        row((RecyclerView) host.findViewById(R.id.ryResourceType), 6).performClick();
        AppDriver.settle();
        // Filtering by type position 6 leaves 2 of the 10 resources.
        assertEquals(2, resources.xRecyclerView.getAdapter().getItemCount());
        row(resources.xRecyclerView, 1).performClick();
        JuniorPortActivity stats = AppDriver.follow();
        String shown = screen(stats);
        assertTrue(shown, shown.contains("学习完成率") && shown.contains("知识点不会率") && shown.contains("查看资源"));
        // The completion block's text is the rate followed by two empty fields.
        assertEquals("100%||", screen((View) stats.findViewById(R.id.tvFinishNum).getParent()));

        host.findViewById(R.id.menu_paper).performClick();
        AppDriver.settle();
        TestManagerResp papers = find(host.getSupportFragmentManager(), TestManagerResp.class);
        assertEquals(10, papers.xRecyclerView.getAdapter().getItemCount());
        row(papers.xRecyclerView, 1).performClick();
        stats = AppDriver.follow();
        shown = screen(stats);
        assertTrue(shown, shown.contains("平均时长") && shown.contains("查看试卷"));
    }

    @Test
    public void j47_courseChosenOnThePaperTabAlsoFiltersTheResources() {
        JuniorPortActivity host = fromSpace(AppDriver.TEACHER, R.id.ll_our_push);
        ResourceFragResp resources = find(host.getSupportFragmentManager(), ResourceFragResp.class);
        assertEquals(10, resources.xRecyclerView.getAdapter().getItemCount());
        host.findViewById(R.id.menu_paper).performClick();
        AppDriver.settle();
        host.findViewById(R.id.pager_all_res).performClick();
        popupRow(1);
        host.findViewById(R.id.menu_stuff).performClick();
        AppDriver.settle();
        // A course chosen on the paper tab also narrows the resources, from 10 to 1, so the two
        // tabs share the course filter.
        assertEquals(1, resources.xRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void j50_teacherPreviewsACoursesCloudTopicsByTerm() {
        JuniorPortActivity courses = fromSpace(AppDriver.TEACHER, R.id.ll_our_course);
        NewOurCourseFragment mine = find(courses.getSupportFragmentManager(), NewOurCourseFragment.class);
        row(mine.xRecyclerView, 1).performClick();
        JuniorPortActivity entry = AppDriver.follow();
        assertTrue(entry.getContentFragment() instanceof FragLessonEntry);
        ((TabLayout) entry.findViewById(R.id.video_text_tabs)).getTabAt(2).select();
        AppDriver.settle();
        CloudTopicHomeworkTestTeacherFragment topics = find(entry.getSupportFragmentManager(),
                CloudTopicHomeworkTestTeacherFragment.class);
        RecyclerView list = (RecyclerView) topics.getView().findViewById(R.id.comm_recycle_list);
        // The cloud-topic list is shown under the course's term label, and each preview URL
        // carries courseTermId=2.
        assertTrue(screen(topics.getView()).contains("2024-2025学年第二学期"));
        assertEquals(10, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        String page = webPage(entry);
        assertTrue(page, page.startsWith("https://www.learning.example/appPaper/paperYuntiPreview?")
                && page.contains("type=1") && page.contains("courseTermId=2"));
    }

    @Test
    public void j56_teacherSeesClassCompletionWhoHasNotFinishedAndAnAnswerSheet() {
        AppDriver.login(AppDriver.TEACHER);
        // The statistics screen is opened directly with the arguments the fragment reads, so that
        // a known task is shown without going through the lists.
        Bundle args = new Bundle();
        args.putString("title", "第2次作业");
        args.putString("courseId", "101");
        args.putString("taskId", "2");
        args.putString("semestreId", "2");
        args.putInt("type", 1);
        JuniorPortActivity stats = AppDriver.open("", StatisticsFragment.class, args);
        // One of two students has finished, and the average on the next line is 100.
        assertEquals("1|/2|", screen((View) stats.findViewById(R.id.tvFinishNum).getParent()));
        assertEquals("100", ((TextView) stats.findViewById(R.id.tvAverage)).getText().toString());
        RecyclerView done = (RecyclerView) stats.findViewById(R.id.ryFinishList);
        assertTrue(screen(row(done, 1)).startsWith("李明|A|"));

        stats.findViewById(R.id.btNoFinish).performClick();
        JuniorPortActivity missing = AppDriver.follow();
        // The list of students who have not finished holds exactly one name.
        NoCompletionFragment names = (NoCompletionFragment) missing.getContentFragment();
        assertEquals(1, names.xRecyclerView.getAdapter().getItemCount());
        assertTrue(screen(row(names.xRecyclerView, 1)).contains("张华"));

        // The follow() above consumed the not-finished intent, so webPage now reads the answer
        // sheet that this row click opens.
        row(done, 1).performClick();
        String page = webPage(stats);
        assertTrue(page, page.startsWith("https://www.learning.example/appPaper/paperPreviewForm?") && page.contains("type=1"));
    }
}
