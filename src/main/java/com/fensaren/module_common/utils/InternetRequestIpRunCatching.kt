/*
 * Wraps the IP request so any thrown exception becomes a failed Result.
 */
package com.fensaren.module_common.utils

import network.IpRequester

suspend fun internetRequestIpRunCatching() = runCatching { IpRequester.requestIp() }
