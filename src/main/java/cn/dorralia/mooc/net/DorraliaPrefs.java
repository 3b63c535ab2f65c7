/*
 * Wraps one private SharedPreferences file in a process-wide singleton. init builds it from the
 * application context and getPref returns it, so getPref gives null until init has run. Typed
 * getters fall back to null, 0 or false, and every put writes asynchronously with apply. Objects
 * are stored as Gson JSON strings through putModel and rebuilt by getModel, which is how getUserId
 * reads the stored LoginModule. The login checks read a boolean flag and can open the login screen
 * through JumpUtils when it is false.
 */
package cn.dorralia.mooc.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.utils.JumpUtils;

import com.google.gson.Gson;

import java.util.Set;

/**
 * 应用的SharedPreferences存取，Application 中 init 后通过 getPref() 使用
 */
public class DorraliaPrefs {

    private static final String PREFS_NAME = "dorralia_prefs";
    /** 登录成功后各登录页写入 true，退出登录时 clear() 清除 */
    private static final String KEY_LOGIN_FLAG = "login_flag";
    private static final String KEY_LOGIN_MODEL = "login_model";
    private static final String KEY_USER_TYPE = "userType";

    /**
     * Null until init. Each init call replaces it with a new wrapper over the same file.
     */
    private static DorraliaPrefs sPrefs;

    private final SharedPreferences mSp;
    private final Gson mGson = new Gson();

    private DorraliaPrefs(Context context) {
        // Using the application context keeps the singleton from holding on to an Activity.
        mSp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sPrefs = new DorraliaPrefs(context);
    }

    public static DorraliaPrefs getPref() {
        return sPrefs;
    }

    public String getString(String key) {
        // A missing key gives null, not an empty string.
        return mSp.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply saves in the background, yet a later get on this same instance already sees the
        // new value.
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key returns 0, which cannot be told apart from a stored 0. Use the
        // two-argument form when 0 is a meaningful value.
        return mSp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mSp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时返回 null
     */
    public Set<String> getStringSet(String key) {
        return mSp.getStringSet(key, null);
    }

    /**
     * values 为 null 时删除该项
     */
    public void putStringSet(String key, Set<String> values) {
        mSp.edit().putStringSet(key, values).apply();
    }

    /**
     * 以 JSON 保存对象
     */
    public void putModel(String key, Object model) {
        // A null model stores a null string, which removes the key, so getModel then returns null.
        mSp.edit().putString(key, model == null ? null : mGson.toJson(model)).apply();
    }

    /**
     * 读取 putModel 保存的对象，没有时返回 null
     */
    public <T> T getModel(String key, Class<T> clazz) {
        String json = mSp.getString(key, null);
        if (json == null) {
            return null;
        }
        // Gson rebuilds the object from its fields. Malformed text, or text saved from an
        // incompatible type, can throw here instead of returning null.
        return mGson.fromJson(json, clazz);
    }

    /**
     * Reads only the flag, so a stored login model alone does not count as logged in.
     */
    public boolean hasLogin() {
        return mSp.getBoolean(KEY_LOGIN_FLAG, false);
    }

    /**
     * 未登录时打开登录页并返回 false
     */
    public boolean hasLogin(FragmentActivity activity) {
        if (hasLogin()) {
            return true;
        }
        // Unlike the requestCode overload, no request code is passed here.
        JumpUtils.entryJunior((Context) activity, " ", LoginFragment.class);
        return false;
    }

    /**
     * 未登录时以 requestCode 打开登录页（startActivityForResult）并返回 false
     */
    public boolean hasLogin(FragmentActivity activity, int requestCode) {
        if (hasLogin()) {
            return true;
        }
        JumpUtils.entryJunior(activity, " ", LoginFragment.class, requestCode);
        return false;
    }

    /**
     * 1 老师、2 学生，未登录为 0
     */
    public int getUserType() {
        // Reads the separate userType key, not the userType inside the stored LoginModule. It
        // returns 0 when the key was never set.
        return mSp.getInt(KEY_USER_TYPE, 0);
    }

    public void setUserType(int userType) {
        mSp.edit().putInt(KEY_USER_TYPE, userType).apply();
    }

    /**
     * 当前登录用户的ID，未登录时为空串
     */
    public String getUserId() {
        LoginModule model = getModel(KEY_LOGIN_MODEL, LoginModule.class);
        // For example, a stored userId of 1024 returns "1024". Any stored model returns a number,
        // even when the login flag is false.
        return model == null ? "" : String.valueOf(model.getUserId());
    }

    public void clear() {
        // Removes every key in this file, including the login flag, the login model and the user
        // type. After this, hasLogin returns false and getUserType returns 0.
        mSp.edit().clear().apply();
    }
}
