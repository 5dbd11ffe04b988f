package com.example.gpstest.location

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.example.gpstest.MainActivity
import com.tortelio.limiworld.R

object NewPhotoNotificationManager {
    private const val CHANNEL_ID = "new_photos"
    private const val NOTIFICATION_ID = 2001

    fun notifyIfAllowed(context: Context) {
        // From API 33, posting needs the runtime grant; without it this returns silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // The channel must exist before posting on API 26+; repeated creation with the same id is
        // harmless.
        ensureChannel(context)
        // FLAG_IMMUTABLE is required from API 31; request code 0 with this intent reuses one
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("你收到了新的照片")
            .setContentText("打开看看刚刚生成的新照片。")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The fixed id makes each new-photo notification replace the previous one instead of
        // stacking.
        context.getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
    }

    private fun ensureChannel(context: Context) {
        // Notification channels only exist from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "新照片提醒",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }
}
