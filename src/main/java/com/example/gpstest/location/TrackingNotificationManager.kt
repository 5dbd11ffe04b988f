/*
 * Shows, refreshes and removes one ongoing, low-importance recording notification. show and notify
 * post under the same fixed id, so each call replaces the notification that is already showing,
 * and cancel removes it. notify does the whole job: it checks the notification permission, makes
 * sure the channel exists, and then posts.
 */
package com.example.gpstest.location

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.tortelio.limiworld.R

/**
 * 记录期间的常驻通知：开始记录时显示，接收器每次收到广播时更新文字，停止记录时取消。
 */
object TrackingNotificationManager {
    /**
     * The one channel used for every post. notify creates it on demand.
     */
    private const val CHANNEL_ID = "tracking"
    private const val NOTIFICATION_ID = 1001

    /** Posts the default texts; called by TrackingController.start. */
    fun show(context: Context) {
        notify(
            context = context,
            title = context.getString(R.string.tracking_notification_title),
            content = context.getString(R.string.tracking_notification_text)
        )
    }

    /**
     * Returns silently, posting nothing, when POST_NOTIFICATIONS is denied on API 33 or later.
     * Below API 33 there is no runtime check.
     */
    fun notify(context: Context, title: String, content: String) {
        // Same gate as the new-photo notification: without the API 33 grant nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val manager = context.getSystemService(NotificationManager::class.java)
        // Channels only exist from API 26. Creating a channel that already exists does not change
        // the importance the user has set, so running this on every update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the notification stays visible without sounding on every update.
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.tracking_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // A tap opens the app's launcher activity.
        val pendingIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // FLAG_UPDATE_CURRENT reuses the existing request-code-0 intent but takes the new
            // extras. If the package has no launch intent, pendingIntent is null and a tap does
            // nothing.
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        // One fixed id, so each update replaces the ongoing notification.
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun cancel(context: Context) {
        // No permission check is needed here. Cancelling an id that is not showing does nothing.
        context.getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
    }
}
