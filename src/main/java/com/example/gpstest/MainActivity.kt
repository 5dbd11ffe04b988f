/*
 * Hosts the app's Compose UI. On creation it makes the window draw edge to edge with transparent
 * system bars, then collects nine state flows from GpsDemoViewModel and hands their current values
 * to MainActivityContent inside GpsTestTheme. On every resume it marks the app as foreground in
 * AppVisibilityStore and asks the view model to refresh four page configurations. On pause it
 * marks the app as background.
 */
package com.example.gpstest

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.gpstest.location.AppVisibilityStore
import com.example.gpstest.ui.theme.GpsTestTheme

class MainActivity : ComponentActivity() {
    /**
     * viewModels() ties the view model to this activity, so it and its flows keep their values
     * across configuration changes such as rotation.
     */
    private val viewModel: GpsDemoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Clearing both bar colours after enableEdgeToEdge lets content drawn by
        // MainActivityContent show through behind the system bars.
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // isNavigationBarContrastEnforced only exists from API 29 (Q), so the guard keeps older
        // devices from reaching this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        setContent {
            // collectAsStateWithLifecycle collects only while the activity is at least STARTED, so
            // these values stop updating when it is not visible.
            val dashboard by viewModel.dashboard.collectAsStateWithLifecycle()
            val trackingStatus by viewModel.trackingStatus.collectAsStateWithLifecycle()
            val recordingHealth by viewModel.recordingHealth.collectAsStateWithLifecycle()
            val backendBaseUrl by viewModel.backendBaseUrl.collectAsStateWithLifecycle()
            val homeScreenConfig by viewModel.homeScreenConfig.collectAsStateWithLifecycle()
            val todayCompanionPageConfig by viewModel.todayCompanionPageConfig.collectAsStateWithLifecycle()
            val roleStoryPageConfig by viewModel.roleStoryPageConfig.collectAsStateWithLifecycle()
            val todayCompanionSelectedDate by viewModel.todayCompanionSelectedDate.collectAsStateWithLifecycle()
            val chatPageConfig by viewModel.chatPageConfig.collectAsStateWithLifecycle()
            GpsTestTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFFF6F1E8),
                ) {
                    // The activity itself is passed as context, so the content composable receives
                    // an Activity and not only a plain Context.
                    MainActivityContent(
                        context = this,
                        dashboard = dashboard,
                        trackingStatus = trackingStatus,
                        recordingHealth = recordingHealth,
                        backendBaseUrl = backendBaseUrl,
                        homeScreenConfig = homeScreenConfig,
                        todayCompanionPageConfig = todayCompanionPageConfig,
                        roleStoryPageConfig = roleStoryPageConfig,
                        todayCompanionSelectedDate = todayCompanionSelectedDate,
                        chatPageConfig = chatPageConfig,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, including after rotation or coming back
        // from another app, so the four configs below are fetched again each time.
        AppVisibilityStore.update(this, "foreground")
        viewModel.refreshHomeScreenConfig()
        viewModel.refreshTodayCompanionPageConfig()
        viewModel.refreshRoleStoryPageConfig()
        viewModel.refreshChatPageConfig()
    }

    override fun onPause() {
        super.onPause()
        AppVisibilityStore.update(this, "background")
    }
}
