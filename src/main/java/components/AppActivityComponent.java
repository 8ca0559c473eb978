/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-activity graph: it injects each @AndroidEntryPoint activity and hands
 * out the view-model factory and the fragment builder. The injectXxx methods are the entry points
 * that the Hilt_Xxx bases call.
 */
package components;

public abstract class AppActivityComponent implements dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        com.fensaren.calrilio.splash.SplashActivity_GeneratedInjector,
        com.fensaren.module_login.ui.LoginActivity_GeneratedInjector,
        com.fensaren.module_login.token_invalid.TokenInValidActivity_GeneratedInjector {
    public abstract void inject(com.fensaren.module_table.ui.tableList.TableActivity activity);

    public abstract void inject(com.fensaren.module_table.bar_tab.BarTabListActivity activity);

    public abstract void inject(com.fensaren.module_order.OrderRecordActivityV2 activity);

    public abstract void inject(com.fensaren.module_table.ui.selectTable.SelectTableActivity activity);

    public abstract void inject(com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity activity);

    public abstract void inject(com.fensaren.module_checkout.rennofen.scan.ScanActivity activity);

    public abstract void inject(com.fensaren.module_table.ui.moveTable.MoveTableActivity activity);

    public abstract void inject(com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity activity);

    public abstract void inject(com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity activity);

    public abstract void inject(com.fensaren.module_webview.ui.WebViewActivity activity);

    public abstract void inject(com.fensaren.calrilio.main.ui.MainActivity activity);

    public abstract void inject(com.fensaren.module_checkout.online_pay.OnlinePayActivity activity);

    public abstract void inject(com.fensaren.module_order.orderDetail.OrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_crm.invoice.InvoiceActivity activity);

    public abstract void inject(com.fensaren.module_order_list.transaction.TransactionTipsActivity activity);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceActivity activity);

    public abstract void inject(com.fensaren.module_delivery.login.DeliveryLoginActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.DailySettlementActivity activity);

    public abstract void inject(com.fensaren.module_crm.invoice.IsraelInvoiceActivity activity);

    public abstract void inject(com.fensaren.module_crm.nfc.NfcScanActivity activity);

    public abstract void inject(com.fensaren.module_delivery.order_detail.CalriLioOnlineOrderDetailActivity activity);

    public abstract void inject(com.fensaren.calrilio.main.cds.CDSSettingDetailActivity activity);

    public abstract void inject(com.fensaren.module_crm.gift_card.GiftCardActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.EndShiftActivity activity);

    public abstract void inject(com.fensaren.module_login.ui.LoginActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.job.ui.PrintJobActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity activity);

    public abstract void inject(com.fensaren.module_checkout.BillActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftDetailActivity activity);

    public abstract void inject(com.fensaren.module_checkout.online_pay.scan.ScanActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.DalneLorDetailActivity activity);

    public abstract void inject(com.fensaren.calrilio.splash.SplashActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftManagementActivity activity);

    public abstract void inject(com.fensaren.module_order.common_order.CommonOrderActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.SettlementHistoryActivity activity);

    public abstract void inject(com.fensaren.module_login.token_invalid.TokenInValidActivity activity);

    public abstract void inject(com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceListActivity activity);

    public abstract void inject(com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity activity);

    public abstract void inject(com.fensaren.module_crm.address.AddNewAddressActivity activity);

    @Override
    public final void injectLoginActivity(com.fensaren.module_login.ui.LoginActivity activity) {
        inject(activity);
    }

    @Override
    public final void injectTokenInValidActivity(com.fensaren.module_login.token_invalid.TokenInValidActivity activity) {
        inject(activity);
    }
}
