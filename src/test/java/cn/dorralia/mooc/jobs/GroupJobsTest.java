/*
 * Robolectric tests for groups: the main screen's group tab, group detail, creating a teaching
 * group linked to a course, the course picker, and joining by scanning a code. Screens started for
 * a result are driven by hand. The test takes the started intent from the shadow, follows it, and
 * hands the picker's result back with receiveResult, or calls onActivityResult on the main screen
 * directly. Popup menus are read from the application shadow's latest popup window.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.activity.ScanCaptureActivity;
import cn.dorralia.mooc.fragment.FragGroupAddLesson;
import cn.dorralia.mooc.fragment.FragGroupDetail;
import cn.dorralia.mooc.fragment.FragMemberSelct;
import cn.dorralia.mooc.fragment.FragStudyDiscuss;
import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.fragment.MFragGroup;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;

/** Groups: J33–J36. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /** Logs in, starts the main screen and opens its group tab. */
    private static MFragGroup groupTab(String who) {
        // Logging in comes before opening the tab, so the tab loads that user's groups.
        AppDriver.login(who);
        MainActivity main = AppDriver.tab(R.id.navigation_group);
        // The fragment shown on the group tab is read through the main screen's current tab index.
        return (MFragGroup) main.getCurrFrag(main.currTab);
    }

    @Test
    public void j33_browseMyGroupsPagesAndOpensOne() {
        MFragGroup groups = groupTab(AppDriver.STUDENT);
        // The first page holds 10 groups, and one load-more adds a single group for 11.
        assertEquals(10, groups.xRecyclerView.getAdapter().getItemCount());
        assertTrue(screen(row(groups.xRecyclerView, 1)).contains("Java课程设计群"));

        AppDriver.loadMore(groups.xRecyclerView);
        assertEquals(11, groups.xRecyclerView.getAdapter().getItemCount());

        row(groups.xRecyclerView, 1).performClick();
        JuniorPortActivity detail = AppDriver.follow();
        assertTrue(detail.getContentFragment() instanceof FragGroupDetail);
        assertTrue(screen(detail).contains("Java课程设计群"));
    }

    @Test
    public void visitorSeesTheGroupsPageWhoseLinkOpensLogin() throws Exception {
        // No one logs in here, so the tab is seen by a visitor.
        MainActivity main = AppDriver.tab(R.id.navigation_group);
        MFragGroup groups = (MFragGroup) main.getCurrFrag(main.currTab);
        // A visitor gets no title-bar action, and row 1 holds a web view loading the page bundled
        // in the app's assets.
        assertEquals(View.INVISIBLE, groups.getView().findViewById(R.id.title_right).getVisibility());
        WebView page = (WebView) row(groups.xRecyclerView, 1).findViewById(R.id.progress_web_view);
        assertEquals("file:///android_asset/mygroup.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws IOException if mygroup.html is not in the assets, so the loaded
        // URL points at a real file.
        main.getAssets().open("mygroup.html").close();
        // The page's link is imitated by calling the login method of the JavaScript interface
        // registered under the name android, through reflection. setAccessible allows the call
        // even if the bridge class is not public.
        Object js = shadowOf(page).getJavascriptInterface("android");
        java.lang.reflect.Method link = js.getClass().getMethod("login");
        link.setAccessible(true);
        link.invoke(js);
        AppDriver.settle();
        JuniorPortActivity login = AppDriver.follow();
        assertTrue(login.getContentFragment() instanceof LoginFragment);
    }

    @Test
    public void j34_teacherSeesGroupTypeDynamicCodeMembersQrCodeAndAllMembersOfALargeGroup() {
        AppDriver.login(AppDriver.TEACHER);
        JuniorPortActivity host = groupDetail("1");
        // Group 1 hides the all-members link. Group 4 shows it further down, and the full list it
        // opens holds 9 members.
        assertEquals(View.GONE, host.findViewById(R.id.group_detail_all).getVisibility());
        RecyclerView rows = (RecyclerView) host.findViewById(R.id.group_detail_recyview);
        // Rows 0, 1 and 3 hold the group's name, type and dynamic code. Row 2 is the QR-code row
        // and is tapped below.
        String details = screen(row(rows, 0)) + screen(row(rows, 1)) + screen(row(rows, 3));
        assertTrue(details, details.contains("计算机应用基础学习群") && details.contains("班级学习群")
                && details.contains("318604"));
        String members = screen(((FragGroupDetail) host.getContentFragment()).xRecyclerView);
        assertTrue(members, members.contains("王老师") && members.contains("李明") && members.contains("张华"));

        row(rows, 2).performClick();
        Intent qr = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewWebViewFragment.class, qr.getSerializableExtra("frag_content"));
        // Tapping the QR row starts a web preview whose URL asks for group 1's QR image.
        assertTrue(qr.getBundleExtra("bundle_flag").getString("flag_data").contains("/group/qr_image?groupId=1"));

        View all = groupDetail("4").findViewById(R.id.group_detail_all);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        FragMemberSelct everyone = (FragMemberSelct) ((JuniorPortActivity) AppDriver.follow()).getContentFragment();
        assertEquals(9, everyone.xRecyclerView.getAdapter().getItemCount());
    }

    private static JuniorPortActivity groupDetail(String groupId) {
        Bundle args = new Bundle();
        // The group id is passed under the key flag_data.
        args.putString("flag_data", groupId);
        return AppDriver.open("群详情", FragGroupDetail.class, args);
    }

    @Test
    public void j35_teacherCreatesATeachingExchangeGroupLinkedToACourse() {
        MFragGroup groups = groupTab(AppDriver.TEACHER);
        groups.getView().findViewById(R.id.title_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The title bar's right view opens a popup, and its teaching-exchange entry opens the
        // creation form.
        menu.getContentView().findViewById(R.id.teachDiscuss).performClick();
        JuniorPortActivity form = AppDriver.follow();
        assertTrue(form.getContentFragment() instanceof FragStudyDiscuss);
        RecyclerView rows = (RecyclerView) form.findViewById(R.id.comm_recycle_list);
        ((EditText) row(rows, 1).findViewById(R.id.item_edit_group)).setText("操作系统教学研讨群");

        // The course picker is started for a result. Its intent is captured so that the picker's
        // result can be delivered back to the form by hand.
        row(rows, 2).findViewById(R.id.item_add_lesson).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        JuniorPortActivity lessons = AppDriver.follow(pick);
        FragGroupAddLesson picker = (FragGroupAddLesson) lessons.getContentFragment();
        assertTrue(screen(row(picker.xRecyclerView, 3)).contains("Java程序设计"));
        row(picker.xRecyclerView, 3).findViewById(R.id.item_group_check_img).performClick();
        lessons.findViewById(R.id.title_right).performClick();
        // Checking row 3 and then tapping the title bar's right view returns RESULT_OK. The result
        // intent is then passed to the form as if the system had delivered it.
        assertEquals(Activity.RESULT_OK, shadowOf(lessons).getResultCode());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());

        // Tapping the view with id btCancel submits the form. After settle, a dialog tagged
        // createSucc shows the new group's dynamic code.
        form.findViewById(R.id.btCancel).performClick();
        AppDriver.settle();
        DialogFragment done = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("createSucc");
        assertTrue(screen(done.getDialog().getWindow().getDecorView()).contains("群动态码"));
        // A pull refresh on the group tab puts the new group in row 1.
        AppDriver.pull(groups.xRecyclerView);
        assertTrue(screen(row(groups.xRecyclerView, 1)).contains("操作系统教学研讨群"));
    }

    @Test
    public void j35_aGroupCreatedAfterLoadingMoreShowsTheFirstPageAgain() {
        MFragGroup groups = groupTab(AppDriver.TEACHER);
        MainActivity main = (MainActivity) groups.getActivity();
        // A load-more first grows the list past 10, so the reload below has to drop the extra
        // page.
        AppDriver.loadMore(groups.xRecyclerView);
        assertTrue(groups.xRecyclerView.getAdapter().getItemCount() > 10);
        groups.getView().findViewById(R.id.title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.teachDiscuss).performClick();
        // The form is started for a result from the main screen. Its request code is kept so the
        // result can be returned to the main screen by hand.
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        JuniorPortActivity form = AppDriver.follow(create.intent);
        RecyclerView rows = (RecyclerView) form.findViewById(R.id.comm_recycle_list);
        ((EditText) row(rows, 1).findViewById(R.id.item_edit_group)).setText("编译原理教学研讨群");
        row(rows, 2).findViewById(R.id.item_add_lesson).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        JuniorPortActivity lessons = AppDriver.follow(pick);
        row(((FragGroupAddLesson) lessons.getContentFragment()).xRecyclerView, 1)
                .findViewById(R.id.item_group_check_img).performClick();
        lessons.findViewById(R.id.title_right).performClick();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());
        form.findViewById(R.id.btCancel).performClick();
        AppDriver.settle();
        DialogFragment done = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("createSucc");
        // The success dialog is closed first. Then the form's result code is passed to the main
        // screen with no data, and the list goes back to a single first page of 10 with the new
        // group on top.
        done.getDialog().findViewById(R.id.view_dialg_close).performClick();
        main.onActivityResult(create.requestCode, shadowOf(form).getResultCode(), null);
        AppDriver.settle();
        assertEquals(10, groups.xRecyclerView.getAdapter().getItemCount());
        assertTrue(screen(row(groups.xRecyclerView, 1)).contains("编译原理教学研讨群"));
    }

    @Test
    public void j35_aNewCourseSearchDropsTheCourseChosenBefore() {
        AppDriver.login(AppDriver.TEACHER);
        JuniorPortActivity lessons = AppDriver.open("关联课程", FragGroupAddLesson.class, null);
        FragGroupAddLesson picker = (FragGroupAddLesson) lessons.getContentFragment();
        row(picker.xRecyclerView, 3).findViewById(R.id.item_group_check_img).performClick();
        ((EditText) lessons.findViewById(R.id.all_search)).setText("数据");
        lessons.findViewById(R.id.all_search_tv).performClick();
        AppDriver.settle();
        assertEquals(1, picker.xRecyclerView.getAdapter().getItemCount());
        lessons.findViewById(R.id.title_right).performClick();
        assertEquals("请先选中关联的课程吧", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lessons).getResultCode());
    }

    @Test
    public void j36_scanningAGroupCodeJoinsTheGroup() throws Exception {
        AppDriver.login(AppDriver.STUDENT2);
        String code = "http://127.0.0.1:9090/group/join?groupId=2";
        // The first scan joins the group, shows a success toast and finishes the scanner. Scanning
        // the same code again gives the already-a-member toast instead.
        ScanCaptureActivity scanner = ScanJobsTest.scan(code);
        assertEquals("成功加入群组「数据结构学习群」", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        ScanJobsTest.scan(code);
        assertEquals("您已经是「数据结构学习群」的成员了", ShadowToast.getTextOfLatestToast());
    }
}
