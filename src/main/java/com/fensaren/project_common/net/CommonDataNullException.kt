package com.fensaren.project_common.net

/**
 *  Common exception for missing data
 *  @param msg Error message
 */
class CommonDataNullException(override val msg: String = "") :
    CommonException(msg)
