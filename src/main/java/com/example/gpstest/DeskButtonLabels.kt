package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The desk's shared button labels: save and cancel of the photo save confirmation, close of the
 * role switcher.
 */
internal object DeskButtonLabels {
    val save: @Composable RowScope.() -> Unit = { Text("保存") }
    val cancel: @Composable RowScope.() -> Unit = { Text("取消") }
    val close: @Composable RowScope.() -> Unit = { Text("关闭") }
}
