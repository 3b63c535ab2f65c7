package cn.dorralia.mooc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import cn.dorralia.mooc.services.GenericFileProvider;

import java.io.File;

/**
 * 安装下载好的 APK
 */
public class InstallAppUtils {

    /** GenericFileProvider 在清单中的 authority */
    public static final String PROVIDER_AUTHORITY = "cn.dorralia.mooc.photo.provider";

    /**
     * Opens the system installer for the APK file. From API 24 the file is shared through
     * GenericFileProvider with a read grant; before that as a file URI. The context may be a
     * service, so the installer starts in a new task.
     */
    public static void installApps(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = GenericFileProvider.getUriForFile(context, PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
