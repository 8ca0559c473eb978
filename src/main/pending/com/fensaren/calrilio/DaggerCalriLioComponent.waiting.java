/*
 * The parts of the hand-written Dagger graph (src/main/java/com/fensaren/calrilio/
 * DaggerCalriLioComponent.java and src/main/java/components/) whose classes are not in the build
 * yet: the screen areas' activities, fragments, services and view models, the create methods
 * that only those view models use, the dishes network module (dishesnet: no class yet) with
 * DishesRepository, the customer DAO, the cash drawer controller and the printer settings
 * migrator. Not compiled: nothing under src/main/pending is. Each block below is headed by the place it goes back to,
 * word for word, once the classes it names compile (an area's view model case together with the
 * create methods and imports it uses; an activity's inject method in ActivityCImpl together with
 * its declaration in components/AppActivityComponent.java).
 */

// ==== imports
import com.fensaren.data.call_waiter.repository.FenveTixRepository;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.dish.repository.DishesRepository;
import com.fensaren.module_checkout.rennofen.scan.ScanActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayActivity;
import com.fensaren.module_crm.address.AddNewAddressActivity;
import com.fensaren.module_crm.gift_card.GiftCardActivity;
import com.fensaren.module_crm.invoice.InvoiceActivity;
import com.fensaren.module_crm.invoice.IsraelInvoiceActivity;
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragment;
import com.fensaren.module_crm.nfc.NfcScanActivity;
import com.fensaren.module_delivery.login.DeliveryLoginActivity;
import com.fensaren.module_delivery.order_detail.CalriLioOnlineOrderDetailActivity;
import com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;
import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.attendance.AttendanceListFragment;
import com.fensaren.module_home.cash_box.CashBoxFragment;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.DailySettlementActivity;
import com.fensaren.module_home.change_schedule.EndShiftActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.ShiftDetailActivity;
import com.fensaren.module_home.change_schedule.ShiftManagementActivity;
import com.fensaren.module_home.new_ui.HomeFragment;
import com.fensaren.module_order.OrderRecordActivityV2;
import com.fensaren.module_order.orderDetail.OrderDetailActivity;
import com.fensaren.module_order_list.history.InStoreHistoryFragment;
import com.fensaren.module_order_list.history.ThirdPartyHistoryFragment;
import com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobFragment;
import com.fensaren.module_printer.printer.printer_setting.PrinterFragment;
import com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.DalneLorDetailActivity;
import com.fensaren.module_printer.printer.repository.PrintRepository;
import com.fensaren.module_table.bar_tab.BarTabListActivity;
import com.fensaren.module_table.bar_tab.fragment.BarTabListFragment;
import com.fensaren.module_table.ui.moveTable.MoveTableActivity;
import com.fensaren.module_table.ui.selectTable.SelectTableActivity;
import com.fensaren.module_table.ui.tableList.TableActivity;
import com.fensaren.module_webview.ui.WebViewActivity;
import com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity;
import com.fensaren.calrilio.main.callerid.CallerIDSettingFragment;
import com.fensaren.calrilio.main.cds.CDSFragment;
import com.fensaren.calrilio.main.cds.CDSSettingDetailActivity;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment;
import com.fensaren.calrilio.main.fragments.PaymentIntegrationFragment;
import com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment;
import com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment;
import com.fensaren.calrilio.main.store_manage.fragment.SoundSettingFragment;
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment;
import com.fensaren.calrilio.main.ui.MainActivity;
import dbprovider.CustomerDaoFactory;
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel;
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel;
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel;
import com.fensaren.module_checkout.view_model.BillViewModel;
import com.fensaren.module_checkout.view_model.CalculatorViewModel;
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel;
import com.fensaren.module_crm.CRMViewModel;
import com.fensaren.module_crm.address.AddNewAddressViewModel;
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel;
import com.fensaren.module_crm.gift_card.GiftCardViewModel;
import com.fensaren.module_crm.invoice.InvoiceViewModel;
import com.fensaren.module_crm.invoice.IsraelInvoiceViewModel;
import com.fensaren.module_crm.nfc.NfcScanViewModel;
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel;
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel;
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository;
import com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel;
import com.fensaren.module_delivery.login.DeliveryLoginViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel;
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel;
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel;
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel;
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel;
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel;
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository;
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel;
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel;
import com.fensaren.module_home.attendance.AttendanceViewModel;
import com.fensaren.module_home.call_waiter.FenveTixViewModel;
import com.fensaren.module_home.cash_box.CashBoxViewModel;
import com.fensaren.module_home.change_schedule.detail.CategoryListViewModel;
import com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel;
import com.fensaren.module_home.change_schedule.detail.ProductListViewModel;
import com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel;
import com.fensaren.module_home.change_schedule.detail.TopUpListViewModel;
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel;
import com.fensaren.module_home.change_schedule.getoff.IxriToViewModel;
import com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel;
import com.fensaren.module_home.change_schedule.shift_detail.view_model.GalneZaListViewModel;
import com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel;
import com.fensaren.module_home.change_schedule.tips.TipsListViewModel;
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel;
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel;
import com.fensaren.module_home.new_ui.HomeViewModel;
import com.fensaren.module_order.OrderRecordViewModel;
import com.fensaren.module_order.OrderRecordViewModelV2;
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel;
import com.fensaren.module_order.common_order.CommonOrderViewModel;
import com.fensaren.module_order.orderDetail.OrderDetailViewModel;
import com.fensaren.module_order_list.bill.view_model.BillListViewModel;
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel;
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel;
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel;
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel;
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorAutoPrintSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel;
import com.fensaren.module_table.bar_tab.BarTabListViewModel;
import com.fensaren.module_table.view_model.TableViewModel;
import com.fensaren.module_webview.view_model.CommonWebViewViewModel;
import com.fensaren.calrilio.main.MainViewModel;
import com.fensaren.calrilio.main.cds.CDSDetailViewModel;
import com.fensaren.calrilio.main.cds.CDSViewModel;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModel;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModel;
import com.fensaren.calrilio.main.hardware.HardwareViewModel;
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel;
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel;
import com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel;
import com.fensaren.calrilio.main.view_model.SoundSettingViewModel;
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel;
import com.fensaren.calrilio.print.AutoPrintViewModel;
import com.fensaren.calrilio.print.service.PrinterStatusService;

// ==== ViewModelCImpl.SwitchingProvider.get(): the view models of the screen areas (cases before `default:`)
               case 0:
                  return new AddNewAddressViewModel(this.component.createShopRepository(), this.viewModelImpl.createCRMRepository());
               case 1:
                  return new AddPaymentTerminalViewModel(this.component.createShopRepository(), this.viewModelImpl.createCheckoutRepository());
               case 2:
                  return new AddDalneLorViewModel(this.component.createShopRepository(), this.component.createPrinterRepository());
               case 3:
                  // View models with no dependencies are constructed with no arguments: this one
                  // and cases 11, 38, 47, 49, 75 and 76.
                  return new AmountInputViewModel();
               case 4:
                  return new AttendanceViewModel(this.component.createShopRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 5:
                  // Combines provider-held inputs (the SessionManager cast from provider12 and the
                  // ShiftApi from provider17) with new shop and change-schedule
                  // repositories.
                  return new AutoBatchSettlementHistoryViewModel((login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), (shift.api.ShiftApi)this.component.provider17.get(), this.viewModelImpl.createChangeScheduleRepository());
               case 6:
                  // AutoPrintViewModel reads the same PrintJobScheduler provider (provider4) that
                  // AutoPrintManager uses at application level, alongside new shop, printer,
                  // delivery and order repositories and provider7.
                  return new AutoPrintViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createDeliveryRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper(), (PrintStatusWorkListRepository)this.component.provider7.get(), (com.fensaren.calrilio.print.PrintJobScheduler)this.component.provider4.get());
               case 7:
                  return new BarTabListViewModel(this.viewModelImpl.createBarTabRepository(), this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.component.createOrderRepository(), this.viewModelImpl.createCheckoutRepository());
               case 8:
                  return new BillListViewModel(this.component.createShopRepository(), this.component.createOrderRepository());
               case 9:
                  // BillViewModel has twelve constructor arguments in fixed order. It is the only
                  // case that reads the CashDrawerController from provider18; the other eleven
                  // arguments are new objects from create methods, built for this view model
                  // alone.
                  return new BillViewModel(this.component.createPrintServiceHelper(), this.component.createShopRepository(), (cashdrawer.CashDrawerController)this.component.provider18.get(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createChangeScheduleRepository(), this.viewModelImpl.createPrintRepository(), this.component.createPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createOnlinePayRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createBarTabRepository());
               case 10:
                  return new CDSDetailViewModel(this.component.createShopRepository(), this.viewModelImpl.createCDSRepository());
               case 11:
                  return new CDSViewModel();
               case 12:
                  return new CRMViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.component.createPrinterRepository());
               case 13:
                  return new CalculatorViewModel(this.viewModelImpl.createCheckoutRepository());
               case 14:
                  return new FenveTixViewModel(this.viewModelImpl.createFenveTixRepository(), this.component.createShopRepository());
               case 15:
                  // CallerIDViewModel is the only consumer of createCrmCustomerRepository, which
                  // brings the local CustomerDao into this graph.
                  return new CallerIDViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createCrmCustomerRepository());
               case 16:
                  return new CashBoxViewModel(this.component.createShopRepository(), this.component.createCashBoxRepository(), this.component.createPrinterRepository());
               case 17:
                  // CategoryListViewModel and the other shift list view models (cases 25, 45, 55,
                  // 63, 67, 68, 83 and 84) take the ShiftApi from provider17 directly
                  // plus a new ShopRepository, instead of a ChangeScheduleRepository.
                  return new CategoryListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 18:
                  // CommonOrderViewModel takes twelve arguments, including the SessionManager from
                  // provider12 and the PrintStatusWorkListRepository from provider7. Every
                  // repository argument is built new for this instance.
                  return new CommonOrderViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createDishRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createTableRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createCheckoutRepository(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 19:
                  // CommonWebViewViewModel draws on nine sources, among them the report, cash-box
                  // and change-schedule repositories, so one get() touches providers 17, 19 and
                  // 27.
                  return new CommonWebViewViewModel(this.component.createPrintServiceHelper(), this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createCashBoxRepository(), this.viewModelImpl.createReportRepository(), this.viewModelImpl.createChangeScheduleRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createTableRepository(), (login.LoginService)this.component.provider12.get());
               case 20:
                  return new DeliveryAccountViewModel(this.component.createShopRepository(), this.viewModelImpl.createDeliverySettingRepository());
               case 21:
                  return new DeliveryLoginViewModel(this.component.createDeliveryRepository());
               case 22:
                  return new DeliveryOrderDetailViewModel(this.component.createOrderRepository(), this.component.createDeliveryRepository(), this.viewModelImpl.createVeltaLiaRepository(), this.viewModelImpl.createShopeeFoodRepository(), this.component.createShopRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createCloudPrinterRepository());
               case 23:
                  // DeliveryOrderListViewModel takes seven arguments. A single get() here creates
                  // four ShopRepository objects: one passed directly, one inside
                  // DeliveryRepository, one inside VeltaLiaRepository and one inside
                  // ShopeeFoodRepository.
                  return new DeliveryOrderListViewModel(this.component.createDeliveryRepository(), this.component.createPrintServiceHelper(), this.component.createShopRepository(), this.viewModelImpl.createVeltaLiaRepository(), this.viewModelImpl.createShopeeFoodRepository(), this.viewModelImpl.createDralaRelRepository(), this.viewModelImpl.createDeliverySettingRepository());
               case 24:
                  return new DeliveryOrderOperationViewModel(this.component.createDeliveryRepository(), this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper());
               case 25:
                  return new DiscountListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 26:
                  // Cases 26 and 27 both obtain app.scale.ElectronicScaleRepository from
                  // createDeliveryPollFactory, each getting its own instance.
                  return new ElectronicScaleSettingViewModel(this.viewModelImpl.createDeliveryPollFactory());
               case 27:
                  return new ElectronicScaleViewModel(this.component.createShopRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createDeliveryPollFactory());
               case 28:
                  return new IxriToViewModel((login.LoginService)this.component.provider12.get(), this.viewModelImpl.createChangeScheduleRepository(), this.component.createShopRepository());
               case 29:
                  return new GiftCardViewModel(this.component.createShopRepository(), this.viewModelImpl.createCRMRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createCheckoutRepository());
               case 30:
                  // The only case built in two steps. DralaRelLoginViewModelFactory creates the
                  // object from a new DralaRelRepository, then injectDralaRelLoginViewModel sets its
                  // DeliveryRepository before it is returned.
                  return this.viewModelImpl.injectDralaRelLoginViewModel(gofoodlogin.DralaRelLoginViewModelFactory.create(this.viewModelImpl.createDralaRelRepository()));
               case 31:
                  return new DralaRelOperationViewModel(this.viewModelImpl.createDralaRelRepository(), this.component.createPrintServiceHelper(), this.component.createShopRepository());
               case 32:
                  return new DralaRelStatusViewModel(this.component.createDeliveryRepository(), this.viewModelImpl.createDralaRelRepository());
               case 33:
                  // Cases 33 to 35 each pair a new VeltaLiaRepository with a new
                  // DeliveryRepository, so each get() builds two ShopRepository objects.
                  return new VeltaLiaBackgroundViewModel(this.viewModelImpl.createVeltaLiaRepository(), this.component.createDeliveryRepository());
               case 34:
                  return new VeltaLiaStatusViewModel(this.viewModelImpl.createVeltaLiaRepository(), this.component.createDeliveryRepository());
               case 35:
                  return new GrapFoodLoginViewModel(this.viewModelImpl.createVeltaLiaRepository(), this.component.createDeliveryRepository());
               case 36:
                  return new HardwareViewModel(this.component.createShopRepository());
               case 37:
                  return new HomeViewModel(this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createDeliverySettingRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createOrderRepository());
               case 39:
                  return new InStoreHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper());
               case 40:
                  return new InvoiceViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.component.createPrinterRepository());
               case 41:
                  return new IsraelInvoiceViewModel(this.component.createShopRepository(), this.viewModelImpl.createCRMRepository());
               case 42:
                  return new LanguageSettingViewModel(this.component.createShopRepository());
               case 44:
                  // MainViewModel is the largest binding, with eighteen arguments. It is the only
                  // one that receives this graph's savedStateHandle, passed last.
                  return new MainViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), (delivery.DeliveryAction)this.component.provider14.get(), this.viewModelImpl.createDralaRelRepository(), this.viewModelImpl.createDeliverySettingRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createCDSRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createBarTabRepository(), this.viewModelImpl.savedStateHandle);
               case 45:
                  return new MoneyOperateListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 46:
                  return new NfcScanViewModel(this.viewModelImpl.createCRMRepository());
               case 48:
                  return new OnlinePayViewModel(this.viewModelImpl.createOnlinePayRepository(), this.component.createShopRepository(), this.component.createPrinterRepository());
               case 49:
                  return new OrderCalculatorViewModel();
               case 50:
                  // OrderDetailViewModel takes thirteen arguments, mostly new repositories, plus
                  // the SessionManager from provider12 and provider7.
                  return new OrderDetailViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createPrintRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createDishRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCheckoutRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 51:
                  // The fully qualified name keeps this OrderDetailViewModel apart from the
                  // imported one built in case 50. Their map keys also differ:
                  // orderListDetailViewModel here, orderDetailViewModel there.
                  return new com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel(this.component.createShopRepository(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createPrintServiceHelper(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository());
               case 52:
                  return new OrderOperationViewModel(this.viewModelImpl.createPrintRepository(), this.viewModelImpl.createChangeScheduleRepository(), this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createCheckoutRepository(), this.component.createPrintServiceHelper());
               case 53:
                  // OrderRecordViewModelV2 and case 59 both read provider7, the same
                  // PrintStatusWorkListRepository provider used by the printer service.
                  return new OrderRecordViewModelV2(this.component.createShopRepository(), this.viewModelImpl.createDeliverySettingRepository(), this.component.createPrintServiceHelper(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 54:
                  return new OrderRecordViewModel(this.component.createShopRepository());
               case 55:
                  return new PaxCheckoutListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 56:
                  return new PayRecordViewModel(this.viewModelImpl.createOnlinePayRepository(), this.component.createShopRepository());
               case 57:
                  return new PaymentTerminalViewModel(this.component.createShopRepository());
               case 58:
                  return new PrintJobFragmentViewModel(this.component.createShopRepository(), this.component.createPrinterRepository());
               case 59:
                  return new PrintJobViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 61:
                  return new PrinterProductSettingViewModel(this.component.createShopRepository(), this.viewModelImpl.createDishesRepository());
               case 62:
                  // PrinterSettingViewModel receives the PrinterSettingMigrator from provider33
                  // and takes the ApplicationContextModule_ProvideContextFactory.provideContext value as its last argument.
                  return new PrinterSettingViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository(), this.component.createPrintServiceHelper(), (com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator)this.component.provider33.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule));
               case 63:
                  return new ProductListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 64:
                  return new SettingDetailViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository());
               case 65:
                  return new SettlementHistoryViewModel(this.component.createShopRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 66:
                  return new ShiftManagementViewModel(this.viewModelImpl.createChangeScheduleRepository(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.component.createPrinterRepository(), this.component.createCashBoxRepository());
               case 67:
                  return new GalneZaListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 68:
                  return new ShiftSoldProductListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 69:
                  return new ShiftTipsListViewModel(this.viewModelImpl.createChangeScheduleRepository(), this.component.createShopRepository());
               case 70:
                  // ShiftViewModel takes eight arguments, including a new ReportRepository; it and
                  // CommonWebViewViewModel are the only readers of createReportRepository.
                  return new ShiftViewModel(this.component.createPrintServiceHelper(), this.component.createShopRepository(), this.viewModelImpl.createChangeScheduleRepository(), this.component.createPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createBarTabRepository(), this.viewModelImpl.createReportRepository());
               case 71:
                  // Cases 71 to 74 each pair a new ShopeeFoodRepository with a new
                  // DeliveryRepository, or with an UserRepository and ShopRepository in case
                  // 72.
                  return new ShopeeLoginViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createDeliveryRepository());
               case 72:
                  return new ShopeeOperationViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createPrintServiceHelper(), this.component.createShopRepository());
               case 73:
                  return new ShopeePollViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createDeliveryRepository());
               case 74:
                  return new ShopeeStatusViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createDeliveryRepository());
               case 75:
                  return new SoundSettingViewModel();
               case 76:
                  return new SpecialDiscountViewModel();
               case 78:
                  return new TableViewModel(this.component.createShopRepository(), this.viewModelImpl.createTableRepository(), this.component.createPrinterRepository(), this.component.createPrintServiceHelper(), this.component.createOrderRepository(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 79:
                  return new DalneLorAutoPrintSettingViewModel(this.component.createShopRepository());
               case 80:
                  // DalneLorManageViewModel reads the same provider33 as case 62.
                  return new DalneLorManageViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createPrintServiceHelper(), (com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator)this.component.provider33.get());
               case 81:
                  return new TemplateViewModel(this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.component.createPrinterRepository());
               case 82:
                  return new ThirdPartyHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.viewModelImpl.createDeliverySettingRepository());
               case 83:
                  return new TipsListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 84:
                  return new TopUpListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 85:
                  // TransactionTipsViewModel combines shop, order, checkout and change-schedule
                  // repositories with a new UserRepository.
                  return new TransactionTipsViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 86:
                  // V2WorkBenchViewModel draws on twelve sources, mostly new repositories, plus
                  // the SessionManager from provider12.
                  return new V2WorkBenchViewModel((login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createDeliverySettingRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createCDSRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createBarTabRepository());

// ==== CalriLioComponentImpl.SwitchingProvider.get(): cash drawer (18), dishes API (32), printer settings migrator (33)
               case 18:
                  // CashDrawerController takes the ApplicationContextModule_ProvideContextFactory.provideContext value and new cash-box, printer and
                  // shop repositories. BillViewModel is the only reader of provider18.
                  return new cashdrawer.CashDrawerController(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), this.component.createCashBoxRepository(), this.component.createPrinterRepository(), this.component.createShopRepository());
               case 32:
                  return dishesnet.DishesApiFactory.provide(this.component.module11);
               case 33:
                  // PrinterSettingMigrator gets a new PrinterRepository and UserRepository.
                  // PrinterSettingViewModel and DalneLorManageViewModel read it through
                  // provider33.
                  return new com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator(this.component.createPrinterRepository(), this.component.createPrintServiceHelper());

// ==== ViewModelCImpl: the create and inject methods that only the waiting view models use
      public final FenveTixRepository createFenveTixRepository() {
         return new FenveTixRepository((api.AccountService)this.component.provider24.get());
      }

      /**
       * Combines the root's CustomerDao (method B) with the same CrmApi provider that
       * CRMRepository uses; only CallerIDViewModel takes it.
       */
      public final com.fensaren.data.crm.repository.CrmCustomerRepository createCrmCustomerRepository() {
         return new com.fensaren.data.crm.repository.CrmCustomerRepository(this.component.createAppDatabaseDaoB(), (crmapi.CrmApi)this.component.provider15.get());
      }

      /**
       * CheckoutRepository uses CheckoutService from provider16 and the same PayDeviceApi provider
       * (provider6) that ShopRepository uses.
       */
      public final CheckoutRepository createCheckoutRepository() {
         return new CheckoutRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (api.CheckoutService)this.component.provider16.get(), (api.PayDeviceApi)this.component.provider6.get());
      }

      /**
       * DishesRepository uses the DishesApi from provider32; only PrinterProductSettingViewModel
       * consumes it.
       */
      public final DishesRepository createDishesRepository() {
         return new DishesRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (dishapi.DishesApi)this.component.provider32.get());
      }

      /**
       * VeltaLiaRepository needs the MerchantApi from provider28, the DeliveryApi from provider11
       * and a new ShopRepository.
       */
      public final VeltaLiaRepository createVeltaLiaRepository() {
         return new VeltaLiaRepository((app.delivery.api.MerchantApi)this.component.provider28.get(), (app.delivery.api2.DeliveryApi)this.component.provider11.get(), this.component.createShopRepository());
      }

      /**
       * Member injection for DralaRelLoginViewModel. After the factory builds the view model from a
       * DralaRelRepository, this sets a new DeliveryRepository on it through
       * DralaRelLoginViewModelInjector and returns the same object.
       */
      public final DralaRelLoginViewModel injectDralaRelLoginViewModel(DralaRelLoginViewModel model) {
         gofoodlogininject.DralaRelLoginViewModelInjector.injectDeliveryRepository(model, this.component.createDeliveryRepository());
         return model;
      }

      /**
       * Returns a new printerconfig.LocalPrinterConfigManager built from new printer and shop
       * repositories. MainViewModel, PrinterSettingViewModel and SettingDetailViewModel take it.
       */
      public final printerconfig.LocalPrinterConfigManager createPrintTaskRepository() {
         return new printerconfig.LocalPrinterConfigManager(this.component.createPrinterRepository(), this.component.createShopRepository());
      }

      /**
       * PrintRepository takes the printer screens' PrinterApi from provider20.
       */
      public final PrintRepository createPrintRepository() {
         return new PrintRepository((app.printer.api.PrinterApi)this.component.provider20.get());
      }

      /**
       * ShopeeFoodRepository wraps the ShopeeFoodApi from provider29 together with a new
       * ShopRepository.
       */
      public final ShopeeFoodRepository createShopeeFoodRepository() {
         return new ShopeeFoodRepository((shopee.api.ShopeeApi)this.component.provider29.get(), this.component.createShopRepository());
      }

// ==== CalriLioComponentImpl: the customer DAO (createCrmCustomerRepository's)
      /**
       * CustomerDao, consumed only by the view-model-level createCrmCustomerRepository.
       */
      public final dao.CustomerDao createAppDatabaseDaoB() {
         return CustomerDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

// ==== ActivityCImpl: the activities of the screen areas
      /**
       * Empty inject methods like this one exist for each listed activity type, so calling inject
       * for that type does nothing.
       */
      @Override
      public void inject(TableActivity activity) {
      }

      @Override
      public void inject(BarTabListActivity activity) {
      }

      @Override
      public void inject(OrderRecordActivityV2 activity) {
      }

      @Override
      public void inject(SelectTableActivity activity) {
      }

      @Override
      public void inject(DeliveryStoresStatusActivity activity) {
      }

      @Override
      public void inject(ScanActivity activity) {
      }

      @Override
      public void inject(MoveTableActivity activity) {
      }

      @Override
      public void inject(PlatformServiceStatusActivity activity) {
      }

      @Override
      public void inject(InStoreHistoryDetailActivity activity) {
      }

      @Override
      public void inject(WebViewActivity activity) {
      }

      @Override
      public void inject(MainActivity activity) {
      }

      @Override
      public void inject(OnlinePayActivity activity) {
      }

      @Override
      public void inject(OrderDetailActivity activity) {
      }

      @Override
      public void inject(InvoiceActivity activity) {
      }

      @Override
      public void inject(TransactionTipsActivity activity) {
      }

      @Override
      public void inject(AttendanceActivity activity) {
      }

      @Override
      public void inject(DeliveryLoginActivity activity) {
      }

      @Override
      public void inject(DailySettlementActivity activity) {
      }

      @Override
      public void inject(IsraelInvoiceActivity activity) {
      }

      @Override
      public void inject(NfcScanActivity activity) {
      }

      @Override
      public void inject(CalriLioOnlineOrderDetailActivity activity) {
      }

      @Override
      public void inject(CDSSettingDetailActivity activity) {
      }

      @Override
      public void inject(GiftCardActivity activity) {
      }

      @Override
      public void inject(EndShiftActivity activity) {
      }

      @Override
      public void inject(PrintJobActivity activity) {
      }

      @Override
      public void inject(AutoBatchSettlementHistoryActivity activity) {
      }

      @Override
      public void inject(LocalPrinterDetailActivity activity) {
      }

      @Override
      public void inject(ShiftDetailActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_checkout.online_pay.scan.ScanActivity activity) {
      }

      @Override
      public void inject(DalneLorDetailActivity activity) {
      }

      @Override
      public void inject(ShiftManagementActivity activity) {
      }

      @Override
      public void inject(SettlementHistoryActivity activity) {
      }

      @Override
      public void inject(ThirdPartyOrderDetailActivity activity) {
      }

      @Override
      public void inject(AttendanceListActivity activity) {
      }

      @Override
      public void inject(AddPaymentTerminalActivity activity) {
      }

      @Override
      public void inject(AddNewAddressActivity activity) {
      }

// ==== FragmentCImpl: the fragments of the screen areas
      /**
       * Every fragment inject method in this class is empty.
       */
      @Override
      public void inject(ElectronicScaleSettingFragment fragment) {
      }

      @Override
      public void inject(CashBoxFragment fragment) {
      }

      @Override
      public void inject(WebPageFragment fragment) {
      }

      @Override
      public void inject(PaymentTerminalFragment fragment) {
      }

      @Override
      public void inject(InStoreHistoryFragment fragment) {
      }

      @Override
      public void inject(PaymentIntegrationFragment fragment) {
      }

      @Override
      public void inject(LanguageSettingFragment fragment) {
      }

      @Override
      public void inject(SoundSettingFragment fragment) {
      }

      @Override
      public void inject(PrinterFragment fragment) {
      }

      @Override
      public void inject(BarTabListFragment fragment) {
      }

      @Override
      public void inject(CDSFragment fragment) {
      }

      @Override
      public void inject(AttendanceListFragment fragment) {
      }

      @Override
      public void inject(InvoiceRecordFragment fragment) {
      }

      @Override
      public void inject(ThirdPartyHistoryFragment fragment) {
      }

      @Override
      public void inject(CallerIDSettingFragment fragment) {
      }

      @Override
      public void inject(HomeFragment fragment) {
      }

      @Override
      public void inject(PrintJobFragment fragment) {
      }

// ==== ServiceComponentImpl: the printer status service
      /**
       * Delegates to injectPrinterStatusService, which sets three members.
       */
      @Override
      public void inject(PrinterStatusService service) {
         this.injectPrinterStatusService(service);
      }

      /**
       * Sets three members through PrinterStatusServiceInjector: a new UserRepository, a new
       * PrinterRepository, and the PrintStatusWorkListRepository from the root's provider7. The
       * first two are created anew each time a service is injected.
       */
      public final PrinterStatusService injectPrinterStatusService(PrinterStatusService service) {
         serviceinjector.PrinterStatusServiceInjector.injectUserRepository(service, this.component.createPrintServiceHelper());
         serviceinjector.PrinterStatusServiceInjector.injectPrinterRepository(service, this.component.createPrinterRepository());
         serviceinjector.PrinterStatusServiceInjector.injectPrintStatusWorkListRepository(service, (PrintStatusWorkListRepository)this.component.provider7.get());
         return service;
      }

// ==== Builder and CalriLioComponentImpl: the dishes network module (module11). Besides these lines, it takes its place again in the parameter lists of the CalriLioComponentImpl constructor and of initializeFirstProviders / initializeSecondProviders (`dishesnet.DishesNetworkModule module11` after module10) and in the argument lists that call them (build2() and the constructor)
      public dishesnet.DishesNetworkModule module11;
         if (this.module11 == null) {
            this.module11 = new dishesnet.DishesNetworkModule();
         }
      public final dishesnet.DishesNetworkModule module11;
         this.module11 = module11;

// ==== components/AppActivityComponent.java: the activities of the screen areas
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

    public abstract void inject(com.fensaren.module_printer.printer.job.ui.PrintJobActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftDetailActivity activity);

    public abstract void inject(com.fensaren.module_checkout.online_pay.scan.ScanActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.DalneLorDetailActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftManagementActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.SettlementHistoryActivity activity);

    public abstract void inject(com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_home.attendance.AttendanceListActivity activity);

    public abstract void inject(com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity activity);

    public abstract void inject(com.fensaren.module_crm.address.AddNewAddressActivity activity);

// ==== components/AppFragmentComponent.java: the fragments of the screen areas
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

// ==== components/AppServiceComponent.java: the printer status service (its Hilt_PrinterStatusService base and PrinterStatusService_GeneratedInjector, none yet, go with it: the injector joins the class's implements list, as PollService_GeneratedInjector does)
    public abstract void inject(com.fensaren.calrilio.print.service.PrinterStatusService service);

