package util

/** Null-safe checks of optional values: a missing value counts as false, none or zero. */
object BooleanUtils {

    /** True only when [value] is present and true. */
    @JvmStatic
    fun isTrue(value: Boolean?): Boolean = value == true

    /** [value], with a missing one taken as false. */
    @JvmStatic
    fun orFalse(value: Boolean?): Boolean = value ?: false

    /** True when the amount [value] is present and not zero. */
    @JvmStatic
    fun hasValue(value: Number?): Boolean = value != null && value.toDouble() != 0.0

    /** True when [value] (an amount or a time) is present and above zero. */
    @JvmStatic
    fun isValid(value: Number?): Boolean = value != null && value.toDouble() > 0.0
}
