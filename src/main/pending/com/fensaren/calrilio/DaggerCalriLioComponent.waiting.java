/*
 * The first commit's lines of the hand-written Dagger graph (src/main/java/com/fensaren/calrilio/
 * DaggerCalriLioComponent.java and src/main/java/components/) that can't stand there as written:
 * they name a class that is not in the build, or a view model's constructor that takes other
 * arguments in this version (the graph builds that view model in the same case with this
 * version's arguments). The README says which and why. Not compiled: nothing under
 * src/main/pending is. Each block below is headed by the place it goes back to, word for word,
 * once the classes it names compile (an activity's inject method in ActivityCImpl together with
 * its declaration in components/AppActivityComponent.java).
 */

// ==== imports
import com.fensaren.data.call_waiter.repository.FenveTixRepository;
import com.fensaren.data.dish.repository.DishesRepository;
import com.fensaren.module_crm.gift_card.GiftCardActivity;
import com.fensaren.module_crm.invoice_record.InvoiceRecordFragment;
import com.fensaren.module_delivery.order_detail.CalriLioOnlineOrderDetailActivity;
import com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity;
import com.fensaren.module_home.change_schedule.EndShiftActivity;
import com.fensaren.module_home.change_schedule.ShiftManagementActivity;
import com.fensaren.module_home.new_ui.HomeFragment;
import com.fensaren.module_order.OrderRecordActivityV2;
import com.fensaren.module_order.orderDetail.OrderDetailActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobActivity;
import com.fensaren.module_printer.printer.job.ui.PrintJobFragment;
import com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.DalneLorDetailActivity;
import com.fensaren.module_table.ui.selectTable.SelectTableActivity;
import com.fensaren.module_webview.ui.WebViewActivity;
import com.fensaren.calrilio.main.fragments.PaymentIntegrationFragment;
import com.fensaren.calrilio.main.store_manage.fragment.SoundSettingFragment;
import dbprovider.CustomerDaoFactory;
import com.fensaren.module_checkout.view_model.BillViewModel;
import com.fensaren.module_common.ui.amount_input.AmountInputViewModel;
import com.fensaren.module_crm.address.AddNewAddressViewModel;
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel;
import com.fensaren.module_crm.nfc.NfcScanViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel;
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel;
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel;
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel;
import com.fensaren.module_home.new_ui.HomeViewModel;
import com.fensaren.module_order.OrderRecordViewModel;
import com.fensaren.module_order.OrderRecordViewModelV2;
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel;
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel;
import com.fensaren.module_order_list.history.third_party.view_model.ThirdPartyHistoryViewModel;
import com.fensaren.module_order_list.transaction.TransactionTipsViewModel;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel;
import com.fensaren.module_table.bar_tab.BarTabListViewModel;
import com.fensaren.module_table.view_model.TableViewModel;
import com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel;
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel;

// ==== ViewModelCImpl.SwitchingProvider.get(): view models whose class is not in the build or whose constructor takes other arguments in this version (the graph builds the latter in the same case with this version's arguments)
               case 0:
                  return new AddNewAddressViewModel(this.component.createShopRepository(), this.viewModelImpl.createCRMRepository());
               case 1:
                  return new AddPaymentTerminalViewModel(this.component.createShopRepository(), this.viewModelImpl.createCheckoutRepository());
               case 3:
                  // View models with no dependencies are constructed with no arguments: this one
                  // and cases 11, 38, 47, 49, 75 and 76.
                  return new AmountInputViewModel();
               case 5:
                  // Combines provider-held inputs (the SessionManager cast from provider12 and the
                  // ShiftApi from provider17) with new shop and change-schedule
                  // repositories.
                  return new AutoBatchSettlementHistoryViewModel((login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), (shift.api.ShiftApi)this.component.provider17.get(), this.viewModelImpl.createChangeScheduleRepository());
               case 7:
                  return new BarTabListViewModel(this.viewModelImpl.createBarTabRepository(), this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.component.createOrderRepository(), this.viewModelImpl.createCheckoutRepository());
               case 9:
                  // BillViewModel has twelve constructor arguments in fixed order. It is the only
                  // case that reads the CashDrawerController from provider18; the other eleven
                  // arguments are new objects from create methods, built for this view model
                  // alone.
                  return new BillViewModel(this.component.createPrintServiceHelper(), this.component.createShopRepository(), (cashdrawer.CashDrawerController)this.component.provider18.get(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createChangeScheduleRepository(), this.viewModelImpl.createPrintRepository(), this.component.createPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createOnlinePayRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createBarTabRepository());
               case 15:
                  // CallerIDViewModel is the only consumer of createCrmCustomerRepository, which
                  // brings the local CustomerDao into this graph.
                  return new CallerIDViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createCrmCustomerRepository());
               case 24:
                  return new DeliveryOrderOperationViewModel(this.component.createDeliveryRepository(), this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper());
               case 31:
                  return new DralaRelOperationViewModel(this.viewModelImpl.createDralaRelRepository(), this.component.createPrintServiceHelper(), this.component.createShopRepository());
               case 37:
                  return new HomeViewModel(this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createDeliverySettingRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createOrderRepository());
               case 39:
                  return new InStoreHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper());
               case 46:
                  return new NfcScanViewModel(this.viewModelImpl.createCRMRepository());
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
               case 59:
                  return new PrintJobViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 61:
                  return new PrinterProductSettingViewModel(this.component.createShopRepository(), this.viewModelImpl.createDishesRepository());
               case 64:
                  return new SettingDetailViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository());
               case 72:
                  return new ShopeeOperationViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createPrintServiceHelper(), this.component.createShopRepository());
               case 78:
                  return new TableViewModel(this.component.createShopRepository(), this.viewModelImpl.createTableRepository(), this.component.createPrinterRepository(), this.component.createPrintServiceHelper(), this.component.createOrderRepository(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 82:
                  return new ThirdPartyHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.viewModelImpl.createDeliverySettingRepository());
               case 85:
                  // TransactionTipsViewModel combines shop, order, checkout and change-schedule
                  // repositories with a new UserRepository.
                  return new TransactionTipsViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 86:
                  // V2WorkBenchViewModel draws on twelve sources, mostly new repositories, plus
                  // the SessionManager from provider12.
                  return new V2WorkBenchViewModel((login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createDeliverySettingRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createCDSRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createBarTabRepository());

// ==== CalriLioComponentImpl.SwitchingProvider.get(): cash drawer (18), dishes API (32)
               case 18:
                  // CashDrawerController takes the ApplicationContextModule_ProvideContextFactory.provideContext value and new cash-box, printer and
                  // shop repositories. BillViewModel is the only reader of provider18.
                  return new cashdrawer.CashDrawerController(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), this.component.createCashBoxRepository(), this.component.createPrinterRepository(), this.component.createShopRepository());
               case 32:
                  return dishesnet.DishesApiFactory.provide(this.component.module11);

// ==== ViewModelCImpl: create methods that name a class not in the build (the graph's createFenveTixRepository and createPrintTaskRepository build this version's classes)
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
       * DishesRepository uses the DishesApi from provider32; only PrinterProductSettingViewModel
       * consumes it.
       */
      public final DishesRepository createDishesRepository() {
         return new DishesRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (dishapi.DishesApi)this.component.provider32.get());
      }

      /**
       * Returns a new printerconfig.LocalPrinterConfigManager built from new printer and shop
       * repositories. MainViewModel, PrinterSettingViewModel and SettingDetailViewModel take it.
       */
      public final printerconfig.LocalPrinterConfigManager createPrintTaskRepository() {
         return new printerconfig.LocalPrinterConfigManager(this.component.createPrinterRepository(), this.component.createShopRepository());
      }

// ==== CalriLioComponentImpl: the customer DAO (createCrmCustomerRepository's)
      /**
       * CustomerDao, consumed only by the view-model-level createCrmCustomerRepository.
       */
      public final dao.CustomerDao createAppDatabaseDaoB() {
         return CustomerDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

// ==== ActivityCImpl: the activities whose classes are not in the build
      @Override
      public void inject(OrderRecordActivityV2 activity) {
      }

      @Override
      public void inject(SelectTableActivity activity) {
      }

      @Override
      public void inject(WebViewActivity activity) {
      }

      @Override
      public void inject(OrderDetailActivity activity) {
      }

      @Override
      public void inject(TransactionTipsActivity activity) {
      }

      @Override
      public void inject(CalriLioOnlineOrderDetailActivity activity) {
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
      public void inject(LocalPrinterDetailActivity activity) {
      }

      @Override
      public void inject(DalneLorDetailActivity activity) {
      }

      @Override
      public void inject(ShiftManagementActivity activity) {
      }

      @Override
      public void inject(ThirdPartyOrderDetailActivity activity) {
      }

// ==== FragmentCImpl: the fragments whose classes are not in the build
      @Override
      public void inject(PaymentIntegrationFragment fragment) {
      }

      @Override
      public void inject(SoundSettingFragment fragment) {
      }

      @Override
      public void inject(InvoiceRecordFragment fragment) {
      }

      @Override
      public void inject(HomeFragment fragment) {
      }

      @Override
      public void inject(PrintJobFragment fragment) {
      }

// ==== Builder and CalriLioComponentImpl: the dishes network module (module11). Besides these lines, it takes its place again in the parameter lists of the CalriLioComponentImpl constructor and of initializeFirstProviders / initializeSecondProviders (`dishesnet.DishesNetworkModule module11` after module10) and in the argument lists that call them (build2() and the constructor)
      public dishesnet.DishesNetworkModule module11;
         if (this.module11 == null) {
            this.module11 = new dishesnet.DishesNetworkModule();
         }
      public final dishesnet.DishesNetworkModule module11;
         this.module11 = module11;

// ==== components/AppActivityComponent.java: the activities whose classes are not in the build
    public abstract void inject(com.fensaren.module_order.OrderRecordActivityV2 activity);

    public abstract void inject(com.fensaren.module_table.ui.selectTable.SelectTableActivity activity);

    public abstract void inject(com.fensaren.module_webview.ui.WebViewActivity activity);

    public abstract void inject(com.fensaren.module_order.orderDetail.OrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_order_list.transaction.TransactionTipsActivity activity);

    public abstract void inject(com.fensaren.module_delivery.order_detail.CalriLioOnlineOrderDetailActivity activity);

    public abstract void inject(com.fensaren.module_crm.gift_card.GiftCardActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.EndShiftActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.job.ui.PrintJobActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.detail.LocalPrinterDetailActivity activity);

    public abstract void inject(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.DalneLorDetailActivity activity);

    public abstract void inject(com.fensaren.module_home.change_schedule.ShiftManagementActivity activity);

    public abstract void inject(com.fensaren.module_delivery.order_detail.ThirdPartyOrderDetailActivity activity);

// ==== components/AppFragmentComponent.java: the fragments whose classes are not in the build
    public abstract void inject(com.fensaren.calrilio.main.fragments.PaymentIntegrationFragment fragment);

    public abstract void inject(com.fensaren.calrilio.main.store_manage.fragment.SoundSettingFragment fragment);

    public abstract void inject(com.fensaren.module_crm.invoice_record.InvoiceRecordFragment fragment);

    public abstract void inject(com.fensaren.module_home.new_ui.HomeFragment fragment);

    public abstract void inject(com.fensaren.module_printer.printer.job.ui.PrintJobFragment fragment);
