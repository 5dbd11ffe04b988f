/*
 * Packs every argument of a home screen content call into one object, so that a later two-argument
 * invocation can replay the call with the Composer and integer it receives.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * The integers changed and changed1 are fixed at construction and passed through untouched,
 * separate from the integer that invoke receives.
 */
class DeskHomeScreenContentCall(
    val backendBaseUrl: String,
    val authToken: String,
    val isTrackingEnabled: Boolean,
    val userId: String,
    val userName: String,
    val userAvatarUri: String,
    val activeRoleName: String,
    val activeRoleAvatarUri: String,
    val roles: List<*>,
    val onSelectRole: Function1<*, *>,
    val onTapTitle: Function0<*>,
    val onOpenDetail: Function0<*>,
    val onOpenProfile: Function0<*>,
    val onOpenProfileRoleSection: Function0<*>,
    val onOpenGpsTools: Function0<*>,
    val onStartTracking: Function0<*>,
    val onStopTracking: Function0<*>,
    val onOpenPoints: Function0<*>,
    val onRefreshRoles: Function0<*>,
    val changed: Int,
    val changed1: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The first argument must be a Composer and the second a non-null Int; anything else makes the
     * cast throw before the call is made.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return DeskHomeScreenKt.runDeskHomeScreenContent(this.backendBaseUrl, this.authToken, this.isTrackingEnabled, this.userId, this.userName, this.userAvatarUri, this.activeRoleName, this.activeRoleAvatarUri, this.roles, this.onSelectRole, this.onTapTitle, this.onOpenDetail, this.onOpenProfile, this.onOpenProfileRoleSection, this.onOpenGpsTools, this.onStartTracking, this.onStopTracking, this.onOpenPoints, this.onRefreshRoles, this.changed, this.changed1, o as Composer, o1 as Int)
    }
}
