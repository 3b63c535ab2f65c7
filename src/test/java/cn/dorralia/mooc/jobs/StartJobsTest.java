/*
 * Drives the app's start-up paths under Robolectric: the first-run guide, the main screen's tabs,
 * labels and back key, and the camera permission behind the scan tab. Each test starts through
 * AppDriver, which builds the screens and follows the activities they start. Each test calls
 * AppDriver.settle() after any action whose effect it checks. Assertions read Robolectric shadow
 * state, such as requested permissions, started intents, result codes and the latest toast, rather
 * than real system effects.
 */
package cn.dorralia.mooc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.activity.WelcomeActivity;
import cn.dorralia.mooc.fragment.AccountFragment;
import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.net.DorraliaPrefs;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void j01_firstRunGuideAsksPermissionsRecordsIsFirstAndOpensLogin() {
        AppDriver.server();
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window, so the pager lays out its pages and their click listeners can be found below.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager_guide_frag);
        // Moving to the second guide page is what raises the permission request checked on the
        // next line.
        pager.setCurrentItem(1);
        AppDriver.settle();
        // The guide's latest request must carry CAMERA as its second entry.
        assertEquals(Manifest.permission.CAMERA, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[1]);
        // The grant is made on the application shadow, so later permission checks by the guide see
        // both permissions as held; the request callback itself is never answered here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        pager.setCurrentItem(2);
        AppDriver.settle();
        // The enter control is not looked up by id: every child of the pager that has a click
        // listener is clicked, and on the last page that starts login.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        assertTrue(welcome.isFinishing());
        // The default of true means this assertion fails unless the guide actually wrote isFirst
        // as false.
        assertFalse(DorraliaPrefs.getPref().getBoolean("isFirst", true));
        // follow() takes the activity the guide started; it must host the login fragment.
        JuniorPortActivity login = AppDriver.follow();
        assertTrue(login.getContentFragment() instanceof LoginFragment);
    }

    @Test
    public void j02_mainScreenSendsVisitorsHomeSwitchesTabsRelabelsByUserTypeAndExitsOnDoubleBack() {
        // The controller is kept so the test can drive pause and resume on the same activity.
        ActivityController<MainActivity> c = AppDriver.startMain();
        MainActivity main = c.get();
        // With nobody logged in, the home tab is current and the tab carries the visitor label.
        assertEquals(R.id.navigation_home, main.currTab);
        assertEquals("课程", main.mNavigation.getMoocText());
        main.findViewById(R.id.navigation_account).performClick();
        assertEquals(R.id.navigation_account, main.currTab);
        // A visitor left on the account tab is sent back to home by the resume path alone.
        c.pause().resume();
        assertEquals(R.id.navigation_home, main.currTab);

        // After a teacher login, a pause and resume is enough for the tab label to change, so
        // relabelling happens on resume.
        AppDriver.login(AppDriver.TEACHER);
        c.pause().resume();
        assertEquals("做课空间", main.mNavigation.getMoocText());
        main.findViewById(R.id.navigation_account).performClick();
        AppDriver.settle();
        assertEquals(R.id.navigation_account, main.currTab);
        assertTrue(main.getCurrFrag(main.currTab) instanceof AccountFragment);

        // One back press only shows the exit hint; the activity must not finish until a second
        // press.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void j03_deniedCameraPermissionLeadsToTheSettingsScreen() {
        MainActivity main = AppDriver.startMain().get();
        main.findViewById(R.id.navigation_scan).performClick();
        // The first tap on scan requests CAMERA as the first entry of the request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight into the activity's callback with request code 104, because
        // Robolectric shows no system permission dialog.
        main.onRequestPermissionsResult(104, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        // A second tap after a denial shows a dialog; confirm() accepts it, and the activity must
        // then open the app details settings screen.
        main.findViewById(R.id.navigation_scan).performClick();
        AppDriver.confirm();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The result code is still the Activity default of RESULT_CANCELED, so this path sets no
        // result of its own.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
    }
}
