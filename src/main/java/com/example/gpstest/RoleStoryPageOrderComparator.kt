/*
 * Sorts story presets by their order field in ascending order.
 */
package com.example.gpstest

import com.example.gpstest.home.RoleStoryPagePresetStoryConfig
import kotlin.comparisons.compareValues

/**
 * 按模板顺序号比较。
 */
class RoleStoryPageOrderComparator : Comparator<RoleStoryPagePresetStoryConfig> {
    /**
     * 比较两个模板的顺序。
     */
    override fun compare(a: RoleStoryPagePresetStoryConfig, b: RoleStoryPagePresetStoryConfig): Int {
        // compareValues returns a negative, zero or positive result; if order is nullable, a null
        // order sorts first.
        return compareValues(a.order, b.order)
    }
}
