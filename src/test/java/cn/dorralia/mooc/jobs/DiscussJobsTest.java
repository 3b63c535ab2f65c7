/*
 * Robolectric tests that drive the course discussion screens end to end: a course's topic list, a
 * topic's detail, the new-topic editor and a comment's reply screen. Each test logs a user in,
 * taps views, lets AppDriver settle pending work, and then checks adapter counts, row text, toasts
 * and whether a screen is finishing. A screen reached by a tap or a jump is picked up with
 * AppDriver.follow, so each follow belongs to the tap or jump just before it.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.row;
import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.CommentDetailFragment;
import cn.dorralia.mooc.fragment.CourseDiscussListFragment;
import cn.dorralia.mooc.fragment.DiscussionDetailFragment;
import cn.dorralia.mooc.fragment.NewDiscussionFragment;
import cn.dorralia.mooc.utils.JumpUtils;

/** Course discussions: J37–J40. */
@RunWith(RobolectricTestRunner.class)
public class DiscussJobsTest {

    /**
     * Builds the topic-list screen for one course, passing the course id under the key
     * discCourseId. Each call opens a new screen, which is how J39 re-reads the list after a
     * delete.
     */
    private static JuniorPortActivity discussions(String courseId) {
        Bundle args = new Bundle();
        args.putString("discCourseId", courseId);
        return AppDriver.open("讨论区", CourseDiscussListFragment.class, args);
    }

    /** Opens a comment's replies from a course's topic list, with the call DiscussionDetailFragment makes. */
    private static JuniorPortActivity replies(String commentId, String courseId) {
        Bundle args = new Bundle();
        args.putString("discCommentId", commentId);
        args.putString("discCourseId", courseId);
        // The topic list is opened only to act as the activity the jump starts from. The reply
        // screen the jump leads to is what follow then returns.
        JumpUtils.entryContentJunior(discussions(courseId), "回复详情", CommentDetailFragment.class, args);
        return AppDriver.follow();
    }

    /**
     * The topic list, topic detail and reply screens all keep their rows in a view with this id,
     * so one lookup serves every screen in this class.
     */
    private static RecyclerView list(JuniorPortActivity host) {
        return (RecyclerView) host.findViewById(R.id.comm_recycle_list);
    }

    /**
     * The first settle lets a dialog that a tap queued actually show before it is read. The second
     * lets the confirmed action finish before the caller asserts on its result.
     */
    private static void confirmDialog() {
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_alert_confirm).performClick();
        AppDriver.settle();
    }

    @Test
    public void j37_browseACoursesTopicsPageByPageAndOpenOne() {
        AppDriver.login(AppDriver.STUDENT);
        JuniorPortActivity host = discussions("101");
        RecyclerView topics = list(host);
        // The first page holds 10 topics. One load-more brings the total to 12, so the second page
        // holds the remaining 2.
        assertEquals(10, topics.getAdapter().getItemCount());
        assertTrue(screen(row(topics, 1)).contains("实训课安排调整"));
        AppDriver.loadMore(topics);
        assertEquals(12, topics.getAdapter().getItemCount());

        row(topics, 1).performClick();
        JuniorPortActivity detail = AppDriver.follow();
        assertTrue(detail.getContentFragment() instanceof DiscussionDetailFragment);
        // On the detail screen, row 1 is the topic header, and it carries both the title and the
        // poster's name.
        String header = screen(row(list(detail), 1));
        assertTrue(header, header.contains("实训课安排调整") && header.contains("王老师"));
    }

    @Test
    public void j38_postANewTopicAndSeeItOpened() {
        AppDriver.login(AppDriver.STUDENT);
        JuniorPortActivity host = discussions("104");
        host.findViewById(R.id.iv_course_create_discuss).performClick();
        JuniorPortActivity editor = AppDriver.follow();
        assertTrue(editor.getContentFragment() instanceof NewDiscussionFragment);
        ((EditText) editor.findViewById(R.id.et_new_discussion_title)).setText("尺寸标注的规则");
        ((EditText) editor.findViewById(R.id.et_new_discussion_content)).setText("线性尺寸的数字应该写在哪里？");
        // The title bar's right view publishes the topic. After settle there is a success toast,
        // the editor is finishing, and the new topic's detail is the next screen opened.
        editor.findViewById(R.id.tv_common_title_r).performClick();
        AppDriver.settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        JuniorPortActivity detail = AppDriver.follow();
        assertTrue(screen(row(list(detail), 1)).contains("尺寸标注的规则"));
        // On the author's own new topic, the same title-bar view now reads as a delete action.
        assertEquals("删除", ((TextView) detail.findViewById(R.id.tv_common_title_r)).getText().toString());
    }

    @Test
    public void j39_likeCommentAndDeleteOwnTopic() {
        AppDriver.login(AppDriver.STUDENT);
        row(list(discussions("102")), 2).performClick();
        JuniorPortActivity detail = AppDriver.follow();
        // The like counter toggles. The first tap takes it from 0 to 1 and selects it, and the
        // second tap takes it back to 0, so a second tap undoes the like.
        TextView like = (TextView) row(list(detail), 1).findViewById(R.id.tv_dis_theme_like);
        assertEquals("0", like.getText().toString());
        like.performClick();
        AppDriver.settle();
        assertEquals("1", like.getText().toString());
        assertTrue(like.isSelected());
        like.performClick();
        AppDriver.settle();
        assertEquals("0", like.getText().toString());

        // The comment bar is opened and settled before text is typed into its input field.
        detail.findViewById(R.id.tv_dis_click_comment).performClick();
        AppDriver.settle();
        ((EditText) detail.findViewById(R.id.ev_discuss_content)).setText("尾插法要记住尾指针。");
        detail.findViewById(R.id.tv_dis_release_comment).performClick();
        AppDriver.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new comment shows up as row 2, directly under the topic header in row 1.
        assertTrue(screen(row(list(detail), 2)).contains("尾插法要记住尾指针。"));

        // Deleting the topic goes through the confirm dialog. Afterwards the detail screen
        // finishes, and a freshly opened list for the same course no longer shows the topic.
        detail.findViewById(R.id.tv_common_title_r).performClick();
        confirmDialog();
        assertTrue(detail.isFinishing());
        assertFalse(screen(list(discussions("102"))).contains("链表的插入操作"));
    }

    @Test
    public void j40_replyToACommentLikeItAndDeleteOwnReply() {
        // A second student account is used here. The item count taken before posting is the base
        // for the +1 check after replying and for the return to the same count after the delete.
        AppDriver.login(AppDriver.STUDENT2);
        JuniorPortActivity replies = replies("16", "101");
        String header = screen(row(list(replies), 1));
        assertTrue(header, header.contains("阶段划分以教材为准") && header.contains("王老师"));
        int before = list(replies).getAdapter().getItemCount();

        replies.findViewById(R.id.tv_dis_click_comment).performClick();
        AppDriver.settle();
        ((EditText) replies.findViewById(R.id.ev_discuss_content)).setText("我来补充一下第四阶段。");
        replies.findViewById(R.id.tv_dis_release_comment).performClick();
        AppDriver.settle();
        assertEquals(before + 1, list(replies).getAdapter().getItemCount());
        View mine = row(list(replies), 2);
        assertTrue(screen(mine).contains("我来补充一下第四阶段。"));

        TextView like = (TextView) mine.findViewById(R.id.tv_dis_theme_like);
        like.performClick();
        AppDriver.settle();
        assertEquals("1", like.getText().toString());

        // On the user's own reply row, the view with this id deletes the reply, and it asks for
        // confirmation first.
        mine.findViewById(R.id.tv_dis_theme_common).performClick();
        confirmDialog();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before, list(replies).getAdapter().getItemCount());
    }
}
