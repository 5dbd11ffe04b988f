/*
 * Opens the event map page in a full-window dialog that grows from scale 0.6 and fades in. On
 * dismissal it shrinks and fades back, then runs EventMapDismissAction. The dialog's own dismiss
 * request and the content's close path both go through the single dismissAnimated lambda.
 */
package com.example.gpstest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * The event map page (url) in a panel that grows out of the map button and shrinks back into it
 * before onDismiss runs.
 */
@Composable
internal fun EventMapDialog(url: String, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    val scale = remember { Animatable(0.6f) }
    val alpha = remember { Animatable(0f) }
    // The opening scale (220 ms, child launch) and fade (180 ms) run together.
    LaunchedEffect(Unit) {
        launch { scale.animateTo(1f, tween(220)) }
        alpha.animateTo(1f, tween(180))
    }
    val dismissAnimated: () -> Unit = {
        scope.launch {
            launch { scale.animateTo(0.6f, tween(160)) }
            launch { alpha.animateTo(0f, tween(160)) }
            EventMapDismissAction(onDismiss).run()
        }
    }
    // usePlatformDefaultWidth = false lets the centred Box fill the window instead of the platform
    // dialog width.
    Dialog(onDismissRequest = dismissAnimated, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EventMapDialogContent(scale.asState(), alpha.asState(), url, dismissAnimated).Content()
        }
    }
}

@Composable
internal fun EventMapCloseLabel() {
    Text("关闭")
}
