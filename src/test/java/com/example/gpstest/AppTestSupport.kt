package com.example.gpstest

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.example.gpstest.backend.BackendServer
import com.example.gpstest.location.BackendConfigStore
import com.example.gpstest.location.LocationUpdatesReceiver
import com.example.gpstest.location.RecordingEngineTest
import com.google.android.gms.location.LocationResult
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Base of the job tests from MainActivity. Each test gets the backend replacement in-process on a
 * free port, and BackendConfigStore pointed at it before MainActivity starts. What else the phone
 * holds at start is set in [beforeLaunch]: by default the privacy notice is accepted
 * ([acceptPrivacy], LaunchPrivacyConsentStore as the notice writes it). [signIn] makes a session
 * through the app's own AuthClient against the backend and keeps it with AuthSessionStore, as the
 * login card does; the login card itself is tested in RootGatesTest. The screen is a phone's
 * (Robolectric's default is smaller than the login card). [root] is the root's state as RootScreen
 * remembers it, for opening a page as the root's navigation does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTestSupport {
    protected val backend = BackendServer(0)
    protected val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The composition's coroutines (the app's LaunchedEffect and rememberCoroutineScope work) are
     * queued here and run on the main (test) thread, as the phone's main dispatcher runs them: a
     * withContext(Dispatchers.IO) block that ends resumes its caller there, not on the IO worker.
     */
    private val mainThread = StandardTestDispatcher()
    /** The main thread works through that queue whenever the test waits for idle (Robolectric runs Espresso's there). */
    private val mainThreadQueue = object : IdlingResource {
        override fun getName() = "the app's main-thread coroutines"
        override fun isIdleNow() = true.also { mainThread.scheduler.runCurrent() }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
    }

    @OptIn(ExperimentalTestApi::class)
    val composeRule = createAndroidComposeRule<MainActivity>(mainThread)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            // The JVM host's HttpURLConnection refuses PATCH, which a phone's HTTP stack sends (the
            // scene library's type change): this gives the host that support in place of TRACE,
            // which nothing here sends. The array is shared by every sandbox, so once.
            @Suppress("UNCHECKED_CAST")
            val methods = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(null) as Array<String>
            if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
            // Lifecycle's AndroidViewModelFactory keeps the first test's Application in a static
            // field; each test has its own, and the view model must read this one's settings.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            // Compose's AndroidUiDispatcher.Main is one per JVM too, and it applies the app's state writes
            // (GlobalSnapshotManager). A test that ends with its dispatch posted loses that message when
            // Robolectric resets the main looper, and the dispatcher then waits for it for good: run it.
            val uiDispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
            (uiDispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(uiDispatcher) as Runnable).run()
            backend.start()
            BackendConfigStore.updateBaseUrl(app, backend.baseUrl)
            beforeLaunch()
            IdlingRegistry.getInstance().register(mainThreadQueue)
        }

        override fun after() {
            IdlingRegistry.getInstance().unregister(mainThreadQueue)
            backend.stop()
            // The engine's singletons hold this test's Application; the next test has its own.
            RecordingEngineTest.resetEngineSingletons(app)
        }
    }).around(composeRule)

    protected open fun beforeLaunch() = acceptPrivacy()

    protected fun acceptPrivacy() = LaunchPrivacyConsentStore.accept(app)

    /** Signs [phone] in with the code the backend "sent"; the tutorial counts as seen unless asked. */
    internal fun signIn(phone: String = "13800138000", tutorialSeen: Boolean = true): AuthState = runBlocking {
        AuthClient.requestCode(backend.baseUrl, phone)
        val state = AuthClient.login(backend.baseUrl, phone, backend.state.sentCode(phone)!!).first!!
        AuthSessionStore.save(app, state)
        if (tutorialSeen) FirstLoginOnboardingStore.markCompleted(app, state.userId)
        state
    }

    /** The RootState that RootScreen remembers, found among its composition's slots. */
    internal val root: RootState
        get() {
            fun Any.field(name: String): Any = generateSequence<Class<*>>(javaClass) { it.superclass }
                .firstNotNullOf { type -> type.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }.get(this)
            val view = composeRule.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            return (view.field("composition").field("original").field("slotTable").field("slots") as Array<*>).filterIsInstance<RootState>().first()
        }

    /** Opens [page] as the root's navigation does. */
    protected fun openPage(page: String) {
        composeRule.waitForIdle()
        root.page.value = page
        composeRule.waitForIdle()
    }

    /**
     * Waits until the profile page has what it shows from the backend: the roles from the root's
     * sync, the points with their quota line and the scene library from its own loads. Each answer
     * grows a section and moves what stands below it, so a tap before they land can miss.
     */
    protected fun waitForProfilePage() = composeRule.waitUntil(10_000) {
        fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        root.mobileRoles.value.isNotEmpty() && shown("每日邀请") && !shown("正在读取场景库...")
    }

    /** Calls the backend as another client would; [dev] sends the developer-mode header. */
    protected fun api(method: String, path: String, body: JSONObject? = null, token: String = "", dev: Boolean = false): JSONObject {
        val connection = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (token.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        if (dev) connection.setRequestProperty("X-LIMI-DEV-MODE", "1")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return JSONObject(stream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    /** A finished photo invite by [userId] on the backend, the photo on the desk and timeline; its scene record id. */
    protected fun addScenePhoto(userId: String): Int {
        val upload = JSONObject().put("user_id", userId).put("content_base64", Base64.getEncoder().encodeToString(backend.state.images.getValue("scene.png").bytes))
        val id = api("POST", "/api/scene-records/manual-upload", upload, dev = true).getInt("scene_record_id")
        repeat(2) { api("GET", "/api/scene-records/$id/theater-status") }
        return id
    }

    /** Sends what Play services sends: the app's own updates PendingIntent, filled in with [fixes]. */
    protected fun deliverFixes(vararg fixes: Location) {
        val pendingIntent = PendingIntent.getBroadcast(
            app, 0,
            Intent(app, LocationUpdatesReceiver::class.java).setAction("com.example.gpstest.location.UPDATE"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        ) ?: error("recording is not on: no updates PendingIntent")
        val fillIn = Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(fixes.toList()))
        pendingIntent.send(app, 0, fillIn)
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun fix(latitude: Double, longitude: Double, time: Long = System.currentTimeMillis()) = Location("fused").apply {
        this.latitude = latitude
        this.longitude = longitude
        this.time = time
        accuracy = 5f
    }

    /**
     * Opens the backend-configured home as a signed-in user does: a tap on the desk's title, the
     * header that names the active role ("LIMI" once the role sync has run).
     */
    protected fun openConfiguredHome() {
        waitForText("LIMI")
        composeRule.onAllNodesWithText("LIMI")[0].performClick()
        waitForText("今天的同行")
    }

    /** Taps a configured page's title area (88×56dp, top left), which shows or hides the dev tools. */
    protected fun tapConfiguredPageTitle() {
        val size = with(composeRule.density) { IntSize(88.dp.roundToPx(), 56.dp.roundToPx()) }
        composeRule.onNode(hasClickAction() and SemanticsMatcher("the title area") { it.size == size }).performClick()
    }

    /** Pinches [image] open; the zoom is a graphics layer, so only the image's own layout node shows it. */
    internal fun assertPinchZooms(image: SemanticsNodeInteraction) {
        fun width() = image.fetchSemanticsNode().layoutInfo.getModifierInfo().last().coordinates.boundsInRoot().width
        val before = width()
        image.performTouchInput {
            pinch(center.copy(x = center.x - 10f), center.copy(x = center.x - 150f), center.copy(x = center.x + 10f), center.copy(x = center.x + 150f))
        }
        composeRule.waitForIdle()
        assertTrue("zoomed from $before to ${width()}", width() > before * 2)
    }

    /**
     * Long-presses [image], confirms [prompt] with 保存, and checks that the scene image's bytes went
     * into Pictures/LIMI: the saver inserts the entry (the first insert gets id 1), then writes the
     * downloaded bytes into it, and its toast is posted to the main looper from that IO work.
     */
    internal fun assertLongPressSavesScene(image: SemanticsNodeInteraction, prompt: String) {
        val resolver = shadowOf(app.contentResolver)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        image.performTouchInput { longClick() }
        composeRule.onNodeWithText(prompt).assertExists()
        composeRule.onNodeWithText("保存").performClick()
        composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(backend.state.images.getValue("scene.png").bytes, saved.toByteArray())
        assertEquals("Pictures/LIMI", resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }

    /** Advances the app's clock by [millis] at a time (its polls run on it) until [condition] holds. */
    protected fun advanceUntil(millis: Long = 1_000, condition: () -> Boolean) =
        composeRule.waitUntil(20_000) { composeRule.mainClock.advanceTimeBy(millis); condition() }

    /** Waits (the backend answers on other threads) until [text] is shown. */
    protected fun waitForText(text: String, timeoutMillis: Long = 10_000) = composeRule.waitUntil(timeoutMillis) {
        composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
