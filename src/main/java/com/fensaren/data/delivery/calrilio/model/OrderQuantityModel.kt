package com.fensaren.data.delivery.calrilio.model

/**
 * How many delivery orders are in each status; no screen reads its content.
 */
class OrderQuantityModel
