/*
 * Robolectric tests that drive the home screen and the screens it opens, and check them through
 * the text dump from AppDriver.screen, where each label ends in "|". find walks the view tree for
 * a visible TextView with an exact text. row climbs from that label to its RecyclerView item.
 * tapRow clicks that item and hands over to AppDriver to settle and follow to the started screen.
 * contentOf reads the fragment that a JuniorActivity hosts. bundle builds the arguments used to
 * open AllLessonFragment directly.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorActivity;
import cn.dorralia.mooc.fragment.AllLessonFragment;
import cn.dorralia.mooc.fragment.MajorFragment;
import cn.dorralia.mooc.fragment.MoocHelperFragment;
import cn.dorralia.mooc.fragment.MoocNewFragment;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.net.DorraliaPrefs;

/** Home. A tall screen, so that every block of a list is laid out. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** The shown TextView with exactly this text, or null. */
    static TextView find(View view, String text) {
        // A hidden or gone view ends the search for its whole subtree, so a visible child of a
        // hidden parent is never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Compares the plain characters of the text, so styled text still matches. Any TextView
        // subclass, such as a Button or EditText, can be returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so when the same text appears twice, the first one in
            // that order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    static View row(Activity activity, String text) {
        // Searches only the activity's own window, so views inside dialogs, which have their own
        // windows, are not found here.
        TextView label = find(activity.getWindow().getDecorView(), text);
        // Fails the test with the missing text in the message instead of returning null.
        assertNotNull("not on screen: " + text, label);
        // The label must sit inside a RecyclerView item. With nested lists, the result is the item
        // of the innermost list, which the quick-entry test relies on.
        View view = label;
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the row that shows the text and follows to the screen it starts. */
    static Activity tapRow(Activity activity, String text) {
        // The click goes to the item view, not to the label, so the item's own click listener
        // runs.
        row(activity, text).performClick();
        AppDriver.settle();
        return AppDriver.follow();
    }

    /**
     * Only valid for screens hosted by JuniorActivity. Any other activity makes the cast throw.
     */
    static Object contentOf(Activity activity) {
        return ((JuniorActivity) activity).getContentFragment();
    }

    /**
     * Each label is matched with its trailing "|" so that it must end at a field boundary. A label
     * that only starts a longer one would not pass.
     */
    @Test
    public void j17_homeShowsBannerMajorsCoursesAndActivities() {
        MainActivity main = AppDriver.startMain().get();
        String screen = screen(main);
        for (String shown : new String[]{"计算机科学与技术", "全部", "精品课程", "人体解剖学", "热门课程", "机械制图", "热门活动",
                "机械创新设计专家论坛"}) {
            assertTrue(shown + " missing in " + screen, screen.contains(shown + "|"));
        }
        // The banner image opens the course page in a web preview screen.
        main.findViewById(R.id.banner_img_draw).performClick();
        Activity page = AppDriver.follow();
        assertTrue(contentOf(page) instanceof PreviewWebViewFragment);
        // The shadow WebView records the last URL passed to it, so the test checks the page
        // address without any page being loaded.
        assertEquals("http://127.0.0.1:9090/web/course?courseId=101",
                shadowOf((WebView) page.findViewById(R.id.preview_web_view)).getLastLoadedUrl());
    }

    @Test
    public void j17_organisationHomeKeepsTwoQuickEntriesAfterARefresh() {
        AppDriver.login(AppDriver.STUDENT2);
        // Stored before the home screen starts, so its first load already reads this state.
        DorraliaPrefs.getPref().putInt("buyState", 2);
        MainActivity main = AppDriver.startMain().get();
        // The pull runs a refresh. Asserting exactly 2 afterwards means a refresh that appended
        // the tiles again would show 4.
        AppDriver.pull((RecyclerView) main.findViewById(R.id.comm_recycle_list));
        // row returns the tile's item in the inner tile list, so its parent is that inner list,
        // not the outer home list.
        RecyclerView tiles = (RecyclerView) row(main, "我的群组").getParent();
        assertEquals(2, tiles.getAdapter().getItemCount());
    }

    @Test
    public void j18_majorTileListsTheMajorsCoursesAndSearchesThem() {
        AppDriver.login(AppDriver.STUDENT);
        MainActivity main = AppDriver.startMain().get();
        Activity major = tapRow(main, "电子信息工程");
        assertTrue(contentOf(major) instanceof MajorFragment);
        String screen = screen(major);
        // Only the tapped major's courses are listed. A course from another major must be absent.
        assertTrue(screen, screen.contains("电路分析|") && screen.contains("单片机原理|") && !screen.contains("机械制图|"));

        ((EditText) major.findViewById(R.id.all_search)).setText("单片机");
        // Typing alone changes nothing. The search runs when the search button is tapped, and the
        // screen is dumped again after settling.
        major.findViewById(R.id.all_search_tv).performClick();
        AppDriver.settle();
        screen = screen(major);
        assertTrue(screen, screen.contains("单片机原理|") && !screen.contains("电路分析|"));
    }

    @Test
    public void j19_moreOfHotCoursesListsThemAndPagesTheWholeCatalogue() {
        MainActivity main = AppDriver.startMain().get();
        // The "more" link lives inside the title row of the hot-course block, so it is looked up
        // within that row.
        row(main, "热门课程").findViewById(R.id.item_home_title_more).performClick();
        Activity all = AppDriver.follow();
        assertTrue(contentOf(all) instanceof AllLessonFragment);
        String screen = screen(all);
        assertTrue(screen, screen.contains("热门课程|") && screen.contains("急救医学|") && !screen.contains("电路分析|"));

        // An empty oType opens the whole catalogue rather than the hot list. bundle also always
        // adds type 2.
        Activity catalogue = AppDriver.open("", AllLessonFragment.class, bundle("oType", ""));
        RecyclerView list = (RecyclerView) catalogue.findViewById(R.id.comm_recycle_list);
        int before = list.getAdapter().getItemCount();
        AppDriver.loadMore(list);
        // The next page of the catalogue adds exactly one course, so the count goes from before to
        // before + 1.
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertTrue(screen(catalogue).contains("急救医学|"));
    }

    @Test
    public void j20_heartCollectsAndUncollectsACourse() {
        AppDriver.login(AppDriver.STUDENT2);
        Activity hot = AppDriver.open("", AllLessonFragment.class, bundle("oType", "2"));
        View course = row(hot, "数控加工技术");
        // The count is read before the tap so the toggle can be checked as +1 and then back to the
        // original.
        int count = Integer.parseInt(((TextView) course.findViewById(R.id.tvAttentionNumber)).getText().toString());
        course.findViewById(R.id.ivAttention).performClick();
        AppDriver.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The row is looked up again instead of reusing course, so the check reads whatever view
        // is bound after the list updates.
        assertEquals(String.valueOf(count + 1), ((TextView) row(hot, "数控加工技术").findViewById(R.id.tvAttentionNumber)).getText());

        // A second tap on the same heart uncollects, with its own toast, and the count returns to
        // its starting value.
        row(hot, "数控加工技术").findViewById(R.id.ivAttention).performClick();
        AppDriver.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(count), ((TextView) row(hot, "数控加工技术").findViewById(R.id.tvAttentionNumber)).getText());
    }

    @Test
    public void j21_shareBoardCopiesTheCourseLink() {
        Activity hot = AppDriver.open("", AllLessonFragment.class, bundle("oType", "2"));
        row(hot, "机械制图").findViewById(R.id.ivShare).performClick();
        AppDriver.settle();
        // The share board is a DialogFragment added under the tag "tag". Its views live in the
        // dialog's window, so they are reached through getDialog.
        DialogFragment board = (DialogFragment) ((FragmentActivity) hot).getSupportFragmentManager().findFragmentByTag("tag");
        board.getDialog().findViewById(R.id.ll_share_copy_url).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The copied link is read back from the system clipboard, the same one the app wrote to.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:9090/web/course?courseId=104", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void j22_loggedOutMoocTabAndMajorTilesShowTheHelpPages() {
        // No login happens in this test, so the MOOC tab shows the help fragment in its child
        // container.
        MainActivity main = AppDriver.tab(R.id.navigation_mooc);
        MoocNewFragment mooc = (MoocNewFragment) main.getCurrFrag(main.currTab);
        assertTrue(mooc.getChildFragmentManager().findFragmentById(R.id.mooc_space_child) instanceof MoocHelperFragment);
        WebView guide = (WebView) main.findViewById(R.id.video_webview);
        assertEquals("file:///android_asset/doclass.html", shadowOf(guide).getLastLoadedUrl());
        // The shadow WebView does not load pages, so the page-finished callback is fired by hand
        // before the close button is tapped.
        shadowOf(guide).getWebViewClient().onPageFinished(guide, "file:///android_asset/doclass.html");
        main.findViewById(R.id.help_mooc_close).performClick();
        // Closing the help stores not_help as true.
        assertTrue(DorraliaPrefs.getPref().getBoolean("not_help"));

        main.findViewById(R.id.navigation_home).performClick();
        AppDriver.settle();
        // While logged out, a major tile also leads to the help fragment instead of the major's
        // course list.
        assertTrue(contentOf(tapRow(main, "临床医学")) instanceof MoocHelperFragment);
        assertFalse(DorraliaPrefs.getPref().hasLogin());
    }

    /**
     * Whatever key is given, "type" is always set to 2 as well.
     */
    static android.os.Bundle bundle(String key, String value) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(key, value);
        bundle.putInt("type", 2);
        return bundle;
    }
}
