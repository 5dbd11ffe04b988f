/*
 * Builds the experimental home screen: a header, a WebView event map, a photo deck, an info card,
 * a record band and the bottom nav. ExperimentalHomePreview owns the deck state (shown index,
 * leaving photo, flip direction, flip serial, map focus) and hands it to the action objects built
 * on each composition. showExperimentalPhoto moves that state in one step, so the deck and the map
 * focus stay on the same photo. The map gets focus, centre and device coordinates on every update,
 * through a fresh WebView client and a script call. Its JavaScript bridge sends taps back on the
 * main thread. A tapped photo opens a focus dialog whose save uses a saver remembered beside it.
 */
package com.example.gpstest

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.tortelio.limiworld.R
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * The experimental home behind the desk's «New» handle: the event map with the photos' dots, a
 * deck of the desk photos to flip through (a photo opens large, a long press saves it), and a
 * record bar: its centre starts or stops today's record, the band right of it opens the tutorial.
 */
@Composable
internal fun ExperimentalHomePreview(
    backendBaseUrl: String,
    authToken: String,
    userName: String,
    userAvatarUri: String,
    activeRoleName: String,
    activeRoleAvatarUri: String,
    deskPhotos: List<DeskPhotoSpec>,
    isTracking: Boolean,
    hasLocationPermission: Boolean,
    currentLocation: Pair<Double, Double>?,
    locationPending: Boolean,
    nextEventText: String,
    scale: Float,
    onOpenRoleSwitcher: () -> Unit,
    onTapTitle: () -> Unit,
    onOpenLocationPermission: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenHistory: () -> Unit,
    onOpenProfile: () -> Unit,
    onProfileNavBoundsChanged: (Rect) -> Unit,
    onRecordButtonBoundsChanged: (Rect) -> Unit,
    onRoleAvatarBoundsChanged: (Rect) -> Unit,
    onOpenManualOnboarding: () -> Unit
) {
    // currentIndex can point past the end when deskPhotos shrinks, so it is clamped below before
    // every read.
    val currentIndex = remember { mutableStateOf(0) }
    val leavingPhoto = remember { mutableStateOf<DeskPhotoSpec?>(null) }
    val flipDirection = remember { mutableStateOf(1) }
    // flipSerial counts flips. A new value tells the deck content that a flip started, and
    // onFlipSettled later clears leavingPhoto.
    val flipSerial = remember { mutableStateOf(0) }
    val mapFocusItemId = remember { mutableStateOf("") }
    val focusedPhoto = remember { mutableStateOf<DeskPhotoSpec?>(null) }
    val showSaveConfirm = remember { mutableStateOf(false) }
    // Both centring flags go to ExperimentalHomePreviewCentering each time currentLocation
    // changes. Only centerOnCurrentLocation is read here, to choose the map centre.
    val hasCenteredOnCurrentLocation = remember { mutableStateOf(false) }
    val centerOnCurrentLocation = remember { mutableStateOf(false) }
    LaunchedEffect(currentLocation) {
        ExperimentalHomePreviewCentering(currentLocation, hasCenteredOnCurrentLocation, centerOnCurrentLocation).run()
    }
    // Example: with 3 photos and currentIndex 5, index becomes 2. With no photos the upper bound
    // coerces to 0, so index is 0 and current is null.
    val index = currentIndex.value.coerceIn(0, (deskPhotos.size - 1).coerceAtLeast(0))
    val current = deskPhotos.getOrNull(index)
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFFF6F1E8))) {
        DeskHeader(
            userName = userName,
            userAvatarUri = userAvatarUri,
            activeRoleName = activeRoleName,
            activeRoleAvatarUri = activeRoleAvatarUri,
            onOpenRoleSwitcher = onOpenRoleSwitcher,
            onRoleAvatarBoundsChanged = onRoleAvatarBoundsChanged,
            modifier = Modifier.statusBarsPadding().fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp).clickable { onTapTitle() }
        )
        // trimEnd('/') keeps a single slash before /mobile even when the base URL ends in one. The
        // token and channel are URL-encoded after '#', in the fragment, so they are not part of
        // the HTTP request line.
        val mapUrl = buildString {
            append(backendBaseUrl.trimEnd('/'))
            append("/mobile/event-map#token=")
            append(URLEncoder.encode(authToken, "UTF-8"))
            append("&channel=")
            append(URLEncoder.encode(AppChannelConfig.distributionChannel, "UTF-8"))
            append("&view=home")
        }
        // The map centres on the device once its first fix is known, else on the shown photo.
        val center = currentLocation?.takeIf { centerOnCurrentLocation.value } ?: current?.let { it.latitude to it.longitude } ?: (Double.NaN to Double.NaN)
        // current ?: DeskPhotoSpecs.first() keeps the argument non-null when the deck is empty.
        val onSelectMapPhoto = SelectExperimentalMapPhotoAction(deskPhotos, current ?: DeskPhotoSpecs.first(), currentIndex, leavingPhoto, flipDirection, flipSerial, mapFocusItemId)
        // The map's arguments are positional: the centre pair, the device pair (NaN when unknown,
        // later sent as null), then 0.42 as targetYFraction. The map fills the top 30% of the
        // height, below the header.
        ExperimentalHomeMapCall(
            mapUrl, mapFocusItemId.value, center.first, center.second,
            currentLocation?.first ?: Double.NaN, currentLocation?.second ?: Double.NaN, 0.42f,
            { itemId: String -> onSelectMapPhoto(itemId) },
            Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 72.dp * scale, start = 16.dp, end = 16.dp).fillMaxWidth().fillMaxHeight(0.3f).clip(RoundedCornerShape(14.dp)),
            0, 0
        )(currentComposer, 0)
        // The deck area is 70% of the width with a width-to-height ratio of 0.8, so it is taller
        // than wide. It is shifted down by 24 dp × scale.
        BoxWithConstraints(modifier = Modifier.align(Alignment.Center).offset(y = 24.dp * scale).fillMaxWidth(0.7f).aspectRatio(0.8f)) {
            // At index 0, index - 1 is out of range and getOrElse picks DeskPhotoSpecs.first().
            // The same happens for index + 1 at the last photo. At those ends hasPrevious or
            // hasNext is false.
            val showPrevious = ShowExperimentalPhotoAction(deskPhotos, deskPhotos.getOrElse(index - 1) { DeskPhotoSpecs.first() }, currentIndex, leavingPhoto, flipDirection, flipSerial, mapFocusItemId)
            val showNext = ShowExperimentalPhotoAction(deskPhotos, deskPhotos.getOrElse(index + 1) { DeskPhotoSpecs.first() }, currentIndex, leavingPhoto, flipDirection, flipSerial, mapFocusItemId)
            // The deck gets the outgoing, current and next photo together with the serial and
            // direction. It is invoked with this BoxWithConstraints scope.
            ExperimentalPhotoDeckContent(
                flipSerial = flipSerial.value,
                onFlipSettled = { leavingPhoto.value = null },
                leavingPhoto = leavingPhoto.value,
                nextPhoto = deskPhotos.getOrNull(index + 1),
                currentPhoto = current,
                flipDirection = flipDirection.value,
                hasPrevious = index > 0,
                onPrevious = { showPrevious() },
                hasNext = index < deskPhotos.size - 1,
                onNext = { showNext() },
                onPhotoClick = { focusedPhoto.value = it }
            )(this)
        }
        // The info card shows only when there is a photo. Its position is 1-based (index 0 shows
        // as 1), the coordinates are narrowed to Float, and now is read at each composition.
        if (current != null) {
            ExperimentalPhotoInfoCardCall(
                current.caption, current.locationName, current.eventAt, System.currentTimeMillis(), index + 1,
                current.latitude.toFloat(), current.longitude.toFloat(), scale, isTracking, { focusedPhoto.value = current },
                Modifier.align(Alignment.BottomCenter).padding(bottom = 190.dp * scale), 0, 0, 0
            )(currentComposer, 0)
        }
        // Centre band: start (through the permission when it is missing) or stop today's record.
        val onToggleTracking = if (isTracking || hasLocationPermission) onOpenMap else onOpenLocationPermission
        // Start and stop both go to onOpenMap. Only a missing permission while not tracking goes
        // to onOpenLocationPermission. The band spans the full width, and its root bounds go out
        // on each layout. pointerInput is keyed on scale and both callbacks, so the gesture
        // handler restarts and never keeps a stale callback.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 108.dp * scale)
                .fillMaxWidth()
                .height(72.dp * scale)
                .onGloballyPositioned { onRecordButtonBoundsChanged(it.boundsInRoot()) }
                .pointerInput(scale, onToggleTracking, onOpenManualOnboarding) { homePreviewTapGestures(scale, onOpenManualOnboarding, onToggleTracking) }
        ) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(if (isTracking) "同行中" else "开启同行", color = Color(0xFFFF5E9E), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // While locationPending the hint shows a locating text, otherwise nextEventText. A
                // blank hint shows no line.
                val hint = if (locationPending) "正在定位..." else nextEventText
                if (hint.isNotBlank()) Text(hint, color = Color(0xFF8A6E64), fontSize = 11.sp)
            }
            // The tutorial label is only text placed 152 dp × scale right of centre. Taps on it
            // are read by the band's gesture handler.
            Text("教程", modifier = Modifier.align(Alignment.Center).offset(x = 152.dp * scale), color = Color(0xFF6D64FF), fontSize = 12.sp)
        }
        // onHome is empty because this screen is the home view.
        DeskBottomNav(
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = (28.dp * scale), vertical = (28.dp * scale)),
            scale = scale,
            onHome = { },
            onHistory = onOpenHistory,
            onProfile = onOpenProfile,
            onProfileNavBoundsChanged = onProfileNavBoundsChanged
        )
    }
    // The focus dialog and the save confirmation exist only while a photo is focused. Clearing
    // focusedPhoto removes both.
    val focus = focusedPhoto.value
    if (focus != null) {
        // Remembered outside the confirmation, so the save keeps running after it closes.
        val saveFocusPhoto = rememberDeskGalleryImageSaver(imageUrl = focus.imageUrl, fileNameHint = focus.caption.ifBlank { "首页照片" })
        // Back or an outside tap clears the focus. Full width lets the enlarged photo use the
        // whole window.
        Dialog(onDismissRequest = { focusedPhoto.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ExperimentalPhotoFocusDialogContent({ focusedPhoto.value = null }, focus, showSaveConfirm)()
        }
        // showSaveConfirm is passed into the focus content. The confirmation is composed beside
        // the Dialog, not inside it.
        if (showSaveConfirm.value) {
            AlertDialog(
                onDismissRequest = { showSaveConfirm.value = false },
                text = `ComposableSingletons$MainActivityKt`.lambda_41 as @Composable () -> Unit,
                confirmButton = { ExperimentalPhotoFocusDialogSaveButton(showSaveConfirm, saveFocusPhoto)() },
                dismissButton = { ExperimentalPhotoFocusDialogDismissButton(showSaveConfirm)() }
            )
        }
    }
}

/**
 * Flips the deck from the shown photo to target: the shown one flies off in the direction of
 * travel and the map focuses the new one.
 */
internal fun showExperimentalPhoto(
    photos: List<DeskPhotoSpec>,
    target: DeskPhotoSpec,
    currentIndex: MutableState<Int>,
    leavingPhoto: MutableState<DeskPhotoSpec?>,
    flipDirection: MutableState<Int>,
    flipSerial: MutableState<Int>,
    mapFocusItemId: MutableState<String>
) {
    // indexOf compares with equals, so of two equal specs the first wins. A target missing from
    // the list, or the photo already shown, changes nothing: no flip and no map refocus.
    val index = photos.indexOf(target)
    if (index < 0 || index == currentIndex.value) return
    // The leaving photo is read before currentIndex moves, and getOrNull gives null if the old
    // index is out of range. Example: from 2 to 4 the direction is 1; from 4 to 1 it is -1.
    leavingPhoto.value = photos.getOrNull(currentIndex.value)
    flipDirection.value = if (index > currentIndex.value) 1 else -1
    currentIndex.value = index
    // Every accepted move raises the serial, so going back and forth between the same two photos
    // still counts as a new flip each time.
    flipSerial.value += 1
    mapFocusItemId.value = target.mapItemId
}

/**
 * The event map page with the photos' dots; the page's photo bridge selects a photo of the deck.
 * A new focus or centre is drawn by a fresh client, and at once by the script.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun ExperimentalHomeMap(
    mapUrl: String,
    focusedItemId: String,
    centerLatitude: Double,
    centerLongitude: Double,
    currentLatitude: Double,
    currentLongitude: Double,
    targetYFraction: Float?,
    onSelectPhoto: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberUpdatedState keeps the newest onSelectPhoto without rebuilding the bridge, which is
    // created once in factory.
    val latestSelection = rememberUpdatedState(onSelectPhoto)
    // The page calls the bridge on a WebView thread; the selection runs on the main thread.
    val currentPhotoSelection = remember { mutableStateOf<(String) -> Unit>({ itemId -> Handler(Looper.getMainLooper()).post { latestSelection.value(itemId) } }) }
    // factory runs once, so the page loads mapUrl a single time. Every update installs a new
    // ExperimentalHomeMapWebViewClient with the current values and also evaluates the dot script
    // at once on the loaded page.
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The page reaches the bridge under the name LimiHomeMap. The bridge holds the
                // state with the posting lambda, not onSelectPhoto itself.
                addJavascriptInterface(ExperimentalHomeMapPhotoBridge(currentPhotoSelection), "LimiHomeMap")
                loadUrl(mapUrl)
            }
        },
        update = { view ->
            view.webViewClient = ExperimentalHomeMapWebViewClient(focusedItemId, centerLatitude, centerLongitude, currentLatitude, currentLongitude, targetYFraction)
            view.evaluateJavascript(experimentalMapDotScript(focusedItemId, centerLatitude, centerLongitude, currentLatitude, currentLongitude, targetYFraction), null)
        },
        modifier = modifier
    )
}

/**
 * Hands the map page its dots: the focused photo, the centre (at targetYFraction of the height)
 * and the device. Unknown coordinates go as null; a page without the hook ignores the call.
 */
internal fun experimentalMapDotScript(
    focusedItemId: String,
    centerLatitude: Double,
    centerLongitude: Double,
    currentLatitude: Double,
    currentLongitude: Double,
    targetYFraction: Float?
): String {
    // Non-finite values (NaN, infinities) become JavaScript null, and finite ones use
    // Double.toString. Example: 31.2 gives 31.2, and Double.NaN gives null.
    fun coordinate(value: Double) = if (value.isFinite()) value.toString() else "null"
    // JSONObject.quote wraps the id in double quotes and escapes it, so quotes in an id cannot
    // break the script. Example: id a, centre (31.2, 121.5), unknown device and 0.42 give
    // ({focusItem:"a",center:[31.2,121.5],current:[null,null],targetY:0.42}).
    return "window.limiHomeMapDots && window.limiHomeMapDots({" +
        "focusItem:${JSONObject.quote(focusedItemId)}," +
        "center:[${coordinate(centerLatitude)},${coordinate(centerLongitude)}]," +
        "current:[${coordinate(currentLatitude)},${coordinate(currentLongitude)}]," +
        "targetY:${targetYFraction ?: "null"}});"
}

/**
 * A photo in a white frame. focused is a card waiting behind the deck, drawn without its caption;
 * showQr marks the photo that can be shared.
 */
@Composable
internal fun ExperimentalFramedPhoto(
    photo: DeskPhotoSpec?,
    focused: Boolean,
    modifier: Modifier = Modifier,
    showQr: Boolean = false,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null
) {
    // A waiting card gets a 2 dp shadow and the top card 8 dp. The gesture handler restarts when
    // the image URL or either callback changes. Padding comes after pointerInput and the
    // background, so the 10 dp white frame is drawn and takes touches.
    Column(
        modifier = modifier
            .shadow(if (focused) 2.dp else 8.dp)
            .background(Color(0xFFFFFCF6))
            .pointerInput(photo?.imageUrl, onClick, onLongClick) { FramedPhotoGesture(onLongClick, onClick).detect(this) }
            .padding(10.dp)
    ) {
        Box {
            // A null photo or blank imageUrl gives a null model, so Coil shows the sample drawable
            // as the fallback. The square crop gives every photo the same size.
            AsyncImage(
                model = photo?.imageUrl?.ifBlank { null },
                contentDescription = photo?.caption,
                modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Color(0xFFE9E1D4)),
                fallback = painterResource(R.drawable.desk_photo_sample),
                contentScale = ContentScale.Crop
            )
            // The share mark is a plain dark 22 dp square in the bottom-right corner of the image.
            if (showQr) Box(modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp).size(22.dp).background(Color(0xFF2F2521)))
        }
        // Only the top card shows a caption, at most two lines. With no photo, a placeholder text
        // appears.
        if (!focused) {
            Text(
                text = photo?.caption ?: "还没有照片",
                modifier = Modifier.padding(top = 8.dp),
                color = Color(0xFF4A3B33),
                fontSize = 14.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
internal fun ExperimentalArrow(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // A 36 dp translucent white circle. Clipping before clickable keeps the pressed ripple round.
    Box(
        modifier = modifier.size(36.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.9f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color(0xFF5A3A30), fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The shown photo's card under the deck: caption, place and time, its number and coordinates.
 */
@Composable
internal fun ExperimentalPhotoInfoCard(
    caption: String,
    locationName: String,
    eventAt: Long,
    now: Long,
    position: Int,
    latitude: Float,
    longitude: Float,
    scale: Float,
    tracking: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The formatters are created on each composition and use the default time zone. "Today" means
    // both times give the same yyyyMMdd string. Example: an event at 08:05 on now's day shows the
    // today prefix with 08:05, and an event a day earlier shows month, day and time. An eventAt of
    // 0 or less shows no time.
    val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    val time = when {
        eventAt <= 0L -> ""
        day.format(Date(eventAt)) == day.format(Date(now)) -> "今天 " + SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(eventAt))
        else -> SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(Date(eventAt))
    }
    // Coordinates replace the place only when locationName is blank and both values are finite,
    // rounded to four decimals. Example: 31.23456 gives 31.2346.
    val place = if (latitude.isFinite() && longitude.isFinite()) locationName.ifBlank { "%.4f, %.4f".format(latitude, longitude) } else locationName
    Column(
        modifier = modifier.clip(RoundedCornerShape(12.dp)).background(Color.White.copy(alpha = 0.9f)).clickable(onClick = onClick).padding(horizontal = 14.dp * scale, vertical = 8.dp * scale),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("第 $position 张 · $caption", color = Color(0xFF2F2521), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Blank parts are dropped before joining, so there are no stray separators. A card with
        // only a place shows just the place, and all-blank parts hide the line.
        val detail = listOf(place, time, if (tracking) "同行中" else "").filter { it.isNotBlank() }.joinToString(" · ")
        if (detail.isNotBlank()) Text(detail, color = Color(0xFF8A6E64), fontSize = 11.sp, maxLines = 1)
    }
}
