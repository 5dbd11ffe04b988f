/*
 * Shows a two-step first-login tutorial as a dimmed layer over the screen, with a centered card of
 * text, an image, step dots and two buttons. The caller passes bounds of controls on the screen,
 * and a canvas outlines the controls for the current step and draws curved arrows from the card to
 * them. The card measures its own bounds into state, which feeds the canvas, so arrows appear only
 * after the card's first layout. Finishing from either step records completion for the user before
 * the caller's callback runs.
 */
package com.example.gpstest

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.tortelio.limiworld.R
import kotlin.math.sqrt

@Composable
fun FirstLoginOnboardingOverlay(
    userId: String,
    recordButtonBounds: Rect?,
    inviteButtonBounds: Rect?,
    profileNavBounds: Rect?,
    roleAvatarBounds: Rect?,
    onFinish: () -> Unit
) {
    // The step is 0 or 1, and keying remember on userId restarts the tutorial at step 0 whenever a
    // different user is passed.
    var step by remember(userId) { mutableIntStateOf(0) }
    // Starts null, so the first frame draws outlines without arrows until the card has been
    // positioned once.
    var cardRect by remember { mutableStateOf<Rect?>(null) }
    val context = LocalContext.current

    // Swallow back presses while the tutorial is shown
    BackHandler(enabled = true) { }

    // zIndex lifts this overlay above its sibling composables in the same parent.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(100f),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF342A2A).copy(alpha = 0.48f))
        )

        // Drawn after the scrim so outlines and arrows sit on top of it; the target rects are
        // compared with the card's root bounds, so they need to be in the same coordinate space.
        TutorialTargetOverlay(
            step = step,
            recordButtonRect = recordButtonBounds,
            profileNavRect = profileNavBounds,
            roleAvatarRect = roleAvatarBounds,
            cardRect = cardRect
        )

        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.84f)
                .widthIn(max = 360.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color(0xFFFFFBFD))
                .onGloballyPositioned { coordinates ->
                    val bounds = coordinates.boundsInRoot()
                    // Writing only on change avoids a state write on every layout pass, which
                    // would invalidate the canvas again each time.
                    if (cardRect != bounds) cardRect = bounds
                }
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Title, body text and image all switch on step, so any step other than 0 shows the
            // second page's content.
            Text(
                text = if (step == 0) "\u5f00\u542f\u540c\u884c" else "\u89d2\u8272\u4e0e\u6211\u7684",
                color = Color(0xFF382F31),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = if (step == 0) {
                    "\u70b9\u51fb\u9996\u9875\u7684\u201c\u5f00\u542f\u540c\u884c\u201d\uff0cLimi \u4f1a\u8ddf\u968f\u4f60\u7684\u771f\u5b9e\u8f68\u8ff9\u4e00\u8d77\u751f\u6210\u56de\u5fc6\u3002"
                } else {
                    "\u70b9\u51fb\u9876\u90e8\u89d2\u8272\u5934\u50cf\u53ef\u4ee5\u5207\u6362\u89d2\u8272\uff1b\u5e95\u90e8\u201c\u6211\u7684\u201d\u91cc\u53ef\u4ee5\u7ba1\u7406\u89d2\u8272\u548c\u4e2a\u4eba\u8bbe\u7f6e\u3002"
                },
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF6F6063),
                fontSize = 13.sp,
                lineHeight = 19.sp
            )
            Image(
                painter = painterResource(
                    if (step == 0) R.drawable.onboarding_today_record else R.drawable.onboarding_role_setup
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(210.dp)
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Fit
            )
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                // Two dots, one per step; the current one is larger and pink.
                repeat(2) { index ->
                    Box(
                        modifier = Modifier
                            .size(if (index == step) 8.dp else 7.dp)
                            .clip(CircleShape)
                            .background(if (index == step) Color(0xFFFF6B86) else Color(0xFFE6DCE0))
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(46.dp)
                        .clip(RoundedCornerShape(23.dp))
                        .background(Color(0xFFF6EFF2))
                        .clickable {
                            // The left button finishes the tutorial from step 0 and goes back from
                            // step 1.
                            if (step == 0) finishOnboarding(context, userId, onFinish) else step = 0
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (step == 0) "\u8df3\u8fc7" else "\u4e0a\u4e00\u6b65",
                        color = Color(0xFF756267),
                        fontSize = 14.sp
                    )
                }
                Box(
                    modifier = Modifier
                        .weight(1.2f)
                        .height(46.dp)
                        .clip(RoundedCornerShape(23.dp))
                        .background(Color(0xFFFF6480))
                        .clickable {
                            // The right button advances from step 0 and finishes from step 1.
                            if (step == 0) step = 1 else finishOnboarding(context, userId, onFinish)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = if (step == 0) "\u4e0b\u4e00\u6b65" else "\u5f00\u59cb\u4f53\u9a8c",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Marks completion before calling back, so the store already holds the flag by the time the caller
 * reacts to the finish.
 */
private fun finishOnboarding(context: Context, userId: String, onFinished: () -> Unit) {
    FirstLoginOnboardingStore.markCompleted(context, userId)
    onFinished()
}

@Composable
private fun TutorialTargetOverlay(
    step: Int,
    recordButtonRect: Rect?,
    profileNavRect: Rect?,
    roleAvatarRect: Rect?,
    cardRect: Rect?
) {
    Canvas(modifier = Modifier.fillMaxSize().zIndex(1f)) {
        // Step 0 targets only the record button, later steps the avatar and profile nav;
        // listOfNotNull drops unknown bounds, so a missing target simply gets no outline or arrow.
        val targets = if (step == 0) listOfNotNull(recordButtonRect) else listOfNotNull(roleAvatarRect, profileNavRect)
        // Each outline grows the target by 10 px on every side: a 100x40 target at (50, 30) gets a
        // 120x60 rectangle at (40, 20).
        targets.forEach { target ->
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(target.left - 10f, target.top - 10f),
                size = Size(target.width + 20f, target.height + 20f),
                cornerRadius = CornerRadius(20f, 20f),
                style = Stroke(width = 5f)
            )
            // Draw a curved arrow from the card edge to the highlighted target
            val card = cardRect ?: return@forEach
            // Keeps the arrow's start 24 px inside the card's side edges: with a card from x 40 to
            // 340 and a target centered at x 10, the arrow starts at x 64.
            val startX = target.center.x.coerceIn(card.left + 24f, card.right - 24f)
            // Targets whose center is above the card top get an arrow from the card's top edge;
            // all others, including ones overlapping the card vertically, get it from the bottom
            // edge.
            val start = if (target.center.y < card.top) {
                Offset(startX, card.top)
            } else {
                Offset(startX, card.bottom)
            }
            // The tip stops on the outline's edge facing the card, 10 px outside the target.
            val end = if (target.center.y < card.top) {
                Offset(target.center.x, target.bottom + 10f)
            } else {
                Offset(target.center.x, target.top - 10f)
            }
            // Each control point sits 30% of the vertical span from its endpoint, directly above
            // or below it, so the curve leaves and arrives vertically: start y 500 and end y 100
            // give c1 y 380 and c2 y 220.
            val c1 = Offset(start.x, start.y + (end.y - start.y) * 0.3f)
            val c2 = Offset(end.x, end.y - (end.y - start.y) * 0.3f)
            val path = Path().apply {
                moveTo(start.x, start.y)
                cubicTo(c1.x, c1.y, c2.x, c2.y, end.x, end.y)
            }
            drawPath(path = path, color = Color.White, style = Stroke(width = 5f))
            // A cubic curve's direction at its end runs from c2 to end, so this vector orients the
            // arrowhead along the line.
            val dir = end - c2
            // When start and end share a y, c2 equals end and the length is 0; the floor of 1
            // keeps the division finite.
            val len = sqrt(dir.x * dir.x + dir.y * dir.y).coerceAtLeast(1f)
            val unit = Offset(dir.x / len, dir.y / len)
            // The normal is the unit vector turned a quarter, used to spread the arrowhead's two
            // strokes sideways.
            val normal = Offset(-unit.y, unit.x)
            // The arrowhead wings run from the tip to points 24 px back along the curve and 11 px
            // to each side.
            val back = end - unit * 24f
            drawLine(Color.White, end, back + normal * 11f, strokeWidth = 5f)
            drawLine(Color.White, end, back - normal * 11f, strokeWidth = 5f)
        }
    }
}
