/*
 * Application subclass that initializes AliyunPushManager once when the process starts.
 */
package com.example.gpstest

import android.app.Application

class LimiApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AliyunPushManager.initialize(this)
    }
}
