/*
 * Checks that recorded points reach the local backend once each. Each test starts a server on a
 * free port, points the app at it and sets the user ID. `TrackingController.start` records
 * delivered fixes into the Room DAO, and `uploadPendingPoints` sends what is still pending.
 * `tearDown` stops the server and resets the engine singletons.
 */
package com.example.gpstest.location

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.gpstest.backend.BackendServer
import com.example.gpstest.location.RecordingEngineTest.Companion.deliver
import com.example.gpstest.location.RecordingEngineTest.Companion.fix
import com.example.gpstest.location.RecordingEngineTest.Companion.resetEngineSingletons
import com.example.gpstest.location.RecordingEngineTest.Companion.waitUntil
import com.example.gpstest.location.data.GpsDatabase
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Recorded points reach the backend replacement once, and not again.
 */
@RunWith(RobolectricTestRunner::class)
class PointUploadTest {
    /**
     * The test application that all the engine singletons are built on.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = BackendServer(port = 0)

    @Before
    fun setUp() {
        // Without location permission, tracking would not start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server.start()
        // The app sends its uploads to this server.
        BackendConfigStore.updateBaseUrl(app, server.baseUrl)
        // Points are stored and sent under this user ID, which the queries below use.
        TrackingController.setCurrentUserId(app, "user-7")
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the engine's shared instances so the next test starts fresh.
        resetEngineSingletons(app)
    }

    @Test
    fun pendingPointsUploadOnceAndNotAgain() {
        val dao = GpsDatabase.getInstance(app).locationDao()
        TrackingController.start(app)

        // The first fix is sent at once; the second waits, since uploads are at least a minute apart.
        val now = System.currentTimeMillis()
        // Two fixes, 10 seconds apart, arrive in one result.
        deliver(app, LocationResult.create(listOf(fix(31.1, 121.1, now - 10_000), fix(31.2, 121.2, now))))
        // Both fixes are stored, but the server has only the first until the minute between
        // uploads has passed.
        waitUntil("both fixes stored, the first sent") {
            runBlocking { dao.listLocationPointsAfter("user-7", 0L).size } == 2 &&
                server.state.locationPoints("user-7").size == 1
        }

        // The forced upload before a force-latest request sends only what is still pending.
        val repository = LocationRepository.getInstance(app)
        // The forced upload sends the one pending point.
        runBlocking { repository.uploadPendingPoints("user-7", forceUpload = true) }
        // A second forced upload finds nothing pending and adds nothing.
        runBlocking { repository.uploadPendingPoints("user-7", forceUpload = true) }

        val sent = server.state.locationPoints("user-7")
        // Each latitude appears once; a repeated upload would add a third entry.
        assertEquals(listOf(31.1, 31.2), sent.map { it.getDouble("latitude") })
    }
}
