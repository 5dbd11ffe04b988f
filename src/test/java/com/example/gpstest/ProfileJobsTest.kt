/*
 * Exercises the profile page's jobs against the test backend, starting every test on that page.
 * Picture uploads go through the same route each time: the test taps a button, then answers the
 * activity's pending gallery request with a small PNG from the cache directory. Results are
 * checked in the screen's text, in the root's observable state (userProfile, mobileRoles,
 * activeMobileRole) and on the backend through direct API calls. Duet photos, scenes and images
 * are also posted or read straight through the API, bypassing the app.
 */
package com.example.gpstest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.gpstest.location.TrackingController
import com.example.gpstest.location.TrackingStatusStore
import java.io.File
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The profile page's jobs from MainActivity, signed in as the seeded 13800138000 (100 points). The
 * page is opened as the root opens it (the desk's entry to it is the desk's to test).
 */
class ProfileJobsTest : AppTestSupport() {
    private lateinit var auth: AuthState

    override fun beforeLaunch() {
        acceptPrivacy()
        auth = signIn()
    }

    /**
     * Runs after the activity is up, so every test begins on the loaded profile page.
     */
    @Before
    fun openProfile() {
        openPage("profile")
        waitForProfilePage()
    }

    /**
     * Matches an editable node by its label or by its current contents. For example, after the
     * rename, field("小明") finds the same name field by its new value.
     */
    private fun field(label: String) = composeRule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Scrolls first because the page can be taller than the screen, and off-screen nodes would not
     * take the click.
     */
    private fun tap(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Matches the whole text, so "可用" does not match longer texts such as "当前可用 100 点".
     */
    private fun waitForExactText(text: String) =
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the gallery request the tap started with a small picture, as the picker would. */
    private fun pickFromGallery() {
        // Lets the tap's picker launch be recorded before the pending request is read below.
        composeRule.waitForIdle()
        // The nanoTime suffix keeps each pick in a distinct file when one test picks several
        // times.
        val picture = File(app.cacheDir, "pick${System.nanoTime()}.png")
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = shadowOf(composeRule.activity)
        val request = activity.nextStartedActivityForResult
        // Fails if the pending request is anything but a gallery request, such as a camera capture
        // or no request at all.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    }

    /**
     * Reads the backend's newest stored image of the given kind ("avatar" or "duet_photo" here).
     */
    private fun latestImage(kind: String) = api("GET", "/api/mobile/profile/latest-image?user_id=${auth.userId}&image_kind=$kind")

    private fun scenes() = api("GET", "/api/mobile/user-scene-library?user_id=${auth.userId}").getJSONArray("items")

    @Test
    fun changeTheDisplayName() {
        // The padded name must be saved trimmed, as "小明".
        field("名称").performTextReplacement("  小明 ")
        tap("修改")
        waitForText("名字保存成功。")
        field("小明").assertExists()
        assertEquals("小明", UserProfileStore.load(app).name)
    }

    @Test
    fun uploadAnAvatarFromTheGallery() {
        tap("上传头像")
        pickFromGallery()
        waitForText("头像上传成功。")
        composeRule.onNodeWithText("更换头像").assertExists()
        // The profile keeps an absolute URI: the backend base URL joined to the relative url the
        // server returns.
        assertEquals(backend.baseUrl + latestImage("avatar").getJSONObject("item").getString("url"), root.userProfile.value?.avatarUri)
    }

    @Test
    fun createEditAndDeleteARoleWithItsPictures() {
        tap("新建角色")
        field("角色名字").performScrollTo().performTextInput("阿狸")
        tap("女")
        tap("上传角色头像")
        pickFromGallery()
        waitForText("角色头像上传成功。")
        tap("上传形象图")
        pickFromGallery()
        waitForText("角色形象图上传成功。")
        tap("保存角色")
        waitForText("角色已创建。")
        // The root's roles are what the desk's role switcher lists; the new one is the active one.
        val created = root.activeMobileRole.value!!
        // The seeded LIMI stays first and the new role follows it.
        assertEquals(listOf("LIMI", "阿狸"), root.mobileRoles.value.map { it.displayName })
        assertEquals("女", created.gender)
        assertTrue(created.avatarUrl.isNotBlank() && created.imageUrl.isNotBlank())

        composeRule.onAllNodesWithText("编辑")[1].performScrollTo().performClick()
        field("阿狸").performTextReplacement("小狸")
        tap("保存角色")
        waitForText("角色已保存。")
        // Comparing against a copy of the created role proves that only displayName changed and
        // every other field stayed as it was.
        assertEquals(created.copy(displayName = "小狸"), root.mobileRoles.value.single { it.id == created.id })

        tap("删除")
        waitForText("角色已删除。")
        assertEquals(listOf("LIMI"), root.mobileRoles.value.map { it.displayName })
    }

    @Test
    fun uploadRefreshAndDeleteTheDuetPhoto() {
        // The couple-space setting of the backend enables duet mode.
        tap("上传合拍照片")
        pickFromGallery()
        waitForText("照片上传成功。")
        composeRule.onNodeWithContentDescription("合拍照片").assertExists()
        // A second upload adds a photo; tapping a photo replaces only that one.
        tap("上传合拍照片")
        pickFromGallery()
        // Waits on the root's profile state rather than on a message, until it holds two URIs.
        composeRule.waitUntil(10_000) { root.userProfile.value?.duetPhotoUris?.size == 2 }
        val (first, second) = root.userProfile.value!!.duetPhotoUris
        composeRule.onAllNodesWithContentDescription("合拍照片")[0].performScrollTo().performClick()
        pickFromGallery()
        // Replacing the first photo must keep the count at 2, change index 0 and leave index 1
        // untouched.
        composeRule.waitUntil(10_000) { root.userProfile.value!!.duetPhotoUris.let { it.size == 2 && it[0] != first && it[1] == second } }
        // A photo uploaded elsewhere shows after a refresh.
        val image = Base64.getEncoder().encodeToString(backend.state.images.getValue("scene.png").bytes)
        val upload = JSONObject().put("user_id", auth.userId).put("image_kind", "duet_photo").put("content_base64", image)
        val elsewhere = backend.baseUrl + api("POST", "/api/mobile/profile/upload-image", upload).getString("url")
        composeRule.onAllNodesWithText("刷新")[0].performScrollTo().performClick()
        // After the refresh, the list must hold exactly the photo uploaded elsewhere, not that
        // photo added to the two earlier ones.
        composeRule.waitUntil(10_000) { root.userProfile.value?.duetPhotoUris == listOf(elsewhere) }

        tap("删除合拍照片")
        // The dialog ancestor tells the confirm button apart from the page's own 删除 button.
        composeRule.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        waitForText("还没有合拍照片。")
        assertFalse(latestImage("duet_photo").getBoolean("has_image"))
    }

    @Test
    fun sceneLibraryUploadTypePreviewAndDelete() {
        tap("上传场景")
        pickFromGallery()
        waitForText("场景照片已上传")
        // The page reloads the list until the server's analysis is done.
        waitForExactText("可用")
        tap("选择类型")
        composeRule.onNodeWithText("户外").performClick()
        // Polls the backend until the chosen type is stored on the first scene.
        composeRule.waitUntil(10_000) { scenes().getJSONObject(0).getString("scene_type") == "户外" }

        composeRule.onNodeWithContentDescription("场景照片").performScrollTo().performClick()
        // The preview dialog must contain exactly one clickable node, and clicking it must close
        // the dialog.
        composeRule.onNode(hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(isDialog()).assertDoesNotExist()

        tap("删除")
        composeRule.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        waitForText("还没有场景照片。")
        assertEquals(0, scenes().length())
    }

    @Test
    fun pointsRedeemAndTheDailySlotPreference() {
        waitForText("当前可用 100 点")
        waitForText("初始点数")
        composeRule.onNodeWithText("购买 (不开放)").assertIsNotEnabled()
        tap("兑换")
        field("兑换码").performTextInput("NOPE")
        tap("确认兑换")
        // A rejected code must leave the balance unchanged.
        waitForText("兑换码无效。")
        composeRule.onNodeWithText("当前可用 100 点").assertExists()
        // The lowercase code is accepted and then listed as "LIMI100". The balance goes from 100
        // to 200.
        field("兑换码").performTextReplacement("limi100")
        tap("确认兑换")
        waitForText("当前可用 200 点")
        waitForText("兑换码 LIMI100")

        // Two taps on the single + node, once saved, read as one morning slot and one afternoon
        // slot.
        repeat(2) { tap("+") }
        tap("保存")
        waitForText("每日额外记录：早上 1 · 下午 1 · 晚上 0")
    }

    @Test
    fun logOutReturnsToSignInAndStopsRecording() {
        // The permission is granted so that starting tracking can set the enabled status the next
        // line waits for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        TrackingController.start(app)
        composeRule.waitUntil(10_000) { TrackingStatusStore.current(app).enabled }
        tap("退出登录")
        waitForText("手机号登录")
        assertFalse(AuthSessionStore.load(app).isLoggedIn)
        // Tracking stops after the sign-out completes, so the test waits for it instead of
        // asserting at once.
        composeRule.waitUntil(10_000) { !TrackingStatusStore.current(app).enabled }
    }
}
