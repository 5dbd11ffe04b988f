// Stand-in for the Aliyun push SDK, which no registry here serves: registration and binding are
// answered on this machine through the callback, and no message is ever pushed.
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import java.util.UUID

object PushServiceFactory {
    private var config: PushInitConfig? = null
    private var deviceId: String? = null

    fun init(config: PushInitConfig) {
        this.config = config
    }

    fun getCloudPushService(): CloudPushService = service

    private val service = object : CloudPushService {
        override fun register(context: Context, callback: CommonCallback) {
            val initConfig = config
            if (initConfig == null || initConfig.appKey.isBlank() || initConfig.appSecret.isBlank()) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called with credentials")
                return
            }
            val id = deviceId ?: UUID.randomUUID().toString().replace("-", "").also { deviceId = it }
            callback.onSuccess(id)
        }

        override fun bindAccount(account: String, callback: CommonCallback) {
            if (deviceId == null) {
                callback.onFailed("NOT_REGISTERED", "the device is not registered")
            } else {
                callback.onSuccess(account)
            }
        }
    }
}
