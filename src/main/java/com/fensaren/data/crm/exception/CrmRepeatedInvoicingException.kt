package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The order has already been invoiced.
 */
class CrmRepeatedInvoicingException(override val msg: String? = null) : CommonException(msg)
