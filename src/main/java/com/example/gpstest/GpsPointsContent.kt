package com.example.gpstest

import androidx.compose.runtime.Composable
import com.example.gpstest.location.CoordinateConverter
import com.example.gpstest.location.DashboardSnapshot

@Composable
fun GpsPointsContent(dashboard: DashboardSnapshot) {
    if (dashboard.points.isEmpty()) {
            EmptyText("还没有收到定位点。")
        } else {
            dashboard.points.forEach { point ->
                val baidu = CoordinateConverter.wgs84ToBaidu(
                    latitude = point.latitude,
                    longitude = point.longitude
                )
                ItemRow(
                    label = formatTime(point.capturedAt),
                    value = "原始：${point.latitude.format(5)}, ${point.longitude.format(5)} | 百度：${baidu.latitude.format(5)}, ${baidu.longitude.format(5)}"
                )
                // Missing accuracy or speed is shown as "-" instead of a number.
                ItemRow(
                    label = "精度=${point.accuracyM?.format(1) ?: "-"}m 速度=${point.speedMps?.format(1) ?: "-"}m/s 来源=${point.provider}",
                    value = "原始坐标是系统返回值，百度坐标是显示转换结果。"
                )
            }
        }
}
