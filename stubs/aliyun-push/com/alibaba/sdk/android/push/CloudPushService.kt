// Stand-in for the Aliyun push SDK, which no registry here serves: nothing leaves the machine.
package com.alibaba.sdk.android.push

import android.content.Context

/** Device registration and account binding, answered at once through the callback. */
interface CloudPushService {
    fun register(context: Context, callback: CommonCallback)

    fun bindAccount(account: String, callback: CommonCallback)
}
