package timezone

import app.format.TimezoneDateManager
import java.util.TimeZone

/** Tells whether the app's date formatting has a usable time zone. */
object TimezoneChecker {

    /** True when [manager] formats in a time zone whose id the platform knows. */
    fun isTimezoneValid(manager: TimezoneDateManager): Boolean {
        val id = manager.getTimezone()
        return id.isNotBlank() && id in TimeZone.getAvailableIDs()
    }
}
