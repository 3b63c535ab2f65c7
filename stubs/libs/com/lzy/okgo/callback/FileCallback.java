/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only
 * (services/ApkService). Saves the reply body to external storage/download/ (name from Content-Disposition, else
 * the last URL segment) and reports the progress on the main thread about every 300 ms.
 */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

/**
 * Offers only the no-argument form. The library's FileCallback also has constructors that take a
 * destination folder and file name, and this stub has none, so the reply body is always written
 * under the download folder of external storage, named from the reply or the URL.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private static final long PROGRESS_INTERVAL_MS = 300;
    private static final Pattern FILE_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, fileName(response));
        ResponseBody body = response.body();
        if (body == null) return null;
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postProgress(total > 0 ? (float) current / total : 0f);
                }
            }
            out.flush();
        } finally {
            out.close();
            response.close();
        }
        postProgress(1f);
        return file;
    }

    private void postProgress(final float fraction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Progress progress = new Progress();
                progress.fraction = fraction;
                downloadProgress(progress);
            }
        });
    }

    private static String fileName(okhttp3.Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            Matcher matcher = FILE_NAME.matcher(disposition);
            if (matcher.find()) return new File(matcher.group(1).trim()).getName();
        }
        List<String> segments = response.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return TextUtils.isEmpty(last) ? "download_" + System.currentTimeMillis() : last;
    }
}
