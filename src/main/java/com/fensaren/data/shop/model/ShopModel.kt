package com.fensaren.data.shop.model

/**
 * The answer of the shop endpoint that returns it; no screen reads its content.
 */
class ShopModel
