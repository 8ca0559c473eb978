/*
 * Unchecked exception whose text is held in msg, so message stays null.
 */
package com.fensaren.module_delivery.common.repository

class ThirdPartyOrderStatusException(val msg: String) : RuntimeException()
