// stubs/libs: plain stand-in for the Unity engine's player view (the engine ships only with the
// Unity editor and needs its native libraries). It renders nothing; it keeps the views the activity
// adds, logs what UnitySendMessage is sent, and, as the engine does once it has started, calls
// the activity's UnityDidStart() after the first resume.
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;
    private boolean mQuit;

    private final Runnable mDidStart = new Runnable() {
        @Override
        public void run() {
            if (mQuit) return;
            Context context = getContext();
            try {
                Method method = context.getClass().getMethod("UnityDidStart");
                method.invoke(context);
            } catch (NoSuchMethodException e) {
                Log.d(TAG, "no UnityDidStart on " + context.getClass().getName());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF202020);
    }

    /** Sends a message to a method of a game object in the scene; logged. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    public void resume() {
        if (!mStarted && !mQuit) {
            mStarted = true;
            mHandler.post(mDidStart);
        }
    }

    public void pause() {
    }

    public void quit() {
        mQuit = true;
        mHandler.removeCallbacks(mDidStart);
    }
}
