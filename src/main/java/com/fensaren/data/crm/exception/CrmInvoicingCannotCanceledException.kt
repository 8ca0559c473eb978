package com.fensaren.data.crm.exception

import com.fensaren.project_common.net.CommonException

/**
 * The invoice cannot be cancelled.
 */
class CrmInvoicingCannotCanceledException(override val msg: String? = null) : CommonException(msg)
