/*
 * Hand-written in place of Hilt's generated entry point: Hilt_ThirdPartyHistoryFragment has the fragment graph inject a ThirdPartyHistoryFragment through it.
 */
package com.fensaren.module_order_list.history;

public interface ThirdPartyHistoryFragmentComponent {
    void injectThirdPartyHistoryFragment(ThirdPartyHistoryFragment target);
}
