/*
 * Hand-written in place of Hilt's generated entry point: Hilt_OnlineHistoryFragment has the fragment graph inject an OnlineHistoryFragment through it.
 */
package historyinjection;

import com.fensaren.module_order_list.history.OnlineHistoryFragment;

public interface OnlineHistoryFragmentComponent {
    void injectOnlineHistoryFragment(OnlineHistoryFragment target);
}
