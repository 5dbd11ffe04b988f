/*
 * Bundles the defaults for an intro card: an on/off flag, an outer frame, an avatar and an image,
 * each with its own frame and rotation, and a prompt text and a summary text. Because every
 * property has a default, a bare RoleStoryIntroConfig() yields a full layout.
 */
package com.example.gpstest.home

/**
 * Both text elements are built from positional arguments (text, frame, then two numbers), so they
 * break if RoleStoryTextConfig's constructor order changes.
 */
data class RoleStoryIntroConfig(
    val enabled: Boolean = true,
    val frame: RectConfig = RectConfig(x = 0.05f, y = 0.58f, width = 0.34f, height = 0.28f),
    val avatar: RoleStoryImageConfig = RoleStoryImageConfig(
        frame = RectConfig(x = 0.02f, y = 0.02f, width = 0.18f, height = 0.18f),
        rotation = -8f
    ),
    val prompt: RoleStoryTextConfig = RoleStoryTextConfig(
        "发来了一张照片\n10分钟前",
        RectConfig(x = 0.18f, y = 0.02f, width = 0.72f, height = 0.16f),
        -4f,
        13f
    ),
    val image: RoleStoryImageConfig = RoleStoryImageConfig(
        frame = RectConfig(x = 0.08f, y = 0.18f, width = 0.78f, height = 0.52f),
        rotation = -3.5f
    ),
    val summary: RoleStoryTextConfig = RoleStoryTextConfig(
        "我拍的，可爱吧？\n嘻嘻一",
        RectConfig(x = 0.36f, y = 0.72f, width = 0.48f, height = 0.14f),
        -6f,
        16f
    )
)
