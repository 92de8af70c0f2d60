/*
 * Mirrors an ApkLoadTask's lifecycle in a single system notification, whose id comes from the task
 * key, so each state replaces the last. bind reads the title and icon from the task and registers
 * as its progress listener, and the task then drives the callbacks. Progress is redrawn only when
 * the whole percent changes. Pause, error and completion make the notification dismissible, and
 * completion swaps the click action for an install intent.
 */
package com.rennonix.dunkeng.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.rennonix.zhenbian.R;

import java.io.File;

/**
 * Shows one notification for the bound ApkLoadTask, with its title and icon, from start to
 * completion, when a click offers to install the file.
 */
public class DownloadNotification implements LoadTask.ITaskProgress<File> {
    private Context mContext;
    private NotificationManager mManager;
    /**
     * The click action until the download completes, may be null for none.
     */
    private PendingIntent mContentIntent;
    private int mId;
    private String mTitle;
    private Bitmap mIcon;
    /**
     * The percent last shown, so the notification is renewed only when it changes.
     */
    private int mPercent = -1;

    public DownloadNotification(Context context, PendingIntent contentIntent) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContentIntent = contentIntent;
    }

    /**
     * Follow the task, which must be an ApkLoadTask. One instance serves one task.
     */
    public void bind(LoadTask<File> task) {
        // The key is the md5 of the url, so a restarted download of the same url updates the same
        // notification.
        mId = task.getKey().hashCode();
        mTitle = ((ApkLoadTask) task).getTitle();
        mIcon = ((ApkLoadTask) task).getIcon();
        task.addProgressListener(this);
    }

    private int percent(LoadTask<File> task) {
        int length = task.getContentLenght();
        // The multiply is done in long so large files cannot overflow: 150,000,000 of 300,000,000
        // bytes gives 15,000,000,000 / 300,000,000 = 50. An unknown length of 0 or less shows 0.
        return length > 0 ? (int) (task.getContentProgress() * 100L / length) : 0;
    }

    private void show(String text, int percent, boolean ongoing, PendingIntent intent) {
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(mIcon)
                .setContentTitle(mTitle)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setContentIntent(intent);
        // A percent of -1 means no bar, so completion and failure show text only.
        if (percent >= 0) {
            builder.setProgress(100, percent, false);
        }
        mManager.notify(mId, builder.build());
    }

    @Override
    public void onTaskStart(LoadTask<File> task) {
        // Reset so that the first progress call always redraws, even at the percent a paused run
        // left behind.
        mPercent = -1;
        onTaskProgress(task);
    }

    @Override
    public void onTaskProgress(LoadTask<File> task) {
        int percent = percent(task);
        if (percent != mPercent) {
            mPercent = percent;
            show("正在下载 " + percent + "%", percent, true, mContentIntent);
        }
    }

    @Override
    public void onTaskCancel(LoadTask<File> task) {
        mManager.cancel(mId);
    }

    @Override
    public void onTaskPause(LoadTask<File> task) {
        show("已暂停", percent(task), false, mContentIntent);
    }

    @Override
    public void onTaskComplete(LoadTask<File> task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(task.getResponse()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using mId as the request code keeps this PendingIntent apart from those of other
        // downloads. Because ongoing is false, a tap also clears the notification.
        show("下载完成，点击安装", -1, false, PendingIntent.getActivity(mContext, mId, intent, 0));
    }

    @Override
    public void onTaskError(LoadTask<File> task) {
        show("下载失败", -1, false, mContentIntent);
    }
}
