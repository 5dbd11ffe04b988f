package com.example.gpstest

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The user's roles from the header: tapping one makes it the active role; «管理角色» goes to the
 * role section of the profile.
 */
@Composable
internal fun RoleSwitcherDialog(
    roles: List<MobileUserRole>,
    onDismiss: () -> Unit,
    onOpenRole: (MobileUserRole) -> Unit,
    onOpenProfileRoleSection: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = `ComposableSingletons$MainActivityKt`.lambda_37 as @Composable () -> Unit,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (roles.isEmpty()) Text("还没有角色，可以在“我的”里添加。", color = Color(0xFF8A6E64), fontSize = 13.sp)
                roles.forEach { role ->
                    Row(modifier = Modifier.fillMaxWidth().clickable { onOpenRole(role) }.padding(vertical = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(role.displayName, color = Color(0xFF2F2521), fontSize = 15.sp, fontWeight = if (role.isActive) FontWeight.Bold else FontWeight.Normal)
                        if (role.isActive) Text("当前", color = Color(0xFFFF5E9E), fontSize = 12.sp)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onOpenProfileRoleSection, content = `ComposableSingletons$MainActivityKt`.lambda_66 as @Composable RowScope.() -> Unit) },
        dismissButton = { RoleSwitcherDialogDismissButton(onDismiss)() }
    )
}
