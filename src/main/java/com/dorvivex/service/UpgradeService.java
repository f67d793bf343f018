/*
 * Downloads an upgrade APK for the current router's version into the app cache, showing percentage
 * progress in an ongoing notification with id 0. After download, the package's signatures must
 * equal those of the installed app; otherwise the file is deleted and the failure path runs. On
 * success the same notification is replaced by one that opens the installer when tapped. Any
 * exception in the download or check ends with a dismissible failure notification, and both
 * streams are closed in the finally block.
 */
package com.dorvivex.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.utils.common.FileUtils;
import com.dorvivex.utils.common.GlobalConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpgradeService extends IntentService {
    /**
     * Read chunk size of 10,240 bytes.
     */
    private static final int BUFFER_SIZE = 10240;

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;

    public UpgradeService() {
        super("upgrade-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final String title = getString(getApplicationInfo().labelRes);
        // One builder shared with updateProgress, so each notification update reuses the same icon
        // and title.
        mBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                .setOngoing(true);

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            String version = ((HyApplication) getApplication()).currentRouter().getVer();
            // URL is the update address prefix, then the router's firmware version, then the APK
            // name.
            URL url = new URL(GlobalConstants.UPDATE_ADDRESS + version + GlobalConstants.UPDATE_APK_NAME);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            is = connection.getInputStream();
            // A fixed file name, so each download overwrites the previous one.
            File apkFile = new File(FileUtils.getCacheDirectory(this), "smartwifi.apk");
            fos = new FileOutputStream(apkFile);

            // -1 when the server sends no length; the percentage then stays at 0.
            long total = connection.getContentLength();
            long readTotal = 0;
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            int progress = 0;

            while ((len = is.read(buf)) != -1) {
                readTotal += len;
                fos.write(buf, 0, len);
                // Multiplying in long avoids overflow; for example 510,000 of 2,000,000 bytes
                // gives 25, and the notification is updated only when this whole percentage
                // changes.
                int temp = total > 0 ? (int) ((readTotal * 100) / total) : 0;
                if (temp != progress) {
                    progress = temp;
                   updateProgress(progress);
                }
            }

            // Closed before the signature check so the package file is complete; the second close
            // in finally has no effect on an already closed stream.
            fos.close();
            // Deleting the file and throwing sends a mismatched package into the same failure
            // notification as a download error.
            if (!hasSameSignature(apkFile)) {
                apkFile.delete();
                throw new IOException("安装包签名与当前应用不一致");
            }

            // Progress is set to full and tapping opens the installer; auto-cancel removes the
            // notification after the tap.
            Notification notification = mBuilder
                    .setContentText("下载成功")
                    .setProgress(100, 100, false)
                    .setContentIntent(getInstallIntent(apkFile))
                    .setAutoCancel(true)
                    .getNotification();
            mNotificationManager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
            // Progress 0 of 0 removes the bar, and clearing ongoing lets the user dismiss it.
            Notification notification = mBuilder
                    .setContentText("下载失败")
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .getNotification();
            mNotificationManager.notify(0, notification);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateProgress(int progress) {
        // Each progress update sets a content intent wrapping an empty Intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = mBuilder
                .setContentText(String.format("正在下载 %s", progress + "%"))
                .setProgress(100, progress, false)
                .setContentIntent(pendingIntent)
                .getNotification();
        mNotificationManager.notify(0, notification);
    }

    private boolean hasSameSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An unreadable archive, or one with no signatures, is rejected outright.
        if (null == archive || null == archive.signatures || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Both signature arrays must match element by element in the same order.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private PendingIntent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Points the viewer intent at the downloaded file with the Android package MIME type.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
