/*
 * Sends a role save request for the current user and hands the result to applyRoleResult, along
 * with the role list, active role and message states.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableState

/**
 * 保存角色并应用返回结果。
 */
suspend fun saveRoleFromApp(
    baseUrl: String,
    currentUserId: String,
    role: MobileUserRole,
    displayName: String?,
    gender: String?,
    avatarAssetId: String?,
    imageAssetId: String?,
    mobileRoles: MutableState<List<MobileUserRole>>,
    activeMobileRole: MutableState<MobileUserRole?>,
    roleMessage: MutableState<String>
) {
    // The save call is evaluated first as an argument, so if it throws, applyRoleResult never runs
    // and none of the three states is passed on.
    applyRoleResult(
        mobileRoles,
        activeMobileRole,
        roleMessage,
        MobileUserRoleClient.save(
            baseUrl,
            currentUserId,
            role,
            displayName,
            gender,
            avatarAssetId,
            imageAssetId
        )
    )
}
