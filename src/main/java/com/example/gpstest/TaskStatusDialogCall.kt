/*
 * Packs one complete set of deskTaskStatusDialogBody arguments into an object that is itself a
 * (Composer, Int) function, so the dialog body can be handed anywhere that function type is
 * expected. Data goes in through the constructor once and flows out unchanged through invoke.
 * Because the fields are read-only, an existing instance cannot pick up new titles, flags,
 * callbacks or change masks; a different argument set needs a new instance.
 */
package com.example.gpstest

import androidx.compose.runtime.Composer

/**
 * Holds every argument of one deskTaskStatusDialogBody call so the call can be repeated unchanged;
 * only the Composer and force come from the caller.
 */
class TaskStatusDialogCall(
    private val title: String,
    private val subtitle: String,
    private val path: String,
    private val label: String,
    private val name: String,
    private val description: String,
    private val items: List<String>,
    private val enabled: Boolean,
    private val selected: Boolean,
    private val dimensions: Pair<Int, Int>?,
    private val showBadge: Boolean,
    private val badge: String,
    private val alpha: Float,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val onDelete: () -> Unit,
    private val onEdit: () -> Unit,
    private val onShare: () -> Unit,
    private val onDismiss: () -> Unit,
    private val onSelect: (Int) -> Unit,
    private val onChange: (Int) -> Unit,
    private val onPick: (Int) -> Unit,
    private val onRetry: () -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val default: Int
) : Function2<Composer, Int, Unit> {
    /**
     * force arrives with each invocation, while changed, changed1 and default were fixed at
     * construction, so every invocation passes those same three ints.
     */
    override fun invoke(composer: Composer, force: Int) {
        // Each field is passed by name, so every value stays bound to its matching parameter even
        // if the constructor and the function list their parameters in different orders.
        deskTaskStatusDialogBody(
            title = title,
            subtitle = subtitle,
            path = path,
            label = label,
            name = name,
            description = description,
            items = items,
            enabled = enabled,
            selected = selected,
            dimensions = dimensions,
            showBadge = showBadge,
            badge = badge,
            alpha = alpha,
            onClick = onClick,
            onLongClick = onLongClick,
            onDelete = onDelete,
            onEdit = onEdit,
            onShare = onShare,
            onDismiss = onDismiss,
            onSelect = onSelect,
            onChange = onChange,
            onPick = onPick,
            onRetry = onRetry,
            changed = changed,
            changed1 = changed1,
            default = default,
            composer = composer,
            force = force
        )
    }
}
