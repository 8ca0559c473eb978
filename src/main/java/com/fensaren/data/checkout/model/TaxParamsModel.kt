package com.fensaren.data.checkout.model

/**
 * The tax parameters held beside an additional cost at checkout; no caller reads its content.
 */
class TaxParamsModel
