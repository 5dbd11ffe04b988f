/*
 * Keeps all point state in remembered holders local to this composable and draws from
 * pointSummary. Only a refresh or an accepted redeem replaces pointSummary. A token change reruns
 * the load of the summary and the quota rule. The purchase client lives in state so it can be
 * released when the section leaves composition. Redeem and the preference save both set
 * pointActionBusy and stay disabled while it is set; the same holder is passed to the row and
 * purchase content.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gpstest.billing.GooglePlayPointPurchaseClient
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.ui.theme.AppMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Balance, prices, quotas, the daily extra records, redeem and the ledger. Purchase is whatever
 * the channel allows: PointRowContent shows it closed and PointPurchaseButtonContent draws only on
 * a Google Play billing build.
 */
@Composable
internal fun UserProfilePointsSection(
    scope: CoroutineScope,
    backendBaseUrl: String,
    context: Context,
    authState: AuthState,
    message: MutableState<String>,
) {
    // The summary is replaced whole, never edited field by field; summary below reads it once per
    // composition.
    val pointSummary = remember { mutableStateOf(PointSummary()) }
    // Draft of the daily extra count. The stepper keeps it between 0 and 60, and it is handed to
    // refreshPoints together with the summary.
    val pointExtraDailyDraft = remember { mutableIntStateOf(0) }
    val pointActionBusy = remember { mutableStateOf(false) }
    val showPointPurchase = remember { mutableStateOf(false) }
    val showPointRedeem = remember { mutableStateOf(false) }
    val pointPaymentOptions = remember { mutableStateOf<PointPaymentOptions?>(null) }
    val pointPurchaseMessage = remember { mutableStateOf<String?>(null) }
    // Held in state so the disposer set up below can reach whichever client the purchase content
    // stores here.
    val pointPurchaseClient = remember { mutableStateOf<GooglePlayPointPurchaseClient?>(null) }
    val pointMessage = remember { mutableStateOf("") }
    val redeemCode = remember { mutableStateOf("") }
    val quotaRule = remember { mutableStateOf<UserQuotaRule?>(null) }
    // This is a lambda, so a blank URL is resolved against the stored backend config at each call
    // rather than once at composition.
    val resolvedBaseUrl = { backendBaseUrl.ifBlank { BackendConfigStore.currentBaseUrl(context) } }
    // Runs on first composition and again on every token change, cancelling a run still in
    // progress. The quota rule loads only after refreshPoints returns.
    LaunchedEffect(authState.token) {
        refreshPoints(backendBaseUrl, authState, context, pointSummary, pointExtraDailyDraft)
        quotaRule.value = MobileQuotaRulesClient.latest(resolvedBaseUrl(), authState.userId)
    }
    // Keyed on Unit, so it is set up once and its dispose runs when the section leaves
    // composition.
    DisposableEffect(Unit) { PointPurchaseClientDisposer(pointPurchaseClient) }
    val summary = pointSummary.value
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) { ProfileSectionTitle("点数") }
            // The helper returns composable content, which is invoked here in place.
            PointRowContent(pointActionBusy, showPointPurchase, showPointRedeem)()
        }
        Text("当前可用 ${summary.available} 点", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("余额 ${summary.balance} 点 · 预留 ${summary.reserved} 点", color = AppMuted, fontSize = 13.sp)
        PointPurchaseButtonContent(
            scope, backendBaseUrl, context, authState, pointActionBusy, pointPaymentOptions, pointPurchaseMessage,
            pointPurchaseClient, message, pointSummary, showPointPurchase
        )()
        pointPurchaseMessage.value?.let { Text(it, color = AppMuted, fontSize = 13.sp) }
        // A message from this section's own actions takes precedence over the summary's message;
        // when both are blank, nothing is drawn.
        val status = pointMessage.value.ifBlank { summary.message }
        if (status.isNotBlank()) Text(status, color = AppMuted, fontSize = 13.sp)
        if (showPointRedeem.value) {
            OutlinedTextField(
                value = redeemCode.value,
                onValueChange = { redeemCode.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = `ComposableSingletons$MainActivityKt`.lambda_35 as @Composable () -> Unit,
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only while no point action is running and a non-blank code has been
                // entered.
                Button(
                    onClick = {
                        writePointActionBusy(pointActionBusy, true)
                        scope.launch {
                            // Reads the code when the coroutine runs, not when the button was
                            // pressed.
                            val result = PointsClient.redeem(resolvedBaseUrl(), authState.token, redeemCode.value)
                            pointMessage.value = result.message
                            // A refused code keeps the panel and the balance that was shown.
                            if (!result.isFailed()) {
                                pointSummary.value = result
                                redeemCode.value = ""
                                writeShowPointRedeem(showPointRedeem, false)
                            }
                            // Cleared on both outcomes, so the buttons come back after a refused
                            // code as well.
                            writePointActionBusy(pointActionBusy, false)
                        }
                    },
                    enabled = !readPointActionBusy(pointActionBusy) && redeemCode.value.isNotBlank(),
                    content = `ComposableSingletons$MainActivityKt`.lambda_23 as @Composable RowScope.() -> Unit
                )
                TextButton(onClick = { writeShowPointRedeem(showPointRedeem, false) }, content = `ComposableSingletons$MainActivityKt`.lambda_24 as @Composable RowScope.() -> Unit)
            }
        }
        // One line per behavior rule, in the map's iteration order.
        summary.behaviors.values.forEach { rule -> Text(pointCostText(rule, prefix = "${rule.label}："), fontSize = 13.sp) }
        quotaRule.value?.let { quota ->
            Text(
                "每日邀请 ${quota.dailyInviteLimit} 次 · 强制点位 ${quota.dailyForceCaptureLimit} 次 · 新照片目标 ${quota.defaultNewPhotoTarget} 张",
                color = AppMuted,
                fontSize = 13.sp
            )
        }
        // An empty slot list leaves the label with nothing after it.
        Text(
            "每日额外记录：" + summary.extraSlots.joinToString(" · ") { slot -> "${slot.label} ${slot.count}" },
            fontSize = 13.sp
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The stepper clamps: minus at 0 stays 0 and plus at 60 stays 60. Only the save button
            // below sends the draft.
            OutlinedButton(onClick = { pointExtraDailyDraft.intValue = (pointExtraDailyDraft.intValue - 1).coerceAtLeast(0) }, content = `ComposableSingletons$MainActivityKt`.lambda_26 as @Composable RowScope.() -> Unit)
            Text("${pointExtraDailyDraft.intValue} 次")
            OutlinedButton(onClick = { pointExtraDailyDraft.intValue = (pointExtraDailyDraft.intValue + 1).coerceAtMost(60) }, content = `ComposableSingletons$MainActivityKt`.lambda_29 as @Composable RowScope.() -> Unit)
            Button(
                onClick = {
                    writePointActionBusy(pointActionBusy, true)
                    scope.launch {
                        // The text is shown whether or not the save succeeded. The summary is
                        // reloaded only on success, and busy stays set until that reload ends.
                        val (saved, text) = PointsClient.savePreferences(resolvedBaseUrl(), authState.token, pointExtraDailyDraft.intValue)
                        pointMessage.value = text
                        if (saved) refreshPoints(backendBaseUrl, authState, context, pointSummary, pointExtraDailyDraft)
                        writePointActionBusy(pointActionBusy, false)
                    }
                },
                enabled = !readPointActionBusy(pointActionBusy),
                content = `ComposableSingletons$MainActivityKt`.lambda_31 as @Composable RowScope.() -> Unit
            )
        }
        if (summary.ledger.isNotEmpty()) Text("点数记录", fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Shows at most the first 20 entries, in the order the summary holds them.
        summary.ledger.take(20).forEach { record ->
            Row {
                /**
                 * The label falls back from note to behavior to entry type, skipping each one that
                 * is blank.
                 */
                Text(record.note.ifBlank { record.behavior.ifBlank { record.entryType } }, modifier = Modifier.weight(1f), fontSize = 13.sp)
                /**
                 * A non-zero delta is shown signed, so 5 shows as +5. A zero delta shows the
                 * reserved change instead, so -3 shows with the 预留 prefix.
                 */
                Text(
                    if (record.delta != 0) "%+d".format(record.delta) else "预留 %+d".format(record.reservedDelta),
                    fontSize = 13.sp
                )
            }
        }
    }
}
