package com.fensaren.project_common.net

/**
 *  Thrown when an offline payment cancellation is rejected but the channel transaction succeeded
 */
class OfflinePayCancelRejectedChannelTxSucceededException(override val msg: String? = null) :
    CommonException(msg)
