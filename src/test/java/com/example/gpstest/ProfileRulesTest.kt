/*
 * Checks the profile helpers directly under Robolectric, with no screen. The tests cover image
 * shrinking, avatar address rules, when the audit dialog opens, the merge of the latest duet photo
 * into the saved profile, a refused role delete, and logout. Two of them run against a local
 * `BackendServer` started on a free port and stopped in `finally`, so its state does not leak into
 * other tests.
 */
package com.example.gpstest

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.gpstest.backend.BackendServer
import com.example.gpstest.location.TrackingStatus
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the profile's jobs rest on, called as the page and the root call them. */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /**
     * Robolectric's application; its cache directory holds the test images, and the profile store
     * reads and writes through it.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun file(name: String, bytes: ByteArray): Uri = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })

    @Test
    fun uploadImagesAreShrunkToJpegAndRefusedWhenTheyCannotFit() = runBlocking {
        val picture = Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }
        // A solid-colour bitmap encoded as PNG, so a JPEG result shows that the image was
        // re-encoded and not passed through.
        val png = java.io.ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val bytes = compressImageForProfileUpload(app, file("wide.png", png), maxStoredBytes = 300 * 1024, maxInitialBytes = 300 * 1024, maxSidePx = 720)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF.toByte() to 0xD8.toByte(), bytes[0] to bytes[1])
        // The longer side is brought down to 720: 720 / 1600 = 0.45, and 900 × 0.45 = 405, so the
        // aspect ratio is kept.
        assertEquals(720 to 405, bounds.outWidth to bounds.outHeight)
        // No encoding of this picture fits in 10 bytes, so the call throws and `runCatching` keeps
        // the message for the check below.
        val tooBig = runCatching { compressImageForProfileUpload(app, file("big.png", png), maxBytes = 10, targetBytes = 10, maxDimension = 720) }
        assertEquals("图片太大，无法上传。", tooBig.exceptionOrNull()?.message)
    }

    @Test
    fun avatarUrisMoveOntoTheBackendAndOnlyCodedRefusalsOpenTheAuditDialog() {
        // A fresh profile's avatar resolves to the backend's default-avatar path, and the base's
        // trailing slash does not double the one in the path.
        assertEquals("http://10.0.2.2:8000/api/mobile/profile/default-avatar-image", resolveUserAvatarUri(UserProfileState().avatarUri, "http://10.0.2.2:8000/"))
        // A path that starts with "/" is prefixed with the backend base.
        assertEquals("http://10.0.2.2:8000/media/a1", resolveUserAvatarUri("/media/a1", "http://10.0.2.2:8000"))
        // A full http(s) address is returned unchanged.
        assertEquals("https://cdn.example/a.jpg", resolveUserAvatarUri("https://cdn.example/a.jpg", "http://10.0.2.2:8000"))
        // With no backend base, the path is left as it is.
        assertEquals("/media/a1", resolveUserAvatarUri("/media/a1", ""))
        // The backend replacement accepts every JPEG the app sends, so the audit's refusal is only here.
        assertTrue(shouldShowPortraitAuditDialog(ProfileImageUploadResult(false, "人像未通过审核。", code = "portrait_rejected")))
        // A failure without a code, such as a server error, does not open the dialog; neither does
        // a success.
        assertFalse(shouldShowPortraitAuditDialog(ProfileImageUploadResult(false, "500 ")))
        assertFalse(shouldShowPortraitAuditDialog(ProfileImageUploadResult(true, "", url = "http://h/m", code = "ok")))
    }

    @Test
    fun latestDuetPhotoLeadsTheListAndARefusedRoleRequestKeepsTheRoles() = runBlocking {
        // Port 0 lets the server take any free port; `baseUrl` gives the address it chose.
        val backend = BackendServer(0).apply { start() }
        try {
            // Uploads the server's own scene image as a duet photo, so the server's latest image
            // is this upload.
            val first = ProfileImageUploadClient.upload(backend.baseUrl, "u1", "d.png", backend.state.images.getValue("scene.png").bytes, "duet_photo")
            // 14 entries: p0 to p12, then the new upload's URL.
            val profile = mutableStateOf(UserProfileState(duetPhotoUris = List(13) { "p$it" } + first.url))
            refreshLatestDuetPhoto(backend.baseUrl, "u1", profile, app)
            // The expected list has 12 entries: the new URL first, then p1 to p11. p0, p12 and the
            // old trailing copy are gone.
            assertEquals(listOf(first.url) + List(11) { "p${it + 1}" }, profile.value.duetPhotoUris)
            // The refreshed profile is also written to the store.
            assertEquals(profile.value, UserProfileStore.load(app))
            // The root's call: a profile not loaded yet stays unloaded.
            val rootProfile = mutableStateOf<UserProfileState?>(null)
            refreshLatestDuetPhoto("", app, mutableStateOf(AuthState(userId = "u1")), rootProfile, backend.baseUrl)
            assertNull(rootProfile.value)
            // A name changed while the root's request waits for the server stays beside the photo.
            rootProfile.value = UserProfileState()
            // `beforeReply` runs just before the server answers the latest-image request, so the
            // name changes while the refresh is waiting. The refresh must apply the photo to the
            // value current when the answer arrives, not to the value read before the request.
            backend.beforeReply = { if (it == "GET /api/mobile/profile/latest-image") rootProfile.value = rootProfile.value!!.copy(name = "小明") }
            refreshLatestDuetPhoto("", app, mutableStateOf(AuthState(userId = "u1")), rootProfile, backend.baseUrl)
            assertEquals(UserProfileState(name = "小明", duetPhotoUris = listOf(first.url)), rootProfile.value)
            assertEquals(rootProfile.value, UserProfileStore.load(app))

            val roles = mutableStateOf(listOf(MobileUserRole(1, "LIMI")))
            val active = mutableStateOf<MobileUserRole?>(roles.value[0])
            val message = mutableStateOf("")
            // Role 99 does not exist on the server, so the delete is refused.
            deleteRoleFromApp(backend.baseUrl, "u1", MobileUserRole(99, "x"), roles, active, message)
            // On refusal the list and the active role are left as they were.
            assertEquals(listOf(MobileUserRole(1, "LIMI")) to 1, roles.value to active.value?.id)
            assertEquals("角色保存失败：角色不存在。", message.value)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun logoutWithoutRecordingStopsNothingAndDropsTheRoles() = runBlocking {
        // ProfileJobsTest logs out while recording; stopping an idle recorder would log a stop.
        var stops = 0
        val roles = mutableStateOf(listOf(MobileUserRole(1, "LIMI")))
        // Recording is off, so the stop callback must not run.
        logoutAndReset(
            "", "t", app, TrackingStatus(enabled = false), { stops++ }, mutableStateOf(AuthState(token = "t", userId = "u1")),
            mutableStateOf(null), mutableStateOf(""), roles, mutableStateOf(null), mutableStateOf("")
        )
        // The callback never ran, and the role list is emptied.
        assertEquals(0 to emptyList<MobileUserRole>(), stops to roles.value)
    }
}
