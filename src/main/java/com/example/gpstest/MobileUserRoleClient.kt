/*
 * Talks to the backend's mobile user-role endpoints to list, create or update, delete and activate
 * a user's roles. Each public suspend function builds a path and an optional JSON body, moves to
 * the IO dispatcher, and passes them to requestRoles, which makes the blocking HTTP call. A 2xx
 * reply is parsed by parseResult into a MobileUserRolesResult with the role list and the chosen
 * active role. Any other status, and any thrown exception, becomes a result with ok false and a
 * message instead of being thrown to the caller.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object MobileUserRoleClient {
    suspend fun list(baseUrl: String, userId: String): MobileUserRolesResult = withContext(Dispatchers.IO) {
        // The user id is URL-encoded so that characters such as spaces or ampersands cannot break
        // the query string.
        requestRoles(baseUrl, "/api/mobile/user-roles?user_id=${URLEncoder.encode(userId, "UTF-8")}", "GET")
    }

    suspend fun save(
        baseUrl: String,
        userId: String,
        role: MobileUserRole?,
        displayName: String?,
        gender: String?,
        avatarAssetId: String?,
        imageAssetId: String?
    ): MobileUserRolesResult = withContext(Dispatchers.IO) {
        // A null value leaves its key out of the body.
        val payload = JSONObject()
            .put("user_id", userId)
            .put("display_name", displayName)
            .put("gender", gender)
            .put("avatar_asset_id", avatarAssetId)
            .put("image_asset_id", imageAssetId)
            .toString()
        // With no role, or a default role, the call creates a role by POST to the collection; any
        // other role is updated by PUT on its own id.
        val path = if (role == null || role.isDefault) "/api/mobile/user-roles" else "/api/mobile/user-roles/${role.id}"
        val method = if (role == null || role.isDefault) "POST" else "PUT"
        requestRoles(baseUrl, path, method, payload)
    }

    suspend fun delete(baseUrl: String, userId: String, roleId: Int): MobileUserRolesResult = withContext(Dispatchers.IO) {
        requestRoles(
            baseUrl,
            "/api/mobile/user-roles/$roleId?user_id=${URLEncoder.encode(userId, "UTF-8")}",
            "DELETE"
        )
    }

    suspend fun activate(baseUrl: String, userId: String, roleId: Int): MobileUserRolesResult = withContext(Dispatchers.IO) {
        val payload = JSONObject().put("user_id", userId).put("role_id", roleId).toString()
        requestRoles(baseUrl, "/api/mobile/user-roles/active", "POST", payload)
    }

    private fun requestRoles(baseUrl: String, path: String, method: String, body: String = ""): MobileUserRolesResult {
        try {
            val cleanBase = baseUrl.trim().trimEnd('/')
            if (cleanBase.isBlank()) return MobileUserRolesResult(false, "还没有设置后端地址。")
            val url = URL("$cleanBase$path")
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 12_000
                readTimeout = 30_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            // The GET and DELETE calls pass no body, so only these callers open the output stream.
            if (body.isNotBlank()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val text = if (code in 200..299) {
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                // A failing response may have no error stream, and then the text is empty.
                connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            }
            if (code !in 200..299) {
                // Prefer the backend's "detail.error" or "detail" field; fall back to the raw body.
                val detail = try {
                    // When detail is an object, its error string is used even if empty; the plain
                    // detail string is read only when detail is not an object.
                    JSONObject(text).optJSONObject("detail")?.optString("error")
                        ?: JSONObject(text).optString("detail")
                } catch (_: Exception) {
                    text
                }
                return MobileUserRolesResult(false, "角色保存失败：${detail.take(120)}")
            }
            return parseResult(text)
        } catch (err: Exception) {
            // This also catches JSON errors from parseResult, so a malformed 2xx body becomes a
            // failure result.
            return MobileUserRolesResult(false, "角色请求失败：${err.message ?: err.javaClass.simpleName}")
        }
    }

    private fun parseResult(text: String): MobileUserRolesResult {
        val json = JSONObject(text)
        val items = mutableListOf<MobileUserRole>()
        val array = json.optJSONArray("items")
        if (array != null) {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                items.add(parseRole(item))
            }
        }
        // The server's active_role comes first, then the first item flagged active, then the first
        // item; with an empty list and no active_role the result is null.
        val active = json.optJSONObject("active_role")?.let { parseRole(it) }
            ?: items.firstOrNull { it.isActive }
            ?: items.firstOrNull()
        return MobileUserRolesResult(
            ok = json.optBoolean("ok", true),
            message = json.optString("message"),
            activeRole = active,
            items = items
        )
    }

    private fun parseRole(item: JSONObject): MobileUserRole = MobileUserRole(
        id = item.optInt("id"),
        displayName = item.optString("display_name").ifBlank { "默认角色" },
        gender = item.optString("gender"),
        roleType = item.optString("role_type"),
        isDefault = item.optBoolean("is_default", false),
        isActive = item.optBoolean("is_active", false),
        avatarAssetId = item.optString("avatar_asset_id"),
        avatarUrl = item.optString("avatar_url"),
        imageAssetId = item.optString("image_asset_id"),
        imageUrl = item.optString("image_url")
    )
}
