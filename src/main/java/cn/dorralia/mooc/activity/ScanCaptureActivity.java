/*
 * Hosts a camera barcode scanner and sends each decoded text to a fragment or page chosen by the
 * substrings it contains. onCreate adds a view-less placeholder fragment that carries a loading
 * dialog, then the ZBarScannerView, then the title bar, all in content_layout. onResume registers
 * this activity as the result handler, starts the camera and dismisses the dialog 400 ms later;
 * onPause stops the camera. Each result goes through dealQrText, and authorTip re-arms the scanner
 * two seconds later so scanning can continue.
 */
package cn.dorralia.mooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.other.zxing.Result;
import cn.dorralia.library.other.zxing.Views.ZBarScannerView;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.FragCapture;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.fragment.ScanCaptureFragment;
import cn.dorralia.mooc.utils.DialgUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * Scan snapshot activity.
 */
public final class ScanCaptureActivity extends BaseActivity implements ZBarScannerView.ResultHandler {

    /**
     * Created in onCreate and used by onResume, onPause and the delayed resume in authorTip, so it
     * must not be replaced after onCreate.
     */
    private ZBarScannerView mScannerView;

    /**
     * The same Handler and Runnable pair is posted in onResume and removed in onStop;
     * removeCallbacks only cancels this exact Runnable instance.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DialgUtils.getDialg().dissDialog();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // If the layout set up by the base class has no content_layout, contentFrame is null and
        // addView below throws.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_layout);

        // Runs before the scanner is added; the placeholder fragment has no view of its own and
        // only gives the dialog helper a fragment to attach to.
        setupProgress();

        mScannerView = new ZBarScannerView(this);
        contentFrame.addView(mScannerView);
        // With a root given, inflate attaches view_scan_title to contentFrame and returns
        // contentFrame, so setupToolbar searches the whole frame for the toolbar.
        View title = LayoutInflater.from(this).inflate(R.layout.view_scan_title, contentFrame);

        setupToolbar(title);
    }

    public void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupProgress() {
        Fragment fragment = new Fragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_layout, fragment);
        // commitNow attaches the fragment at once, so showDialg receives a fragment that is
        // already added.
        fragmentTransaction.commitNow();
        DialgUtils.getDialg().showDialg(fragment, "加载中...");
    }

    @Override
    public void handleResult(Result rawResult) {
        String result = rawResult.getContents();
        dealQrText(result);
        // The next scan is enabled two seconds after every result, including empty ones.
        authorTip();
    }

    /**
     * Routing examples: "a/preview?d=1" goes to FragCapture; "a/x" to ScanCaptureFragment;
     * "a/coursedetail?id=2" to FragCapture; "a/q_r?d=3" or "a/book_detail" to the web preview,
     * which finishes this activity. A null or empty text shows a toast and finishes. Each fragment
     * gets the text under "flag_data" and is added on top of earlier ones, not swapped in.
     */
    private void dealQrText(String result) {
        if (!TextUtils.isEmpty(result)) {
            OkLogger.d("handleDecode: " + result);
            if (result.contains("preview?d=") && !result.contains("q_r?d=")) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                FragCapture capture = new FragCapture();

                Bundle data = new Bundle();
                data.putString("flag_data", result);
                capture.setArguments(data);

                fragmentTransaction.add(R.id.content_layout, capture);
                fragmentTransaction.commit();
            } else if (!result.contains("q_r?d=") && !result.contains("coursedetail?id=") && !result.contains("book_detail")) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                ScanCaptureFragment scanCaptureFragment = new ScanCaptureFragment();

                Bundle data = new Bundle();
                data.putString("flag_data", result);
                scanCaptureFragment.setArguments(data);

                fragmentTransaction.add(R.id.content_layout, scanCaptureFragment);
                fragmentTransaction.commit();
            } else if (result.contains("coursedetail?id=")) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                FragCapture capture = new FragCapture();

                Bundle data = new Bundle();
                data.putString("flag_data", result);
                capture.setArguments(data);

                fragmentTransaction.add(R.id.content_layout, capture);
                fragmentTransaction.commit();
            } else {
                Bundle book = new Bundle();
                book.putString("flag_data", result);
                JumpUtils.entryJunior(this, " ", PreviewWebViewFragment.class, book);
                finish();
            }
        } else {
            Toastor.showToast("二维码地址不存在哦");
            finish();
        }
    }

    private void authorTip() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(ScanCaptureActivity.this);
            }
        }, 2000);
    }

    @Override
    public boolean isShowToolbar() {
        return false;
    }

    /**
     * findFragmentById returns the latest fragment added to content_layout, so results reach the
     * newest scan fragment, or the placeholder if nothing has been scanned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager()
                .findFragmentById(R.id.content_layout)
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The 400 ms post dismisses the loading dialog shown in onCreate once the camera has been
     * started.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        handler.postDelayed(runnable, 400);
        MobclickAgent.onPageStart("ScanCaptureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
        MobclickAgent.onPageEnd("ScanCaptureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a dismissal that has not run yet; the next onResume posts it again.
        handler.removeCallbacks(runnable);
    }
}
