/*
 * Shows the launch-time privacy notice as a stateless card: a title, two explanatory paragraphs, a
 * row of links to the terms and privacy pages, and a reject/accept button pair. Each link builds
 * its address with legalPageUrl from backendBaseUrl and a fixed page path, then hands it to
 * openExternalUrl with the caller's context. The buttons only invoke the caller's callbacks, so
 * showing, hiding and remembering the choice all happen outside this function.
 */
package com.example.gpstest

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.gpstest.ui.theme.AppBlue

/**
 * The context is used only by the two link clicks; nothing here dismisses the card, so the caller
 * must remove it from composition after either callback.
 */
@Composable
fun LaunchPrivacyPolicyDialogContent(
    context: Context,
    backendBaseUrl: String,
    onReject: () -> Unit,
    onAccept: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFAF3))
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "隐私政策提示",
                color = Color(0xFF302522),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "欢迎使用《我的里世界》。我们会根据你的授权处理账号登录、定位、相册/相机、角色设定、AI 生成内容和设备日志等必要信息，用于提供记录、生成、通知和账号安全相关服务。",
                color = Color(0xFF5D463F),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
            // This paragraph promises that declining keeps the user out of the app and stops
            // permission requests, so that promise holds only if the onReject handler does it.
            Text(
                text = "请先阅读并确认《用户协议》和《隐私政策》。如果你不同意，我们将不会进入 App，也不会继续请求系统权限。",
                color = Color(0xFF7A5C54),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )

            // Zero content padding lets the two link labels line up with the paragraph text above
            // instead of being inset by the default button padding.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Opening a document calls neither callback, so the user can read both pages and
                // still has to choose afterwards.
                TextButton(
                    onClick = {
                        openExternalUrl(context, legalPageUrl(backendBaseUrl, "/terms.html"))
                    },
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                ) {
                    Text("查看《用户协议》", color = AppBlue, fontSize = 13.sp)
                }
                TextButton(
                    onClick = {
                        openExternalUrl(context, legalPageUrl(backendBaseUrl, "/privacy.html"))
                    },
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                ) {
                    Text("查看《隐私政策》", color = AppBlue, fontSize = 13.sp)
                }
            }

            // Both buttons take weight(1f), so they share the width left after the 10dp gap
            // equally whatever their label lengths.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedButton(
                    onClick = onReject,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("不同意")
                }
                // The filled AppBlue button marks accepting as the primary action next to the
                // outlined reject button.
                Button(
                    onClick = onAccept,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = AppBlue)
                ) {
                    Text("同意并继续")
                }
            }
        }
    }
}
