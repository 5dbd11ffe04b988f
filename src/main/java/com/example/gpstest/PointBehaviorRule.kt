/*
 * Named rule keyed by a string, holding current and crossed values.
 */
package com.example.gpstest

internal data class PointBehaviorRule(
    val key: String,
    val label: String,
    val current: Int,
    val crossed: Int,
    val showCrossed: Boolean
) {
    /**
     * Formats current only; crossed never appears here.
     */
    fun priceText(): String = "$current 点"
}
