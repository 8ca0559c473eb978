/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-activity graph: it injects each @AndroidEntryPoint activity and hands
 * out the view-model factory and the fragment builder. The injectXxx methods are the entry points
 * that the Hilt_Xxx bases call.
 * The inject methods of the activities whose classes are not in the build wait in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java.
 */
package components;

public abstract class AppActivityComponent implements dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        com.fensaren.calrilio.splash.SplashActivity_GeneratedInjector,
        com.fensaren.module_login.ui.LoginActivity_GeneratedInjector,
        com.fensaren.module_login.token_invalid.TokenInValidActivity_GeneratedInjector,
        attendanceinjection.AttendanceComponent,
        attendanceinjection.AttendanceListComponent,
        schedule.SettlementHistoryActivity_GeneratedInjector,
        com.fensaren.module_checkout.online_pay.OnlinePayActivity_GeneratedInjector,
        com.fensaren.module_checkout.BillActivity_GeneratedInjector,
        com.fensaren.module_order.common_order.CommonOrderActivityComponent,
        orderinjection.TableOrderDetailComponent,
        storesstatusinjection.DeliveryStoresStatusComponent,
        deliverylogindi.DeliveryLoginComponent,
        platformstatusinjection.PlatformServiceStatusComponent,
        orderdetaildi.CalriLioDeliveryOrderDetailComponent,
        invoicedi.IsraelInvoiceComponent,
        nfcdi.NfcScanComponent,
        schedule.AutoBatchSettlementHistoryActivity_GeneratedInjector,
        invoicedi.InvoiceComponent,
        tagprinterdi.AddDalneLorComponent,
        orderrecord.OrderRecordActivity_GeneratedInjector,
        addressdi.AddNewAddressComponent,
        orderdetaildi.DeliveryOrderDetailComponent,
        com.fensaren.calrilio.main.ui.MainActivity_GeneratedInjector,
        cdscomponent.CDSSettingDetailActivityComponent,
        tabledi.TableActivityComponent,
        movetabledi.MoveTableActivityComponent,
        com.fensaren.module_table.bar_tab.BarTabListActivity_GeneratedInjector,
        schedule.DailySettlementActivity_GeneratedInjector,
        schedule.ShiftDetailActivity_GeneratedInjector,
        printerdetaildi.PrinterSettingDetailComponent,
        app.payment.ui.AddPaymentTerminalActivityComponent,
        com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivityComponent {
    public abstract void inject(com.fensaren.module_login.ui.LoginActivity activity);

    public abstract void inject(com.fensaren.calrilio.splash.SplashActivity activity);

    public abstract void inject(com.fensaren.module_login.token_invalid.TokenInValidActivity activity);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceActivity activity);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceListActivity activity);

    @Override
    public final void injectLoginActivity(com.fensaren.module_login.ui.LoginActivity activity) {
        inject(activity);
    }

    @Override
    public final void injectTokenInValidActivity(com.fensaren.module_login.token_invalid.TokenInValidActivity activity) {
        inject(activity);
    }

    @Override
    public final void injectAttendanceActivity(com.fensaren.module_home.attendance.AttendanceActivity activity) {
        inject(activity);
    }

    @Override
    public final void injectAttendanceListActivity(com.fensaren.module_home.attendance.AttendanceListActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_checkout.online_pay.OnlinePayActivity activity);

    @Override
    public final void injectOnlinePayActivity(com.fensaren.module_checkout.online_pay.OnlinePayActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_checkout.BillActivity activity);

    @Override
    public final void injectBillActivity(com.fensaren.module_checkout.BillActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_order.common_order.CommonOrderActivity activity);

    @Override
    public final void injectCommonOrderActivity(com.fensaren.module_order.common_order.CommonOrderActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_order.orderDetail.TableOrderDetailActivity activity);

    @Override
    public final void injectTableOrderDetailActivity(com.fensaren.module_order.orderDetail.TableOrderDetailActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity activity);

    @Override
    public final void injectDeliveryStoresStatusActivity(com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_delivery.login.DeliveryLoginActivity activity);

    public abstract void inject(com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity activity);

    @Override
    public final void injectPlatformServiceStatusActivity(com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_delivery.order_detail.CalriLioDeliveryOrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_crm.invoice.IsraelInvoiceActivity activity);

    public abstract void inject(com.fensaren.module_crm.nfc.NfcScanActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity activity);
    public abstract void inject(com.fensaren.module_crm.invoice.InvoiceActivity activity);
    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.AddDalneLorActivity activity);
    @Override
    public final void injectAddDalneLorActivity(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.AddDalneLorActivity activity) {
        inject(activity);
    }
    /** The activity has no injected members; its view model comes from the Hilt factory. */
    @Override
    public final void acceptOrderRecordActivity(com.fensaren.module_order.OrderRecordActivity activity) {
    }
    public abstract void inject(com.fensaren.module_crm.address.AddNewAddressActivity activity);
    public abstract void inject(com.fensaren.module_delivery.order_detail.DeliveryOrderDetailActivity activity);
    public abstract void inject(com.fensaren.calrilio.main.ui.MainActivity activity);

    @Override
    public final void injectMainActivity(com.fensaren.calrilio.main.ui.MainActivity activity) {
        inject(activity);
    }
    public abstract void inject(com.fensaren.calrilio.main.cds.CDSSettingDetailActivity activity);
    public abstract void inject(com.fensaren.module_table.ui.tableList.TableActivity activity);

    @Override
    public final void injectTableActivity(com.fensaren.module_table.ui.tableList.TableActivity activity) {
        inject(activity);
    }
    public abstract void inject(com.fensaren.module_table.ui.moveTable.MoveTableActivity activity);

    @Override
    public final void injectMoveTableActivity(com.fensaren.module_table.ui.moveTable.MoveTableActivity activity) {
        inject(activity);
    }
    public abstract void inject(com.fensaren.module_table.bar_tab.BarTabListActivity activity);

    @Override
    public final void injectBarTabListActivity(com.fensaren.module_table.bar_tab.BarTabListActivity activity) {
        inject(activity);
    }
    public abstract void inject(com.fensaren.module_home.change_schedule.DailySettlementActivity activity);
    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftDetailActivity activity);
    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity activity);

    @Override
    public final void injectPrinterSettingDetailActivity(com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity activity) {
        inject(activity);
    }
    public abstract void inject(com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity activity);
    public abstract void inject(com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity activity);

    @Override
    public final void injectInStoreHistoryDetailActivity(com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity activity) {
        inject(activity);
    }

    public abstract void inject(com.fensaren.module_checkout.rennofen.scan.ScanActivity activity);

    public abstract void inject(com.fensaren.module_checkout.online_pay.scan.ScanActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.SettlementHistoryActivity activity);
}
