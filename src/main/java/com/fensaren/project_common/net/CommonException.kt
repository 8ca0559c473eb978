package com.fensaren.project_common.net

/**
 *  Base of the app's own exceptions: carries the message shown to the user as msg
 *  @param msg Error message
 */
open class CommonException(open val msg: String? = null) : Exception(msg)
