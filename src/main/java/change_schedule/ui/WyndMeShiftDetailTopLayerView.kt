/*
 * Stacks the list view, which gets the optional callback, under the new shift-detail overlays for
 * the given view model; requires API 26.
 */
package change_schedule.ui

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import galneza.ui.GalneZaListView
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun WyndMeShiftDetailTopLayerView(shiftViewModel: ShiftViewModel, callback: (() -> Unit)? = null) {
    GalneZaListView(callback)
    NewShiftDetailTopLayerView(shiftViewModel)
}
