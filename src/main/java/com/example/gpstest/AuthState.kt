/*
 * Session snapshot that AuthSessionStore loads and saves. A login needs both a non-blank token and
 * a non-blank user id, and the agreement counts as accepted only with a positive timestamp.
 */
package com.example.gpstest

internal data class AuthState(
    val token: String = "",
    val userId: String = "",
    val maskedPhone: String = "",
    val userAgreementAcceptedAt: Long = 0L,
    val userAgreementVersion: String = ""
) {
    val isLoggedIn: Boolean
        get() = token.isNotBlank() && userId.isNotBlank()

    val hasAcceptedUserAgreement: Boolean
        get() = userAgreementAcceptedAt > 0L
}
