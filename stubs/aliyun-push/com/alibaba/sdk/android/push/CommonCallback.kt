// Stand-in for the Aliyun push SDK, which no registry here serves: only the members the app calls.
package com.alibaba.sdk.android.push

/** Answer of an asynchronous push call. */
interface CommonCallback {
    fun onSuccess(response: String?)

    fun onFailed(errorCode: String?, errorMessage: String?)
}
