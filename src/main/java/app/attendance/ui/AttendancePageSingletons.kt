package app.attendance.ui

import androidx.compose.runtime.Composable
import com.fensaren.module_home.attendance.ui.AttendanceTopBarView

/**
 * Singleton lambda instances for the attendance page.
 */
object AttendancePageSingletons {

    /** Top bar */
    val topBar: @Composable () -> Unit = {
        AttendanceTopBarView()
    }
}
