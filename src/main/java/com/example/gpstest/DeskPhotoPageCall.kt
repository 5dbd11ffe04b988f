/*
 * Stores every argument of one deskPhotoPage call and replays it as a function of (Composer, Int).
 * The values are fixed when the object is built, and the caller supplies only the Composer and
 * force each time it invokes the object.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class DeskPhotoPageCall(
    private val leftSpec: DeskPhotoSpec,
    private val centerSpec: DeskPhotoSpec,
    private val rightSpec: DeskPhotoSpec,
    private val index: Int,
    private val count: Int,
    private val hasPrevious: Boolean,
    private val hasNext: Boolean,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit,
    private val onClose: () -> Unit,
    private val onIndexChange: (Int) -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val default: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Each invocation forwards the same specs, index, count, flags, callbacks, modifier and
     * changed/changed1/default ints. Only composer and force vary between calls.
     */
    override fun invoke(composer: Composer, force: Int) {
        deskPhotoPage(
            leftSpec = leftSpec,
            centerSpec = centerSpec,
            rightSpec = rightSpec,
            index = index,
            count = count,
            hasPrevious = hasPrevious,
            hasNext = hasNext,
            onPrevious = onPrevious,
            onNext = onNext,
            onClose = onClose,
            onIndexChange = onIndexChange,
            modifier = modifier,
            changed = changed,
            changed1 = changed1,
            default = default,
            composer = composer,
            force = force
        )
    }
}
