/*
 * The answer to marking an order's food as prepared; only its success is read.
 */
package com.fensaren.data.delivery.go_food.model

class PreparedModel : DralaRelBaseModel<Any>()
