/*
 * Keeps a shared story index inside the bounds of the current story list, reading and writing it
 * through small helpers.
 */
package com.example.gpstest

import androidx.compose.runtime.MutableIntState
import com.example.gpstest.home.RoleStoryPagePresetStoryConfig

/**
 * 根据当前模板的故事数量收缩当前故事索引。
 */
fun clampRoleStoryPageStoryIndex(
    roleStoryPageStories: List<RoleStoryPagePresetStoryConfig>,
    storyIndex: MutableIntState
) {
    // For an empty list size minus one is -1, so coerceAtLeast(0) keeps the range 0..0 valid. For
    // example, 3 stories and index 5 give 2.
    val maxIndex = (roleStoryPageStories.size - 1).coerceAtLeast(0)
    setRoleStoryPageStoryIndex(storyIndex, readRoleStoryPageStoryIndex(storyIndex).coerceIn(0, maxIndex))
}

fun readRoleStoryPageStoryIndex(storyIndex: MutableIntState): Int = storyIndex.intValue

fun setRoleStoryPageStoryIndex(storyIndex: MutableIntState, index: Int) {
    storyIndex.intValue = index
}
