/*
 * Robolectric tests that hold QR codes up to the scanner activity and check what it starts next.
 * show finds the scanner view, takes its private camera by reflection, and renders the text as a
 * QR code at the camera's preview size. It then packs the code into an NV21 frame and delivers it
 * through the shadow camera's preview callback. scan starts AppDriver's server, builds a visible
 * scanner and calls show. Tests then inspect the started intent: its "frag_content" class and the
 * "flag_data" entry of its "bundle_flag" bundle.
 */
package cn.dorralia.mooc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.dorralia.library.other.zxing.Views.ZBarScannerView;
import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.JuniorPortActivity;
import cn.dorralia.mooc.activity.ScanCaptureActivity;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.fragment.FragBookEntry;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.fragment.FragProductEntry;
import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.model.CourseClassifyModel;

/** Scanning: J66–J69. Codes are shown to the camera as preview frames. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    /**
     * Base address of every scanned code and every expected URL.
     */
    private static final String SERVER = "http://127.0.0.1:9090";

    /** Holds a QR code with this text in front of the scanner's camera: one NV21 preview frame. */
    static void show(ScanCaptureActivity scanner, String text) throws Exception {
        ViewGroup content = (ViewGroup) scanner.findViewById(R.id.content_layout);
        ZBarScannerView view = null;
        // Keeps the last ZBarScannerView among the direct children of content_layout. If there is
        // none, view stays null and the reflective read below throws.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ZBarScannerView) view = (ZBarScannerView) content.getChildAt(i);
        }
        // The camera is private to ZBarScannerView, so it is read by reflection. getDeclaredField
        // looks only at that class, not at its superclasses.
        Field field = ZBarScannerView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(view);
        // The frame must have the camera's preview size, since that size is what the scanner uses
        // to read the bytes it receives.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at exactly width by height, so every luminance pixel has a module
        // value. QRCodeWriter scales the code up and surrounds it with a light quiet zone.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-resolution Y plane followed by interleaved V/U samples at a quarter of
        // the resolution, giving 3/2 bytes per pixel. For example, 640x480 gives 307200 + 153600 =
        // 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour plane adds no tint. The Y part is overwritten next.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // Only the Y plane is written, row by row. Dark modules become 0 and light ones become
            // 255.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
        }
        // Delivers the frame to the scanner as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
        AppDriver.settle();
    }

    /** Opens the scanner and shows it a code; returns the scanner. */
    static ScanCaptureActivity scan(String text) throws Exception {
        AppDriver.server();
        // setup runs create, start and resume, and visible attaches the window so the scanner view
        // gets laid out with its camera.
        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class).setup().visible().get();
        AppDriver.settle();
        show(scanner, text);
        return scanner;
    }

    @Test
    public void j66_scanTabOpensTheScannerAndAWebCodeOpensItsPage() throws Exception {
        // Camera permission is granted before the scan tab is tapped, so the scanner can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppDriver.startMain().get();
        main.findViewById(R.id.navigation_scan).performClick();
        ScanCaptureActivity scanner = AppDriver.follow();

        show(scanner, SERVER + "/q_r?d=201");
        // A web code on this server opens the web preview with the scanned URL unchanged, and the
        // scanner closes itself.
        Intent page = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PreviewWebViewFragment.class, page.getSerializableExtra("frag_content"));
        assertEquals(SERVER + "/q_r?d=201", page.getBundleExtra("bundle_flag").getString("flag_data"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void j67_courseCodeOpensTheCourseForAMemberAlsoAfterAVisitorLogsInWhenAsked() throws Exception {
        ScanCaptureActivity scanner = scan(SERVER + "/coursedetail?id=101");
        // peek leaves the login intent queued for follow, while ask keeps a handle to it to use as
        // the request in receiveResult.
        Intent ask = shadowOf(scanner).peekNextStartedActivity();
        JuniorPortActivity login = AppDriver.follow();
        assertTrue(login.getContentFragment() instanceof LoginFragment);
        assertTrue(AppDriver.logsIn(login, AppDriver.STUDENT, "123456"));
        // Hands the login screen's result back to the scanner as RESULT_OK, as if returning from
        // login. The scanner then starts the course screen.
        shadowOf(scanner).receiveResult(ask, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        AppDriver.settle();
        assertEquals(101, ((CourseClassifyModel) shadowOf(scanner).getNextStartedActivity().getBundleExtra("bundle_flag")
                .getSerializable("flag_data")).getId());

        // A fresh scanner while already logged in goes straight to the lesson entry for course
        // 101, without asking for a login.
        scanner = scan(SERVER + "/coursedetail?id=101");
        Intent lesson = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FragLessonEntry.class, lesson.getSerializableExtra("frag_content"));
        Bundle args = lesson.getBundleExtra("bundle_flag");
        assertEquals(101, ((CourseClassifyModel) args.getSerializable("flag_data")).getId());
    }

    @Test
    public void j68_catalogCodesOpenTheirChapterOrSayTheResourceIsMissing() throws Exception {
        AppDriver.server();
        ScanCaptureActivity scanner = scan(SERVER + "/preview?d=2001");
        Intent book = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FragBookEntry.class, book.getSerializableExtra("frag_content"));
        BookEntity entity = (BookEntity) book.getBundleExtra("bundle_flag").getSerializable("flag_data");
        assertEquals(201, entity.getBookId());
        assertEquals(2001, entity.getCatalogId());

        // A catalog id the server does not know produces the missing-resource toast, and the
        // scanner finishes instead of opening anything.
        scanner = scan(SERVER + "/preview?d=9999");
        assertEquals("资源不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void j69_productPdfAndChapterCodesOpenTheProductThePreviewAndTheChapter() throws Exception {
        AppDriver.server();
        ScanCaptureActivity scanner = scan(SERVER + "/qr/product-5001");
        Intent product = shadowOf(scanner).getNextStartedActivity();
        assertEquals(FragProductEntry.class, product.getSerializableExtra("frag_content"));
        assertEquals(5001, ((CourseClassifyModel) product.getBundleExtra("bundle_flag").getSerializable("flag_data")).getId());

        scanner = scan(SERVER + "/qr/pdf-5001");
        Intent pdf = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PreviewWebViewFragment.class, pdf.getSerializableExtra("frag_content"));
        // A PDF code is wrapped: the full scanned URL becomes the URL-encoded url parameter of
        // /preview/o_qr, where ":" becomes %3A and "/" becomes %2F.
        assertEquals(SERVER + "/preview/o_qr?url=http%3A%2F%2F127.0.0.1%3A9090%2Fqr%2Fpdf-5001",
                pdf.getBundleExtra("bundle_flag").getString("flag_data"));

        // The chapter code is scanned while logged in, and the followed screen must list the
        // chapter title and its courseware entry.
        AppDriver.login(AppDriver.STUDENT);
        scanner = scan(SERVER + "/qr/chapter-2007");
        String chapter = AppDriver.screen(AppDriver.follow());
        // The "|" on both sides requires each text to be a whole field.
        assertTrue(chapter, chapter.contains("|第二章 网络协议|") && chapter.contains("|全媒体课件|"));
    }
}
