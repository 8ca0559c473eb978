package app.model.value

/**
 * List<Long> value.
 */
class LongListValue : TypedValue<List<Long>?>()
