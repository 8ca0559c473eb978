package com.fensaren.project_common.net

/**
 *  Common exception for API failures
 *  @param msg Error message
 */
class CommonApiException(override val msg: String? = "") :
    CommonException(msg)
