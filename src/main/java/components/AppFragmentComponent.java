/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-fragment graph: DaggerCalriLioComponent.FragmentCImpl implements the inject methods
 * declared here. The inject methods of the fragments whose classes are not in the build wait in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java.
 */
package components;

public abstract class AppFragmentComponent implements dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
        staffmanage.StaffManageFragment_GeneratedInjector,
        inventory.InventoryFragment_GeneratedInjector,
        com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment_GeneratedInjector,
        app.scale.dropdown.ElectronicScaleSettingFragmentComponent,
        orderlistinjection.DeliveryOrderListComponent,
        orderlistinjection.CalriLioDeliveryOrderListComponent,
        attendanceinjection.AttendanceListFragmentComponent,
        cashbox.CashBoxFragment_GeneratedInjector,
        com.fensaren.module_printer.printer.printer_setting.PrinterFragmentComponent,
        tabledi.TableFragmentComponent,
        schedule.ShiftHistoryFragment_GeneratedInjector,
        app.home.NewHomeFragmentCallback,
        com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment_GeneratedInjector,
        com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment_GeneratedInjector,
        bartabfragmentdi.BarTabListFragmentComponent,
        com.fensaren.calrilio.main.callerid.CallerIDSettingFragmentComponent,
        cdscomponent.CDSFragmentComponent,
        historyinjection.OnlineHistoryFragmentComponent,
        com.fensaren.module_order_list.history.ThirdPartyHistoryFragmentComponent,
        com.fensaren.module_order_list.history.InStoreHistoryFragmentComponent,
        commonorder.CommonOrderFragment_GeneratedInjector,
        unpaidinjection.UnpaidListFragmentComponent {

    public abstract void inject(com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment fragment);

    public abstract void inject(com.fensaren.module_home.cash_box.CashBoxFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment fragment);

    public abstract void inject(com.fensaren.module_order_list.history.InStoreHistoryFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment fragment);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.PrinterFragment fragment);

    public abstract void inject(com.fensaren.module_table.bar_tab.fragment.BarTabListFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.cds.CDSFragment fragment);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceListFragment fragment);

    public abstract void inject(com.fensaren.module_order_list.history.ThirdPartyHistoryFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.callerid.CallerIDSettingFragment fragment);

    /** The fragment has no injected members. */
    @Override
    public final void acceptStaffManageFragment(com.fensaren.module_home.staff_manage.StaffManageFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void inject(com.fensaren.module_home.inventory.InventoryFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void injectDeliveryOrderListFragment(com.fensaren.module_delivery.order_list.DeliveryOrderListFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void injectCalriLioDeliveryOrderListFragment(com.fensaren.module_delivery.order_list.CalriLioDeliveryOrderListFragment fragment) {
    }

    @Override
    public final void injectAttendanceListFragment(com.fensaren.module_home.attendance.AttendanceListFragment fragment) {
        inject(fragment);
    }

    /** The fragment has no injected members. */
    @Override
    public final void injectTableFragment(com.fensaren.module_table.ui.tableList.TableFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void inject(com.fensaren.module_home.change_schedule.ShiftHistoryFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void acceptNewHomeFragment(com.fensaren.module_home.new_ui.NewHomeFragment fragment) {
    }

    @Override
    public final void injectBarTabListFragment(com.fensaren.module_table.bar_tab.fragment.BarTabListFragment fragment) {
        inject(fragment);
    }

    /** The fragment has no injected members. */
    @Override
    public final void injectOnlineHistoryFragment(com.fensaren.module_order_list.history.OnlineHistoryFragment fragment) {
    }

    @Override
    public final void injectThirdPartyHistoryFragment(com.fensaren.module_order_list.history.ThirdPartyHistoryFragment fragment) {
        inject(fragment);
    }

    @Override
    public final void injectInStoreHistoryFragment(com.fensaren.module_order_list.history.InStoreHistoryFragment fragment) {
        inject(fragment);
    }

    /** The fragment has no injected members. */
    @Override
    public final void acceptCommonOrderFragment(com.fensaren.module_order.common_order.CommonOrderFragment fragment) {
    }

    /** The fragment has no injected members. */
    @Override
    public final void injectUnpaidListFragment(com.fensaren.module_order_list.unpaid.UnpaidListFragment fragment) {
    }
}
