/*
 * Creates the player in onCreate and keeps it running only while the activity is in the
 * foreground.
 */
package cn.dorralia.mooc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Unity 场景的宿主Activity：整屏显示 mUnityPlayer，并把 resume、pause、destroy 交给它。
 */
public class UnityPlayerActivity extends Activity {
    /**
     * 子类可向其中添加、移除覆盖在场景上的视图
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus goes to the player so it receives key input.
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // quit runs before super.onDestroy, while the activity is still intact.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused after the activity's own callback, and resumed after it in
        // onResume.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }
}
