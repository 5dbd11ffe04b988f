/*
 * Renders up to three preset cards stacked vertically, sorted by their order, each taking an equal
 * share of the height with a gap between them. TodayPageCardsStack owns the selected-card state
 * and passes it, with its constraints scope, to a TodayPageCardsStackContent, which lays the cards
 * out and gives each one a click callback that writes into that state. After layout, the same
 * state decides whether the preview dialog shows; dismissing the dialog clears the state.
 */
package com.example.gpstest

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.gpstest.home.TodayPageCardsConfig
import com.example.gpstest.home.TodayPagePresetCardConfig

internal class TodayPageCardsStackContent(
    private val config: TodayPageCardsConfig,
    private val selectedCard: MutableState<TodayPagePresetCardConfig?>
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Keyed on config.presetCards, so the sort and the three-card cut run again only when that
        // list changes, not on every recomposition.
        val visibleCards = remember(config.presetCards) {
            config.presetCards.sortedWith(TodayPageCardsStackComparator()).take(3)
        }
        // Returning here also keeps the cardHeight division below from dividing by zero.
        if (visibleCards.isEmpty()) return
        val width = safeNonNegative(scope.maxWidth)
        val height = safeNonNegative(scope.maxHeight)
        // Gap between cards: 4% of the available height, but never less than 10dp.
        val gap = (height * 0.04f).let { if (it <= 10.dp) 10.dp else it }
        // Each card gets the height left after the gaps, split evenly; with 400dp and three cards
        // the gap is 16dp, so (400 - 32) / 3 ≈ 122.7dp. The gaps can exceed a small height (15dp
        // with three cards gives (15 - 20) / 3), hence safeNonNegative.
        val cardHeight = safeNonNegative((height - gap * (visibleCards.size - 1)) / visibleCards.size)

        Box(modifier = Modifier.fillMaxSize()) {
            visibleCards.forEachIndexed { index, card ->
                val cardModifier = Modifier
                    .offset(x = 0.dp, y = (cardHeight + gap) * index)
                    .fillMaxWidth()
                    .height(cardHeight)
                // Remembered per card so each card keeps the same callback object across
                // recompositions; invoking it only stores the card in the shared state.
                val onOpen = remember(selectedCard, card) { { selectedCard.value = card; Unit } }

                TodayPageSingleCard(
                    modifier = cardModifier,
                    config = config,
                    card = card,
                    onOpen = onOpen
                )
            }
        }
    }
}

/**
 * Tapping a card selects it; the preview dialog opens only when the config enables it.
 */
@Composable
internal fun TodayPageCardsStack(modifier: Modifier, config: TodayPageCardsConfig) {
    // Held across recompositions so the selection written by a card survives until the dialog
    // clears it.
    val selectedCard = remember { mutableStateOf<TodayPagePresetCardConfig?>(null) }
    BoxWithConstraints(modifier = modifier) {
        TodayPageCardsStackContent(config, selectedCard)(this)
    }
    val card = selectedCard.value
    // With the dialog disabled a tap still stores the card, but nothing reads it here.
    if (config.previewDialogEnabled && card != null) {
        TodayPageCardPreviewDialog(card = card, onDismiss = { selectedCard.value = null })
    }
}

/**
 * Ascending by order; equal orders keep their input order in a stable sort.
 */
internal class TodayPageCardsStackComparator : Comparator<TodayPagePresetCardConfig> {
    /**
     * compareValues on order alone, so the take(3) cut among equal orders falls by list position.
     */
    override fun compare(a: TodayPagePresetCardConfig, b: TodayPagePresetCardConfig): Int = compareValues(a.order, b.order)
}
