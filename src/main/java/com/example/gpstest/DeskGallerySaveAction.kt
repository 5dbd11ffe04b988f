package com.example.gpstest

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Binds the scope, context and shared state holders so launchGalleryImageSave can be handed out as a
 * no-argument callback.
 */
class DeskGallerySaveAction(
    private val scope: CoroutineScope,
    private val fileNameHint: String,
    private val imageUrl: String,
    private val onDone: () -> Unit,
    private val context: Context,
    private val isBusy: MutableState<Boolean>,
    private val progress: MutableState<Float>,
    private val resultPath: MutableState<String>,
    private val showError: MutableState<Boolean>,
    private val errorText: MutableState<String>,
    private val showSuccess: MutableState<Boolean>,
    private val pendingAction: MutableState<(() -> Unit)?>
) : Function0<Unit> {
    override operator fun invoke() {
        // The MutableState holders are passed as objects, not their current values, so writes made
        // by launchGalleryImageSave reach every reader of those holders.
        launchGalleryImageSave(
            scope = scope,
            fileNameHint = fileNameHint,
            imageUrl = imageUrl,
            onDone = onDone,
            context = context,
            isBusy = isBusy,
            progress = progress,
            resultPath = resultPath,
            showError = showError,
            errorText = errorText,
            showSuccess = showSuccess,
            pendingAction = pendingAction
        )
    }
}
