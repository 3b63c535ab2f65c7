/*
 * Shows a splash overlay on top of the Unity player while Unity starts, then passes it the URL to
 * load. onCreate reads "url_3d" from the intent and adds a language-specific background image and
 * a framed splash layout to mUnityPlayer. When Unity calls UnityDidStart, the URL is sent to the
 * "Main" object's LoadAsset and both overlays are removed on the main thread. Audio focus is
 * requested in onStart and onRestart and given up in onStop, all through muteAudioFocus with one
 * shared listener. onDestroy sends "Release" to "SceneManage".
 */
package cn.dorralia.mooc.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.UnityPlayerActivity;

import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class Unity3DActivity extends UnityPlayerActivity {
    static final String TAG = "Unity3DActivity";
    private ImageView bgView = null;
    private View view = null;
    String url = null;
    /**
     * One listener instance is shared so that abandonAudioFocus matches the earlier request. Only
     * a permanent loss gives up focus; ducking and gain do nothing, and AUDIOFOCUS_LOSS_TRANSIENT
     * has no case, so it is ignored as well.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            OkLogger.d("focusChange:" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 这里我们仍继续播放，
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 失去了Audio Focus，并将会持续很长的时间，释放Audio Focus
                    muteAudioFocus(Unity3DActivity.this, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url_3d");
        bgView = new ImageView(this);
        // 获取系统语言
        String lanStr = Locale.getDefault().getLanguage();
        // Any language other than "zh" keeps the English background, e.g. "en" or "fr" both give
        // splash_bg_en.
        String bgName = "splash_bg_en";

        // 判断当前语言是否为中文
        if (lanStr.equals("zh")) {
            bgName = "splash_bg_zh";
        }

        OkLogger.d("System Lan:" + bgName);

        // getIdentifier returns 0 when no drawable has that name, and setBackgroundResource(0)
        // leaves the view with no background.
        int splash_bg = getResources().getIdentifier(bgName, "drawable", getPackageName());
        bgView.setBackgroundResource(splash_bg);
        mUnityPlayer.addView(bgView);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Each value is a size divided by itself, e.g. 1080 / 1080.0f = 1.0, so the frame keeps
        // its natural size on any screen with nonzero dimensions.
        float scaleX = dm.widthPixels / (dm.widthPixels * 1.0f);
        float scaleY = dm.heightPixels / (dm.heightPixels * 1.0f);
        OkLogger.d("Screen Width:" + dm.widthPixels + ";Screen Height:" + dm.heightPixels);
        LayoutInflater flater = LayoutInflater.from(this);
        int layoutID = getResources().getIdentifier("activity_splash", "layout", getPackageName());
        // With a null root, the layout parameters declared on the inflated root are dropped, and
        // addView below gives it default parameters.
        view = flater.inflate(layoutID, null);
        int frame_id = view.getResources().getIdentifier("splash_frame", "id", getPackageName());
        ImageView frameView = (ImageView) view.findViewById(frame_id);
        frameView.setBackgroundResource(R.mipmap.dorralia);
        mUnityPlayer.addView(view);
        frameView.setScaleX(scaleX);
        frameView.setScaleY(scaleY);

        OkLogger.d("frameView Width:" + scaleX + ";Screen Height:" + scaleY);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OkLogger.d("onRestart");
        // On a restart, onRestart and then onStart each post a focus request, so focus is
        // requested twice; both posts run after the callbacks return.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                muteAudioFocus(Unity3DActivity.this, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OkLogger.d("onStop");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                muteAudioFocus(Unity3DActivity.this, false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        OkLogger.d("onStart");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                muteAudioFocus(Unity3DActivity.this, true);
            }
        });
    }

    /**
     * bMute true requests permanent music-stream focus and false abandons it. Returns true only
     * when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED, and false for a null context.
     */
    public boolean muteAudioFocus(Context context, boolean bMute) {
        boolean bool = false;

        if (context == null) {
            OkLogger.d("context is null.");
            return bool;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (bMute) {
            int result = am.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bool = true;
            }
        } else {
            int result = am.abandonAudioFocus(afChangeListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                bool = true;
            }
        }
        OkLogger.d("pauseMusic bMute=" + bMute + " result=" + bool);
        return bool;
    }

    /**
     * 由Unity调用
     */
    public void UnityDidStart() {
        // 因为是需要运行在主线程，所以使用runOnUiThread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: 111" );
                // url is whatever "url_3d" held in the launch intent and is null if that extra was
                // absent.
                UnityPlayer.UnitySendMessage("Main", "LoadAsset", url);
            }
        });
        // Removes both splash overlays and clears the fields after the view queue drains. If
        // UnityDidStart runs on a background thread, this runs after the message send queued
        // above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                OkLogger.d("HideSplash run");
                mUnityPlayer.removeView(bgView);
                mUnityPlayer.removeView(view);
                bgView = null;
                view = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 因为是需要运行在主线程，所以使用runOnUiThread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy runs on the main thread, so this Runnable runs at once, after
                // super.onDestroy has returned.
                UnityPlayer.UnitySendMessage("SceneManage", "Release", "");
            }
        });
    }

}
