package tracking

/** A user action to record: its name and data, with the user, shop and country it happened in. */
data class EventBuilder(
    val eventName: String?,
    val userId: Any?,
    val shopId: Any?,
    val countryCode: String?,
    val eventData: Any?,
)
