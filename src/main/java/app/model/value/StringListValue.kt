package app.model.value

/**
 * List<String> value.
 */
class StringListValue : TypedValue<List<String>?>()
