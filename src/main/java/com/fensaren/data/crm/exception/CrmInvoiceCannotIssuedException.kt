package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The invoice cannot be issued.
 */
class CrmInvoiceCannotIssuedException(override val msg: String? = null) : CommonException(msg)
