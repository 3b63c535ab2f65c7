/*
 * Robolectric tests for scanned books, products and their 3D models, run on a tall 360x2400 dp
 * screen so more list rows are laid out at once. Screens open through AppDriver, and the
 * chapter-tree and row helpers of CourseJobsTest and HomeJobsTest are reused. Each test checks the
 * URL a WebView last loaded, the fragment a tap leads to, or the extras of a started activity.
 */
package cn.dorralia.mooc.jobs;

import static cn.dorralia.mooc.AppDriver.screen;
import static cn.dorralia.mooc.jobs.HomeJobsTest.contentOf;
import static cn.dorralia.mooc.jobs.HomeJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import cn.dorralia.mooc.AppDriver;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.fragment.FragBookEntry;
import cn.dorralia.mooc.fragment.FragLessonEntry;
import cn.dorralia.mooc.fragment.FragMediaPlayer;
import cn.dorralia.mooc.fragment.FragProductEntry;
import cn.dorralia.mooc.fragment.FragVideoFull;
import cn.dorralia.mooc.utils.DataCleanManager;
import cn.dorralia.stubserver.StubServer;

/** Books, products, 3D. */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner.class)
public class BookJobsTest {

    /** Opens the product of chapter item "计算机组装实训台" of course 101, as the chapter tree does. */
    private static Activity openProduct() {
        // The product is reached through the chapter tree of course 101: the chapter and section
        // taps expand the nodes, and the item tap opens the product screen.
        Activity entry = AppDriver.open("", FragLessonEntry.class, CourseJobsTest.courseArgs(101, "计算机应用基础"));
        CourseJobsTest.tapNode(entry, "第二章 操作系统");
        CourseJobsTest.tapNode(entry, "第一节 Windows基础");
        CourseJobsTest.tapNode(entry, "计算机组装实训台");
        Activity product = AppDriver.follow();
        assertTrue(contentOf(product) instanceof FragProductEntry);
        return product;
    }

    @Test
    public void j30_scannedBookShowsItsIntroAndOpensTheChaptersPpt() {
        AppDriver.server();
        BookEntity book = new BookEntity();
        // Book 201 and catalog 2001 select stub data; the entity itself is passed under flag_data.
        book.setBookId(201);
        book.setCatalogId(2001);
        Bundle args = new Bundle();
        args.putSerializable("flag_data", book);
        Activity entry = AppDriver.open("", FragBookEntry.class, args);
        String screen = screen(entry);
        assertTrue(screen, screen.contains("计算机网络技术（第3版）|") && screen.contains("高职") && screen.contains("专业课")
                && screen.contains("教材导读|") && screen.contains("第一章 网络概述|"));
        // The intro WebView loads resource 3016, the same record the next test renames.
        assertEquals("http://exam.example:9090/3016",
                shadowOf((WebView) entry.findViewById(R.id.video_text_webview)).getLastLoadedUrl());

        CourseJobsTest.tapNode(entry, "全媒体课件");
        CourseJobsTest.tapNode(entry, "网络概述课件");
        Activity media = AppDriver.follow();
        assertTrue(contentOf(media) instanceof FragMediaPlayer);
        assertTrue(screen(media).contains("第一章 网络概述-MOOC教学视频|"));
        // The PPT opens at page 0 of resource 4002.
        assertEquals("http://127.0.0.1:9090/ppt/page?res=4002&no=0", shadowOf((WebView) media.findViewById(R.id.ppt_webview_lyt)
                .findViewById(R.id.video_webview)).getLastLoadedUrl());
    }

    @Test
    public void j30_aVideoNameWithAPercentSignIsShown() {
        AppDriver.server();
        // The stored record is changed in place to a name containing a percent sign and restored
        // in finally, so later tests see the original name.
        JsonObject video = StubServer.store().find("resources", "id", "3016");
        video.addProperty("name", "教材导读（完成100%）");
        try {
            BookEntity book = new BookEntity();
            book.setBookId(201);
            Bundle args = new Bundle();
            args.putSerializable("flag_data", book);
            String screen = screen(AppDriver.open("", FragBookEntry.class, args));
            // The name must appear unchanged, percent sign included, after the "->" prefix.
            assertTrue(screen, screen.contains("->教材导读（完成100%）|"));
        } finally {
            video.addProperty("name", "教材导读");
        }
    }

    @Test
    public void j31_productShowsItsPdfModelsAndVideos() throws Exception {
        AppDriver.server();
        final Activity product = openProduct();
        // The product's PDF (5001) is downloaded into the disk cache dir; the test waits for the
        // PDF view to become visible before checking that the file is non-empty.
        final File pdf = new File(DataCleanManager.getDiskCacheDir(product, ""), "5001.pdf");
        assertTrue(AppDriver.waitUntil(() -> product.findViewById(R.id.product_pdf_lyt).getVisibility() == View.VISIBLE));
        assertTrue(pdf.length() > 0);
        assertEquals("http://127.0.0.1:9090/u3d/5001.html",
                shadowOf((WebView) product.findViewById(R.id.video_text_webview)).getLastLoadedUrl());
        assertTrue(screen(product).contains("名称: CPU|"));
        ((View) HomeJobsTest.find(product.getWindow().getDecorView(), "产品视频").getParent()).performClick();
        AppDriver.settle();
        // Clicking the parent of the label 产品视频 must switch the list from models to product
        // videos.
        assertTrue(screen(product).contains("名称: 实训台操作演示|"));

        Activity video = tapRow(product, "名称: 实训台操作演示");
        assertTrue(contentOf(video) instanceof FragVideoFull);
        assertEquals("http://exam.example:9090/3104",
                shadowOf((WebView) video.findViewById(R.id.video_full_webview)).getLastLoadedUrl());
    }

    @Test
    public void j32_modelOpensInTheUnityViewerWithItsAsset() throws Exception {
        AppDriver.server();
        Activity product = openProduct();
        Activity unity = tapRow(product, "名称: CPU");
        assertTrue(unity instanceof Unity3DActivity);
        // The 3D link travels as JSON in the url_3d extra; its url field points at the model's
        // unity3d file.
        assertEquals("http://127.0.0.1:9090/u3d/3102.unity3d",
                new JSONObject(unity.getIntent().getStringExtra("url_3d")).getString("url"));
    }
}
