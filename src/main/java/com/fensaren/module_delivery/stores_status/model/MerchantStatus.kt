/*
 * Lists the authorization states a platform merchant can be in.
 */
package com.fensaren.module_delivery.stores_status.model

enum class MerchantStatus {
    ServiceAbnormal, //平台服务异常
    TokenInvalid,    //授权token失效
    TokenValid       //平台授权正常
}
