/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-fragment graph.
 */
package components;

public abstract class AppFragmentComponent implements dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint {
    public abstract void inject(com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment fragment);

    public abstract void inject(com.fensaren.module_home.cash_box.CashBoxFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment fragment);

    public abstract void inject(com.fensaren.module_order_list.history.InStoreHistoryFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.fragments.PaymentIntegrationFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.SoundSettingFragment fragment);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.PrinterFragment fragment);

    public abstract void inject(com.fensaren.module_table.bar_tab.fragment.BarTabListFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.cds.CDSFragment fragment);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceListFragment fragment);

    public abstract void inject(com.fensaren.module_crm.invoice_record.InvoiceRecordFragment fragment);

    public abstract void inject(com.fensaren.module_order_list.history.ThirdPartyHistoryFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.callerid.CallerIDSettingFragment fragment);

    public abstract void inject(com.fensaren.module_home.new_ui.HomeFragment fragment);

    public abstract void inject(com.fensaren.module_printer.printer.job.ui.PrintJobFragment fragment);
}
