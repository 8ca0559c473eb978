package app.print2

import xn.c2_2

/**
 * Global mutable slot; value stays null until assigned.
 */
object SessionHolder {
    var value: c2_2? = null
}
