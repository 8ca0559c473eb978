package com.fensaren.data.checkout.model

/**
 * The server's answer to saving how an order is split into bills; callers read only the
 * envelope's code (12038: the bills changed meanwhile).
 */
class BillSplitResultModel
