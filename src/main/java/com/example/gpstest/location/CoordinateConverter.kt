/*
 * Converts a WGS84 fix to Baidu BD09 in two steps. wgs84ToGcj02 adds a position-dependent offset
 * built from the two transform polynomials. wgs84ToBaidu then takes the GCJ02 point in polar form,
 * perturbs its radius and angle, converts it back and adds fixed shifts. Points outside the
 * bounding box pass the first step unchanged but still go through the second.
 */
package com.example.gpstest.location

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 坐标系转换：系统定位是 WGS84，百度地图用 BD09（先转成 GCJ02 再加百度偏移）。
 */
object CoordinateConverter {
    data class LatLng(val latitude: Double, val longitude: Double)

    // Krasovsky 1940 ellipsoid, which the GCJ02 offset is defined on.
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323
    private const val X_PI = PI * 3000.0 / 180.0

    fun wgs84ToBaidu(latitude: Double, longitude: Double): LatLng {
        val gcj = wgs84ToGcj02(latitude, longitude)
        // The radius and angle of the GCJ02 point are nudged by small sine and cosine terms before
        // being converted back to latitude and longitude.
        val z = sqrt(gcj.longitude * gcj.longitude + gcj.latitude * gcj.latitude) + 0.00002 * sin(gcj.latitude * X_PI)
        val theta = atan2(gcj.latitude, gcj.longitude) + 0.000003 * cos(gcj.longitude * X_PI)
        return LatLng(latitude = z * sin(theta) + 0.006, longitude = z * cos(theta) + 0.0065)
    }

    private fun wgs84ToGcj02(latitude: Double, longitude: Double): LatLng {
        // The offset applies only inside China; elsewhere both systems agree.
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            // For example, latitude 48.85 with longitude 2.35 fails the longitude test and is
            // returned as is.
            return LatLng(latitude, longitude)
        }
        // The polynomial inputs are offsets from 105°E and 35°N; a fix at 39.9, 116.4 gives x =
        // 11.4 and y = 4.9.
        val x = longitude - 105.0
        val y = latitude - 35.0
        val radLat = latitude / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // The polynomial outputs are divided by the ellipsoid's radius terms at this latitude to
        // turn them into degrees; longitude is also divided by cos(latitude).
        val dLat = transformLat(x, y) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        val dLng = transformLng(x, y) * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return LatLng(latitude = latitude + dLat, longitude = longitude + dLng)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
