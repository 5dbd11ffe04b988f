/*
 * Defers a desk refresh until a DisposableEffectScope is supplied, then hands that scope with all
 * captured values to refreshDeskOnResume in one call. The MutableState fields are shared holders,
 * so anything that function writes into them is seen wherever the same states are read.
 */
package com.example.gpstest

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope

/**
 * Captures a LifecycleOwner, preferences, a scope, context, four strings and seven states for one later call.
 */
class DeskResumeRefreshEffect(
    val lifecycleOwner: LifecycleOwner,
    val scope: CoroutineScope,
    val lastDeskPhotoRefreshAt: MutableState<*>,
    val backendBaseUrl: String,
    val userId: String,
    val authToken: String,
    val context: Context,
    val forceRouteMessage: MutableState<*>,
    val photosStacked: MutableState<*>,
    val deskPhotos: MutableState<*>,
    val deskHomePrefs: SharedPreferences,
    val eventMapSeenKey: String,
    val eventMapConfig: MutableState<*>,
    val eventMapFocusItemId: MutableState<*>,
    val showEventMap: MutableState<*>
) : Function1<Any?, Any?> {
    /**
     * A null argument, or one that is not a DisposableEffectScope, makes the cast throw; otherwise
     * the result of refreshDeskOnResume is returned as is.
     */
    override fun invoke(o: Any?): Any? {
        return DeskHomeScreenKt.refreshDeskOnResume(this.lifecycleOwner, this.scope, this.lastDeskPhotoRefreshAt, this.backendBaseUrl, this.userId, this.authToken, this.context, this.forceRouteMessage, this.photosStacked, this.deskPhotos, this.deskHomePrefs, this.eventMapSeenKey, this.eventMapConfig, this.eventMapFocusItemId, this.showEventMap, o as DisposableEffectScope)
    }
}
