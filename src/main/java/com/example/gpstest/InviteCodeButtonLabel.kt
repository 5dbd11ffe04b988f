package com.example.gpstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RowScope.InviteCodeButtonLabel(loading: Boolean) {
    // The label shows the in-progress text while loading is true.
    Text(if (loading) "验证中..." else "验证并继续")
}
