/*
 * Unchecked exception with no message or cause; callers distinguish it by type.
 */
package com.fensaren.module_delivery.common.repository

class OnlineOrderRefundErrorException : RuntimeException()
