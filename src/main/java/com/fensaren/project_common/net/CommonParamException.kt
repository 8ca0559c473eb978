package com.fensaren.project_common.net

/**
 *  Common exception for invalid parameters
 *  @param msg Error message
 */
class CommonParamException(override val msg: String = "") :
    CommonException(msg)
