/*
 * Builds the sign-in card and the actions behind it: requesting a code, logging in, the button and
 * field labels, and the agreement dialog. The card's remembered states (typed account, code,
 * loading flag, cooldown, consent, dialog flag, status text and typed address) are handed to
 * LoginHomeScreenContent and to the helpers here, which all write the same state objects. Both
 * network actions resolve the address with effectiveBackendUrl and save it if it differs from the
 * stored one. They then set loading, clear the status, call AuthClient, and report through status
 * or onLogin.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 登录卡片：[LoginHomeScreenContent] 加上后端地址输入框。登录成功后 onLogin 收到会话和所用的后端地址。
 */
@Composable
internal fun LoginHomeScreen(
    backendBaseUrl: String,
    onSaveBackendBaseUrl: (String) -> Unit,
    onLogin: (AuthState, String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once. The field trims every edit before storing it, so spaces typed or pasted never
    // reach this state.
    val backendInput = remember { mutableStateOf(backendBaseUrl) }
    val status = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // Seconds left in the resend cooldown; 0 means no cooldown, and SendCodeLabel shows the count
    // while it is above 0.
    val codeCooldown = remember { mutableIntStateOf(0) }
    val legalAccepted = remember { mutableStateOf(false) }
    // Both dialog buttons close it; only the confirm button also sets consent and sends a code.
    val showLegalCodeDialog = remember { mutableStateOf(false) }
    // Each tick changes the key, so the effect runs again until the count reaches 0.
    LaunchedEffect(codeCooldown.intValue) { tickLoginCodeCooldown(codeCooldown) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
    ) {
        // The content lambda is built and then called on this card's column scope. The second
        // argument is true only when the typed account equals one fixed address.
        LoginHomeScreenContent(
            AppChannelConfig.usesEmailLogin, phone.value == "review@account.example", scope, context,
            backendInput, backendBaseUrl, onSaveBackendBaseUrl, status, onLogin, phone, code, loading,
            codeCooldown, legalAccepted, showLegalCodeDialog
        )(this)
        // Saved when a code is requested or on login, so a fresh install can reach its backend.
        OutlinedTextField(
            value = backendInput.value,
            onValueChange = { backendInput.value = it.trim() },
            modifier = Modifier.fillMaxWidth().padding(start = 18.dp, end = 18.dp, bottom = 18.dp),
            label = `ComposableSingletons$MainActivityKt`.lambda_3 as @Composable () -> Unit,
            singleLine = true
        )
    }
}

/**
 * Sends a login code. A newly typed backend address is saved first, so the login uses the same one.
 */
internal fun requestVerificationCode(
    scope: CoroutineScope,
    onSaveBackendBaseUrl: (String) -> Unit,
    usesEmailLogin: Boolean,
    loading: MutableState<Boolean>,
    status: MutableState<String>,
    context: Context,
    backendInput: MutableState<String>,
    backendBaseUrl: String,
    phone: MutableState<String>,
    codeCooldown: MutableIntState
) {
    // Only a resolved address that differs from the stored one is saved, so an unchanged field
    // never triggers a save.
    val base = effectiveBackendUrl(context, backendInput, backendBaseUrl)
    if (base != backendBaseUrl) onSaveBackendBaseUrl(base)
    // Loading stays true until the request finishes. It is cleared after the status and cooldown
    // are set.
    loading.value = true
    status.value = ""
    scope.launch {
        // The same field holds a phone number or an email, depending on usesEmailLogin, and its
        // value is read when the coroutine runs.
        val (sent, message) = if (usesEmailLogin) AuthClient.requestEmailCode(base, phone.value) else AuthClient.requestCode(base, phone.value)
        // The server message is shown whether or not the code was sent.
        status.value = message
        // A sent code blocks resending for a minute.
        if (sent) codeCooldown.intValue = 60
        loading.value = false
    }
}

/**
 * Logs in with the code; a refusal shows the server's message under the button.
 */
internal suspend fun invokeLoginAction(
    onSaveBackendBaseUrl: (String) -> Unit,
    usesEmailLogin: Boolean,
    onLogin: (AuthState, String) -> Unit,
    loading: MutableState<Boolean>,
    context: Context,
    backendInput: MutableState<String>,
    backendBaseUrl: String,
    phone: MutableState<String>,
    code: MutableState<String>,
    status: MutableState<String>
) {
    // This runs inside the caller's coroutine, so the save, the request and onLogin happen in that
    // order within one call.
    val base = effectiveBackendUrl(context, backendInput, backendBaseUrl)
    if (base != backendBaseUrl) onSaveBackendBaseUrl(base)
    loading.value = true
    status.value = ""
    // The phone and code are read once here, so edits made while the request is pending do not
    // change it.
    val (state, message) = if (usesEmailLogin) AuthClient.loginByEmail(base, phone.value, code.value) else AuthClient.login(base, phone.value, code.value)
    loading.value = false
    // On success, onLogin gets the address actually used, which may be the newly typed one. On
    // failure, the status shows the message and onLogin is not called.
    if (state != null) onLogin(state, base) else status.value = message
}

@Composable
internal fun PhoneLabel(usesEmailLogin: Boolean) {
    Text(if (usesEmailLogin) "邮箱" else "手机号")
}

@Composable
internal fun CodeLabel() {
    Text("验证码")
}

@Composable
internal fun SendCodeLabel(loading: MutableState<Boolean>, codeCooldown: MutableIntState) {
    Text(
        when {
            // The cooldown is checked before loading, e.g. with 42 seconds left the label reads
            // 42秒后重发 even if a request is still running.
            codeCooldown.intValue > 0 -> "${codeCooldown.intValue}秒后重发"
            loading.value -> "发送中..."
            else -> "获取验证码"
        }
    )
}

@Composable
internal fun TermsLabel() {
    Text("《用户协议》", fontSize = 12.sp)
}

@Composable
internal fun PrivacyLabel() {
    Text("《隐私政策》", fontSize = 12.sp)
}

@Composable
internal fun LoginButtonLabel(loading: MutableState<Boolean>) {
    Text(if (loading.value) "登录中..." else "登录")
}

/**
 * Agreeing in the dialog also ticks the consent box and sends the code that was asked for.
 */
@Composable
internal fun LegalDialogConfirmButton(
    scope: CoroutineScope,
    status: MutableState<String>,
    context: Context,
    backendInput: MutableState<String>,
    backendBaseUrl: String,
    onSaveBackendBaseUrl: (String) -> Unit,
    usesEmailLogin: Boolean,
    legalAccepted: MutableState<Boolean>,
    showLegalCodeDialog: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    phone: MutableState<String>,
    codeCooldown: MutableIntState
) {
    // Consent is set and the dialog closed before the request, so requestVerificationCode runs
    // with the box already ticked.
    TextButton(onClick = {
        legalAccepted.value = true
        showLegalCodeDialog.value = false
        requestVerificationCode(scope, onSaveBackendBaseUrl, usesEmailLogin, loading, status, context, backendInput, backendBaseUrl, phone, codeCooldown)
    }, content = `ComposableSingletons$MainActivityKt`.lambda_1 as @Composable RowScope.() -> Unit)
}

@Composable
internal fun LegalDialogDismissButton(showLegalCodeDialog: MutableState<Boolean>) {
    // Dismissing only hides the dialog; consent keeps its value and no code is sent.
    TextButton(onClick = { showLegalCodeDialog.value = false }, content = `ComposableSingletons$MainActivityKt`.lambda_2 as @Composable RowScope.() -> Unit)
}

@Composable
internal fun LegalDialogTitle() {
    Text("请先同意协议")
}

@Composable
internal fun LegalDialogText(context: Context, backendInput: MutableState<String>, backendBaseUrl: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("获取验证码前，请先阅读并同意《用户协议》和《隐私政策》。", fontSize = 13.sp)
        Row {
            // Each link resolves the address when tapped, so it follows the typed address even
            // before that address is saved.
            TextButton(onClick = {
                context.openExternalUrl(effectiveBackendUrl(context, backendInput, backendBaseUrl).legalPageUrl("/terms.html"))
            }, content = `ComposableSingletons$MainActivityKt`.lambda_4 as @Composable RowScope.() -> Unit)
            TextButton(onClick = {
                context.openExternalUrl(effectiveBackendUrl(context, backendInput, backendBaseUrl).legalPageUrl("/privacy.html"))
            }, content = `ComposableSingletons$MainActivityKt`.lambda_5 as @Composable RowScope.() -> Unit)
        }
    }
}
