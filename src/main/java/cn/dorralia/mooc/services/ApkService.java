/*
 * IntentService that downloads an APK from the URL in the APK_URL_KEY extra into the "apks" cache
 * directory, then passes the file to InstallAppUtils. onHandleIntent runs on the worker thread and
 * blocks on a one-count latch until the asynchronous OkGo download succeeds or finally fails, or
 * until an existing file is installed. A notification with id 1 is posted in onStart and cancelled
 * by the download callbacks. Failed downloads are retried through a counter shared by every intent
 * that this instance handles.
 */
package cn.dorralia.mooc.services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.utils.DataCleanManager;
import cn.dorralia.mooc.utils.InstallAppUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class ApkService extends IntentService{

    public static final String APK_URL_KEY = "apk_url_key";

    /**
     * Only three retries are allowed after the first failure: times goes 0, 1, 2 to 3, so at most
     * four attempts are made before giving up.
     */
    private int times=0;

    private Context context;

    private NotificationManager notificationManager;

    /**
     * The same id is passed to the builder and, on Android O and later, to the created channel.
     */
    private String chanelId="downApk";

    /**
     * Recreated for each intent; each final path counts it down once, which releases
     * onHandleIntent.
     */
    private CountDownLatch downloadLatch;

    public ApkService() {
        super("apkService");
        context=this;
    }

    /**
     * super.onStart queues the intent for onHandleIntent; the notification is then posted on the
     * main thread for each start request.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        showNotification(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null&&intent.hasExtra(APK_URL_KEY)){
           String downUrl=intent.getStringExtra(APK_URL_KEY);
           String apksSaveDir= DataCleanManager.getDiskCacheDir(this,"apks").getAbsolutePath();
           downloadLatch = new CountDownLatch(1);
           loadInstallApk(downUrl,apksSaveDir);
           try {
               // Waiting here keeps the worker busy, so the service does not stop until a callback
               // releases it; on interrupt the flag is set again.
               downloadLatch.await();
           } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
           }
        }
    }

    private void loadInstallApk(String url, String dir) {
        // The file name is fixed, so any file already under that name is installed as is and no
        // download happens.
        File file = new File(dir, "dorralia_mooc.apk");
        if (file.exists()){
            InstallAppUtils.installApps(context,file);
            downloadLatch.countDown();
        }else {
            execDownload(url, dir);
        }
    }

    private void execDownload(final String url, final String dir) {
        ((GetRequest<File>) OkGo.<File>get(url)
                .tag(this))
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(Response<File> response) {
                        if (notificationManager!=null)
                            notificationManager.cancel(1);
                        InstallAppUtils.installApps(context,response.body());
                        downloadLatch.countDown();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        OkLogger.d("progress fraction = " + progress.fraction);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // Each retry goes back through loadInstallApk, so a file that appeared in
                        // the meantime is installed instead of downloaded again.
                        if (times<3){
                            times++;
                            loadInstallApk(url,dir);
                        }else {
                            File failedFile = response.body();
                            // Any partial file is removed so the next run does not install it as a
                            // finished download.
                            if (failedFile != null)
                                failedFile.delete();
                            if (notificationManager!=null)
                                notificationManager.cancel(1);
                            downloadLatch.countDown();
                        }
                    }
                });
    }

    private void showNotification(Context context) {
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From Android O, a notification needs its channel to exist before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        builder = createNotificationCompatBuilder();
        notificationManager.notify(1, builder.build());
    }

    @NonNull
    private NotificationCompat.Builder createNotificationCompatBuilder(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, chanelId);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.app_logo));
        builder.setSmallIcon(R.mipmap.icon_notification)
                .setContentTitle("版本更新")
                .setContentText("正在下载中...")
                .setAutoCancel(false);
        return builder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String channelId = chanelId;
        String channelName = "应用下载";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Default importance, red light, no vibration, private content on the lock screen, and a
        // request to bypass Do Not Disturb.
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(false);
        mChannel.setLightColor(Color.RED);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.setBypassDnd(true);
        notificationManager.createNotificationChannel(mChannel);
    }

}
