/*
 * Orders preset story configs ascending by their order value through Kotlin's compareValues.
 */
package com.example.gpstest

import com.example.gpstest.home.RoleStoryPagePresetStoryConfig

class RoleStoryPageStoryStackComparator<T : RoleStoryPagePresetStoryConfig> : java.util.Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        return compareValues(a.order, b.order)
    }
}
