/*
 * Renders a close text button whose click handler is the onDismiss callback itself, with no
 * remembered wrapper.
 */
package com.example.gpstest

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class RoleSwitcherDialogDismissButton(
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = onDismiss,
            content = DeskButtonLabels.close,
        )
    }
}
