/*
 * Draws a map panel with a title bar and close button above a WebView that loads mapUrl. The
 * panel's size and fade follow the caller's scale and alpha State values. These are read inside
 * the graphicsLayer block, so each animation frame changes only the layer. The close button hands
 * control back through dismissAnimated, which the caller supplies.
 */
package com.example.gpstest

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

internal class EventMapDialogContent(
    private val scale: State<Float>,
    private val alpha: State<Float>,
    private val mapUrl: String,
    private val dismissAnimated: () -> Unit
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .fillMaxHeight(0.78f)
                .graphicsLayer {
                    // Scales in from near the top-right corner while sliding into place
                    scaleX = scale.value
                    scaleY = scale.value
                    // The qualifier is required because inside graphicsLayer a bare alpha means
                    // the layer's own property, so this line copies the class's State value into
                    // it.
                    this.alpha = this@EventMapDialogContent.alpha.value
                    // The pivot sits at 94% of the width and 8% of the height, so shrinking pulls
                    // the panel toward its top-right corner.
                    transformOrigin = TransformOrigin(0.94f, 0.08f)
                    // Translation is in pixels and vanishes at full scale; for example, at scale
                    // 0.5 the panel is shifted 55 px right and, on the next line, 105 px up, and
                    // at scale 1 both offsets are 0.
                    translationX = (1f - scale.value) * 110f
                    translationY = (1f - scale.value) * -210f
                }
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFF9F5F0))
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.85f),
                    shape = RoundedCornerShape(8.dp)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header has a fixed 48 dp height, and the WebView below takes whatever height the
            // column has left.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "事件地图",
                    color = Color(0xFF302824),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                TextButton(onClick = dismissAnimated) {
                    EventMapCloseLabel()
                }
            }
            // The factory runs once when the view is created, and there is no update block, so the
            // URL is loaded only at creation.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // JavaScript and DOM storage are turned on so the page's scripts and web
                        // storage can run.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.setSupportZoom(false)
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to an outside browser.
                        webViewClient = WebViewClient()
                        loadUrl(mapUrl)
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
