/*
 * Robolectric tests for the activities list, an event's detail, the account's my-activities pages
 * and the message inbox. Lists are found through one shared recycler id. The list helpers search
 * either a single view subtree or an activity's whole window, which matters on pager pages where
 * several lists carry that id. Filter menus are reached through the latest popup window the
 * application shadow recorded, and screens opened by taps are taken with AppDriver.follow.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.AllEventFragment;
import cn.dorralia.mooc.fragment.EventDetailFragment;
import cn.dorralia.mooc.fragment.MessageDetailFragment;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;

/** Activities, messages and notices: J59–J62. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    /** The "more" link of the home activities block opens the list this way. */
    private static JuniorPortActivity allEvents() {
        // Opened with no arguments, so no filter applies at first. J59 calls this again to read
        // the state its actions left behind.
        return AppDriver.open("全部活动", AllEventFragment.class, null);
    }

    /**
     * Searches only below root, so on a pager page it finds that page's list rather than another
     * page's list with the same id.
     */
    private static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.comm_recycle_list);
    }

    private static RecyclerView list(JuniorPortActivity host) {
        // Starts from the decor view so that views anywhere in the activity's window are found.
        return list(host.getWindow().getDecorView());
    }

    /**
     * Casts the found view to TextView and returns its text as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void j59_filterExpertEventsSignUpAndFollow() {
        AppDriver.login(AppDriver.STUDENT2);
        JuniorPortActivity host = allEvents();
        assertEquals(10, list(host).getAdapter().getItemCount());
        // The title bar's right view opens a filter popup. Choosing the expert entry retitles the
        // toolbar and cuts the list from 10 items to 3.
        host.findViewById(R.id.title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.expertEvent).performClick();
        AppDriver.settle();
        assertEquals("专家活动", ((TextView) host.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(3, list(host).getAdapter().getItemCount());
        View row = row(list(host), 1);
        assertEquals("机械创新设计专家论坛", text(row, R.id.tvTitle));
        assertEquals("报名", text(row, R.id.btSignUp));

        // Signing up and following are both done from the list row, and each is confirmed by a
        // toast. Reopening the whole list then shows the button as signed up and disabled, so that
        // state outlives the screen that set it.
        row.findViewById(R.id.btSignUp).performClick();
        AppDriver.settle();
        assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.ivAttention).performClick();
        AppDriver.settle();
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        View again = row(list(allEvents()), 1);
        assertEquals("机械创新设计专家论坛", text(again, R.id.tvTitle));
        assertEquals("已报名", text(again, R.id.btSignUp));
        assertFalse(again.findViewById(R.id.btSignUp).isEnabled());
    }

    @Test
    public void j60_eventDetailFollowsAndOpensTheWinnerList() {
        AppDriver.login(AppDriver.STUDENT2);
        JuniorPortActivity host = allEvents();
        host.findViewById(R.id.title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.otherEvent).performClick();
        AppDriver.settle();
        RecyclerView events = list(host);
        // Rows are matched by title rather than by a fixed position. The loop runs from 1 through
        // the item count and keeps the last match.
        int contest = -1;
        for (int i = 1; i <= events.getAdapter().getItemCount(); i++) {
            if ("教学能力比赛说课展示".equals(text(row(events, i), R.id.tvTitle))) contest = i;
        }
        row(events, contest).performClick();
        JuniorPortActivity detail = AppDriver.follow();
        assertTrue(detail.getContentFragment() instanceof EventDetailFragment);
        assertEquals("教学能力比赛说课展示", text(detail.getWindow().getDecorView(), R.id.tv_event_name_event_detail_frag));
        assertEquals("2024-10-12", text(detail.getWindow().getDecorView(), R.id.tv_event_end_event_detail_frag));

        detail.findViewById(R.id.img_follow_event_detail_frag).performClick();
        AppDriver.settle();
        assertEquals("已关注", text(detail.getWindow().getDecorView(), R.id.tv_follow_event_detail_frag));
        // Following from the detail screen also sets its activity result code, and the test pins
        // that code.
        assertEquals(511, shadowOf(detail).getResultCode());

        // The winners link is not followed. Instead its intent is read from the shadow: it names
        // PreviewWebViewFragment as the content class and carries a URL in its bundle that ends
        // with the winner query for activity 11.
        detail.findViewById(R.id.llInquire).performClick();
        Intent winners = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewWebViewFragment.class, winners.getSerializableExtra("frag_content"));
        assertTrue(winners.getBundleExtra("bundle_flag").getString("flag_data").endsWith("/speakCourse/win_query?activeId=11"));
    }

    @Test
    public void j61_myActivitiesListJoinedAndFollowedAndDeletesOne() {
        // fromTab opens an entry of the account tab for the student. Page 0 of the pager lists
        // joined activities, and page 1 lists followed ones.
        JuniorPortActivity mine = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_account, R.id.account_event);
        ViewPager pages = (ViewPager) mine.findViewById(R.id.vp_container);
        RecyclerView joined = list(pages.getChildAt(0));
        assertEquals("人工智能专家讲座", text(row(joined, 1), R.id.tvTitle));
        int before = joined.getAdapter().getItemCount();
        // A long-press followed by confirm deletes the first joined activity, and the list shrinks
        // by exactly one.
        row(joined, 1).performLongClick();
        AppDriver.confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, joined.getAdapter().getItemCount());

        // The page is switched and settled before page 1's list is looked up and read.
        pages.setCurrentItem(1);
        AppDriver.settle();
        RecyclerView followed = list(pages.getChildAt(1));
        String titles = screen(followed);
        assertTrue(titles, titles.contains("2025全国职业院校说课大赛") && titles.contains("已关注"));
    }

    @Test
    public void j62_readAMessageThenDeleteIt() {
        JuniorPortActivity inbox = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_account, R.id.account_toolbar_message);
        RecyclerView messages = list(((ViewPager) inbox.findViewById(R.id.vp_container)).getChildAt(0));
        assertEquals(10, messages.getAdapter().getItemCount());
        View first = row(messages, 1);
        String title = text(first, R.id.tv_title_item_message);
        first.performClick();
        JuniorPortActivity detail = AppDriver.follow();
        assertTrue(detail.getContentFragment() instanceof MessageDetailFragment);
        assertTrue(screen(detail).contains("您有一份作业将在明天截止"));
        // After the message has been opened, a pull refresh reloads the inbox so that the first
        // row's title shows the changed color asserted below.
        AppDriver.pull(messages);
        TextView read = (TextView) row(messages, 1).findViewById(R.id.tv_title_item_message);
        assertEquals(0xFF999999, read.getCurrentTextColor());

        row(messages, 1).performLongClick();
        AppDriver.confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The bar appended to the title restricts the check to places where that title is followed
        // by a bar in the screen text.
        assertFalse(screen(messages).contains(title + "|"));
    }
}
