package app.printer

/** Lower bounds for the label layout's sizes and positions. */
object MathUtils {

    /** [value], raised to [min] when it is smaller. */
    fun floatAtLeast(value: Float, min: Float): Float = if (value < min) min else value

    /** [value], raised to [min] when it is smaller. */
    fun intAtLeast(value: Int, min: Int): Int = if (value < min) min else value
}
