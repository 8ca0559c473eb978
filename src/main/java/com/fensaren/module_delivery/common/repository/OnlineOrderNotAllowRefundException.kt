/*
 * Unchecked exception with no message or cause; its type alone signals the condition.
 */
package com.fensaren.module_delivery.common.repository

class OnlineOrderNotAllowRefundException : RuntimeException()
