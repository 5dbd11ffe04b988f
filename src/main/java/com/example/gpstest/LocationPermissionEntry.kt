package com.example.gpstest

private enum class LocationPermissionEntry {
    StartRecord,
    ForcePoint,
}
