/*
 * Sets up the Aliyun push SDK and then ties the device to a signed-in user id. initialize builds a
 * PushInitConfig from the application context and credentials and passes it to
 * PushServiceFactory.init. registerAndBind fetches the cloud push service and registers, then
 * binds the trimmed user id as the account only after registration succeeds. Every failure,
 * whether thrown or reported through a callback, is logged under one tag and swallowed, so callers
 * never see an error.
 */
package com.example.gpstest

import android.app.Application
import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

object AliyunPushManager {
    private const val TAG = "AliyunPush"

    fun initialize(context: Context) {
        // No credentials are set in this build, so initialization is skipped with a warning.
        val appKey = "".trim()
        val appSecret = "".trim()
        if (appKey.isBlank() || appSecret.isBlank()) {
            Log.w(TAG, "Aliyun push credentials are not configured")
            return
        }
        // The cast to Application throws if the application context is not an Application, and
        // that exception lands in the catch below like any SDK error.
        try {
            PushServiceFactory.init(
                PushInitConfig.Builder()
                    .application(context.applicationContext as Application)
                    .appKey(appKey)
                    .appSecret(appSecret)
                    .build()
            )
        } catch (error: Exception) {
            Log.e(TAG, "Aliyun push SDK initialization failed", error)
        }
    }

    fun registerAndBind(context: Context, userId: String) {
        val normalizedUserId = userId.trim()
        // A blank or whitespace-only id such as "  " returns before any SDK call, so no empty
        // account is bound.
        if (normalizedUserId.isBlank()) return
        try {
            val cloudPushService = PushServiceFactory.getCloudPushService()
            cloudPushService.register(context.applicationContext, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    // Binding is nested in the register success callback, so a failed registration
                    // never attempts a bind.
                    cloudPushService.bindAccount(normalizedUserId, object : CommonCallback {
                        override fun onSuccess(result: String?) {
                            Log.i(TAG, "Aliyun push account bound")
                        }

                        override fun onFailed(errorCode: String?, errorMessage: String?) {
                            Log.e(TAG, "Aliyun push account bind failed: $errorCode $errorMessage")
                        }
                    })
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    Log.e(TAG, "Aliyun push registration failed: $errorCode $errorMessage")
                }
            })
        } catch (error: Exception) {
            Log.e(TAG, "Aliyun push registration unavailable", error)
        }
    }
}
