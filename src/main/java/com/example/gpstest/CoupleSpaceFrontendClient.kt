/*
 * Asks the backend, on the IO dispatcher, whether duet mode is on, and returns true whenever it
 * cannot get a clear answer.
 */
package com.example.gpstest

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object CoupleSpaceFrontendClient {
    suspend fun duetModeEnabled(baseUrl: String): Boolean = withContext(Dispatchers.IO) {
        val root = baseUrl.trim().trimEnd('/')
        // A blank base URL, or one made only of slashes, counts as enabled without any request.
        if (root.isBlank()) return@withContext true
        try {
            val connection = (URL("$root/api/mobile/couple-space-frontend-settings").openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 8_000
                readTimeout = 12_000
            }
            val status = connection.responseCode
            val response = if (status in 200..299) {
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                connection.errorStream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            }
            // Any non-2xx status, for example 404, returns true even though the error body was
            // read. A 2xx body lacking the key also yields true, while malformed JSON throws into
            // the catch below.
            if (status !in 200..299) return@withContext true
            JSONObject(response).optBoolean("duet_mode_enabled", true)
        } catch (error: Exception) {
            true
        }
    }
}
