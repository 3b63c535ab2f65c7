// stubs/libs: plain stand-in for the Umeng share / third-party sign-in service (no such service
// can be reached here). Sign-in completes with the account in the properties file (keys uid, name,
// iconurl) that the system property "umeng.account" names, e.g. stubs/umeng-account.properties;
// with no such property it reports a cancel. Callbacks run on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UMShareAPI {
    private static final String ACCOUNT_PROPERTY = "umeng.account";

    private static UMShareAPI sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** Signs in on the platform and hands the account (uid / openid, name, iconurl) to the listener. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String path = System.getProperty(ACCOUNT_PROPERTY);
                if (path == null || path.length() == 0) {
                    listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
                    return;
                }
                Map<String, String> data;
                try {
                    data = readAccount(path);
                } catch (IOException e) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, e);
                    return;
                }
                if (platform == null || data.get("uid") == null) {
                    listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                            new IllegalStateException(platform == null ? "no platform" : "no uid in " + path));
                    return;
                }
                mAuthorized.add(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        });
    }

    private static Map<String, String> readAccount(String path) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(path);
        try {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
        Map<String, String> data = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            data.put(key, properties.getProperty(key));
        }
        // QQ names the account id openid.
        if (data.get("openid") == null && data.get("uid") != null) {
            data.put("openid", data.get("uid"));
        }
        return data;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return mAuthorized.contains(platform);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mAuthorized.remove(platform);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
