/*
 * Serves as a layout-modifier measure policy. The single child is measured with the incoming
 * constraints unchanged, and the layout reports the maximum width and height. The child is then
 * placed at the start-top corner through PlaceableLayoutBlock.
 */
package app.table.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

object ScrollContentMeasurePolicy {
    /**
     * A callable class used as the placement lambda; placeRelative at (0,0) lands on the right
     * edge under right-to-left layout direction.
     */
    class PlaceableLayoutBlock(private val placeable: Placeable) : ((Placeable.PlacementScope) -> Unit) {
        override fun invoke(placementScope: Placeable.PlacementScope) {
            with(placementScope) {
                placeable.placeRelative(0, 0)
            }
        }
    }

    // 子项按原约束测量，布局占满最大宽高
    fun measure(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return scope.layout(
            constraints.maxWidth,
            constraints.maxHeight,
            placementBlock = PlaceableLayoutBlock(placeable = placeable)
        )
    }

}
