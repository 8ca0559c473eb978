package com.fensaren.data.online_pay.model

/**
 * The answer of the online payment query; no caller reads its content.
 */
class QueryOnlinePayModel
