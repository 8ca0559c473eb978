/*
 * The answer to accepting or cancelling an order; only its success is read.
 */
package com.fensaren.data.delivery.go_food.model

class RejectModel : DralaRelBaseModel<Any>()
