/*
 * Robolectric tests of the account settings, the app update, the about and help pages, and
 * feedback. settings opens the settings screen from the account tab for the student and checks
 * that it hosts SettingFragment. Tests tap settings controls, then check what was stored in
 * DorraliaPrefs, the cache folder, toasts, started intents and services, and the records kept by
 * StubServer.
 */
package cn.dorralia.mooc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.FeedbackActivity;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.fragment.AboutFragment;
import cn.dorralia.mooc.fragment.SettingFragment;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.services.ApkService;
import cn.dorralia.mooc.widget.ProgressWebView;
import cn.dorralia.stubserver.Store;
import cn.dorralia.stubserver.StubServer;

/** Settings, update, about, help and feedback: J70–J74. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * The application instance of the running test, used for permissions and for reading started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static JuniorPortActivity settings() {
        JuniorPortActivity host = AppDriver.fromTab(AppDriver.STUDENT, R.id.navigation_account, R.id.account_settings);
        assertTrue(host.getContentFragment() instanceof SettingFragment);
        return host;
    }

    @Test
    public void j70_newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Each Robolectric test has its own storage folders, while FileProvider keeps the roots it met first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a static field, hence get(null). Clearing it makes FileProvider rebuild its
        // roots from this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Storage permission is granted before start so the downloaded file can be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppDriver.startMain().get();
        // On start, the home screen shows the upgrade offer as a dialog tagged "upgrade".
        // Confirming it starts ApkService.
        DialogFragment upgrade = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upgrade");
        upgrade.getDialog().findViewById(R.id.btSure).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(ApkService.class.getName(), download.getComponent().getClassName());

        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given a start command with start id 1.
        Robolectric.buildService(ApkService.class, download).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // waitUntil polls the condition. The one-element array lets the lambda keep the intent
        // that ended the wait, since a lambda can only capture effectively final locals.
        assertTrue(AppDriver.waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // A view intent with the APK mime type is what hands the file to the package installer.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/dorralia_mooc.apk");
        // The saved file must hold the served content, which begins with the newer version's text.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("dorralia-mooc 1.1"));
    }

    @Test
    public void j71_wifiOnlySwitchIsSaved() {
        JuniorPortActivity host = settings();
        host.findViewById(R.id.ivSwitchWifi).performClick();
        // The default true means this can pass only if false was actually stored. The next check
        // uses default false for the same reason.
        assertFalse(DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", true));
        host.findViewById(R.id.ivSwitchWifi).performClick();
        assertTrue(DorraliaPrefs.getPref().getBoolean("WIFI_IS_CLOSE", false));
    }

    @Test
    public void j72_cacheSizeShowsAndClears() throws Exception {
        // A 4096-byte file in the cache folder ensures the shown size is not 0K before clearing.
        File cached = new File(app.getCacheDir(), "pages.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        JuniorPortActivity host = settings();
        TextView size = (TextView) host.findViewById(R.id.tvCacheSize);
        assertNotEquals("0K", size.getText().toString());
        host.findViewById(R.id.llClearCache).performClick();
        // Clearing asks for confirmation first. After it, the label reads 0K and the file is gone.
        AppDriver.confirm();
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void j73_ratingOpensTheStoreOrSaysThereIsNone() {
        JuniorPortActivity host = settings();
        host.findViewById(R.id.llGiveComment).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // Rating opens the store page for the app's package.
        assertEquals("market://details?id=cn.dorralia.mooc", market.getDataString());
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which the app turns into the no-store toast.
        shadowOf(app).checkActivities(true);
        host.findViewById(R.id.llGiveComment).performClick();
        assertEquals("您还没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j74_aboutHelpAndFeedback() throws Exception {
        AppDriver.login(AppDriver.STUDENT);
        MainActivity main = AppDriver.tab(R.id.navigation_account);
        main.findViewById(R.id.account_about).performClick();
        JuniorPortActivity about = AppDriver.follow();
        assertTrue(about.getContentFragment() instanceof AboutFragment);
        // The about screen shows the version label.
        assertEquals("版本号1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        main.findViewById(R.id.account_help).performClick();
        JuniorPortActivity help = AppDriver.follow();
        ProgressWebView web = (ProgressWebView) help.findViewById(R.id.progress_web_view);
        // Help loads a page bundled in the app's assets.
        assertEquals("file:///android_asset/study.html", shadowOf(web).getLastLoadedUrl());

        main.findViewById(R.id.account_feedback).performClick();
        FeedbackActivity feedback = AppDriver.follow();
        // Submitting empty feedback only shows a prompt and does not finish the screen.
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.feedback_commit).performClick();
        // The screen finishes after the text is sent. waitUntil polls until then, and the thanks
        // toast follows.
        assertTrue(AppDriver.waitUntil(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The sent feedback is found in the server's store by its content. Its userId must equal
        // the logged-in user's id, compared as a string.
        JsonObject sent = StubServer.store().find("feedbacks", "content", "希望增加夜间模式");
        assertEquals(DorraliaPrefs.getPref().getUserId(), Store.str(sent, "userId"));
    }
}
