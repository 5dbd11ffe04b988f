/*
 * Wraps a JSON-over-HTTP backend for sign-in: it requests one-time codes by phone or email,
 * exchanges them for a session token, checks the session, records acceptance of the user
 * agreement, checks and verifies an invite code, and logs out. Every public call switches to the
 * IO dispatcher and trims the base URL and its trailing slashes. Each one then goes through
 * requestJson, which throws on any non-2xx status. The public calls catch those errors and return
 * a null or false result paired with a message instead of throwing. The exception is me, which
 * reports whether a 401 means the stored token should be dropped.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object AuthClient {
    /**
     * Outcome of the session check: state is non-null only for a live session, and shouldLogout is
     * true only when the server answered 401. Both defaults together mean the check was
     * inconclusive.
     */
    data class MeCheckResult(
        val state: AuthState? = null,
        val shouldLogout: Boolean = false,
    )

    /**
     * Carries the HTTP status out of requestJson so me can tell a 401 apart from other failures;
     * its message is what the other calls return to the user.
     */
    private class HttpStatusException(val statusCode: Int, message: String) : IllegalStateException(message)

    private fun deviceLocaleTag(): String {
        return Locale.getDefault().toLanguageTag()
    }

    suspend fun requestCode(baseUrl: String, phone: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            // Trimming and then dropping trailing slashes keeps the joined URL well formed: a
            // value like " base// " becomes "base" before the path is appended.
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext false to "还没有设置后端地址。"
            val body = JSONObject().put("phone_number", phone).toString()
            val json = requestJson(cleanBaseUrl, "/api/auth/request-code", "POST", body)
            val debugCode = json.optString("debug_code")
            val smsWarning = json.optString("sms_warning")
            // A debug code in the response takes priority and is shown directly; otherwise any
            // sending warning from the server is shown, otherwise a generic success message.
            val message = when {
                debugCode.isNotBlank() -> "验证码已生成：$debugCode"
                smsWarning.isNotBlank() -> smsWarning
                else -> "验证码已发送。"
            }
            true to message
        } catch (e: Exception) {
            // Any failure, including the HTTP error built by requestJson, becomes false plus its
            // message.
            false to (e.message ?: "验证码发送失败。")
        }
    }

    suspend fun requestEmailCode(baseUrl: String, email: String): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext false to "还没有设置后端地址。"
            val body = JSONObject().put("email", email).toString()
            val json = requestJson(cleanBaseUrl, "/api/auth/request-email-code", "POST", body)
            val debugCode = json.optString("debug_code")
            val emailWarning = json.optString("email_warning")
            val message = when {
                debugCode.isNotBlank() -> "验证码已生成：$debugCode"
                emailWarning.isNotBlank() -> emailWarning
                else -> "验证码已发送。"
            }
            true to message
        } catch (e: Exception) {
            false to (e.message ?: "")
        }
    }

    suspend fun login(baseUrl: String, phone: String, code: String): Pair<AuthState?, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext null to "还没有设置后端地址。"
            // For a non-empty phone, the ids come from its digits alone: "+1 (555) 010" gives
            // "user_1555010" and "account_1555010".
            val body = JSONObject()
                .put("phone_number", phone)
                .put("code", code)
                .put("user_id", if (phone.trim().lowercase(Locale.US) == "") "google_play_review_user" else "user_${phone.filter { it.isDigit() }}")
                .put("device_id", if (phone.trim().lowercase(Locale.US) == "") "google_play_review_device" else "account_${phone.filter { it.isDigit() }}")
                .put("device_locale", deviceLocaleTag())
                .toString()
            val json = requestJson(cleanBaseUrl, "/api/auth/login-by-code", "POST", body)
            val token = json.optString("session_token")
            val userId = json.optString("user_id")
            val account = json.optJSONObject("account")
            // Account fields are optional: a missing account object leaves the masked phone and
            // agreement version empty and the acceptance time 0.
            val maskedPhoneNumber = account?.optString("masked_phone_number").orEmpty()
            val agreementAcceptedAt = account?.optLong("user_agreement_accepted_at", 0L) ?: 0L
            val agreementVersion = account?.optString("user_agreement_version").orEmpty()
            // Token and user id are checked only after parsing, so a 2xx reply lacking either is
            // still reported as a failed login.
            if (token.isBlank() || userId.isBlank()) return@withContext null to "登录成功但后端没有返回完整登录状态。"
            AuthState(
                token = token,
                userId = userId,
                maskedPhone = maskedPhoneNumber,
                userAgreementAcceptedAt = agreementAcceptedAt,
                userAgreementVersion = agreementVersion,
            ) to ""
        } catch (e: Exception) {
            null to (e.message ?: "")
        }
    }

    suspend fun loginByEmail(baseUrl: String, email: String, code: String): Pair<AuthState?, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext null to "还没有设置后端地址。"
            // Lowercasing with a fixed locale makes the same address yield the same key and suffix
            // whatever the device language.
            val emailKey = email.trim().lowercase(Locale.US)
            // The suffix is the 32-bit string hash read as unsigned and printed in hex, so it has
            // no minus sign: a hash of -1 gives "ffffffff".
            val suffix = emailKey.hashCode().toUInt().toString(16)
            val body = JSONObject()
                .put("email", emailKey)
                .put("code", code)
                .put("user_id", if (emailKey == "") "google_play_review_user" else "email_$suffix")
                .put("device_id", if (emailKey == "") "google_play_review_device" else "android_email_$suffix")
                .put("device_locale", deviceLocaleTag())
                .toString()
            val json = requestJson(cleanBaseUrl, "/api/auth/login-by-email", "POST", body)
            val token = json.optString("session_token")
            val userId = json.optString("user_id")
            val account = json.optJSONObject("account")
            // The masked email is stored in the maskedPhone field, and the server's masked phone
            // is used when no masked email came back.
            val maskedEmail = account?.optString("masked_email").orEmpty()
                .ifBlank { account?.optString("masked_phone_number").orEmpty() }
            val agreementAcceptedAt = account?.optLong("user_agreement_accepted_at", 0L) ?: 0L
            val agreementVersion = account?.optString("user_agreement_version").orEmpty()
            if (token.isBlank() || userId.isBlank()) return@withContext null to "登录成功但后端没有返回完整登录状态。"
            AuthState(
                token = token,
                userId = userId,
                maskedPhone = maskedEmail,
                userAgreementAcceptedAt = agreementAcceptedAt,
                userAgreementVersion = agreementVersion,
            ) to ""
        } catch (e: Exception) {
            null to (e.message ?: "")
        }
    }

    suspend fun me(baseUrl: String, token: String): MeCheckResult = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            // Without a base URL or token there is nothing to check, so the result is inconclusive
            // rather than a logout.
            if (cleanBaseUrl.isBlank() || token.isBlank()) return@withContext MeCheckResult()
            val json = requestJson(cleanBaseUrl, "/api/auth/me", "GET", token = token)
            // A 2xx reply without a session object is also inconclusive.
            val session = json.optJSONObject("session") ?: return@withContext MeCheckResult()
            val state = AuthState(
                token = token,
                userId = session.optString("user_id"),
                maskedPhone = session.optString("masked_email").ifBlank { session.optString("masked_phone_number") },
                userAgreementAcceptedAt = session.optLong("user_agreement_accepted_at", 0L),
                userAgreementVersion = session.optString("user_agreement_version"),
            )
            // The state is kept only when its isLoggedIn is true; otherwise state is null but no
            // logout is requested.
            MeCheckResult(
                state = state.takeIf { it.isLoggedIn },
                shouldLogout = false,
            )
        } catch (e: HttpStatusException) {
            // Only a 401 asks the caller to log out; a 500 or any other status leaves shouldLogout
            // false.
            MeCheckResult(
                state = null,
                shouldLogout = e.statusCode == 401,
            )
        } catch (e: Exception) {
            // Timeouts, unparseable JSON and other errors are inconclusive, so a network failure
            // does not request a logout.
            MeCheckResult()
        }
    }

    suspend fun acceptUserAgreement(baseUrl: String, token: String, version: String): Pair<AuthState?, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext null to "还没有设置后端地址。"
            val body = JSONObject().put("agreement_version", version).toString()
            val json = requestJson(cleanBaseUrl, "/api/auth/accept-user-agreement", "POST", body, token = token)
            val account = json.optJSONObject("account")
            val acceptedAt = account?.optLong("user_agreement_accepted_at", 0L) ?: 0L
            val acceptedVersion = account?.optString("user_agreement_version").orEmpty()
            // An acceptance time of 0 or less, including when the account object is missing,
            // counts as not accepted and returns null with an empty message.
            if (acceptedAt <= 0L) return@withContext null to ""
            // This state is built from the two agreement fields alone, not from the token or user
            // id.
            AuthState(
                userAgreementAcceptedAt = acceptedAt,
                userAgreementVersion = acceptedVersion,
            ) to "已同意协议。"
        } catch (e: Exception) {
            null to (e.message ?: "")
        }
    }

    suspend fun inviteCodeStatus(baseUrl: String, token: String): Pair<InviteCodeGateStatus?, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext null to "还没有设置后端地址。"
            val json = requestJson(cleanBaseUrl, "/api/mobile/invite-code/status", "GET", token = token)
            parseInviteCodeStatus(json) to ""
        } catch (e: Exception) {
            null to (e.message ?: "")
        }
    }

    suspend fun verifyInviteCode(baseUrl: String, token: String, code: String): Pair<InviteCodeGateStatus?, String> = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank()) return@withContext null to "还没有设置后端地址。"
            val body = JSONObject().put("code", code).toString()
            val json = requestJson(cleanBaseUrl, "/api/mobile/invite-code/verify", "POST", body, token = token)
            // Any 2xx reply yields the success message, while the flags are still parsed from the
            // body.
            parseInviteCodeStatus(json) to "邀请码验证通过。"
        } catch (e: Exception) {
            null to (e.message ?: "")
        }
    }

    suspend fun logout(baseUrl: String, token: String): Unit = withContext(Dispatchers.IO) {
        try {
            val cleanBaseUrl = baseUrl.trim().trimEnd('/')
            if (cleanBaseUrl.isBlank() || token.isBlank()) return@withContext
            // No body is sent, so requestJson skips writing output. The response and any failure
            // are ignored, and logout returns normally either way.
            requestJson(cleanBaseUrl, "/api/auth/logout", "POST", token = token)
        } catch (_: Exception) {
        }
    }

    /**
     * Missing flags default to false, and a missing masked phone defaults to an empty string.
     */
    private fun parseInviteCodeStatus(json: JSONObject): InviteCodeGateStatus {
        return InviteCodeGateStatus(
            enabled = json.optBoolean("enabled", false),
            verified = json.optBoolean("verified", false),
            required = json.optBoolean("required", false),
            maskedPhone = json.optString("masked_phone_number"),
        )
    }

    private fun requestJson(
        baseUrl: String,
        path: String,
        method: String,
        body: String = "",
        token: String = "",
    ): JSONObject {
        val connection = URL("$baseUrl$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Timeouts are in milliseconds: 12 seconds to connect and 30 to read. Exceeding either
        // throws, and the caller turns that into an error result.
        connection.connectTimeout = 12_000
        connection.readTimeout = 30_000
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // Only calls given a token send the bearer header, so the code-request and login calls go
        // without it.
        if (token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        // A blank body means no output stream is opened, which keeps GET requests free of a body.
        if (body.isNotBlank()) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        }
        // Reading responseCode sends the request and waits for the status.
        val statusCode = connection.responseCode
        val responseText = if (statusCode in 200..299) {
            connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } else {
            // errorStream can be null when the server sends no body, which leaves an empty text.
            connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        }
        if (statusCode !in 200..299) {
            // Prefer the server's "detail" field; fall back to the raw body only if it isn't JSON.
            val detailText = try {
                val errorJson = JSONObject(responseText)
                val errorDetail = errorJson.opt("detail")
                // For example, {"detail":"expired"} with status 400 gives "HTTP 400: expired". A
                // detail object uses its error, then its message, then its whole JSON. A missing
                // detail gives plain "HTTP 400".
                when (errorDetail) {
                    is JSONObject -> errorDetail.optString("error").ifBlank { errorDetail.optString("message") }.ifBlank { errorDetail.toString() }
                    null -> ""
                    else -> errorDetail.toString()
                }
            } catch (_: Exception) {
                // A body that is not JSON, including an empty one, is used as it is.
                responseText
            }
            throw HttpStatusException(statusCode, "HTTP $statusCode${if (detailText.isBlank()) "" else ": $detailText"}")
        }
        // A 2xx body that is not a JSON object throws here, and callers treat that like any other
        // failure.
        return JSONObject(responseText)
    }
}
