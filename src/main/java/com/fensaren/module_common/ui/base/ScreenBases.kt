package com.fensaren.module_common.ui.base

/*
 * The names under which the screens extend the two bases: each screen's hand-written Hilt_*
 * class extends BaseFragment or BaseActivity, so these names stand for the same two classes and
 * carry the same hooks (SetContent, initViews, initData, collectEvent, collectGlobalEvent,
 * refreshData, ...).
 */
typealias ComposeFragment = BaseFragment
typealias BaseComposeFragment = BaseFragment
typealias GeneralComposeFragment = BaseFragment
typealias MVVMFragment = BaseFragment
typealias HiltBaseFragment = BaseFragment
typealias BaseFlutterFragment = BaseFragment
typealias BaseBindingScreenFragment = BaseFragment
typealias ComposeActivity = BaseActivity
