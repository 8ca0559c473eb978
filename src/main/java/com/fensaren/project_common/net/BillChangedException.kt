package com.fensaren.project_common.net

/**
 *  Thrown when the bill was changed by another device before this request
 */
class BillChangedException(override val msg: String? = null) : CommonException(msg)
