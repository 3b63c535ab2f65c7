// stubs/libs: plain stand-in for the Unity engine's player view (the engine ships only with the
// Unity editor and needs its native libraries). It renders nothing; it keeps the views the activity
// adds, records what UnitySendMessage is sent, and, as the engine does once it has started, calls
// the activity's UnityDidStart() after the first resume.
package com.unity3d.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    private static final List<String[]> sSentMessages = Collections.synchronizedList(new ArrayList<String[]>());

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

    /**
     * Sends a message to a method of a game object in the scene. Recorded (see getSentMessages) and
     * logged.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
        sSentMessages.add(new String[]{gameObject, methodName, message});
    }

    /** Every {gameObject, methodName, message} sent so far, oldest first. */
    public static List<String[]> getSentMessages() {
        synchronized (sSentMessages) {
            return new ArrayList<>(sSentMessages);
        }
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
