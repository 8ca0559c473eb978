package app.model.value

/**
 * Base class for typed values.
 *
 */
abstract class TypedValue<out T : Any?> {

}
