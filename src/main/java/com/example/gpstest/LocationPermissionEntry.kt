/*
 * Two-value enum with constants StartRecord and ForcePoint, carrying no data.
 */
package com.example.gpstest

internal enum class LocationPermissionEntry {
    StartRecord,
    ForcePoint,
}
