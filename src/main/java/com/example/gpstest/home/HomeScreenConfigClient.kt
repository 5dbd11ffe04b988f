/*
 * Fetches a screen layout over HTTP from the backend address kept by BackendConfigStore and turns
 * the JSON reply into a HomeScreenConfig. A blank address, a non-2xx status or an exception inside
 * the request yields a locally built fallback config instead. load is the only method that does
 * network I/O: it builds the URL, reads the body and hands the parsed JSONObject to parse. parse
 * finds each module by its "type" field and reads nested values with opt* calls, so absent keys
 * take hard-coded defaults. The result's source field is "backend" or "fallback", which tells
 * callers which path produced it.
 */
package com.example.gpstest.home

import android.content.Context
import com.example.gpstest.location.BackendConfigStore
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no fields, so nothing carries over between calls and each load opens and closes its own
 * connection.
 */
object HomeScreenConfigClient {
    /**
     * Blocks the calling thread while connecting and reading, with each phase bounded by a 5000 ms
     * timeout. If this runs on Android's main thread, the platform's network-on-main-thread check
     * throws, and the catch below turns that into a fallback. Failures inside the try block end in
     * a HomeScreenConfig built by fallback instead of leaving this method as an Exception.
     */
    fun load(
        context: Context,
        screenKey: String = "home",
        dateKey: String? = null
    ): HomeScreenConfig {
        // The address is read on every call, so a changed setting takes effect on the next load
        // without any restart.
        val baseUrl = BackendConfigStore.currentBaseUrl(context)
        // This path passes no baseUrl, so backendBaseUrl stays at fallback's empty-string default.
        if (baseUrl.isBlank()) {
            return fallback(
                screenKey = screenKey,
                message = "未设置后端地址，当前显示的是本地兜底页面。"
            )
        }

        return try {
            // A query is added only for a non-null, non-blank dateKey, and it is form-encoded; for
            // example "a b" becomes "?date=a+b". screenKey is inserted into the path as given,
            // without encoding.
            val query = dateKey?.takeIf { it.isNotBlank() }?.let { "?date=${URLEncoder.encode(it, "UTF-8")}" } ?: ""
            val url = URL("$baseUrl/api/screens/$screenKey$query")
            // The cast assumes an http or https URL; another scheme yields a different connection
            // type and a ClassCastException, which the catch also turns into a fallback.
            val connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                // Caching is switched off and both no-cache headers are sent, so each load asks
                // the server again instead of reusing an earlier reply.
                useCaches = false
                connectTimeout = 5000
                readTimeout = 5000
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Pragma", "no-cache")
            }
            try {
                // Reading responseCode sends the request. A connect failure or timeout throws here
                // and is caught below.
                val statusCode = connection.responseCode
                val stream = if (statusCode in 200..299) {
                    connection.inputStream
                } else {
                    // errorStream is null when the server sent no error body. HttpURLConnection's
                    // inputStream throws on a 4xx or 5xx status, so in that case the fallback
                    // message carries the exception's class name instead of the HTTP status.
                    connection.errorStream ?: connection.inputStream
                }
                // The body is read completely even on an error status, where it is then discarded.
                // use closes the reader whether or not readText throws.
                val body = stream.bufferedReader().use { reader -> reader.readText() }
                // Any status outside 200..299, for example 503, produces a fallback whose message
                // includes that number.
                if (statusCode !in 200..299) {
                    // This return happens inside the inner try, so the finally block still
                    // disconnects before the value leaves load.
                    return fallback(
                        screenKey = screenKey,
                        baseUrl = baseUrl,
                        message = "后端返回异常：HTTP $statusCode"
                    )
                }
                // The JSONObject constructor throws JSONException when the body is not a JSON
                // object, such as an array or an HTML page. That is caught below and reported by
                // its class name.
                parse(JSONObject(body), baseUrl)
            } finally {
                // Runs on success, on the status-code fallback return and on any exception alike.
                connection.disconnect()
            }
        } catch (error: Exception) {
            // Only the exception's simple class name reaches message, for example
            // "SocketTimeoutException".
            fallback(
                screenKey = screenKey,
                baseUrl = baseUrl,
                message = "读取后端配置失败：${error.javaClass.simpleName}"
            )
        }
    }

    /**
     * Missing keys never make this throw, because every read uses opt* with a default. Each absent
     * object is replaced by an empty JSONObject, so later lookups on it simply return their
     * defaults. Only the JSONObject constructor in load can reject the reply.
     */
    private fun parse(json: JSONObject, baseUrl: String): HomeScreenConfig {
        val background = json.optJSONObject("background") ?: JSONObject()
        val modules = json.optJSONArray("modules") ?: JSONArray()
        // Entries of modules that are not JSON objects are skipped. continue works inside the
        // lambda here because buildList is inline.
        val moduleList = buildList {
            for (index in 0 until modules.length()) {
                add(modules.optJSONObject(index) ?: continue)
            }
        }

        // firstOrNull means that if several modules share a type, only the first one in array
        // order is used. A module type that is absent becomes an empty object, so every field
        // under it takes its default, and for most modules that includes enabled = false.
        val bottomNavJson = moduleList.firstOrNull { it.optString("type") == "bottom_nav" } ?: JSONObject()
        val todayCompanionIntroJson =
            moduleList.firstOrNull { it.optString("type") == "today_companion_intro" } ?: JSONObject()
        // Hotspots live inside the bottom_nav module, not at the top level of the response.
        val hotspotsJson = bottomNavJson.optJSONObject("hotspots") ?: JSONObject()
        val todayCompanionVisibilityJson = todayCompanionIntroJson.optJSONObject("visibility") ?: JSONObject()
        val todayCompanionMediaJson = todayCompanionIntroJson.optJSONObject("image") ?: JSONObject()
        val todayCompanionTitleJson = todayCompanionIntroJson.optJSONObject("title") ?: JSONObject()
        val todayCompanionSummaryJson = todayCompanionIntroJson.optJSONObject("summary") ?: JSONObject()
        val todayCompanionActionJson = todayCompanionIntroJson.optJSONObject("button") ?: JSONObject()
        val roleStoryIntroJson =
            moduleList.firstOrNull { it.optString("type") == "role_story_intro" } ?: JSONObject()
        val roleStoryVisibilityJson = roleStoryIntroJson.optJSONObject("visibility") ?: JSONObject()
        val roleStoryAvatarJson = roleStoryIntroJson.optJSONObject("avatar") ?: JSONObject()
        val roleStoryPromptJson = roleStoryIntroJson.optJSONObject("prompt") ?: JSONObject()
        val roleStoryMediaJson = roleStoryIntroJson.optJSONObject("image") ?: JSONObject()
        val roleStorySummaryJson = roleStoryIntroJson.optJSONObject("summary") ?: JSONObject()
        val stickyNoteJson = moduleList.firstOrNull { it.optString("type") == "sticky_note" } ?: JSONObject()
        val recordButtonJson = moduleList.firstOrNull { it.optString("type") == "today_record_button" } ?: JSONObject()
        val stickyNoteVisibilityJson = stickyNoteJson.optJSONObject("visibility") ?: JSONObject()
        val stickyNoteTextJson = stickyNoteJson.optJSONObject("text") ?: JSONObject()
        val recordButtonVisibilityJson = recordButtonJson.optJSONObject("visibility") ?: JSONObject()
        val recordButtonTextJson = recordButtonJson.optJSONObject("text") ?: JSONObject()
        val recordButtonDotJson = recordButtonJson.optJSONObject("dot") ?: JSONObject()
        val todayPageCardsJson = moduleList.firstOrNull { it.optString("type") == "today_page_cards" } ?: JSONObject()
        val todayPageCalendarJson = moduleList.firstOrNull { it.optString("type") == "today_page_calendar" } ?: JSONObject()
        val todayPageCalendarVisibilityJson = todayPageCalendarJson.optJSONObject("visibility") ?: JSONObject()
        val todayPageCardsVisibilityJson = todayPageCardsJson.optJSONObject("visibility") ?: JSONObject()
        // preview_dialog, card_background, card_image, title, subtitle and preset_cards are all
        // read from inside the today_page_cards module.
        val previewDialogJson = todayPageCardsJson.optJSONObject("preview_dialog") ?: JSONObject()
        val cardBackgroundJson = todayPageCardsJson.optJSONObject("card_background") ?: JSONObject()
        val cardImageJson = todayPageCardsJson.optJSONObject("card_image") ?: JSONObject()
        val cardTitleJson = todayPageCardsJson.optJSONObject("title") ?: JSONObject()
        val cardSubtitleJson = todayPageCardsJson.optJSONObject("subtitle") ?: JSONObject()
        val presetCardsJson = todayPageCardsJson.optJSONArray("preset_cards") ?: JSONArray()
        val chatPageConversationJson =
            moduleList.firstOrNull { it.optString("type") == "chat_page_conversation" } ?: JSONObject()
        val chatPageVisibilityJson = chatPageConversationJson.optJSONObject("visibility") ?: JSONObject()
        val chatPageRoleAvatarJson = chatPageConversationJson.optJSONObject("role_avatar") ?: JSONObject()
        val presetMessagesJson = chatPageConversationJson.optJSONArray("preset_messages") ?: JSONArray()
        val roleStoryPageStoryJson = moduleList.firstOrNull { it.optString("type") == "role_story_page_story" } ?: JSONObject()
        val roleStoryPageVisibilityJson = roleStoryPageStoryJson.optJSONObject("visibility") ?: JSONObject()
        val roleStoryPageImageJson = roleStoryPageStoryJson.optJSONObject("image") ?: JSONObject()
        val roleStoryPageTextJson = roleStoryPageStoryJson.optJSONObject("text") ?: JSONObject()
        val roleStoryPagePrevButtonJson = roleStoryPageStoryJson.optJSONObject("prev_button") ?: JSONObject()
        val roleStoryPageNextButtonJson = roleStoryPageStoryJson.optJSONObject("next_button") ?: JSONObject()
        val roleStoryPagePresetStoriesJson = roleStoryPageStoryJson.optJSONArray("preset_stories") ?: JSONArray()
        // meta is a top-level object next to modules, not a module found by type.
        val metaJson = json.optJSONObject("meta") ?: JSONObject()

        return HomeScreenConfig(
            screenKey = json.optString("screen_key", "home"),
            background = HomeBackgroundConfig(
                type = background.optString("type", "image"),
                imageUrl = resolveUrl(background.optString("image_url"), baseUrl),
                imageLink = resolveUrl(background.optString("image_link"), baseUrl),
                aspectRatio = background.optDouble("aspect_ratio", 2.2296296).toFloat(),
                fit = background.optString("fit", "width-bottom-nav-half"),
                align = background.optString("align", "background-anchor"),
                overlayAlpha = background.optDouble("overlay_alpha", 0.0).toFloat()
            ),
            bottomNav = BottomNavConfig(
                imageUrl = resolveUrl(bottomNavJson.optString("image_url"), baseUrl),
                imageLink = resolveUrl(bottomNavJson.optString("image_link"), baseUrl),
                aspectRatio = bottomNavJson.optDouble("aspect_ratio", 0.2222222).toFloat(),
                storyHotspot = parseHotspot(hotspotsJson.optJSONObject("story")),
                chatHotspot = parseHotspot(hotspotsJson.optJSONObject("chat"))
            ),
            todayCompanionIntro = TodayCompanionIntroConfig(
                enabled = todayCompanionVisibilityJson.optBoolean("enabled", false),
                frame = parseRect(
                    todayCompanionIntroJson.optJSONObject("frame"),
                    fallback = RectConfig(0.08f, 0.18f, 0.84f, 0.52f)
                ),
                image = TodayCompanionImageConfig(
                    imageUrl = resolveUrl(todayCompanionMediaJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(todayCompanionMediaJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        todayCompanionMediaJson.optJSONObject("frame"),
                        fallback = RectConfig(0.04f, 0.04f, 0.92f, 0.48f)
                    )
                ),
                title = TodayCompanionTextConfig(
                    text = todayCompanionTitleJson.optString("text", "遇见，你"),
                    frame = parseRect(
                        todayCompanionTitleJson.optJSONObject("frame"),
                        fallback = RectConfig(0.06f, 0.60f, 0.50f, 0.12f)
                    ),
                    fontSize = todayCompanionTitleJson.optDouble("font_size", 18.0).toFloat()
                ),
                summary = TodayCompanionTextConfig(
                    text = todayCompanionSummaryJson.optString("text", "今天一走进客厅，你就让我开心地打了个招呼..."),
                    frame = parseRect(
                        todayCompanionSummaryJson.optJSONObject("frame"),
                        fallback = RectConfig(0.06f, 0.72f, 0.84f, 0.12f)
                    ),
                    fontSize = todayCompanionSummaryJson.optDouble("font_size", 14.0).toFloat()
                ),
                button = TodayCompanionButtonConfig(
                    imageUrl = resolveUrl(todayCompanionActionJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(todayCompanionActionJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        todayCompanionActionJson.optJSONObject("frame"),
                        fallback = RectConfig(0.06f, 0.82f, 0.28f, 0.12f)
                    )
                )
            ),
            roleStoryIntro = RoleStoryIntroConfig(
                enabled = roleStoryVisibilityJson.optBoolean("enabled", false),
                frame = parseRect(
                    roleStoryIntroJson.optJSONObject("frame"),
                    fallback = RectConfig(0.05f, 0.58f, 0.34f, 0.28f)
                ),
                avatar = RoleStoryImageConfig(
                    imageUrl = resolveUrl(roleStoryAvatarJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(roleStoryAvatarJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        roleStoryAvatarJson.optJSONObject("frame"),
                        fallback = RectConfig(0.02f, 0.02f, 0.18f, 0.18f)
                    ),
                    rotation = roleStoryAvatarJson.optDouble("rotation", -8.0).toFloat()
                ),
                prompt = RoleStoryTextConfig(
                    text = roleStoryPromptJson.optString("text", "发来了一张照片\n10分钟前"),
                    frame = parseRect(
                        roleStoryPromptJson.optJSONObject("frame"),
                        fallback = RectConfig(0.18f, 0.02f, 0.72f, 0.16f)
                    ),
                    rotation = roleStoryPromptJson.optDouble("rotation", -4.0).toFloat(),
                    fontSize = roleStoryPromptJson.optDouble("font_size", 13.0).toFloat()
                ),
                image = RoleStoryImageConfig(
                    imageUrl = resolveUrl(roleStoryMediaJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(roleStoryMediaJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        roleStoryMediaJson.optJSONObject("frame"),
                        fallback = RectConfig(0.08f, 0.18f, 0.78f, 0.52f)
                    ),
                    rotation = roleStoryMediaJson.optDouble("rotation", -3.5).toFloat()
                ),
                summary = RoleStoryTextConfig(
                    text = roleStorySummaryJson.optString("text", "我拍的，可爱吧？\n嘻嘻一"),
                    frame = parseRect(
                        roleStorySummaryJson.optJSONObject("frame"),
                        fallback = RectConfig(0.36f, 0.72f, 0.48f, 0.14f)
                    ),
                    rotation = roleStorySummaryJson.optDouble("rotation", -6.0).toFloat(),
                    fontSize = roleStorySummaryJson.optDouble("font_size", 16.0).toFloat()
                )
            ),
            stickyNote = StickyNoteConfig(
                enabled = stickyNoteVisibilityJson.optBoolean("enabled", false),
                frame = parseRect(
                    stickyNoteJson.optJSONObject("frame"),
                    fallback = RectConfig(0.63f, 0.58f, 0.22f, 0.18f)
                ),
                text = StickyNoteTextConfig(
                    content = stickyNoteTextJson.optString("content", "记得回来看我\n我会一直在这里。"),
                    fontSize = stickyNoteTextJson.optDouble("font_size", 15.0).toFloat(),
                    rotation = stickyNoteTextJson.optDouble("rotation", -7.0).toFloat()
                )
            ),
            todayRecordButton = TodayRecordButtonConfig(
                enabled = recordButtonVisibilityJson.optBoolean("enabled", false),
                frame = parseRect(
                    recordButtonJson.optJSONObject("frame"),
                    fallback = RectConfig(0.30f, 0.80f, 0.40f, 0.07f)
                ),
                dotFrame = parseRect(
                    recordButtonDotJson.optJSONObject("frame"),
                    fallback = RectConfig(0.86f, 0.28f, 0.10f, 0.44f)
                ),
                idleText = recordButtonTextJson.optString("idle", "开启今日同行"),
                activeText = recordButtonTextJson.optString("active", "今日同行开启中"),
                fontSize = recordButtonTextJson.optDouble("font_size", 16.0).toFloat()
            ),
            todayPageCalendar = TodayPageCalendarConfig(
                enabled = todayPageCalendarVisibilityJson.optBoolean("enabled", true),
                frame = parseRect(
                    todayPageCalendarJson.optJSONObject("frame"),
                    fallback = RectConfig(0.08f, 0.06f, 0.18f, 0.05f)
                )
            ),
            todayPageCards = TodayPageCardsConfig(
                enabled = todayPageCardsVisibilityJson.optBoolean("enabled", false),
                previewDialogEnabled = previewDialogJson.optBoolean("enabled", false),
                frame = parseRect(
                    todayPageCardsJson.optJSONObject("frame"),
                    fallback = RectConfig(0.08f, 0.18f, 0.84f, 0.58f)
                ),
                cardBackground = TodayPageCardAssetConfig(
                    imageUrl = resolveUrl(cardBackgroundJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(cardBackgroundJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        cardBackgroundJson.optJSONObject("frame"),
                        fallback = RectConfig(0f, 0f, 1f, 1f)
                    )
                ),
                cardImageFrame = parseRect(
                    cardImageJson.optJSONObject("frame"),
                    fallback = RectConfig(0.08f, 0.16f, 0.84f, 0.42f)
                ),
                title = TodayPageCardTextLayoutConfig(
                    frame = parseRect(
                        cardTitleJson.optJSONObject("frame"),
                        fallback = RectConfig(0.10f, 0.64f, 0.52f, 0.10f)
                    ),
                    fontSize = cardTitleJson.optDouble("font_size", 18.0).toFloat()
                ),
                subtitle = TodayPageCardTextLayoutConfig(
                    frame = parseRect(
                        cardSubtitleJson.optJSONObject("frame"),
                        fallback = RectConfig(0.10f, 0.76f, 0.74f, 0.10f)
                    ),
                    fontSize = cardSubtitleJson.optDouble("font_size", 13.0).toFloat()
                ),
                presetCards = (0 until presetCardsJson.length()).mapNotNull { index ->
                    val card = presetCardsJson.optJSONObject(index) ?: return@mapNotNull null
                    TodayPagePresetCardConfig(
                        order = card.optInt("order", index + 1),
                        imageUrl = resolveUrl(card.optString("image_url"), baseUrl),
                        imageLink = resolveUrl(card.optString("image_link"), baseUrl),
                        imageMimeType = card.optString("image_mime_type").ifBlank { null },
                        title = card.optString("title", ""),
                        subtitle = card.optString("subtitle", ""),
                        storyContent = card.optString("story_content", ""),
                        storyFontSize = card.optDouble("story_font_size", 15.0).toFloat()
                    )
                }
            ),
            roleStoryPageStory = RoleStoryPageStoryConfig(
                enabled = roleStoryPageVisibilityJson.optBoolean("enabled", true),
                frame = parseRect(
                    roleStoryPageStoryJson.optJSONObject("frame"),
                    fallback = RectConfig(0.08f, 0.18f, 0.84f, 0.64f)
                ),
                image = TodayPageCardAssetConfig(
                    imageUrl = resolveUrl(roleStoryPageImageJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(roleStoryPageImageJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        roleStoryPageImageJson.optJSONObject("frame"),
                        fallback = RectConfig(0.08f, 0.08f, 0.84f, 0.42f)
                    )
                ),
                text = RoleStoryPageStoryTextConfig(
                    content = roleStoryPageTextJson.optString("content", "这里填写剧情正文。"),
                    frame = parseRect(
                        roleStoryPageTextJson.optJSONObject("frame"),
                        fallback = RectConfig(0.08f, 0.54f, 0.84f, 0.36f)
                    ),
                    fontSize = roleStoryPageTextJson.optDouble("font_size", 15.0).toFloat()
                ),
                prevButton = RoleStoryPageStoryNavButtonConfig(
                    enabled = roleStoryPagePrevButtonJson.optBoolean("enabled", true),
                    imageUrl = resolveUrl(roleStoryPagePrevButtonJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(roleStoryPagePrevButtonJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        roleStoryPagePrevButtonJson.optJSONObject("frame"),
                        fallback = RectConfig(0.06f, 0.92f, 0.20f, 0.08f)
                    )
                ),
                nextButton = RoleStoryPageStoryNavButtonConfig(
                    enabled = roleStoryPageNextButtonJson.optBoolean("enabled", true),
                    imageUrl = resolveUrl(roleStoryPageNextButtonJson.optString("image_url"), baseUrl),
                    imageLink = resolveUrl(roleStoryPageNextButtonJson.optString("image_link"), baseUrl),
                    frame = parseRect(
                        roleStoryPageNextButtonJson.optJSONObject("frame"),
                        fallback = RectConfig(0.74f, 0.92f, 0.20f, 0.08f)
                    )
                ),
                presetStories = (0 until roleStoryPagePresetStoriesJson.length()).mapNotNull { index ->
                    val card = roleStoryPagePresetStoriesJson.optJSONObject(index) ?: return@mapNotNull null
                    // The id default uses the raw index too, so the third array entry becomes
                    // "story_3" even when an earlier entry was dropped.
                    RoleStoryPagePresetStoryConfig(
                        id = card.optString("id", "story_${index + 1}"),
                        order = card.optInt("order", index + 1),
                        imageUrl = resolveUrl(card.optString("image_url"), baseUrl),
                        imageLink = resolveUrl(card.optString("image_link"), baseUrl),
                        imageMimeType = card.optString("image_mime_type").ifBlank { null },
                        content = card.optString("content", ""),
                        fontSize = card.optDouble("font_size", 15.0).toFloat()
                    )
                }
            ),
            chatPageConversation = ChatPageConversationConfig(
                enabled = chatPageVisibilityJson.optBoolean("enabled", true),
                roleName = chatPageConversationJson.optString("role_name", "LIMI"),
                roleAvatarUrl = resolveUrl(
                    chatPageRoleAvatarJson.optString("image_url").ifBlank {
                        // The avatar URL falls back to image_link when image_url is blank.
                        // roleAvatarLink below still reads only image_link.
                        chatPageRoleAvatarJson.optString("image_link")
                    },
                    baseUrl
                ),
                roleAvatarLink = resolveUrl(chatPageRoleAvatarJson.optString("image_link"), baseUrl),
                presetMessages = (0 until presetMessagesJson.length()).mapNotNull { index ->
                    val message = presetMessagesJson.optJSONObject(index) ?: return@mapNotNull null
                    // speaker defaults to "role" and content to "", so a message object with no
                    // keys still produces an entry with id "msg_N".
                    ChatPageMessageConfig(
                        id = message.optString("id", "msg_${index + 1}"),
                        order = message.optInt("order", index + 1),
                        speaker = message.optString("speaker", "role"),
                        content = message.optString("content", "")
                    )
                }
            ),
            version = metaJson.optInt("version", 1),
            source = "backend",
            backendBaseUrl = baseUrl,
            message = "已从后端读取页面配置。"
        )
    }

    /**
     * A null object gives HotspotConfig() with that class's constructor defaults. A present object
     * replaces any missing coordinate with 0, for example {"x":0.5} gives x = 0.5 with y, width
     * and height at 0.
     */
    private fun parseHotspot(json: JSONObject?): HotspotConfig {
        if (json == null) {
            return HotspotConfig()
        }
        return HotspotConfig(
            x = json.optDouble("x", 0.0).toFloat(),
            y = json.optDouble("y", 0.0).toFloat(),
            width = json.optDouble("width", 0.0).toFloat(),
            height = json.optDouble("height", 0.0).toFloat()
        )
    }

    /**
     * Returns fallback unchanged for a null object. Otherwise each field is read separately, and
     * any key that is missing or not numeric keeps the matching fallback value. Every call in
     * parse passes an explicit fallback, so the RectConfig() default is never used here.
     */
    private fun parseRect(json: JSONObject?, fallback: RectConfig = RectConfig()): RectConfig {
        if (json == null) {
            return fallback
        }
        return RectConfig(
            x = json.optDouble("x", fallback.x.toDouble()).toFloat(),
            y = json.optDouble("y", fallback.y.toDouble()).toFloat(),
            width = json.optDouble("width", fallback.width.toDouble()).toFloat(),
            height = json.optDouble("height", fallback.height.toDouble()).toFloat()
        )
    }

    private fun resolveUrl(raw: String?, baseUrl: String): String? {
        if (raw.isNullOrBlank()) {
            return null
        }
        return if (raw.startsWith("http://") || raw.startsWith("https://")) {
            raw
        } else {
            "$baseUrl$raw"
        }
    }

    /**
     * Public so callers can build the same fallback without a network call. It sets only four
     * fields, and every other section comes from HomeScreenConfig's own constructor defaults. load
     * uses it for the blank-address, non-2xx and exception paths, each time with its own message.
     */
    fun fallback(
        screenKey: String = "home",
        baseUrl: String = "",
        message: String = "当前显示的是本地兜底页面。"
    ): HomeScreenConfig {
        return HomeScreenConfig(
            screenKey = screenKey,
            source = "fallback",
            backendBaseUrl = baseUrl,
            message = message
        )
    }
}
