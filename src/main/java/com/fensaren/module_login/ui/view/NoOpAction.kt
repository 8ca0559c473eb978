/*
 * Shared callback that does nothing, for slots that need a lambda.
 */
package com.fensaren.module_login.ui.view

val NoOpAction: () -> Unit = {}
