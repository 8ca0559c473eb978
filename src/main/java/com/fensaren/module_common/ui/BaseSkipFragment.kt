package com.fensaren.module_common.ui

import com.fensaren.module_common.ui.base.BaseFragment

/**
 * Base of the screens that build their own view (the invoice record web page): a BaseFragment
 * with the same lifecycle hooks.
 */
abstract class BaseSkipFragment : BaseFragment()
