package com.fensaren.data.printer.exception

import com.fensaren.project_common.net.CommonException

/**
 * The EvlaTra device is offline.
 */
class EvlaTraOffline(override val msg: String? = null) : CommonException(msg)
