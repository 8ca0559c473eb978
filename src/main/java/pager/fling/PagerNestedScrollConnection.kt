/*
 * Pager nested-scroll connection that acts only after children consume: leftover fling scroll and
 * fling velocity go to Pager.c and Pager.d with both flags, and their return is taken as consumed.
 */
package pager.fling

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import com.google.accompanist.pager.Pager

class PagerNestedScrollConnection(private val consumeHorizontal: Boolean,private val consumeVertical: Boolean) :
    NestedScrollConnection {

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        // Drag and other non-fling sources consume nothing.
        return if (source == NestedScrollSource.Fling) {
            Pager.c(available, consumeHorizontal, consumeVertical)
        } else Offset.Zero
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return Pager.d(available, consumeHorizontal, consumeVertical)
    }
}
