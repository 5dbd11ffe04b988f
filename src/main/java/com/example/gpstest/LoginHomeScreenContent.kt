/*
 * Renders the login card body as a Compose column: a title and identifier field that switch
 * between e-mail and phone mode, a six-digit code field with a send-code button, a consent
 * checkbox with links, the login button, a status line and a consent dialog. Each MutableState and
 * MutableIntState holder is passed in by the caller, so this class reads and writes them and
 * recomposes when they change. Sending a code goes through requestVerificationCode, and login goes
 * through invokeLoginAction launched in the supplied coroutine scope. Consent gates both paths:
 * without it an enabled send button opens the dialog, and the login button stays disabled.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: the caller owns every mutable holder and must keep them alive across
 * recompositions. backendInput and backendBaseUrl are only handed on to helper functions and are
 * never assigned here.
 */
internal class LoginHomeScreenContent(
    private val usesEmailLogin: Boolean,
    private val isReviewAccount: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val backendInput: MutableState<String>,
    private val backendBaseUrl: String,
    private val onSaveBackendBaseUrl: (String) -> Unit,
    private val status: MutableState<String>,
    private val onLogin: (AuthState, String) -> Unit,
    private val phone: MutableState<String>,
    private val code: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val codeCooldown: MutableIntState,
    private val legalAccepted: MutableState<Boolean>,
    private val showLegalCodeDialog: MutableState<Boolean>
) {
    /**
     * Declared as operator invoke so a holder can call an instance like a composable function, for
     * example content(this) from inside a card's column.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                (if (usesEmailLogin) "邮箱登录" else "手机号登录"),
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
                color = Color(0xFF302522)
            )
            // The filter keeps digits from the raw text but uses the trimmed lower-case copy for
            // everything else. In phone mode, typing "138-1234-5678 9" has no @ and is not a
            // prefix of the review address, so only digits are kept, cut to "13812345678". Typing
            // "rev" is such a prefix, so its letters stay until the text stops matching. E-mail
            // text is capped at 254 characters.
            OutlinedTextField(
                value = phone.value,
                onValueChange = { next ->
                    val cleaned = next.trim().lowercase(Locale.US)
                    // In phone mode only digits are kept, unless the input looks like an e-mail or the review account
                    phone.value = if (!usesEmailLogin)
                        if (cleaned.contains("@") || "review@account.example".startsWith(
                                cleaned
                            )
                        ) cleaned.take(254) else next.filter { it.isDigit() }.take(11)
                    else cleaned.take(254)
                },
                modifier = Modifier
                    .fillMaxWidth(),
                label = {
                    PhoneLabel(
                        usesEmailLogin
                    )
                },
                singleLine = true
            )
            // Shown only when the caller flags the review account; that account also has the
            // send-code button disabled below.
            if (isReviewAccount) {
                Text(
                    "Google Play review account: use verification code 123456.",
                    fontSize = 11.sp,
                    color = Color(0xFF8A6F68)
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Keeps at most six digits, so pasting "12 34-56 78" leaves "123456".
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it.filter(Char::isDigit).take(6) },
                    modifier = Modifier
                        .weight(1f),
                    label = { CodeLabel() },
                    singleLine = true
                )
                // Without consent, a click raises the consent dialog instead of calling
                // requestVerificationCode. The button is enabled only when not loading, not the
                // review account, with the cooldown at zero and the identifier complete: an @ in
                // e-mail mode or exactly 11 digits in phone mode.
                OutlinedButton(
                    onClick = {
                        if (legalAccepted.value) {
                            requestVerificationCode(
                                scope,
                                onSaveBackendBaseUrl,
                                usesEmailLogin,
                                loading,
                                status,
                                context,
                                backendInput,
                                backendBaseUrl,
                                phone,
                                codeCooldown
                            )
                        } else showLegalCodeDialog.value = true
                    },
                    enabled = !loading.value &&
                            !isReviewAccount &&
                            codeCooldown.intValue == 0 &&
                            (if (usesEmailLogin) phone.value.contains("@") else phone.value.length == 11)
                ) { SendCodeLabel(loading, codeCooldown) }
            }
            // The whole tinted row toggles consent, and the checkbox inside also sets it; both
            // ignore input while loading, so consent cannot change during a request.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFFFEDF4))
                    .clickable(enabled = !loading.value) { legalAccepted.value = !legalAccepted.value }
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = legalAccepted.value,
                    onCheckedChange = { if (!loading.value) legalAccepted.value = it }
                )
                Column(
                    modifier = Modifier
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    Text(
                        text = "我已阅读并同意《用户协议》《隐私政策》",
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        color = Color(0xFF302522)
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The link address is computed at click time from effectiveBackendUrl with
                        // context, backendInput and backendBaseUrl, then given the /terms.html
                        // path before being opened externally.
                        TextButton(
                            onClick = {
                                context.openExternalUrl(
                                    effectiveBackendUrl(
                                        context,
                                        backendInput,
                                        backendBaseUrl
                                    ).legalPageUrl("/terms.html")
                                )
                            }, contentPadding = PaddingValues(
                                horizontal = 4.dp,
                                vertical = 0.dp
                            )
                        ) { TermsLabel() }
                        // Built the same way as the terms link, with the /privacy.html path.
                        TextButton(onClick = {
                            context.openExternalUrl(
                                effectiveBackendUrl(
                                    context,
                                    backendInput,
                                    backendBaseUrl
                                ).legalPageUrl("/privacy.html")
                            )
                        }, contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)) {
                            PrivacyLabel()
                        }
                    }
                }
            }
            // Hint shown until consent is given, matching the consent checks on both buttons.
            if (!legalAccepted.value) Text(
                "请先阅读并勾选同意协议后再获取验证码或登录。",
                fontSize = 11.sp,
                color = Color(0xFF9A8580)
            )
            // The click runs invokeLoginAction in a coroutine from the supplied scope, passing the
            // shared holders so it can update loading and status.
            Button(
                onClick = {
                    scope.launch {
                        invokeLoginAction(
                            onSaveBackendBaseUrl,
                            usesEmailLogin,
                            onLogin,
                            loading,
                            context,
                            backendInput,
                            backendBaseUrl,
                            phone,
                            code,
                            status
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(),
                // The review account only accepts its fixed code; others need a valid address or number and a code
                enabled = legalAccepted.value &&
                        !loading.value &&
                        (isReviewAccount && code.value == "123456" ||
                                usesEmailLogin && phone.value.contains("@") && code.value.length >= 4 ||
                                !usesEmailLogin && phone.value.length == 11 && code.value.length >= 4)
            ) {
                LoginButtonLabel(loading)
            }
            // Status text is hidden when empty or only whitespace.
            if (status.value.isNotBlank()) Text(status.value, fontSize = 12.sp, color = Color(0xFF8A6F68))
            // Opened here by a send-code click without consent. Dismissal is ignored while
            // loading. The confirm button receives the consent and dialog flags plus the same
            // state the send-code path uses.
            if (showLegalCodeDialog.value) {
                AlertDialog(
                    onDismissRequest = { if (!loading.value) showLegalCodeDialog.value = false },
                    confirmButton = {
                        LegalDialogConfirmButton(
                            scope,
                            status,
                            context,
                            backendInput,
                            backendBaseUrl,
                            onSaveBackendBaseUrl,
                            usesEmailLogin,
                            legalAccepted,
                            showLegalCodeDialog,
                            loading,
                            phone,
                            codeCooldown
                        )
                    },
                    dismissButton = { LegalDialogDismissButton(showLegalCodeDialog) },
                    title = { LegalDialogTitle() },
                    text = { LegalDialogText(context, backendInput, backendBaseUrl) }
                )
            }
        }
    }
}
