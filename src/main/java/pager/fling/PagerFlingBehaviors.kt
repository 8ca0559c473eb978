package pager.fling

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.PagerState
import snap.SnapDefaults
import snap.SnapFlingBehaviors
import snap.SnapLayoutInfo
import snap.SnapPositions

/**
 * Helper methods for creating the default fling behaviors for Pagers.
 */
object PagerFlingBehaviors {
    /**
     * Default for rememberFlingBehavior; it measures the whole viewport extent rather than a
     * single item.
     */
    val defaultItemSizeSelector: (SnapLayoutInfo) -> Float = ViewportExtentFunction

    /**
     * Creates and remembers a snapping [FlingBehavior] for a pager.
     *
     * @param state The [PagerState] that this fling behavior will be used on.
     * @param decaySpec The decay spec used for flings.
     * @param animationSpec The animation spec used when snapping.
     * @param itemSizeSelector Computes a distance from the snap layout info.
     * @param minFlingDistance Distance handed on to the snapping fling behavior.
     */
    @Composable
    fun rememberFlingBehavior(
        state: PagerState,
        decaySpec: DecayAnimationSpec<Float> = rememberSplineBasedDecay(),
        animationSpec: AnimationSpec<Float> = SnapDefaults.animationSpec(),
        itemSizeSelector: (SnapLayoutInfo) -> Float = defaultItemSizeSelector,
        minFlingDistance: Dp = 0.dp,
    ): FlingBehavior = SnapFlingBehaviors.rememberSnapFlingBehavior(
        state.j(),
        SnapPositions.defaultPosition(),
        minFlingDistance,
        decaySpec,
        animationSpec,
        itemSizeSelector
    )

    /**
     * Being an object, this default selector is one shared instance across every call and
     * recomposition.
     */
    private object ViewportExtentFunction : (SnapLayoutInfo) -> Float {

        override fun invoke(layoutInfo: SnapLayoutInfo): Float {
            // Viewport length, e.g. start 0 and end 1080 give 1080f.
            return layoutInfo.endOffset().toFloat() - layoutInfo.startOffset()
        }
    }
}
