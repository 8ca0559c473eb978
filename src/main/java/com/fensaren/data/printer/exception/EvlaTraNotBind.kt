package com.fensaren.data.printer.exception

import com.fensaren.project_common.net.CommonException

/**
 * No EvlaTra device is bound to the shop.
 */
class EvlaTraNotBind(override val msg: String? = null) : CommonException(msg)
