/*
 * Moves files over HTTP with one shared OkHttp client and hands results back on the main thread.
 * Both upload entry points go through upload, which checks the path, posts the file as a multipart
 * form to the upload path under HttpUtils.baseUrl and reads the stored file's URL out of the
 * LzyResponse reply. downFile streams a GET body into a local file through writeFile. Results go
 * through deliver, which posts to a Handler on the main looper. A failed upload is reported with
 * the FAILURE string, while a failed download reports nothing.
 */
package cn.dorralia.mooc.net;

import android.os.Handler;
import android.os.Looper;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.LzyResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件存储：上传头像图片、下载产品 PDF
 *
 * Upload: POST {HttpUtils.baseUrl}/file/upload, multipart/form-data with one part "file" (the
 * file, under its own name). The reply is the app's wrapper {"resCode":1,"resMsg":..,"rows":
 * "<URL of the stored file>"}. The callback gets that URL, or "onFailure" when the upload fails.
 * Download: GET of the file's URL; the body is written to the given file. Callbacks run on the
 * main thread.
 */
public class OssUtils {

    public static final String UPLOAD_PATH = "/file/upload";
    /**
     * Upload callbacks receive this string in place of a URL, so comparing against it is how a
     * failed upload is told apart.
     */
    public static final String FAILURE = "onFailure";

    /**
     * One client for all requests, so OkHttp pools connections and threads; timeouts are 15 s to
     * connect and 30 s per read or write.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Bound to the main looper, so deliver runs callbacks on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A new file name (without extension): upload time plus a random part, e.g.
     * 20190501103000_3f2a9c1d.
     */
    public static String createFileStr() {
        // Locale.CHINA fixes the digit format; the first 8 hex characters of a UUID keep names
        // apart when two are made in the same second.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        return time + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /**
     * 上传缩略图
     */
    public static void execUploadThumbNail(String filePath, IDataCallback<String> callback) {
        // Thumbnail and original use the same endpoint and the same form part; nothing in the
        // request tells them apart.
        upload(filePath, callback);
    }

    /**
     * 上传原图
     */
    public static void execUploadFile(String filePath, IDataCallback<String> callback) {
        upload(filePath, callback);
    }

    private static void upload(String filePath, final IDataCallback<String> callback) {
        // A null or empty path, a missing file or a directory fails at once, still reported
        // asynchronously through the main-thread Handler.
        File file = StringHelper.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            deliver(callback, FAILURE);
            return;
        }
        // The form field is named file and the part is labelled image/jpeg whatever the file
        // actually holds.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(HttpUtils.baseUrl + UPLOAD_PATH)
                .header("device", "android")
                .post(body)
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkLogger.e("upload failed: " + e);
                deliver(callback, FAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String url = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (response.isSuccessful() && responseBody != null) {
                        Type type = new TypeToken<LzyResponse<String>>() {
                        }.getType();
                        // Reads the whole body as text and parses the wrapper with rows as a
                        // String; text that isn't JSON throws JsonParseException, caught below.
                        LzyResponse<String> resp = new Gson().fromJson(responseBody.string(), type);
                        // Only resCode 1 with a non-empty rows counts as success; for example an
                        // HTTP 200 reply with resCode 0 still ends in FAILURE.
                        if (resp != null && resp.resCode == 1 && !StringHelper.isEmpty(resp.rows)) {
                            url = resp.rows;
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    OkLogger.e("upload reply unreadable: " + e);
                } finally {
                    // Closing the response releases the connection whether parsing succeeded or
                    // threw.
                    response.close();
                }
                // Runs after the response is closed, giving exactly one delivery for each reply
                // that arrives.
                deliver(callback, url != null ? url : FAILURE);
            }
        });
    }

    /**
     * Downloads url into file (parent folders are created). The callback runs only when the whole
     * file was written; a failed download leaves no file behind.
     */
    public static void downFile(String url, final File file, final IDataCallback<File> callback) {
        Request request = new Request.Builder().url(url).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the callback is not called.
                OkLogger.e("download failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean done = false;
                try {
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        // done is set only after writeFile returns, so the callback only ever sees
                        // a fully written file.
                        writeFile(body.byteStream(), file);
                        done = true;
                    } else {
                        OkLogger.e("download failed: HTTP " + response.code());
                    }
                } catch (IOException e) {
                    OkLogger.e("download failed: " + e);
                    // Removes the partly written file so an interrupted transfer leaves nothing
                    // behind.
                    file.delete();
                } finally {
                    response.close();
                }
                if (done) {
                    deliver(callback, file);
                }
            }
        });
    }

    /**
     * Copies in 8 KB chunks after creating missing parent folders; the output is closed even when
     * a read or write throws, the exception goes to the caller, and the input is left for
     * response.close to release.
     */
    private static void writeFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * A null callback skips delivery; otherwise the data, FAILURE included, is posted to the main
     * thread and passed to onItemClick.
     */
    private static <T> void deliver(final IDataCallback<T> callback, final T data) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onItemClick(data);
            }
        });
    }
}
