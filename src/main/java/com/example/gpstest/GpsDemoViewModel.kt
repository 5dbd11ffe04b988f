/*
 * Exposes the location-tracking state and four backend-driven page configs to the UI as
 * StateFlows. The dashboard follows the current user id, and recording health recombines the
 * dashboard, the tracking status and a one-second clock, so health is re-evaluated even when no
 * new data arrives. Each page config starts as a fallback with a loading message. It is replaced
 * when a load on the IO dispatcher finishes. `init` starts the first loads, and changing the base
 * URL reloads all four. Clearing data runs three steps in order inside one coroutine: delete the
 * records, set the status to idle, then log the event.
 */
package com.example.gpstest

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.gpstest.home.HomeScreenConfig
import com.example.gpstest.home.HomeScreenConfigClient
import com.example.gpstest.location.AppVisibilityStore
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.DashboardSnapshot
import com.example.gpstest.location.LocationRepository
import com.example.gpstest.location.RecordingHealth
import com.example.gpstest.location.RecordingHealthEvaluator
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatusStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GpsDemoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Comes from the shared `getInstance` accessor, so the dashboard and `clearLocalData` go
     * through the same repository object.
     */
    private val repository = LocationRepository.getInstance(application)

    /**
     * WhileSubscribed(5_000) keeps the upstream running for 5 s after the last subscriber leaves,
     * so a quick resubscribe reuses the running collection.
     */
    // Follows the signed-in user, the same id the receiver records under.
    val dashboard = TrackingController.observeCurrentUserId(application)
        .flatMapLatest { repository.observeDashboard(it) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = DashboardSnapshot(),
        )

    /**
     * The initial value is read synchronously from the store, so subscribers see the stored status
     * before the observed flow emits.
     */
    val trackingStatus = TrackingStatusStore.observe(application)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = TrackingStatusStore.current(application),
        )

    val backendBaseUrl = BackendConfigStore.observeBaseUrl(application)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = BackendConfigStore.currentBaseUrl(application),
        )

    /**
     * The fallback is built from the base URL stored at construction time. It stays visible until
     * the first `refreshHomeScreenConfig` coroutine assigns a loaded value.
     */
    private val _homeScreenConfig = MutableStateFlow(
        HomeScreenConfigClient.fallback(
            baseUrl = BackendConfigStore.currentBaseUrl(application),
            message = "正在读取后端页面配置。",
        ),
    )
    val homeScreenConfig: StateFlow<HomeScreenConfig> = _homeScreenConfig
    private val _todayCompanionPageConfig = MutableStateFlow(
        HomeScreenConfigClient.fallback(
            screenKey = "today_companion_page",
            baseUrl = BackendConfigStore.currentBaseUrl(application),
            message = "正在读取今日陪伴页配置。",
        ),
    )
    val todayCompanionPageConfig: StateFlow<HomeScreenConfig> = _todayCompanionPageConfig
    /**
     * Null means no date is chosen. The value is passed as `dateKey` on every today-companion
     * reload.
     */
    private val _todayCompanionSelectedDate = MutableStateFlow<String?>(null)
    val todayCompanionSelectedDate: StateFlow<String?> = _todayCompanionSelectedDate

    private val _roleStoryPageConfig = MutableStateFlow(
        HomeScreenConfigClient.fallback(
            screenKey = "role_story_page",
            baseUrl = BackendConfigStore.currentBaseUrl(application),
            message = "正在读取角色剧情页配置。",
        ),
    )
    val roleStoryPageConfig: StateFlow<HomeScreenConfig> = _roleStoryPageConfig

    private val _chatPageConfig = MutableStateFlow(
        HomeScreenConfigClient.fallback(
            screenKey = "chat_page",
            baseUrl = BackendConfigStore.currentBaseUrl(application),
            message = "正在读取聊天页配置。",
        ),
    )
    val chatPageConfig: StateFlow<HomeScreenConfig> = _chatPageConfig

    /**
     * 每秒发出当前时间，用于定期重新计算记录健康状态。
     */
    private val ticker = flow {
        // The loop never exits by itself. It stops only when its collector is cancelled, either 5
        // s after `recordingHealth` loses its last subscriber or when `viewModelScope` ends.
        while (true) {
            emit(System.currentTimeMillis())
            delay(1_000)
        }
    }

    /**
     * `combine` emits only after all three inputs have emitted once, then again on any change.
     * Because the ticker advances every second, `evaluate` gets a new `now` even when the points
     * and status stay the same. For example, with no new point, `now` moves from 10_000 to 11_000
     * and the evaluation reruns on the same points.
     */
    val recordingHealth = combine(
        dashboard,
        trackingStatus,
        ticker,
    ) { snapshot, status, nowMs ->
        RecordingHealthEvaluator.evaluate(
            application = application,
            trackingStatus = status,
            points = snapshot.points,
            now = nowMs,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = RecordingHealth(),
    )

    init {
        refreshHomeScreenConfig()
        refreshTodayCompanionPageConfig()
        refreshRoleStoryPageConfig()
        refreshChatPageConfig()
    }

    fun clearLocalData() {
        viewModelScope.launch {
            // The user id is read at call time, not taken from the flow that drives `dashboard`.
            repository.clearUserData(TrackingController.currentUserId(getApplication()))
            TrackingStatusStore.update(
                context = getApplication(),
                running = false,
                state = "idle",
                message = "本地数据已清空。点击开始记录重新测试。",
            )
            repository.logTrackingEvent(
                type = "data_cleared",
                message = "用户清空了本地测试数据。",
                visibility = AppVisibilityStore.current(getApplication()),
                serviceState = "idle",
            )
        }
    }

    fun updateBackendBaseUrl(baseUrl: String) {
        // The URL is saved before the refreshes launch. The loads receive only the context, so the
        // new URL can reach them only through stored state.
        BackendConfigStore.updateBaseUrl(getApplication(), baseUrl)
        refreshHomeScreenConfig()
        refreshTodayCompanionPageConfig()
        refreshRoleStoryPageConfig()
        refreshChatPageConfig()
    }

    fun refreshHomeScreenConfig() {
        // Each call launches its own coroutine. If calls overlap, the last load to finish sets the
        // value.
        viewModelScope.launch {
            _homeScreenConfig.value = withContext(Dispatchers.IO) {
                HomeScreenConfigClient.load(getApplication())
            }
        }
    }

    fun selectTodayCompanionDate(dateKey: String?) {
        // Blank input becomes null. For example, " " clears the selection just like null, and the
        // page then reloads with that date.
        _todayCompanionSelectedDate.value = dateKey?.takeIf { it.isNotBlank() }
        refreshTodayCompanionPageConfig()
    }

    fun refreshTodayCompanionPageConfig() {
        viewModelScope.launch {
            // The selected date is read when the IO block runs, not when this function is called.
            _todayCompanionPageConfig.value = withContext(Dispatchers.IO) {
                HomeScreenConfigClient.load(
                    context = getApplication(),
                    screenKey = "today_companion_page",
                    dateKey = _todayCompanionSelectedDate.value,
                )
            }
        }
    }

    /**
     * Same load-and-assign pattern as the home config, but with no date key.
     */
    fun refreshRoleStoryPageConfig() {
        viewModelScope.launch {
            _roleStoryPageConfig.value = withContext(Dispatchers.IO) {
                HomeScreenConfigClient.load(
                    context = getApplication(),
                    screenKey = "role_story_page",
                )
            }
        }
    }

    /**
     * Like the role-story refresh, this is also called from `init` and after every base URL
     * change.
     */
    fun refreshChatPageConfig() {
        viewModelScope.launch {
            _chatPageConfig.value = withContext(Dispatchers.IO) {
                HomeScreenConfigClient.load(
                    context = getApplication(),
                    screenKey = "chat_page",
                )
            }
        }
    }
}
