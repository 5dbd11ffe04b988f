package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The desk's shared button labels: 45 and 46 of the photo save confirmation, 49 of the role
 * switcher.
 */
internal object `ComposableSingletons$DeskHomeScreenKt` {
    val `lambda-45`: @Composable RowScope.() -> Unit = { Text("保存") }
    val `lambda-46`: @Composable RowScope.() -> Unit = { Text("取消") }
    val `lambda-49`: @Composable RowScope.() -> Unit = { Text("关闭") }
}
