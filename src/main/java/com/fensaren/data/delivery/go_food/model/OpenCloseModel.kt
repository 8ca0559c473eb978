/*
 * The answer to closing or reopening the restaurant; its success and errors are read.
 */
package com.fensaren.data.delivery.go_food.model

class OpenCloseModel : DralaRelBaseModel<Any>()
