/*
 * Robolectric tests for the exercise, case and cloud-paper screens that scanning a code opens.
 * scan logs in the student, passes the code to ScanJobsTest.scan and follows to the opened screen.
 * answer taps the chosen options and moves to the next question, and submit taps submit, checks
 * the confirm dialog and accepts it. Tests then read the score toast, the HTML the analysis web
 * view was given, or the result screen. The offline test swaps OkGo's shared HTTP client and
 * restores it in a finally block, so later tests never keep the failing client.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.RadioButton;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import java.net.ConnectException;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.AnswerAnalyzeFragment;
import cn.dorralia.mooc.fragment.CloudsAnalyzeFragment;
import cn.dorralia.mooc.fragment.CloudsFragment;
import cn.dorralia.mooc.fragment.ExerciseFragment;
import cn.dorralia.mooc.fragment.GetCaseFragment;

/** Exercises, cases, cloud papers: J53–J55 (reached by scanning their printed codes). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {

    /** Scans a code as the logged-in student and returns the screen the scan opened. */
    static JuniorPortActivity scan(String code) throws Exception {
        // Logging in happens before the scan, so the screen the scan opens is reached as the
        // student.
        AppDriver.login(AppDriver.STUDENT);
        ScanJobsTest.scan(code);
        return AppDriver.follow();
    }

    /** Taps the answer views of one question, then the next-question arrow. */
    static void answer(Activity screen, int... views) {
        // Options are tapped in the order given. For multiple-choice checkboxes, each listed box
        // is tapped once.
        for (int view : views) screen.findViewById(view).performClick();
        // The next arrow is always tapped, so each test taps the last question's option directly
        // instead of using this helper.
        screen.findViewById(R.id.iv_home_work_next).performClick();
    }

    /** Taps submit and confirms in the dialog. */
    static void submit(JuniorPortActivity screen) {
        screen.findViewById(R.id.tv_home_work_commit).performClick();
        AppDriver.settle();
        // The confirm dialog is looked up by the fragment tag it is added under, after settle has
        // let it show.
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(screen(confirm.getDialog().getWindow().getDecorView()).contains("确认提交此次练习吗"));
        confirm.getDialog().findViewById(R.id.tv_dl_ok).performClick();
        AppDriver.settle();
    }

    @Test
    public void j53_studentDoesAChapterExerciseAndReadsTheAnalysis() throws Exception {
        JuniorPortActivity exercise = scan("http://127.0.0.1:9090/qr/exercise-1001");
        assertTrue(exercise.getContentFragment() instanceof ExerciseFragment);
        // The total label reads "/ 5". Four questions are answered through answer, and the fifth
        // is answered by the direct tap below.
        assertEquals("/ 5", ((TextView) exercise.findViewById(R.id.tv_home_work_all_number)).getText().toString());
        answer(exercise, R.id.rb_a);
        answer(exercise, R.id.rb_c);
        answer(exercise, R.id.cb_a, R.id.cb_b, R.id.cb_d);
        answer(exercise, R.id.rb_true);
        exercise.findViewById(R.id.rb_false).performClick();
        submit(exercise);
        // The toast and the analysis header agree on a score of 80. The analysis HTML shows answer
        // C against the correct B for the question that was missed.
        assertEquals("提交成功，本次得分80分", ShadowToast.getTextOfLatestToast());

        JuniorPortActivity analysis = AppDriver.follow();
        assertTrue(analysis.getContentFragment() instanceof AnswerAnalyzeFragment);
        assertEquals("(80)", ((TextView) analysis.findViewById(R.id.tv_analysis_fraction)).getText().toString());
        // The analysis page is given as an HTML string rather than loaded from a URL, so it is
        // read back from the last loadDataWithBaseURL call.
        String html = shadowOf((WebView) analysis.findViewById(R.id.wb_analysis)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("我的答案： C<br>正确答案： B"));
    }

    @Test
    public void j54_studentReadsTheCasesOfAChapter() throws Exception {
        JuniorPortActivity cases = scan("http://127.0.0.1:9090/qr/case-1008");
        assertTrue(cases.getContentFragment() instanceof GetCaseFragment);
        String html = shadowOf((WebView) cases.findViewById(R.id.wb_analysis_get_case_frag)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("找不到操作系统") && html.contains("数据恢复软件"));
    }

    @Test
    public void j53_j54_offlineTheExerciseAndCaseScreensStopResendingAndSaySo() throws Exception {
        AppDriver.login(AppDriver.STUDENT);
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        try {
            // Each code is scanned with the working client. Then a client whose interceptor throws
            // ConnectException on every request is swapped in, so only the loads of the screen
            // opened by follow fail.
            for (String code : new String[]{"exercise-1001", "case-1008"}) {
                ScanJobsTest.scan("http://127.0.0.1:9090/qr/" + code);
                OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
                    throw new ConnectException("Failed to connect to /127.0.0.1:9090");
                }).build());
                // Toasts are cleared so that no toast left from scanning can satisfy the
                // assertion.
                ShadowToast.reset();
                AppDriver.follow();
                // The code is the assertion message, which tells which of the two screens failed.
                assertEquals(code, "网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
                // The working client is restored inside the loop so that the next code's scan can
                // succeed.
                OkGo.getInstance().setOkHttpClient(online);
            }
        } finally {
            // The finally block restores the client even when an assertion above fails.
            OkGo.getInstance().setOkHttpClient(online);
        }
    }

    @Test
    public void j55_studentAnswersACloudPaperFromItsCodeAndSeesTheScore() throws Exception {
        JuniorPortActivity paper = scan("http://127.0.0.1:9090/preview?d=2011");
        assertTrue(paper.getContentFragment() instanceof CloudsFragment);
        assertEquals("计算机网络技术", ((TextView) paper.findViewById(R.id.tv_home_work_numbers)).getText().toString());
        answer(paper, R.id.rb_c);
        answer(paper, R.id.cb_a, R.id.cb_b, R.id.cb_c);
        answer(paper, R.id.rb_true);
        paper.findViewById(R.id.rb_a).performClick();
        // The paper has four questions: three are answered through answer and the last by a direct
        // tap. The result then reads a score of 75 over "/4".
        submit(paper);

        JuniorPortActivity result = AppDriver.follow();
        assertTrue(result.getContentFragment() instanceof CloudsAnalyzeFragment);
        assertEquals("得分：75", ((TextView) result.findViewById(R.id.tvScore)).getText().toString());
        assertEquals("/4", ((TextView) result.findViewById(R.id.tv_home_work_all_number)).getText().toString());
    }

    @Test
    public void j55_aJumpFromTheAnswerCardIsNotRepeatedOnTheNextResume() throws Exception {
        AppDriver.login(AppDriver.STUDENT);
        ScanJobsTest.scan("http://127.0.0.1:9090/preview?d=2011");
        // The activity is built by hand through a controller, not through follow, so that this
        // same instance can be paused and resumed.
        ActivityController<JuniorPortActivity> paper = Robolectric.buildActivity(JuniorPortActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible();
        AppDriver.settle();
        paper.get().findViewById(R.id.ll_go_answer_card).performClick();
        GridView card = (GridView) AppDriver.follow().findViewById(R.id.gridview_answer_card_frag);
        // The grid is laid out first so that its children exist before getChildAt is called.
        AppDriver.lay(card);
        // Cell position 1 is the second question. After pause and resume the paper shows 2, so the
        // jump from the card takes effect once.
        card.performItemClick(card.getChildAt(1), 1, 1);
        paper.pause().resume();
        TextView current = (TextView) paper.get().findViewById(R.id.tv_home_work_change_number);
        assertEquals("2", current.getText().toString());

        answer(paper.get(), R.id.cb_a);
        paper.get().findViewById(R.id.rb_true).performClick();
        // After moving on to question 3, a second pause and resume keeps 3 instead of repeating
        // the jump to 2, and the chosen option stays checked.
        paper.pause().resume();
        assertEquals("3", current.getText().toString());
        assertTrue(((RadioButton) paper.get().findViewById(R.id.rb_true)).isChecked());
    }
}
