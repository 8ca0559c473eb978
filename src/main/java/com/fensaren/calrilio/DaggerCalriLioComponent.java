/*
 * Wires the application's object graph. A builder gathers a fixed set of module objects, and the
 * root implementation turns them into providers whose values are built only when their get() runs.
 * Nested implementations hand out graphs for services, retained activity state, activities,
 * fragments and view models, all built on top of that root. Every provider is a SwitchingProvider
 * whose integer id selects one case in a single switch. Repositories are never stored: each create
 * method returns a new instance wired to provider-held APIs and DAOs. The root constructor runs
 * both provider passes before returning, so all root providers are assigned before any child
 * builder or inject method can touch it.
 *
 * The first commit's lines that can't stand here as written (they name a class that is not in the
 * build, or a constructor that takes other arguments in this version) wait in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java, each under the place it
 * goes back to.
 */
package com.fensaren.calrilio;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.fensaren.data.bar_tab.repository.BarTabRepository;
import com.fensaren.data.cash_box.repository.CashBoxRepository;
import com.fensaren.data.cds.repository.CDSRepository;
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository;
import com.fensaren.data.checkout.repository.CheckoutRepository;
import com.fensaren.data.crm.repository.CRMRepository;
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository;
import com.fensaren.data.delivery.common.service.PollService;
import com.fensaren.data.delivery.go_food.DralaRelRepository;
import com.fensaren.data.dish.repository.DishRepository;
import com.fensaren.data.inventory.repository.InventoryRepository;
import com.fensaren.data.login.repository.LoginRepository;
import com.fensaren.data.online_pay.repository.OnlinePayRepository;
import com.fensaren.data.order.repository.CloudPrinterRepository;
import com.fensaren.data.order.repository.OrderRepository;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.printer.work.PrintStatusViewModel;
import com.fensaren.data.printer.work.PrintStatusWorkListRepository;
import com.fensaren.data.report.repository.ReportRepository;
import com.fensaren.data.shop.repository.ShopRepository;
import com.fensaren.data.table.repository.TableRepository;
import com.fensaren.export_db.AppDatabase;
import com.fensaren.module_checkout.BillActivity;
import com.fensaren.module_checkout.rennofen.scan.ScanActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayActivity;
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel;
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel;
import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel;
import com.fensaren.module_checkout.view_model.CalculatorViewModel;
import com.fensaren.module_checkout.view_model.BillViewModelKey;
import com.fensaren.module_checkout.view_model.CalculatorViewModelKey;
import com.fensaren.module_checkout.view_model.NumericInputViewModel;
import com.fensaren.module_checkout.view_model.NumericInputViewModelKey;
import com.fensaren.module_crm.CRMViewModel;
import com.fensaren.module_crm.address.AddNewAddressActivity;
import com.fensaren.module_crm.address.AddNewAddressViewModelKey;
import com.fensaren.module_crm.gift_card.GiftCardViewModel;
import com.fensaren.module_crm.gift_card.GiftCardViewModelKey;
import com.fensaren.module_crm.invoice.InvoiceActivity;
import com.fensaren.module_crm.invoice.InvoiceViewModel;
import com.fensaren.module_crm.invoice.IsraelInvoiceActivity;
import com.fensaren.module_crm.invoice.IsraelInvoiceViewModel;
import com.fensaren.module_crm.nfc.NfcScanActivity;
import com.fensaren.module_crm.nfc.NfcScanViewModelKey;
import com.fensaren.module_delivery.common.repository.DeliveryRepository;
import com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel;
import com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel;
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository;
import com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel;
import com.fensaren.module_delivery.login.DeliveryLoginActivity;
import com.fensaren.module_delivery.login.DeliveryLoginViewModel;
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel;
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel;
import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;
import com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel;
import com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel;
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository;
import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel;
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel;
import com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel;
import com.fensaren.module_home.attendance.AttendanceActivity;
import com.fensaren.module_home.attendance.AttendanceListActivity;
import com.fensaren.module_home.attendance.AttendanceListFragment;
import com.fensaren.module_home.attendance.AttendanceViewModel;
import com.fensaren.module_home.call_waiter.FenveTixViewModel;
import com.fensaren.module_home.cash_box.CashBoxFragment;
import com.fensaren.module_home.cash_box.CashBoxViewModel;
import com.fensaren.module_home.change_schedule.AutoBatchSettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.DailySettlementActivity;
import com.fensaren.module_home.change_schedule.SettlementHistoryActivity;
import com.fensaren.module_home.change_schedule.ShiftDetailActivity;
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
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel;
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel;
import com.fensaren.module_login.LoginViewModel;
import com.fensaren.module_login.token_invalid.TokenInValidActivity;
import com.fensaren.module_login.ui.LoginActivity;
import com.fensaren.module_order.common.view_model.OrderCalculatorViewModel;
import com.fensaren.module_order.common_order.CommonOrderActivity;
import com.fensaren.module_order.common_order.CommonOrderViewModel;
import com.fensaren.module_order.orderDetail.OrderDetailViewModel;
import com.fensaren.module_order_list.bill.view_model.BillListViewModel;
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModelKey;
import com.fensaren.module_order_list.history.InStoreHistoryFragment;
import com.fensaren.module_order_list.history.ThirdPartyHistoryFragment;
import com.fensaren.module_order_list.history.ui.InStoreHistoryDetailActivity;
import com.fensaren.module_order_list.transaction.TransactionTipsViewModelKey;
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel;
import com.fensaren.module_printer.printer.printer_setting.PrinterFragment;
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModelKey;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorAutoPrintSettingViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel;
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel;
import com.fensaren.module_printer.printer.repository.PrintRepository;
import com.fensaren.module_table.bar_tab.BarTabListActivity;
import com.fensaren.module_table.bar_tab.fragment.BarTabListFragment;
import com.fensaren.module_table.ui.moveTable.MoveTableActivity;
import com.fensaren.module_table.ui.tableList.TableActivity;
import com.fensaren.module_webview.view_model.CommonWebViewViewModel;
import com.fensaren.calrilio.main.MainViewModel;
import com.fensaren.calrilio.main.activity.AddPaymentTerminalActivity;
import com.fensaren.calrilio.main.callerid.CallerIDSettingFragment;
import com.fensaren.calrilio.main.cds.CDSDetailViewModel;
import com.fensaren.calrilio.main.cds.CDSFragment;
import com.fensaren.calrilio.main.cds.CDSSettingDetailActivity;
import com.fensaren.calrilio.main.cds.CDSViewModel;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingFragment;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModel;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModel;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModelKey;
import com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModelKey;
import com.fensaren.calrilio.main.hardware.HardwareViewModel;
import com.fensaren.calrilio.main.store_manage.fragment.LanguageSettingFragment;
import com.fensaren.calrilio.main.store_manage.fragment.PaymentTerminalFragment;
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment;
import com.fensaren.calrilio.main.ui.MainActivity;
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel;
import com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel;
import com.fensaren.calrilio.main.view_model.SoundSettingViewModel;
import com.fensaren.calrilio.print.AutoPrintViewModel;
import com.fensaren.calrilio.print.service.PrinterStatusService;
import com.fensaren.calrilio.splash.SplashActivity;
import com.fensaren.calrilio.splash.SplashViewModel;
import com.fensaren.project_common.view_model.ImageViewModel;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import shiftdetail.ProductListViewModelKey;
import shiftdetail.TopUpListViewModelKey;
import shiftdetail.PaxCheckoutListViewModelKey;

import dbprovider.AppDatabaseFactory;
import dbprovider.AutoBatchSettlementDaoFactory;
import dbprovider.ElectronicScaleDaoFactory;
import dbprovider.NewDishCategoryDaoFactory;
import dbprovider.NewDishDaoFactory;
import dbprovider.PrintWorkListDaoFactory;
import dbprovider.PrinterDaoFactory;

import getoff.GetOffStatViewModelKey;

import app.dao.PrintWorkListDao;
import app.dao.PrinterDao;

/**
 * Holds no state of its own. The only entry point is builder(), and every graph object lives in
 * the nested classes below, which reach each other through constructor arguments rather than
 * static fields.
 */
public abstract class DaggerCalriLioComponent {
   /**
    * Returns a new Builder on every call, so two callers never share module fields unless they
    * deliberately pass the same module objects into both.
    */
   public static Builder builder() {
      return new Builder();
   }

   /**
    * Collects the modules for one root graph. Only applicationModule has a setter, and it is the
    * one input with no default. The other twenty-four are public fields that a caller may assign
    * directly before build2(); any left null receive a new no-argument instance there.
    */
   public static final class Builder {
      /**
       * Required input. build2() hands it to Preconditions.checkBuilderRequirement before anything else. It is later passed to
       * ApplicationContextModule_ProvideContextFactory.provideContext wherever a constructor or factory needs the value derived from it:
       * ShopRepository, LoginRepository, AppDatabase, LoginService and several
       * view-model repositories.
       */
      public dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;
      /**
       * The numbered module fields follow constructor parameter order 1 to 25. Slot 15 is
       * databaseModule, which is why the numbering jumps from module14 to module16; slot 11
       * (dishes) waits for its network module.
       */
      public bartabnet.BarTabNetworkModule module1;
      public cdsnet.CdsNetworkModule module2;
      public crmnet.CrmNetworkModule module3;
      public callwaiternet.FenveTixNetworkModule module4;
      public cashboxnet.CashBoxNetworkModule module5;
      public shiftnet.ChangeScheduleNetworkModule module6;
      public checkoutnet.CheckoutNetworkModule module7;
      public deliverysettingnet.DeliverySettingNetworkModule module8;
      public deliverynet.DeliveryNetworkModule module9;
      public dishnet.DishNetworkModule module10;
      public gofoodnet.DralaRelNetworkModule module12;
      public grabfoodnet.VeltaLiaNetworkModule module13;
      public inventorynet.InventoryNetworkModule module14;
      /**
       * The root reaches this module for AppDatabase (case 2) and for all seven DAO factories, so
       * every database-backed repository depends on it.
       */
      public database.di.DatabaseModule databaseModule;
      public loginnet.LoginNetworkModule module16;
      public onlinepaynet.OnlinePayNetworkModule module17;
      public ordernet.OrderNetworkModule module18;
      public printernet.PrinterModule module19;
      public printnet.PrintNetworkModule module20;
      public reportnet.ReportNetworkModule module21;
      public shopnet.ShopNetworkModule module22;
      public shopeenet.ShopeeFoodNetworkModule module23;
      public tablenet.TableNetworkModule module24;
      public operatornet.OperatorNetworkModule module25;

      /**
       * Leaves every field null; nothing is checked until build2() runs.
       */
      public Builder() {
      }

      /**
       * The only setter, returning the builder for chaining, so the usual sequence is
       * builder().applicationModule(m).build2().
       */
      public Builder applicationModule(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule) {
         // The argument passes through Preconditions.checkNotNull before being stored, and the cast keeps the field's
         // declared type.
         this.applicationModule = (dagger.hilt.android.internal.modules.ApplicationContextModule)dagger.internal.Preconditions.checkNotNull(applicationModule);
         return this;
      }

      /**
       * Produces the root graph as a components.AppComponent. Defaults are written back into this
       * builder's own fields, so calling build2() twice yields two separate CalriLioComponentImpl
       * objects. They share the same module instances but each has its own provider fields.
       */
      public components.AppComponent build2() {
         // Runs before any defaulting, handing applicationModule and its class to Preconditions.checkBuilderRequirement. There is
         // no fallback for this field, unlike the modules below, so setting it is the
         // caller's responsibility.
         dagger.internal.Preconditions.checkBuilderRequirement(this.applicationModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
         // Each null check keeps a module the caller preset through the public field and otherwise
         // stores a fresh instance. The same pattern repeats for every module down to module25,
         // and the stored default is what the second build2() call would reuse.
         if (this.module1 == null) {
            this.module1 = new bartabnet.BarTabNetworkModule();
         }

         if (this.module2 == null) {
            this.module2 = new cdsnet.CdsNetworkModule();
         }

         if (this.module3 == null) {
            this.module3 = new crmnet.CrmNetworkModule();
         }

         if (this.module4 == null) {
            this.module4 = new callwaiternet.FenveTixNetworkModule();
         }

         if (this.module5 == null) {
            this.module5 = new cashboxnet.CashBoxNetworkModule();
         }

         if (this.module6 == null) {
            this.module6 = new shiftnet.ChangeScheduleNetworkModule();
         }

         if (this.module7 == null) {
            this.module7 = new checkoutnet.CheckoutNetworkModule();
         }

         if (this.module8 == null) {
            this.module8 = new deliverysettingnet.DeliverySettingNetworkModule();
         }

         if (this.module9 == null) {
            this.module9 = new deliverynet.DeliveryNetworkModule();
         }

         if (this.module10 == null) {
            this.module10 = new dishnet.DishNetworkModule();
         }

         if (this.module12 == null) {
            this.module12 = new gofoodnet.DralaRelNetworkModule();
         }

         if (this.module13 == null) {
            this.module13 = new grabfoodnet.VeltaLiaNetworkModule();
         }

         if (this.module14 == null) {
            this.module14 = new inventorynet.InventoryNetworkModule();
         }

         // databaseModule is defaulted the same way as the network modules even though it sits
         // between module14 and module16.
         if (this.databaseModule == null) {
            this.databaseModule = new database.di.DatabaseModule();
         }

         if (this.module16 == null) {
            this.module16 = new loginnet.LoginNetworkModule();
         }

         if (this.module17 == null) {
            this.module17 = new onlinepaynet.OnlinePayNetworkModule();
         }

         if (this.module18 == null) {
            this.module18 = new ordernet.OrderNetworkModule();
         }

         if (this.module19 == null) {
            this.module19 = new printernet.PrinterModule();
         }

         if (this.module20 == null) {
            this.module20 = new printnet.PrintNetworkModule();
         }

         if (this.module21 == null) {
            this.module21 = new reportnet.ReportNetworkModule();
         }

         if (this.module22 == null) {
            this.module22 = new shopnet.ShopNetworkModule();
         }

         if (this.module23 == null) {
            this.module23 = new shopeenet.ShopeeFoodNetworkModule();
         }

         if (this.module24 == null) {
            this.module24 = new tablenet.TableNetworkModule();
         }

         if (this.module25 == null) {
            this.module25 = new operatornet.OperatorNetworkModule();
         }

         // Arguments go in the exact order of the CalriLioComponentImpl constructor. Every
         // parameter has a distinct type, so a swapped pair would fail to compile rather than
         // silently miswire two modules.
         return new CalriLioComponentImpl(this.applicationModule, this.module1, this.module2, this.module3, this.module4, this.module5, this.module6, this.module7, this.module8, this.module9, this.module10, this.module12, this.module13, this.module14, this.databaseModule, this.module16, this.module17, this.module18, this.module19, this.module20, this.module21, this.module22, this.module23, this.module24, this.module25);
      }
   }

   /**
    * Root graph implementation. It keeps the module objects, thirty-five providers indexed 0 to
    * 34, and create methods that build a new repository or DAO on each call. Child implementations
    * reach these providers and create methods through their component field, so anything defined
    * here is visible to services, activities, fragments and view models.
    */
   public static final class CalriLioComponentImpl extends components.AppComponent {
      /**
       * Module fields are final and set once in the constructor. Declaration order here differs
       * from parameter order, but nothing reads them by position.
       */
      public final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;
      public final bartabnet.BarTabNetworkModule module1;
      public final database.di.DatabaseModule databaseModule;
      public final printernet.PrinterModule module19;
      public final shopnet.ShopNetworkModule module22;
      public final checkoutnet.CheckoutNetworkModule module7;
      public final ordernet.OrderNetworkModule module18;
      public final deliverysettingnet.DeliverySettingNetworkModule module8;
      public final deliverynet.DeliveryNetworkModule module9;
      public final loginnet.LoginNetworkModule module16;
      public final crmnet.CrmNetworkModule module3;
      public final shiftnet.ChangeScheduleNetworkModule module6;
      public final cashboxnet.CashBoxNetworkModule module5;
      public final printnet.PrintNetworkModule module20;
      public final reportnet.ReportNetworkModule module21;
      public final onlinepaynet.OnlinePayNetworkModule module17;
      public final cdsnet.CdsNetworkModule module2;
      public final callwaiternet.FenveTixNetworkModule module4;
      public final dishnet.DishNetworkModule module10;
      public final tablenet.TableNetworkModule module24;
      public final grabfoodnet.VeltaLiaNetworkModule module13;
      public final shopeenet.ShopeeFoodNetworkModule module23;
      public final gofoodnet.DralaRelNetworkModule module12;
      public final inventorynet.InventoryNetworkModule module14;
      public final operatornet.OperatorNetworkModule module25;
      /**
       * Points to this instance and is assigned first in the constructor. It is what each
       * SwitchingProvider and each child builder receives as its component.
       */
      public final CalriLioComponentImpl self;
      /**
       * providerN holds what DoubleCheck.provider returns for a SwitchingProvider with id N, so
       * providerN.get() ends up in case N of SwitchingProvider.get(). The fields are not final
       * because the two initialize methods assign them instead of field initializers.
       */
      public dagger.internal.Provider provider0;
      public dagger.internal.Provider provider1;
      public dagger.internal.Provider provider2;
      public dagger.internal.Provider provider3;
      public dagger.internal.Provider provider4;
      public dagger.internal.Provider provider5;
      public dagger.internal.Provider provider6;
      public dagger.internal.Provider provider7;
      public dagger.internal.Provider provider8;
      public dagger.internal.Provider provider9;
      public dagger.internal.Provider provider10;
      public dagger.internal.Provider provider11;
      public dagger.internal.Provider provider12;
      /**
       * Keeps the bare SwitchingProvider with id 12 alongside the wrapped form in provider12.
       * switchingProvider14 does the same for id 14.
       */
      public dagger.internal.Provider switchingProvider12;
      public dagger.internal.Provider provider13;
      public dagger.internal.Provider provider14;
      public dagger.internal.Provider switchingProvider14;
      public dagger.internal.Provider provider15;
      public dagger.internal.Provider provider16;
      public dagger.internal.Provider provider17;
      public dagger.internal.Provider provider18;
      public dagger.internal.Provider provider19;
      public dagger.internal.Provider provider20;
      public dagger.internal.Provider provider21;
      public dagger.internal.Provider provider22;
      public dagger.internal.Provider provider23;
      public dagger.internal.Provider provider24;
      public dagger.internal.Provider provider25;
      public dagger.internal.Provider provider26;
      public dagger.internal.Provider provider27;
      public dagger.internal.Provider provider28;
      public dagger.internal.Provider provider29;
      public dagger.internal.Provider provider30;
      public dagger.internal.Provider provider31;
      public dagger.internal.Provider provider32;
      public dagger.internal.Provider provider33;
      public dagger.internal.Provider provider34;

      /**
       * The five DAO methods A to E share one pattern: take the AppDatabase from provider2 and
       * pass it with databaseModule to a DAO factory. A yields the AutoBatchSettlementDao used by
       * createChangeScheduleRepository in the view-model graph.
       */
      public final app.dao.AutoBatchSettlementDao createAppDatabaseDaoA() {
         return AutoBatchSettlementDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      /**
       * NewDishDao; createDishRepository pairs it with the NewDishCategoryDao from method D.
       */
      public final app.dao.NewDishDao createAppDatabaseDaoC() {
         return NewDishDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      public final app.dao.NewDishCategoryDao createAppDatabaseDaoD() {
         return NewDishCategoryDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      /**
       * ElectronicScaleDao, the only input of app.scale.ElectronicScaleRepository in the view-model
       * graph.
       */
      public final app.dao.ElectronicScaleDao createAppDatabaseDaoE() {
         return ElectronicScaleDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      /**
       * Builds a new LoginRepository from the UserApi in provider13 and the ApplicationContextModule_ProvideContextFactory.provideContext value. Case
       * 12 and LoginViewModel both call this, so each holds a distinct repository.
       */
      public final LoginRepository createLoginRepository() {
         return new LoginRepository((app.api.user.UserApi)this.provider13.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationModule));
      }

      /**
       * Calls createShopRepository itself, so every DeliveryRepository carries its own new
       * ShopRepository rather than one shared with its caller.
       */
      public final DeliveryRepository createDeliveryRepository() {
         return new DeliveryRepository((app.delivery.api2.DeliveryApi)this.provider11.get(), this.createShopRepository());
      }

      /**
       * OrderRepository needs two APIs: OrderApi from provider8 and BarTabApi from provider9. Both
       * must be assigned before the first call,
       * which the first initialize pass ensures.
       */
      public final OrderRepository createOrderRepository() {
         return new OrderRepository((app.evlatra.OrderApi)this.provider8.get(), (api.BarTabApi)this.provider9.get());
      }

      /**
       * Returns the PrintWorkListDao produced by PrintWorkListDaoFactory. Its only caller here is
       * createPrinterRepository, which passes it as the third constructor argument.
       */
      public final PrintWorkListDao getAppDatabaseRepositoryStub() {
         return PrintWorkListDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      public final PrinterDao createPrinterDao() {
         return PrinterDaoFactory.provide(this.databaseModule, (AppDatabase)this.provider2.get());
      }

      /**
       * A new PrinterRepository per call, combining the PrinterDao, the PrinterApi from provider3
       * and the PrintWorkListDao. Both DAOs are taken from what provider2.get() returns. This is the
       * most called create method: AutoPrintManager, PrintJobScheduler, CashDrawerController,
       * PrinterSettingMigrator, the printer service and dozens of view models all start here.
       */
      public final PrinterRepository createPrinterRepository() {
         return new PrinterRepository(this.createPrinterDao(), (printer.api.PrinterApi)this.provider3.get(), this.getAppDatabaseRepositoryStub());
      }

      /**
       * A new ShopRepository per call, built from the ApplicationContextModule_ProvideContextFactory.provideContext value plus ShopSettingApi from provider5
       * and PayDeviceApi from provider6. Nearly every view-model case takes one, and
       * DeliveryRepository, VeltaLiaRepository and ShopeeFoodRepository each build another
       * internally.
       */
      public final ShopRepository createShopRepository() {
         return new ShopRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationModule), (app.shop.net.ShopSettingApi)this.provider5.get(), (api.PayDeviceApi)this.provider6.get());
      }

      /**
       * Returns a new user.UserRepository, not a helper of any other type, built from the
       * ApplicationContextModule_ProvideContextFactory.provideContext value and the UserApi in provider1.
       */
      public final user.UserRepository createPrintServiceHelper() {
         return new user.UserRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationModule), (api.UserApi)this.provider1.get());
      }

      /**
       * Returns a new CashBoxRepository on every call, wired to the CashDrawerApi from provider19.
       * Case 18 and the cash-box, web-view and shift-management view models each get their own
       * repository object.
       */
      public final CashBoxRepository createCashBoxRepository() {
         return new CashBoxRepository((app.cashdrawer.api.CashDrawerApi)this.provider19.get());
      }

      /**
       * First provider pass, covering ids 0 to 22. The parameters mirror the constructor, but the
       * body reads only this.self. No get() runs here, so what counts is that every field a case
       * reads is assigned before the first get(). The order still follows dependencies: each
       * provider is assigned after those its case reaches.
       */
      public final void initializeFirstProviders(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule, bartabnet.BarTabNetworkModule module1, cdsnet.CdsNetworkModule module2, crmnet.CrmNetworkModule module3, callwaiternet.FenveTixNetworkModule module4, cashboxnet.CashBoxNetworkModule module5, shiftnet.ChangeScheduleNetworkModule module6, checkoutnet.CheckoutNetworkModule module7, deliverysettingnet.DeliverySettingNetworkModule module8, deliverynet.DeliveryNetworkModule module9, dishnet.DishNetworkModule module10, gofoodnet.DralaRelNetworkModule module12, grabfoodnet.VeltaLiaNetworkModule module13, inventorynet.InventoryNetworkModule module14, database.di.DatabaseModule databaseModule, loginnet.LoginNetworkModule module16, onlinepaynet.OnlinePayNetworkModule module17, ordernet.OrderNetworkModule module18, printernet.PrinterModule module19, printnet.PrintNetworkModule module20, reportnet.ReportNetworkModule module21, shopnet.ShopNetworkModule module22, shopeenet.ShopeeFoodNetworkModule module23, tablenet.TableNetworkModule module24, operatornet.OperatorNetworkModule module25) {
         this.provider1 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 1));
         this.provider2 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 2));
         this.provider3 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 3));
         this.provider5 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 5));
         this.provider6 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 6));
         this.provider7 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 7));
         this.provider8 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 8));
         this.provider9 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 9));
         this.provider10 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 10));
         this.provider11 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 11));
         // provider4 (PrintJobScheduler) comes after providers 1, 2, 3 and 5 to 11. Case 4 reaches
         // all of them through its create methods and provider7.
         this.provider4 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 4));
         // provider0 (AutoPrintManager) follows provider4 because case 0 reads provider4.get().
         this.provider0 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 0));
         // Ids 13 and 14 precede 12, because case 12 reads provider13 through
         // createLoginRepository and reads provider14 directly.
         this.provider13 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 13));
         this.provider14 = dagger.internal.DoubleCheck.provider(this.switchingProvider14 = new SwitchingProvider(this.self, 14));
         this.provider12 = dagger.internal.DoubleCheck.provider(this.switchingProvider12 = new SwitchingProvider(this.self, 12));
         this.provider15 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 15));
         this.provider16 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 16));
         this.provider17 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 17));
         // provider19 precedes provider18 because case 18 calls createCashBoxRepository, which
         // reads provider19.
         this.provider19 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 19));
         this.provider18 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 18));
         this.provider20 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 20));
         this.provider21 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 21));
         this.provider22 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 22));
      }

      /**
       * Second pass, ids 23 to 34. Case 33 reaches providers 1, 2 and 3, all assigned in the first
       * pass, so the constructor calls this method second.
       */
      public final void initializeSecondProviders(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule, bartabnet.BarTabNetworkModule module1, cdsnet.CdsNetworkModule module2, crmnet.CrmNetworkModule module3, callwaiternet.FenveTixNetworkModule module4, cashboxnet.CashBoxNetworkModule module5, shiftnet.ChangeScheduleNetworkModule module6, checkoutnet.CheckoutNetworkModule module7, deliverysettingnet.DeliverySettingNetworkModule module8, deliverynet.DeliveryNetworkModule module9, dishnet.DishNetworkModule module10, gofoodnet.DralaRelNetworkModule module12, grabfoodnet.VeltaLiaNetworkModule module13, inventorynet.InventoryNetworkModule module14, database.di.DatabaseModule databaseModule, loginnet.LoginNetworkModule module16, onlinepaynet.OnlinePayNetworkModule module17, ordernet.OrderNetworkModule module18, printernet.PrinterModule module19, printnet.PrintNetworkModule module20, reportnet.ReportNetworkModule module21, shopnet.ShopNetworkModule module22, shopeenet.ShopeeFoodNetworkModule module23, tablenet.TableNetworkModule module24, operatornet.OperatorNetworkModule module25) {
         this.provider23 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 23));
         this.provider24 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 24));
         this.provider25 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 25));
         this.provider26 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 26));
         this.provider27 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 27));
         this.provider28 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 28));
         this.provider29 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 29));
         this.provider30 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 30));
         this.provider31 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 31));
         this.provider32 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 32));
         this.provider33 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 33));
         this.provider34 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.self, 34));
      }

      /**
       * Sets the application's AutoPrintManager from provider0. Worked trace: provider0.get() runs
       * case 0, which calls createPrintServiceHelper (provider1), createPrinterRepository
       * (providers 2 and 3) and provider4.get(). Case 4 in turn reaches providers 5 to 11, so a
       * single inject call touches providers 0 through 11.
       */
      public final CalriLioApplication injectCalriLioApplicationImpl(CalriLioApplication application) {
         components.CalriLioApplicationInjector.injectAutoPrintManager(application, (com.fensaren.calrilio.print.AutoPrintManager)this.provider0.get());
         return application;
      }

      /**
       * Stores every module, then runs the two provider passes. The body order matters: the
       * initialize methods read this.self, and the first pass assigns fields that cases in the
       * second pass read.
       */
      public CalriLioComponentImpl(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule, bartabnet.BarTabNetworkModule module1, cdsnet.CdsNetworkModule module2, crmnet.CrmNetworkModule module3, callwaiternet.FenveTixNetworkModule module4, cashboxnet.CashBoxNetworkModule module5, shiftnet.ChangeScheduleNetworkModule module6, checkoutnet.CheckoutNetworkModule module7, deliverysettingnet.DeliverySettingNetworkModule module8, deliverynet.DeliveryNetworkModule module9, dishnet.DishNetworkModule module10, gofoodnet.DralaRelNetworkModule module12, grabfoodnet.VeltaLiaNetworkModule module13, inventorynet.InventoryNetworkModule module14, database.di.DatabaseModule databaseModule, loginnet.LoginNetworkModule module16, onlinepaynet.OnlinePayNetworkModule module17, ordernet.OrderNetworkModule module18, printernet.PrinterModule module19, printnet.PrintNetworkModule module20, reportnet.ReportNetworkModule module21, shopnet.ShopNetworkModule module22, shopeenet.ShopeeFoodNetworkModule module23, tablenet.TableNetworkModule module24, operatornet.OperatorNetworkModule module25) {
         // Must stay first. The initialize methods hand this.self to each SwitchingProvider, and a
         // null there would make every later get() throw NullPointerException at its first
         // this.component access.
         this.self = this;
         this.applicationModule = applicationModule;
         this.module1 = module1;
         this.module2 = module2;
         this.module3 = module3;
         this.module4 = module4;
         this.module5 = module5;
         this.module6 = module6;
         this.module7 = module7;
         this.module8 = module8;
         this.module9 = module9;
         this.module10 = module10;
         this.module12 = module12;
         this.module13 = module13;
         this.module14 = module14;
         this.databaseModule = databaseModule;
         this.module16 = module16;
         this.module17 = module17;
         this.module18 = module18;
         this.module19 = module19;
         this.module20 = module20;
         this.module21 = module21;
         this.module22 = module22;
         this.module23 = module23;
         this.module24 = module24;
         this.module25 = module25;
         // Both passes run before the constructor returns, so every root provider field is set by
         // the time any child builder or inject method can use this object.
         this.initializeFirstProviders(applicationModule, module1, module2, module3, module4, module5, module6, module7, module8, module9, module10, module12, module13, module14, databaseModule, module16, module17, module18, module19, module20, module21, module22, module23, module24, module25);
         this.initializeSecondProviders(applicationModule, module1, module2, module3, module4, module5, module6, module7, module8, module9, module10, module12, module13, module14, databaseModule, module16, module17, module18, module19, module20, module21, module22, module23, module24, module25);
      }

      /**
       * Returns a new ServiceComponentBuilder on each call; it needs a Service set through its a
       * method before build.
       */
      @Override
      public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
         return new ServiceComponentBuilder(this.self);
      }

      /**
       * Application injection entry point; it delegates so the member-setting logic lives in one
       * method.
       */
      @Override
      public void inject(CalriLioApplication application) {
         this.injectCalriLioApplicationImpl(application);
      }

      /**
       * Always returns the empty set; nothing is contributed through this method.
       */
      @Override
      public Set getDisableFragmentGetContextFix() {
         return Collections.EMPTY_SET;
      }

      /**
       * Returns a new ActivityRetainedCBuilder per call. Each ActivityRetainedCImpl it builds then
       * parents the activity and view-model graphs.
       */
      @Override
      public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
         return new ActivityRetainedCBuilder(this.self);
      }

      /**
       * One provider class for all root bindings. The id fixed at construction picks which object
       * get() builds. It holds the root component so that cases can reach module fields, create
       * methods and other providers.
       */
      public static final class SwitchingProvider implements dagger.internal.Provider {
         public final CalriLioComponentImpl component;
         public final int id;

         public SwitchingProvider(CalriLioComponentImpl component, int id) {
            this.component = component;
            this.id = id;
         }

         /**
          * Runs the switch on every call. Cases written with new build a new object each time.
          * Whether a value is reused across calls depends on the DoubleCheck.provider wrapper applied in the
          * root's initialize methods, not on this method.
          */
         @Override
         public Object get() {
            // Valid ids are 0 to 34, matching provider0 to provider34. Any other id falls to
            // default and throws AssertionError carrying the id; for example, id 35 would throw.
            switch (this.id) {
               case 0:
                  // AutoPrintManager takes a new UserRepository, a new PrinterRepository and
                  // the PrintJobScheduler from provider4. This is what
                  // injectCalriLioApplicationImpl sets on the application.
                  return new com.fensaren.calrilio.print.AutoPrintManager(this.component.createPrintServiceHelper(), this.component.createPrinterRepository(), (com.fensaren.calrilio.print.PrintJobScheduler)this.component.provider4.get());
               case 1:
                  // Cases that return factory results, such as this UserApi from module25,
                  // pass only the matching module. Each module field is non-null because build2()
                  // defaults every one except applicationModule, which it checks instead.
                  return operatornet.OperatorApiFactory.provide(this.component.module25);
               case 2:
                  // The AppDatabase comes from databaseModule plus the ApplicationContextModule_ProvideContextFactory.provideContext value. Every DAO
                  // method in the root reads it through provider2.
                  return AppDatabaseFactory.provide(this.component.databaseModule, dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule));
               case 3:
                  return printernet.PrinterApiFactory.provide(this.component.module19);
               case 4:
                  // PrintJobScheduler is the widest root binding. It takes new UserRepository,
                  // PrinterRepository, ShopRepository, OrderRepository and DeliveryRepository
                  // objects plus the PrintStatusWorkListRepository from provider7. One run of this
                  // case creates two ShopRepository objects: the direct argument and the one
                  // inside DeliveryRepository.
                  return new com.fensaren.calrilio.print.PrintJobScheduler(this.component.createPrintServiceHelper(), this.component.createPrinterRepository(), this.component.createShopRepository(), (PrintStatusWorkListRepository)this.component.provider7.get(), this.component.createOrderRepository(), this.component.createDeliveryRepository());
               case 5:
                  return shopnet.ShopApiFactory.provide(this.component.module22);
               case 6:
                  return checkoutnet.CheckoutShopApiFactory.provide(this.component.module7);
               case 7:
                  // PrintStatusWorkListRepository comes from the printer module's factory. The
                  // printer service, PrintJobScheduler and several view models all read it through
                  // provider7.
                  return printernet.PrintStatusWorkListRepositoryFactory.provide(this.component.module19);
               case 8:
                  // Cases 8 to 11 supply the APIs that createOrderRepository and
                  // createDeliveryRepository read, so case 4 depends on all four.
                  return ordernet.OrderApiFactory.provide(this.component.module18);
               case 9:
                  return bartabnet.BarTabApiFactory.provide(this.component.module1);
               case 10:
                  return deliverysettingnet.DeliverySettingApiFactory.provide(this.component.module8);
               case 11:
                  return deliverynet.DeliveryApiFactory.provide(this.component.module9);
               case 12:
                  // Builds the LoginService from the ApplicationContextModule_ProvideContextFactory.provideContext value, a new LoginRepository
                  // and the object in provider14. Readers elsewhere cast provider12.get() to
                  // login.LoginService, so this class has to stay assignable to that type
                  // or those casts throw ClassCastException.
                  return new login.LoginService(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), this.component.createLoginRepository(), (delivery.DeliveryAction)this.component.provider14.get());
               case 13:
                  return loginnet.LoginApiFactory.provide(this.component.module16);
               case 14:
                  // DeliveryServiceImpl wraps a new DeliveryRepository. Readers cast
                  // provider14.get() to delivery.DeliveryAction, so the same assignability rule
                  // applies here.
                  return new delivery.service.DeliveryServiceImpl(this.component.createDeliveryRepository());
               case 15:
                  // Cases 15 to 17 supply the CRM, checkout and change-schedule APIs that
                  // view-model-level create methods read through this root.
                  return crmnet.CrmApiFactory.provide(this.component.module3);
               case 16:
                  return checkoutnet.CheckoutApiFactory.provide(this.component.module7);
               case 17:
                  return shiftnet.ChangeScheduleApiFactory.provide(this.component.module6);
               case 19:
                  return cashboxnet.CashBoxApiFactory.provide(this.component.module5);
               case 20:
                  return printnet.PrintApiFactory.provide(this.component.module20);
               case 21:
                  return ordernet.CloudPrinterApiFactory.provide(this.component.module18);
               case 22:
                  return onlinepaynet.OnlinePayApiFactory.provide(this.component.module17);
               case 23:
                  // Cases 23 to 32 are plain API factories, each reading exactly one module; they
                  // back the view-model-level create methods.
                  return cdsnet.CdsApiFactory.provide(this.component.module2);
               case 24:
                  return callwaiternet.FenveTixApiFactory.provide(this.component.module4);
               case 25:
                  return dishnet.DishApiFactory.provide(this.component.module10);
               case 26:
                  return tablenet.TableApiFactory.provide(this.component.module24);
               case 27:
                  return reportnet.ReportApiFactory.provide(this.component.module21);
               case 28:
                  return grabfoodnet.VeltaLiaApiFactory.provide(this.component.module13);
               case 29:
                  return shopeenet.ShopeeFoodApiFactory.provide(this.component.module23);
               case 30:
                  return gofoodnet.DralaRelApiFactory.provide(this.component.module12);
               case 31:
                  return inventorynet.InventoryApiFactory.provide(this.component.module14);
               case 33:
                  // PrinterSettingMigrator gets a new PrinterRepository and UserRepository.
                  // PrinterSettingViewModel and DalneLorManageViewModel read it through
                  // provider33.
                  return new com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator(this.component.createPrinterRepository(), this.component.createPrintServiceHelper());
               case 34:
                  // The bar tab screens' API, which createBarTabRepository reads.
                  return bartabnet.BarTabServiceFactory.provide(this.component.module1);
               // Reached if an id outside 0 to 34 was passed to the constructor, or for ids 18
               // and 32 while their cases wait for their classes; the AssertionError message
               // is that id.
               default:
                  throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Service-level graph. It holds only the root and serves two service types:
    * PrinterStatusService receives members, and PollService receives none.
    */
   public static final class ServiceComponentImpl extends components.AppServiceComponent {
      public final ServiceComponentImpl self;
      public final CalriLioComponentImpl component;

      /**
       * The Service argument is accepted to match the builder but is not stored, so nothing below
       * depends on which service instance built this graph.
       */
      public ServiceComponentImpl(CalriLioComponentImpl component, Service service) {
         this.self = this;
         this.component = component;
      }

      /**
       * Performs no injection; a PollService passed here is left as it was.
       */
      @Override
      public void inject(PollService service) {
      }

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
   }

   /**
    * Graph tied to one holder. It owns a single provider and builds the activity graphs and
    * view-model builders, each of which keeps a reference back to it.
    */
   public static final class ActivityRetainedCImpl extends components.AppActivityRetainedComponent {
      /**
       * Holds what DoubleCheck.provider returns for the id-0 SwitchingProvider; getActivityRetainedLifecycle() reads it.
       */
      public dagger.internal.Provider provider0;
      public final ActivityRetainedCImpl self;
      public final CalriLioComponentImpl component;

      /**
       * Stores the root, then initializes provider0. The holder reaches initialize but is not
       * stored.
       */
      public ActivityRetainedCImpl(CalriLioComponentImpl component, dagger.hilt.android.internal.managers.SavedStateHandleHolder holder) {
         this.self = this;
         this.component = component;
         this.initialize(holder);
      }

      public final void initialize(dagger.hilt.android.internal.managers.SavedStateHandleHolder holder) {
         this.provider0 = dagger.internal.DoubleCheck.provider(new SwitchingProvider(this.component, this.self, 0));
      }

      /**
       * Returns a new ActivityCBuilder tied to the root and this retained graph; an Activity must
       * be set before build.
       */
      @Override
      public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
         return new ActivityCBuilder(this.component, this.self);
      }

      /**
       * Returns provider0.get() cast to dagger.hilt.android.ActivityRetainedLifecycle. The object comes from dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle() in the nested
       * SwitchingProvider's only case.
       */
      @Override
      public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
         return (dagger.hilt.android.ActivityRetainedLifecycle)this.provider0.get();
      }

      /**
       * Nested provider for the retained graph. It keeps both graph references, although only id 0
       * exists.
       */
      public static final class SwitchingProvider implements dagger.internal.Provider {
         public final CalriLioComponentImpl component;
         public final ActivityRetainedCImpl self;
         public final int id;

         public SwitchingProvider(CalriLioComponentImpl component, ActivityRetainedCImpl self, int id) {
            this.component = component;
            this.self = self;
            this.id = id;
         }

         @Override
         public Object get() {
            // Id 0 is the only binding; any other id throws AssertionError with the id as its
            // message.
            if (this.id == 0) {
               return dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            } else {
               throw new AssertionError(this.id);
            }
         }
      }
   }

   /**
    * Per-view-model graph, created by ViewModelCBuilder with a SavedStateHandle and a creation
    * context. It exposes eighty-seven providers, ids 0 to 86, through the map from getHiltViewModelMap(). It also
    * builds view-model-level repositories with its own create methods alongside the root's. Its
    * providers are bare SwitchingProviders with no wrapper, so every get() constructs a new view
    * model together with new repositories.
    */
   public static final class ViewModelCImpl extends components.AppViewModelComponent {
      /**
       * providerN maps to case N of the nested SwitchingProvider and to the Nth entry of getHiltViewModelMap(). Keep
       * all three aligned when a view model is added or removed.
       */
      public dagger.internal.Provider provider0;
      public dagger.internal.Provider provider1;
      public dagger.internal.Provider provider2;
      public dagger.internal.Provider provider3;
      public dagger.internal.Provider provider4;
      public dagger.internal.Provider provider5;
      public dagger.internal.Provider provider6;
      public dagger.internal.Provider provider7;
      public dagger.internal.Provider provider8;
      public dagger.internal.Provider provider9;
      public dagger.internal.Provider provider10;
      public dagger.internal.Provider provider11;
      public dagger.internal.Provider provider12;
      public dagger.internal.Provider provider13;
      public dagger.internal.Provider provider14;
      public dagger.internal.Provider provider15;
      public dagger.internal.Provider provider16;
      public dagger.internal.Provider provider17;
      public dagger.internal.Provider provider18;
      public dagger.internal.Provider provider19;
      public dagger.internal.Provider provider20;
      public dagger.internal.Provider provider21;
      public dagger.internal.Provider provider22;
      public dagger.internal.Provider provider23;
      public dagger.internal.Provider provider24;
      public dagger.internal.Provider provider25;
      public dagger.internal.Provider provider26;
      public dagger.internal.Provider provider27;
      public dagger.internal.Provider provider28;
      public dagger.internal.Provider provider29;
      public dagger.internal.Provider provider30;
      public dagger.internal.Provider provider31;
      public dagger.internal.Provider provider32;
      public dagger.internal.Provider provider33;
      public dagger.internal.Provider provider34;
      public dagger.internal.Provider provider35;
      public dagger.internal.Provider provider36;
      public dagger.internal.Provider provider37;
      public dagger.internal.Provider provider38;
      public dagger.internal.Provider provider39;
      public dagger.internal.Provider provider40;
      public dagger.internal.Provider provider41;
      public dagger.internal.Provider provider42;
      public dagger.internal.Provider provider43;
      public dagger.internal.Provider provider44;
      public dagger.internal.Provider provider45;
      public dagger.internal.Provider provider46;
      public dagger.internal.Provider provider47;
      public dagger.internal.Provider provider48;
      public dagger.internal.Provider provider49;
      public dagger.internal.Provider provider50;
      public dagger.internal.Provider provider51;
      public dagger.internal.Provider provider52;
      public dagger.internal.Provider provider53;
      public dagger.internal.Provider provider54;
      public dagger.internal.Provider provider55;
      public dagger.internal.Provider provider56;
      public dagger.internal.Provider provider57;
      public dagger.internal.Provider provider58;
      public dagger.internal.Provider provider59;
      public dagger.internal.Provider provider60;
      public dagger.internal.Provider provider61;
      public dagger.internal.Provider provider62;
      public dagger.internal.Provider provider63;
      public dagger.internal.Provider provider64;
      public dagger.internal.Provider provider65;
      public dagger.internal.Provider provider66;
      public dagger.internal.Provider provider67;
      public dagger.internal.Provider provider68;
      public dagger.internal.Provider provider69;
      public dagger.internal.Provider provider70;
      public dagger.internal.Provider provider71;
      public dagger.internal.Provider provider72;
      public dagger.internal.Provider provider73;
      public dagger.internal.Provider provider74;
      public dagger.internal.Provider provider75;
      public dagger.internal.Provider provider76;
      public dagger.internal.Provider provider77;
      public dagger.internal.Provider provider78;
      public dagger.internal.Provider provider79;
      public dagger.internal.Provider provider80;
      public dagger.internal.Provider provider81;
      public dagger.internal.Provider provider82;
      public dagger.internal.Provider provider83;
      public dagger.internal.Provider provider84;
      public dagger.internal.Provider provider85;
      public dagger.internal.Provider provider86;
      public dagger.internal.Provider provider87;
      public dagger.internal.Provider provider88;
      public dagger.internal.Provider provider89;
      public dagger.internal.Provider provider90;
      public final ViewModelCImpl self;
      public final CalriLioComponentImpl component;
      /**
       * Stored so that each SwitchingProvider can carry the retained graph into its cases.
       */
      public final ActivityRetainedCImpl activityRetainedImpl;
      /**
       * Read only by case 44, which passes it into MainViewModel; every other view model here is
       * built without it.
       */
      public final SavedStateHandle savedStateHandle;

      /**
       * CheckoutRepository uses CheckoutService from provider16 and the same PayDeviceApi provider
       * (provider6) that ShopRepository uses.
       */
      public final CheckoutRepository createCheckoutRepository() {
         return new CheckoutRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (api.CheckoutService)this.component.provider16.get(), (api.PayDeviceApi)this.component.provider6.get());
      }

      public final com.fensaren.data.call_waiter.repository.FenveTixRepository createFenveTixRepository() {
         return new com.fensaren.data.call_waiter.repository.FenveTixRepository((fenvetix.api.FenveTixApi)this.component.provider24.get());
      }

      /**
       * ShopeeFoodRepository wraps the ShopeeFoodApi from provider29 together with a new
       * ShopRepository.
       */
      public final ShopeeFoodRepository createShopeeFoodRepository() {
         return new ShopeeFoodRepository((shopee.api.ShopeeApi)this.component.provider29.get(), this.component.createShopRepository());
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
       * CRMRepository uses the CrmApi in provider15. Fourteen cases call this, and each gets its
       * own instance.
       */
      public final CRMRepository createCRMRepository() {
         return new CRMRepository((app.crm.api.CrmApi)this.component.provider15.get());
      }

      /**
       * ChangeScheduleRepository joins the ShiftApi from provider17 with the
       * AutoBatchSettlementDao from method A. The shift list view models instead take provider17's API
       * directly.
       */
      public final ChangeScheduleRepository createChangeScheduleRepository() {
         return new ChangeScheduleRepository((shift.api.ShiftApi)this.component.provider17.get(), this.component.createAppDatabaseDaoA());
      }

      public final CloudPrinterRepository createCloudPrinterRepository() {
         return new CloudPrinterRepository((app.evlatra.PrintApi)this.component.provider21.get());
      }

      public final localprinter.LocalPrinterConfigManager createPrintTaskRepository() {
         return new localprinter.LocalPrinterConfigManager(this.component.createPrinterRepository());
      }

      /**
       * DishRepository takes the DishApi from provider25 plus DAOs C and D, so it reads both the
       * network API and the local AppDatabase.
       */
      public final DishRepository createDishRepository() {
         return new DishRepository((dish.DishApi)this.component.provider25.get(), this.component.createAppDatabaseDaoD(), this.component.createAppDatabaseDaoC());
      }

      public final ReportRepository createReportRepository() {
         return new ReportRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (reportapi.ReportApi)this.component.provider27.get());
      }

      /**
       * Each view-model-level create method returns a new repository per call. CDSRepository pairs
       * the ApplicationContextModule_ProvideContextFactory.provideContext value with the CalculatorHelper from the root's provider23; cases 10, 44 and 86 use it.
       */
      public final CDSRepository createCDSRepository() {
         return new CDSRepository((callservice.CalculatorHelper)this.component.provider23.get());
      }

      public final DeliverySettingRepository createDeliverySettingRepository() {
         return new DeliverySettingRepository((api.SessionService)this.component.provider10.get());
      }

      /**
       * Returns a new app.scale.ElectronicScaleRepository over the ElectronicScaleDao, whatever the
       * method name suggests; cases 26 and 27 use it.
       */
      public final app.scale.ElectronicScaleRepository createDeliveryPollFactory() {
         return new app.scale.ElectronicScaleRepository(this.component.createAppDatabaseDaoE());
      }

      /**
       * DralaRelRepository wraps only the DralaRelApi from provider30 and, unlike the Grab and Shopee
       * repositories, builds no ShopRepository of its own.
       */
      public final DralaRelRepository createDralaRelRepository() {
         return new DralaRelRepository((app.dralarel.api.DralaRelApi)this.component.provider30.get());
      }

      public final OnlinePayRepository createOnlinePayRepository() {
         return new OnlinePayRepository((app.payment.api.PaymentApi)this.component.provider22.get());
      }

      /**
       * PrintRepository takes the printer screens' PrinterApi from provider20.
       */
      public final PrintRepository createPrintRepository() {
         return new PrintRepository((app.printer.api.PrinterApi)this.component.provider20.get());
      }

      /**
       * BarTabRepository takes the ApplicationContextModule_ProvideContextFactory.provideContext value and the BarTabApi from provider9, the same
       * provider that OrderRepository reads.
       */
      public final BarTabRepository createBarTabRepository() {
         return new BarTabRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (api.BarTabApi)this.component.provider34.get());
      }

      /**
       * First of four passes, which assign providers 0 to 24, 25 to 49, 50 to 74 and 75 to 86.
       * Neither parameter is read in the body. Unlike the root, these fields hold the
       * SwitchingProvider itself, with no DoubleCheck.provider wrapper.
       */
      public final void initializeFirstBatch(SavedStateHandle handle, dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.provider0 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 0);
         this.provider1 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 1);
         this.provider2 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 2);
         this.provider3 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 3);
         this.provider4 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 4);
         this.provider5 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 5);
         this.provider6 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 6);
         this.provider7 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 7);
         this.provider8 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 8);
         this.provider9 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 9);
         this.provider10 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 10);
         this.provider11 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 11);
         this.provider12 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 12);
         this.provider13 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 13);
         this.provider14 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 14);
         this.provider15 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 15);
         this.provider16 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 16);
         this.provider17 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 17);
         this.provider18 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 18);
         this.provider19 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 19);
         this.provider20 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 20);
         this.provider21 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 21);
         this.provider22 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 22);
         this.provider23 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 23);
         this.provider24 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 24);
      }

      /**
       * Second pass, ids 25 to 49; each provider captures the root, the retained graph and self.
       */
      public final void initializeSecondBatch(SavedStateHandle handle, dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.provider25 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 25);
         this.provider26 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 26);
         this.provider27 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 27);
         this.provider28 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 28);
         this.provider29 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 29);
         this.provider30 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 30);
         this.provider31 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 31);
         this.provider32 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 32);
         this.provider33 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 33);
         this.provider34 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 34);
         this.provider35 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 35);
         this.provider36 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 36);
         this.provider37 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 37);
         this.provider38 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 38);
         this.provider39 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 39);
         this.provider40 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 40);
         this.provider41 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 41);
         this.provider42 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 42);
         this.provider43 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 43);
         this.provider44 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 44);
         this.provider45 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 45);
         this.provider46 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 46);
         this.provider47 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 47);
         this.provider48 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 48);
         this.provider49 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 49);
      }

      /**
       * Third pass, ids 50 to 74.
       */
      public final void initializeThirdBatch(SavedStateHandle handle, dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.provider50 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 50);
         this.provider51 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 51);
         this.provider52 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 52);
         this.provider53 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 53);
         this.provider54 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 54);
         this.provider55 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 55);
         this.provider56 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 56);
         this.provider57 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 57);
         this.provider58 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 58);
         this.provider59 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 59);
         this.provider60 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 60);
         this.provider61 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 61);
         this.provider62 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 62);
         this.provider63 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 63);
         this.provider64 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 64);
         this.provider65 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 65);
         this.provider66 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 66);
         this.provider67 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 67);
         this.provider68 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 68);
         this.provider69 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 69);
         this.provider70 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 70);
         this.provider71 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 71);
         this.provider72 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 72);
         this.provider73 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 73);
         this.provider74 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 74);
      }

      /**
       * Fourth pass, ids 75 to 86. After it, every field read by getHiltViewModelMap() is non-null.
       */
      public final void initializeFourthBatch(SavedStateHandle handle, dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.provider75 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 75);
         this.provider76 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 76);
         this.provider77 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 77);
         this.provider78 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 78);
         this.provider79 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 79);
         this.provider80 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 80);
         this.provider81 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 81);
         this.provider82 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 82);
         this.provider83 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 83);
         this.provider84 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 84);
         this.provider85 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 85);
         this.provider86 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 86);
         this.provider87 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 87);
         this.provider88 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 88);
         this.provider89 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 89);
         this.provider90 = new SwitchingProvider(this.component, this.activityRetainedImpl, this.self, 90);
      }

      /**
       * InventoryRepository takes the ApplicationContextModule_ProvideContextFactory.provideContext value and the InventoryApi from provider31.
       */
      public final InventoryRepository createInventoryRepository() {
         return new InventoryRepository(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (inventory.api.InventoryApi)this.component.provider31.get());
      }

      /**
       * TableRepository needs only the TableApi from provider26.
       */
      public final TableRepository createTableRepository() {
         return new TableRepository((api.TableApi)this.component.provider26.get());
      }

      /**
       * Builds the view-model provider map, keyed by the class-name strings in ViewModelNames.
       * Entry order follows provider index: the first key pairs with provider0, mainViewModel with
       * provider44 and v2WorkBenchViewModel with provider86. The literal 87 passed to MapBuilder.newMapBuilder
       * equals the number of entries chained here. A new view model needs a field, an initialize
       * line, a switch case, a name constant in both ViewModelNames classes, an entry here and one
       * in ActivityCImpl.getViewModelKeys().
       */
      @Override
      public Map getHiltViewModelMap() {
         return dagger.internal.LazyClassKeyMap.of(dagger.internal.MapBuilder.<String, Object>newMapBuilder(91).put(ViewModelNames.addNewAddressViewModel, this.provider0).put(ViewModelNames.addPaymentTerminalViewModel, this.provider1).put(ViewModelNames.addDalneLorViewModel, this.provider2).put(ViewModelNames.amountInputViewModel, this.provider3).put(ViewModelNames.attendanceViewModel, this.provider4).put(ViewModelNames.autoBatchSettlementHistoryViewModel, this.provider5).put(ViewModelNames.autoPrintViewModel, this.provider6).put(ViewModelNames.barTabListViewModel, this.provider7).put(ViewModelNames.billListViewModel, this.provider8).put(ViewModelNames.billViewModel, this.provider9).put(ViewModelNames.cdsDetailViewModel, this.provider10).put(ViewModelNames.cdsViewModel, this.provider11).put(ViewModelNames.crmViewModel, this.provider12).put(ViewModelNames.calculatorViewModel, this.provider13).put(ViewModelNames.fenveTixViewModel, this.provider14).put(ViewModelNames.callerIDViewModel, this.provider15).put(ViewModelNames.cashBoxViewModel, this.provider16).put(ViewModelNames.categoryListViewModel, this.provider17).put(ViewModelNames.commonOrderViewModel, this.provider18).put(ViewModelNames.commonWebViewViewModel, this.provider19).put(ViewModelNames.deliveryAccountViewModel, this.provider20).put(ViewModelNames.deliveryLoginViewModel, this.provider21).put(ViewModelNames.deliveryOrderDetailViewModel, this.provider22).put(ViewModelNames.deliveryOrderListViewModel, this.provider23).put(ViewModelNames.deliveryOrderOperationViewModel, this.provider24).put(ViewModelNames.discountListViewModel, this.provider25).put(ViewModelNames.electronicScaleSettingViewModel, this.provider26).put(ViewModelNames.electronicScaleViewModel, this.provider27).put(ViewModelNames.ixriToViewModel, this.provider28).put(ViewModelNames.giftCardViewModel, this.provider29).put(ViewModelNames.dralaRelLoginViewModel, this.provider30).put(ViewModelNames.dralaRelOperationViewModel, this.provider31).put(ViewModelNames.dralaRelStatusViewModel, this.provider32).put(ViewModelNames.veltaLiaBackgroundViewModel, this.provider33).put(ViewModelNames.veltaLiaStatusViewModel, this.provider34).put(ViewModelNames.grapFoodLoginViewModel, this.provider35).put(ViewModelNames.hardwareViewModel, this.provider36).put(ViewModelNames.homeViewModel, this.provider37).put(ViewModelNames.imageViewModel, this.provider38).put(ViewModelNames.inStoreHistoryViewModel, this.provider39).put(ViewModelNames.invoiceViewModel, this.provider40).put(ViewModelNames.israelInvoiceViewModel, this.provider41).put(ViewModelNames.languageSettingViewModel, this.provider42).put(ViewModelNames.loginViewModel, this.provider43).put(ViewModelNames.mainViewModel, this.provider44).put(ViewModelNames.moneyOperateListViewModel, this.provider45).put(ViewModelNames.nfcScanViewModel, this.provider46).put(ViewModelNames.numericInputViewModel, this.provider47).put(ViewModelNames.onlinePayViewModel, this.provider48).put(ViewModelNames.orderCalculatorViewModel, this.provider49).put(ViewModelNames.orderDetailViewModel, this.provider50).put(ViewModelNames.orderListDetailViewModel, this.provider51).put(ViewModelNames.orderOperationViewModel, this.provider52).put(ViewModelNames.orderRecordViewModelV2, this.provider53).put(ViewModelNames.orderRecordViewModel, this.provider54).put(ViewModelNames.paxCheckoutListViewModel, this.provider55).put(ViewModelNames.payRecordViewModel, this.provider56).put(ViewModelNames.paymentTerminalViewModel, this.provider57).put(ViewModelNames.printJobFragmentViewModel, this.provider58).put(ViewModelNames.printJobViewModel, this.provider59).put(ViewModelNames.printStatusViewModel, this.provider60).put(ViewModelNames.printerProductSettingViewModel, this.provider61).put(ViewModelNames.printerSettingViewModel, this.provider62).put(ViewModelNames.productListViewModel, this.provider63).put(ViewModelNames.settingDetailViewModel, this.provider64).put(ViewModelNames.settlementHistoryViewModel, this.provider65).put(ViewModelNames.shiftManagementViewModel, this.provider66).put(ViewModelNames.galneZaListViewModel, this.provider67).put(ViewModelNames.shiftSoldProductListViewModel, this.provider68).put(ViewModelNames.shiftTipsListViewModel, this.provider69).put(ViewModelNames.shiftViewModel, this.provider70).put(ViewModelNames.shopeeLoginViewModel, this.provider71).put(ViewModelNames.shopeeOperationViewModel, this.provider72).put(ViewModelNames.shopeePollViewModel, this.provider73).put(ViewModelNames.shopeeStatusViewModel, this.provider74).put(ViewModelNames.soundSettingViewModel, this.provider75).put(ViewModelNames.specialDiscountViewModel, this.provider76).put(ViewModelNames.splashViewModel, this.provider77).put(ViewModelNames.tableViewModel, this.provider78).put(ViewModelNames.dalneLorAutoPrintSettingViewModel, this.provider79).put(ViewModelNames.dalneLorManageViewModel, this.provider80).put(ViewModelNames.templateViewModel, this.provider81).put(ViewModelNames.thirdPartyHistoryViewModel, this.provider82).put(ViewModelNames.tipsListViewModel, this.provider83).put(ViewModelNames.topUpListViewModel, this.provider84).put(ViewModelNames.transactionTipsViewModel, this.provider85).put(ViewModelNames.v2WorkBenchViewModel, this.provider86).put(ViewModelNames.inventoryViewModel, this.provider87).put(ViewModelNames.staffManageViewModel, this.provider88).put(ViewModelNames.unpaidListViewModel, this.provider89).put(ViewModelNames.newHomeViewModel, this.provider90).build());
      }

      /**
       * Always returns the empty map; no entries are provided through this method.
       */
      @Override
      public Map getHiltViewModelAssistedMap() {
         return Collections.EMPTY_MAP;
      }

      /**
       * Stores the three references before the four initialize passes. Those passes create
       * SwitchingProviders that capture self, so self must already be set, which the first line
       * ensures.
       */
      public ViewModelCImpl(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl, SavedStateHandle savedStateHandle, dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.self = this;
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
         this.savedStateHandle = savedStateHandle;
         this.initializeFirstBatch(savedStateHandle, lifecycle);
         this.initializeSecondBatch(savedStateHandle, lifecycle);
         this.initializeThirdBatch(savedStateHandle, lifecycle);
         this.initializeFourthBatch(savedStateHandle, lifecycle);
      }

      /**
       * Builds one view model per id. Cases mix root create methods and providers, reached through
       * component, with view-model-level create methods, reached through viewModelImpl.
       */
      public static final class SwitchingProvider implements dagger.internal.Provider {
         public final CalriLioComponentImpl component;
         public final ActivityRetainedCImpl activityRetainedImpl;
         public final ViewModelCImpl viewModelImpl;
         public final int id;

         public SwitchingProvider(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl, ViewModelCImpl viewModelImpl, int id) {
            this.component = component;
            this.activityRetainedImpl = activityRetainedImpl;
            this.viewModelImpl = viewModelImpl;
            this.id = id;
         }

         @Override
         public Object get() {
            // Ids 0 to 86 follow ViewModelNames order. Each call constructs a new view model, so
            // two gets on the same provider yield two objects. Any other id throws AssertionError.
            switch (this.id) {
               case 0:
                  return new com.fensaren.module_crm.address.AddNewAddressViewModel(this.viewModelImpl.createCRMRepository());
               case 1:
                  return new com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel(this.component.createShopRepository());
               case 2:
                  return new AddDalneLorViewModel(this.component.createShopRepository(), this.component.createPrinterRepository());
               case 4:
                  return new AttendanceViewModel(this.component.createShopRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 5:
                  return new com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel(this.component.createShopRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 6:
                  // AutoPrintViewModel reads the same PrintJobScheduler provider (provider4) that
                  // AutoPrintManager uses at application level, alongside new shop, printer,
                  // delivery and order repositories and provider7.
                  return new AutoPrintViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createDeliveryRepository(), this.component.createOrderRepository(), this.component.createPrintServiceHelper(), (PrintStatusWorkListRepository)this.component.provider7.get(), (com.fensaren.calrilio.print.PrintJobScheduler)this.component.provider4.get());
               case 7:
                  return new com.fensaren.module_table.bar_tab.BarTabListViewModel(this.viewModelImpl.createBarTabRepository(), this.component.createShopRepository());
               case 8:
                  return new BillListViewModel(this.component.createShopRepository(), this.component.createOrderRepository());
               case 9:
                  return new com.fensaren.module_checkout.view_model.BillViewModel(this.component.createShopRepository(), this.viewModelImpl.createCheckoutRepository(), this.component.createOrderRepository(), this.viewModelImpl.createBarTabRepository(), this.viewModelImpl.createCRMRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createOnlinePayRepository());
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
                  return new com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createCRMRepository(), new app.callerid.CallerIDRepository(dbprovider.CallerIdDaoFactory.provide(this.component.databaseModule, (AppDatabase)this.component.provider2.get()), (app.crm.api.CrmApi)this.component.provider15.get()));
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
                  return new com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel(this.viewModelImpl.createDralaRelRepository(), this.component.createShopRepository());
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
               case 38:
                  return new ImageViewModel();
               case 39:
                  return new com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository());
               case 40:
                  return new InvoiceViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.component.createPrinterRepository());
               case 41:
                  return new IsraelInvoiceViewModel(this.component.createShopRepository(), this.viewModelImpl.createCRMRepository());
               case 42:
                  return new LanguageSettingViewModel(this.component.createShopRepository());
               case 43:
                  // LoginViewModel needs thirteen arguments, among them the ApplicationContextModule_ProvideContextFactory.provideContext value, the
                  // LoginCallback from provider14 and the SessionManager from provider12. The root
                  // builds provider12's object using that same provider14.
                  return new LoginViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), this.component.createLoginRepository(), (delivery.DeliveryAction)this.component.provider14.get(), (login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createChangeScheduleRepository());
               case 44:
                  // MainViewModel is the largest binding, with eighteen arguments. It is the only
                  // one that receives this graph's savedStateHandle, passed last.
                  return new MainViewModel(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule), (login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper(), (delivery.DeliveryAction)this.component.provider14.get(), this.viewModelImpl.createDralaRelRepository(), this.viewModelImpl.createDeliverySettingRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createCDSRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.component.createOrderRepository(), this.viewModelImpl.createInventoryRepository(), this.viewModelImpl.createBarTabRepository(), this.viewModelImpl.savedStateHandle);
               case 45:
                  return new MoneyOperateListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 46:
                  return new com.fensaren.module_crm.nfc.NfcScanViewModel();
               case 47:
                  return new NumericInputViewModel();
               case 48:
                  return new OnlinePayViewModel(this.viewModelImpl.createOnlinePayRepository(), this.component.createShopRepository(), this.component.createPrinterRepository());
               case 49:
                  return new OrderCalculatorViewModel();
               case 50:
                  // OrderDetailViewModel takes thirteen arguments, mostly new repositories, plus
                  // the SessionManager from provider12 and provider7.
                  return new OrderDetailViewModel(this.component.createShopRepository(), (login.LoginService)this.component.provider12.get(), this.viewModelImpl.createPrintRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createDishRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCRMRepository(), this.viewModelImpl.createTableRepository(), this.viewModelImpl.createCloudPrinterRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createCheckoutRepository(), (PrintStatusWorkListRepository)this.component.provider7.get());
               case 51:
                  return new com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel(this.component.createShopRepository(), this.viewModelImpl.createCheckoutRepository(), this.viewModelImpl.createDishRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createPrintServiceHelper(), this.component.createOrderRepository());
               case 52:
                  return new com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.viewModelImpl.createCheckoutRepository(), this.component.createPrintServiceHelper(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintRepository());
               case 54:
                  return new com.fensaren.module_order.OrderRecordViewModel();
               case 55:
                  return new PaxCheckoutListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 56:
                  return new PayRecordViewModel(this.viewModelImpl.createOnlinePayRepository(), this.component.createShopRepository());
               case 57:
                  return new PaymentTerminalViewModel(this.component.createShopRepository());
               case 58:
                  return new PrintJobFragmentViewModel(this.component.createShopRepository(), this.component.createPrinterRepository());
               case 60:
                  return new PrintStatusViewModel((PrintStatusWorkListRepository)this.component.provider7.get(), this.component.createPrinterRepository(), (PrintStatusWorkListRepository)this.component.provider7.get(), this.component.createPrintServiceHelper());
               case 61:
                  return new com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel(this.component.createShopRepository(), this.viewModelImpl.createDishRepository());
               case 62:
                  // PrinterSettingViewModel receives the PrinterSettingMigrator from provider33
                  // and takes the ApplicationContextModule_ProvideContextFactory.provideContext value as its last argument.
                  return new PrinterSettingViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.viewModelImpl.createPrintTaskRepository(), this.component.createPrintServiceHelper(), (com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator)this.component.provider33.get(), dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(this.component.applicationModule));
               case 63:
                  return new ProductListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 64:
                  return new com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel(this.component.createShopRepository(), this.component.createPrinterRepository());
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
                  return new com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createShopRepository());
               case 73:
                  return new ShopeePollViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createDeliveryRepository());
               case 74:
                  return new ShopeeStatusViewModel(this.viewModelImpl.createShopeeFoodRepository(), this.component.createDeliveryRepository());
               case 75:
                  return new SoundSettingViewModel();
               case 76:
                  return new SpecialDiscountViewModel();
               case 77:
                  return new SplashViewModel(this.component.createPrintServiceHelper(), this.component.createShopRepository());
               case 78:
                  return new com.fensaren.module_table.view_model.TableViewModel(this.component.createShopRepository(), this.viewModelImpl.createTableRepository(), this.component.createPrinterRepository(), this.component.createPrintServiceHelper(), this.component.createOrderRepository());
               case 79:
                  return new DalneLorAutoPrintSettingViewModel(this.component.createShopRepository());
               case 80:
                  // DalneLorManageViewModel reads the same provider33 as case 62.
                  return new DalneLorManageViewModel(this.component.createShopRepository(), this.component.createPrinterRepository(), this.component.createPrintServiceHelper(), (com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator)this.component.provider33.get());
               case 81:
                  return new TemplateViewModel(this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.component.createPrinterRepository());
               case 82:
                  return new com.fensaren.module_order_list.history.online.OnlineHistoryViewModel(this.component.createShopRepository(), this.component.createOrderRepository(), this.viewModelImpl.createDeliverySettingRepository());
               case 83:
                  return new TipsListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 84:
                  return new TopUpListViewModel((shift.api.ShiftApi)this.component.provider17.get(), this.component.createShopRepository());
               case 86:
                  return new com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel((login.LoginService)this.component.provider12.get(), this.component.createShopRepository(), this.component.createPrintServiceHelper());
               case 87:
                  return new com.fensaren.module_home.inventory.InventoryViewModel(this.component.createShopRepository(), this.viewModelImpl.createInventoryRepository());
               case 88:
                  return new com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel(this.component.createShopRepository());
               case 89:
                  return new com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel(this.component.createShopRepository(), this.component.createOrderRepository());
               case 90:
                  return new com.fensaren.module_home.new_ui.NewHomeViewModel(this.component.createShopRepository(), this.component.createPrintServiceHelper(), this.viewModelImpl.createDeliverySettingRepository(), this.viewModelImpl.createBarTabRepository(), this.component.createOrderRepository());
               default:
                  // Reached for ids outside 0 to 86 and for the view models whose cases wait
                  // for their areas; the AssertionError carries the id.
                  throw new AssertionError(this.id);
            }
         }
      }

      /**
       * Map keys for getHiltViewModelMap(). Each constant is the fully qualified name of the view model class built
       * by the provider at the same position. Field order matches provider order 0 to 86.
       * ActivityCImpl holds a copy with identical strings, and the two copies need to stay equal
       * for the maps from getHiltViewModelMap() and getViewModelKeys() to share keys.
       */
      public abstract static class ViewModelNames {
         /**
          * For example, this first key pairs with provider0 and case 0, which builds
          * AddNewAddressViewModel.
          */
         public static String addNewAddressViewModel = "com.fensaren.module_crm.address.AddNewAddressViewModel";
         public static String addPaymentTerminalViewModel = "com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel";
         public static String addDalneLorViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel";
         public static String amountInputViewModel = "com.fensaren.module_common.ui.amount_input.AmountInputViewModel";
         public static String attendanceViewModel = "com.fensaren.module_home.attendance.AttendanceViewModel";
         public static String autoBatchSettlementHistoryViewModel = "com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel";
         public static String autoPrintViewModel = "com.fensaren.calrilio.print.AutoPrintViewModel";
         public static String barTabListViewModel = "com.fensaren.module_table.bar_tab.BarTabListViewModel";
         public static String billListViewModel = "com.fensaren.module_order_list.bill.view_model.BillListViewModel";
         public static String billViewModel = "com.fensaren.module_checkout.view_model.BillViewModel";
         public static String cdsDetailViewModel = "com.fensaren.calrilio.main.cds.CDSDetailViewModel";
         public static String cdsViewModel = "com.fensaren.calrilio.main.cds.CDSViewModel";
         public static String crmViewModel = "com.fensaren.module_crm.CRMViewModel";
         public static String calculatorViewModel = "com.fensaren.module_checkout.view_model.CalculatorViewModel";
         public static String fenveTixViewModel = "com.fensaren.module_home.call_waiter.FenveTixViewModel";
         public static String callerIDViewModel = "com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel";
         public static String cashBoxViewModel = "com.fensaren.module_home.cash_box.CashBoxViewModel";
         public static String categoryListViewModel = "com.fensaren.module_home.change_schedule.detail.CategoryListViewModel";
         public static String commonOrderViewModel = "com.fensaren.module_order.common_order.CommonOrderViewModel";
         public static String commonWebViewViewModel = "com.fensaren.module_webview.view_model.CommonWebViewViewModel";
         public static String deliveryAccountViewModel = "com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel";
         public static String deliveryLoginViewModel = "com.fensaren.module_delivery.login.DeliveryLoginViewModel";
         public static String deliveryOrderDetailViewModel = "com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel";
         public static String deliveryOrderListViewModel = "com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel";
         public static String deliveryOrderOperationViewModel = "com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel";
         public static String discountListViewModel = "com.fensaren.module_home.change_schedule.discount.DiscountListViewModel";
         public static String electronicScaleSettingViewModel = "com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModel";
         public static String electronicScaleViewModel = "com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModel";
         public static String ixriToViewModel = "com.fensaren.module_home.change_schedule.getoff.IxriToViewModel";
         public static String giftCardViewModel = "com.fensaren.module_crm.gift_card.GiftCardViewModel";
         public static String dralaRelLoginViewModel = "com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel";
         public static String dralaRelOperationViewModel = "com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel";
         public static String dralaRelStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel";
         public static String veltaLiaBackgroundViewModel = "com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel";
         public static String veltaLiaStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel";
         public static String grapFoodLoginViewModel = "com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel";
         public static String hardwareViewModel = "com.fensaren.calrilio.main.hardware.HardwareViewModel";
         public static String homeViewModel = "com.fensaren.module_home.new_ui.HomeViewModel";
         public static String imageViewModel = "com.fensaren.project_common.view_model.ImageViewModel";
         public static String inStoreHistoryViewModel = "com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel";
         public static String invoiceViewModel = "com.fensaren.module_crm.invoice.InvoiceViewModel";
         public static String israelInvoiceViewModel = "com.fensaren.module_crm.invoice.IsraelInvoiceViewModel";
         public static String languageSettingViewModel = "com.fensaren.calrilio.main.view_model.LanguageSettingViewModel";
         public static String loginViewModel = "com.fensaren.module_login.LoginViewModel";
         /**
          * Entry 44; its provider is the one that passes savedStateHandle into the view model.
          */
         public static String mainViewModel = "com.fensaren.calrilio.main.MainViewModel";
         public static String moneyOperateListViewModel = "com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel";
         public static String nfcScanViewModel = "com.fensaren.module_crm.nfc.NfcScanViewModel";
         public static String numericInputViewModel = "com.fensaren.module_checkout.view_model.NumericInputViewModel";
         public static String onlinePayViewModel = "com.fensaren.module_checkout.online_pay.OnlinePayViewModel";
         public static String orderCalculatorViewModel = "com.fensaren.module_order.common.view_model.OrderCalculatorViewModel";
         public static String orderDetailViewModel = "com.fensaren.module_order.orderDetail.OrderDetailViewModel";
         /**
          * Two OrderDetailViewModel classes exist in different packages. The full names keep these
          * keys distinct, so entries 50 and 51 never collide.
          */
         public static String orderListDetailViewModel = "com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel";
         public static String orderOperationViewModel = "com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel";
         public static String orderRecordViewModelV2 = "com.fensaren.module_order.OrderRecordViewModelV2";
         public static String orderRecordViewModel = "com.fensaren.module_order.OrderRecordViewModel";
         public static String paxCheckoutListViewModel = "com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel";
         public static String payRecordViewModel = "com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel";
         public static String paymentTerminalViewModel = "com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel";
         public static String printJobFragmentViewModel = "com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel";
         public static String printJobViewModel = "com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel";
         public static String printStatusViewModel = "com.fensaren.data.printer.work.PrintStatusViewModel";
         public static String printerProductSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel";
         public static String printerSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel";
         public static String productListViewModel = "com.fensaren.module_home.change_schedule.detail.ProductListViewModel";
         public static String settingDetailViewModel = "com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel";
         public static String settlementHistoryViewModel = "com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel";
         public static String shiftManagementViewModel = "com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel";
         public static String galneZaListViewModel = "com.fensaren.module_home.change_schedule.shift_detail.view_model.GalneZaListViewModel";
         public static String shiftSoldProductListViewModel = "com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel";
         public static String shiftTipsListViewModel = "com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel";
         public static String shiftViewModel = "com.fensaren.module_home.change_schedule.view_model.ShiftViewModel";
         public static String shopeeLoginViewModel = "com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel";
         public static String shopeeOperationViewModel = "com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel";
         public static String shopeePollViewModel = "com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel";
         public static String shopeeStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel";
         public static String soundSettingViewModel = "com.fensaren.calrilio.main.view_model.SoundSettingViewModel";
         public static String specialDiscountViewModel = "com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel";
         public static String splashViewModel = "com.fensaren.calrilio.splash.SplashViewModel";
         public static String tableViewModel = "com.fensaren.module_table.view_model.TableViewModel";
         public static String dalneLorAutoPrintSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorAutoPrintSettingViewModel";
         public static String dalneLorManageViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel";
         public static String templateViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel";
         public static String thirdPartyHistoryViewModel = "com.fensaren.module_order_list.history.online.OnlineHistoryViewModel";
         public static String tipsListViewModel = "com.fensaren.module_home.change_schedule.tips.TipsListViewModel";
         public static String topUpListViewModel = "com.fensaren.module_home.change_schedule.detail.TopUpListViewModel";
         public static String transactionTipsViewModel = "com.fensaren.module_order_list.transaction.TransactionTipsViewModel";
         public static String newHomeViewModel = "com.fensaren.module_home.new_ui.NewHomeViewModel";
         public static String unpaidListViewModel = "com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel";
         public static String staffManageViewModel = "com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel";
         public static String inventoryViewModel = "com.fensaren.module_home.inventory.InventoryViewModel";
         public static String v2WorkBenchViewModel = "com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel";
      }
   }

   /**
    * Per-activity graph. Nearly every inject method leaves the activity untouched; SplashActivity
    * alone receives a member. The rest of its work is handing out view-model and fragment builders
    * and the key map from getViewModelKeys().
    */
   public static final class ActivityCImpl extends components.AppActivityComponent {
      public final ActivityCImpl self;
      public final CalriLioComponentImpl component;
      public final ActivityRetainedCImpl activityRetainedImpl;

      /**
       * The Activity argument is not stored; only the root and retained graph references are kept.
       */
      public ActivityCImpl(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl, Activity activity) {
         this.self = this;
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
      }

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
      public void inject(MainActivity activity) {
      }

      @Override
      public void inject(OnlinePayActivity activity) {
      }

      @Override
      public void inject(InvoiceActivity activity) {
      }

      @Override
      public void inject(AttendanceActivity activity) {
      }

      @Override
      public void inject(DeliveryLoginActivity activity) {
      }

      /**
       * Returns a new ViewModelCBuilder tied to the root and retained graph on each call; it needs
       * a SavedStateHandle and a creation context before build.
       */
      @Override
      public dagger.hilt.android.internal.builders.ViewModelComponentBuilder getViewModelComponentBuilder() {
         return new ViewModelCBuilder(this.component, this.activityRetainedImpl);
      }

      /**
       * Returns a new FragmentCBuilder that also carries this activity graph; FragmentCImpl uses
       * it to reach getHiltInternalFactoryFactory().
       */
      @Override
      public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
         return new FragmentCBuilder(this.component, this.activityRetainedImpl, this.self);
      }

      /**
       * Sets the SessionManager from the root's provider12 on the SplashActivity through
       * SplashActivityInjector, then returns the same activity.
       */
      public final SplashActivity injectSplashActivity(SplashActivity activity) {
         com.fensaren.calrilio.splash.SplashActivityInjector.injectSessionManager(activity, (login.LoginService)this.component.provider12.get());
         return activity;
      }

      /**
       * Hands InternalFactoryFactory_Factory.newInstance the key map from getViewModelKeys() and a new ViewModelCBuilder. Fragments reuse this
       * through FragmentCImpl.getHiltInternalFactoryFactory(), so fragment and activity lookups draw on the same keys and the
       * same retained graph.
       */
      @Override
      public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
         return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(this.getViewModelKeys(), new ViewModelCBuilder(this.component, this.activityRetainedImpl));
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
      public void inject(CDSSettingDetailActivity activity) {
      }

      @Override
      public void inject(LoginActivity activity) {
      }

      /**
       * Pairs each name in this class's ViewModelNames with the value from the matching key
       * class's provide(), in the same eighty-seven-entry order as ViewModelCImpl.a(). A name
       * added to one map and not the other leaves the two maps with different key sets.
       */
      @Override
      public Map getViewModelKeys() {
         return dagger.internal.LazyClassKeyMap.of(dagger.internal.MapBuilder.<String, Object>newMapBuilder(91).put(ViewModelNames.addNewAddressViewModel, AddNewAddressViewModelKey.provide()).put(ViewModelNames.addPaymentTerminalViewModel, com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModelKey.provide()).put(ViewModelNames.addDalneLorViewModel, dalnelor.AddDalneLorViewModelKey.provide()).put(ViewModelNames.amountInputViewModel, amountinput.AmountInputViewModelKey.provide()).put(ViewModelNames.attendanceViewModel, com.fensaren.module_home.attendance.AttendanceViewModelKey.provide()).put(ViewModelNames.autoBatchSettlementHistoryViewModel, shift.AutoBatchSettlementHistoryViewModelKey.provide()).put(ViewModelNames.autoPrintViewModel, com.fensaren.calrilio.print.AutoPrintViewModelKey.provide()).put(ViewModelNames.barTabListViewModel, com.fensaren.module_table.bar_tab.BarTabListViewModelKey.provide()).put(ViewModelNames.billListViewModel, com.fensaren.module_order_list.bill.view_model.BillListViewModelKey.provide()).put(ViewModelNames.billViewModel, BillViewModelKey.provide()).put(ViewModelNames.cdsDetailViewModel, com.fensaren.calrilio.main.cds.CDSDetailViewModelKey.provide()).put(ViewModelNames.cdsViewModel, com.fensaren.calrilio.main.cds.CDSViewModelKey.provide()).put(ViewModelNames.crmViewModel, crm.CRMViewModelKey.provide()).put(ViewModelNames.calculatorViewModel, CalculatorViewModelKey.provide()).put(ViewModelNames.fenveTixViewModel, fenvetix.FenveTixViewModelKey.provide()).put(ViewModelNames.callerIDViewModel, callerid.CallerIDViewModelKey.provide()).put(ViewModelNames.cashBoxViewModel, com.fensaren.module_home.cash_box.CashBoxViewModelKey.provide()).put(ViewModelNames.categoryListViewModel, shiftdetail.CategoryListViewModelKey.provide()).put(ViewModelNames.commonOrderViewModel, com.fensaren.module_order.common_order.CommonOrderViewModelKey.provide()).put(ViewModelNames.commonWebViewViewModel, webview.CommonWebViewViewModelKey.provide()).put(ViewModelNames.deliveryAccountViewModel, com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModelKey.provide()).put(ViewModelNames.deliveryLoginViewModel, com.fensaren.module_delivery.login.DeliveryLoginViewModelKey.provide()).put(ViewModelNames.deliveryOrderDetailViewModel, com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModelKey.provide()).put(ViewModelNames.deliveryOrderListViewModel, com.fensaren.module_delivery.order_list.DeliveryOrderListViewModelKey.provide()).put(ViewModelNames.deliveryOrderOperationViewModel, com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModelKey.provide()).put(ViewModelNames.discountListViewModel, discount.DiscountListViewModelKey.provide()).put(ViewModelNames.electronicScaleSettingViewModel, ElectronicScaleSettingViewModelKey.provide()).put(ViewModelNames.electronicScaleViewModel, ElectronicScaleViewModelKey.provide()).put(ViewModelNames.ixriToViewModel, GetOffStatViewModelKey.provide()).put(ViewModelNames.giftCardViewModel, GiftCardViewModelKey.provide()).put(ViewModelNames.dralaRelLoginViewModel, gofoodlogin.DralaRelLoginViewModelKey.provide()).put(ViewModelNames.dralaRelOperationViewModel, com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModelKey.provide()).put(ViewModelNames.dralaRelStatusViewModel, com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModelKey.provide()).put(ViewModelNames.veltaLiaBackgroundViewModel, grabfoodpoll.VeltaLiaBackgroundViewModelKey.provide()).put(ViewModelNames.veltaLiaStatusViewModel, com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModelKey.provide()).put(ViewModelNames.grapFoodLoginViewModel, grabfoodlogin.GrapFoodLoginViewModelKey.provide()).put(ViewModelNames.hardwareViewModel, hardware.HardwareViewModelKey.provide()).put(ViewModelNames.homeViewModel, com.fensaren.module_home.new_ui.HomeViewModelKey.provide()).put(ViewModelNames.imageViewModel, image.ImageViewModelKey.provide()).put(ViewModelNames.inStoreHistoryViewModel, instorehistory.InStoreHistoryViewModelKey.provide()).put(ViewModelNames.invoiceViewModel, com.fensaren.module_crm.invoice.InvoiceViewModelKey.provide()).put(ViewModelNames.israelInvoiceViewModel, com.fensaren.module_crm.invoice.IsraelInvoiceViewModelKey.provide()).put(ViewModelNames.languageSettingViewModel, com.fensaren.calrilio.main.view_model.LanguageSettingViewModelKey.provide()).put(ViewModelNames.loginViewModel, loginui.LoginViewModelKey.provide()).put(ViewModelNames.mainViewModel, mainui.MainViewModelKey.provide()).put(ViewModelNames.moneyOperateListViewModel, money.MoneyOperateListViewModelKey.provide()).put(ViewModelNames.nfcScanViewModel, NfcScanViewModelKey.provide()).put(ViewModelNames.numericInputViewModel, NumericInputViewModelKey.provide()).put(ViewModelNames.onlinePayViewModel, com.fensaren.module_checkout.online_pay.OnlinePayViewModelKey.provide()).put(ViewModelNames.orderCalculatorViewModel, ordercalculator.OrderCalculatorViewModelKey.provide()).put(ViewModelNames.orderDetailViewModel, com.fensaren.module_order.orderDetail.OrderDetailViewModelKey.provide()).put(ViewModelNames.orderListDetailViewModel, com.fensaren.module_order_list.detail.view_model.OrderDetailViewModelKey.provide()).put(ViewModelNames.orderOperationViewModel, OrderOperationViewModelKey.provide()).put(ViewModelNames.orderRecordViewModelV2, com.fensaren.module_order.OrderRecordViewModelV2Key.provide()).put(ViewModelNames.orderRecordViewModel, com.fensaren.module_order.OrderRecordViewModelKey.provide()).put(ViewModelNames.paxCheckoutListViewModel, PaxCheckoutListViewModelKey.provide()).put(ViewModelNames.payRecordViewModel, payrecord.PayRecordViewModelKey.provide()).put(ViewModelNames.paymentTerminalViewModel, com.fensaren.calrilio.main.view_model.PaymentTerminalViewModelKey.provide()).put(ViewModelNames.printJobFragmentViewModel, printjob.PrintJobFragmentViewModelKey.provide()).put(ViewModelNames.printJobViewModel, printjob.PrintJobViewModelKey.provide()).put(ViewModelNames.printStatusViewModel, printstatus.PrintStatusViewModelKey.provide()).put(ViewModelNames.printerProductSettingViewModel, printerdetail.PrinterProductSettingViewModelKey.provide()).put(ViewModelNames.printerSettingViewModel, PrinterSettingViewModelKey.provide()).put(ViewModelNames.productListViewModel, ProductListViewModelKey.provide()).put(ViewModelNames.settingDetailViewModel, printerdetail.SettingDetailViewModelKey.provide()).put(ViewModelNames.settlementHistoryViewModel, shift.SettlementHistoryViewModelKey.provide()).put(ViewModelNames.shiftManagementViewModel, shift.ShiftManagementViewModelKey.provide()).put(ViewModelNames.galneZaListViewModel, galneza.GalneZaListViewModelKey.provide()).put(ViewModelNames.shiftSoldProductListViewModel, shiftdetail.ShiftSoldProductListViewModelKey.provide()).put(ViewModelNames.shiftTipsListViewModel, galneza.ShiftTipsListViewModelKey.provide()).put(ViewModelNames.shiftViewModel, shift.ShiftViewModelKey.provide()).put(ViewModelNames.shopeeLoginViewModel, com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModelKey.provide()).put(ViewModelNames.shopeeOperationViewModel, com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModelKey.provide()).put(ViewModelNames.shopeePollViewModel, com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModelKey.provide()).put(ViewModelNames.shopeeStatusViewModel, com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModelKey.provide()).put(ViewModelNames.soundSettingViewModel, com.fensaren.calrilio.main.view_model.SoundSettingViewModelKey.provide()).put(ViewModelNames.specialDiscountViewModel, specialdiscount.SpecialDiscountViewModelKey.provide()).put(ViewModelNames.splashViewModel, com.fensaren.calrilio.splash.SplashViewModelKey.provide()).put(ViewModelNames.tableViewModel, tableui.TableViewModelKey.provide()).put(ViewModelNames.dalneLorAutoPrintSettingViewModel, dalnelor.DalneLorAutoPrintSettingViewModelKey.provide()).put(ViewModelNames.dalneLorManageViewModel, dalnelor.DalneLorManageViewModelKey.provide()).put(ViewModelNames.templateViewModel, template.TemplateViewModelKey.provide()).put(ViewModelNames.thirdPartyHistoryViewModel, thirdpartyhistory.ThirdPartyHistoryViewModelKey.provide()).put(ViewModelNames.tipsListViewModel, tips.TipsListViewModelKey.provide()).put(ViewModelNames.topUpListViewModel, TopUpListViewModelKey.provide()).put(ViewModelNames.transactionTipsViewModel, TransactionTipsViewModelKey.provide()).put(ViewModelNames.v2WorkBenchViewModel, com.fensaren.calrilio.main.view_model.V2WorkBenchViewModelKey.provide()).put(ViewModelNames.inventoryViewModel, Boolean.TRUE).put(ViewModelNames.staffManageViewModel, Boolean.TRUE).put(ViewModelNames.unpaidListViewModel, Boolean.TRUE).put(ViewModelNames.newHomeViewModel, Boolean.TRUE).build());
      }

      @Override
      public void inject(AutoBatchSettlementHistoryActivity activity) {
      }

      @Override
      public void inject(BillActivity activity) {
      }

      @Override
      public void inject(ShiftDetailActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_checkout.online_pay.scan.ScanActivity activity) {
      }

      /**
       * The only activity whose inject method does work; it delegates to injectSplashActivity.
       */
      @Override
      public void inject(SplashActivity activity) {
         this.injectSplashActivity(activity);
      }

      @Override
      public void inject(CommonOrderActivity activity) {
      }

      @Override
      public void inject(SettlementHistoryActivity activity) {
      }

      @Override
      public void inject(TokenInValidActivity activity) {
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

      @Override
      public void inject(com.fensaren.module_order.orderDetail.TableOrderDetailActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_delivery.order_detail.CalriLioDeliveryOrderDetailActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_delivery.order_detail.DeliveryOrderDetailActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.AddDalneLorActivity activity) {
      }

      @Override
      public void inject(com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity activity) {
      }

      /**
       * Copy of ViewModelCImpl.ViewModelNames used by getViewModelKeys(). Inside ActivityCImpl the unqualified
       * name ViewModelNames resolves to this class, so both copies need identical strings.
       */
      public abstract static class ViewModelNames {
         public static String addNewAddressViewModel = "com.fensaren.module_crm.address.AddNewAddressViewModel";
         public static String addPaymentTerminalViewModel = "com.fensaren.calrilio.main.view_model.AddPaymentTerminalViewModel";
         public static String addDalneLorViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddDalneLorViewModel";
         public static String amountInputViewModel = "com.fensaren.module_common.ui.amount_input.AmountInputViewModel";
         public static String attendanceViewModel = "com.fensaren.module_home.attendance.AttendanceViewModel";
         public static String autoBatchSettlementHistoryViewModel = "com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel";
         public static String autoPrintViewModel = "com.fensaren.calrilio.print.AutoPrintViewModel";
         public static String barTabListViewModel = "com.fensaren.module_table.bar_tab.BarTabListViewModel";
         public static String billListViewModel = "com.fensaren.module_order_list.bill.view_model.BillListViewModel";
         public static String billViewModel = "com.fensaren.module_checkout.view_model.BillViewModel";
         public static String cdsDetailViewModel = "com.fensaren.calrilio.main.cds.CDSDetailViewModel";
         public static String cdsViewModel = "com.fensaren.calrilio.main.cds.CDSViewModel";
         public static String crmViewModel = "com.fensaren.module_crm.CRMViewModel";
         public static String calculatorViewModel = "com.fensaren.module_checkout.view_model.CalculatorViewModel";
         public static String fenveTixViewModel = "com.fensaren.module_home.call_waiter.FenveTixViewModel";
         public static String callerIDViewModel = "com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel";
         public static String cashBoxViewModel = "com.fensaren.module_home.cash_box.CashBoxViewModel";
         public static String categoryListViewModel = "com.fensaren.module_home.change_schedule.detail.CategoryListViewModel";
         public static String commonOrderViewModel = "com.fensaren.module_order.common_order.CommonOrderViewModel";
         public static String commonWebViewViewModel = "com.fensaren.module_webview.view_model.CommonWebViewViewModel";
         public static String deliveryAccountViewModel = "com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel";
         public static String deliveryLoginViewModel = "com.fensaren.module_delivery.login.DeliveryLoginViewModel";
         public static String deliveryOrderDetailViewModel = "com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel";
         public static String deliveryOrderListViewModel = "com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel";
         public static String deliveryOrderOperationViewModel = "com.fensaren.module_delivery.order_detail.DeliveryOrderOperationViewModel";
         public static String discountListViewModel = "com.fensaren.module_home.change_schedule.discount.DiscountListViewModel";
         public static String electronicScaleSettingViewModel = "com.fensaren.calrilio.main.electronic_scale.ElectronicScaleSettingViewModel";
         public static String electronicScaleViewModel = "com.fensaren.calrilio.main.electronic_scale.ElectronicScaleViewModel";
         public static String ixriToViewModel = "com.fensaren.module_home.change_schedule.getoff.IxriToViewModel";
         public static String giftCardViewModel = "com.fensaren.module_crm.gift_card.GiftCardViewModel";
         public static String dralaRelLoginViewModel = "com.fensaren.module_delivery.go_food.login.viewmodel.DralaRelLoginViewModel";
         public static String dralaRelOperationViewModel = "com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel";
         public static String dralaRelStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel";
         public static String veltaLiaBackgroundViewModel = "com.fensaren.module_delivery.grab_food.background_poll.VeltaLiaBackgroundViewModel";
         public static String veltaLiaStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel";
         public static String grapFoodLoginViewModel = "com.fensaren.module_delivery.grab_food.viewmodel.GrapFoodLoginViewModel";
         public static String hardwareViewModel = "com.fensaren.calrilio.main.hardware.HardwareViewModel";
         public static String homeViewModel = "com.fensaren.module_home.new_ui.HomeViewModel";
         public static String imageViewModel = "com.fensaren.project_common.view_model.ImageViewModel";
         public static String inStoreHistoryViewModel = "com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel";
         public static String invoiceViewModel = "com.fensaren.module_crm.invoice.InvoiceViewModel";
         public static String israelInvoiceViewModel = "com.fensaren.module_crm.invoice.IsraelInvoiceViewModel";
         public static String languageSettingViewModel = "com.fensaren.calrilio.main.view_model.LanguageSettingViewModel";
         public static String loginViewModel = "com.fensaren.module_login.LoginViewModel";
         public static String mainViewModel = "com.fensaren.calrilio.main.MainViewModel";
         public static String moneyOperateListViewModel = "com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel";
         public static String nfcScanViewModel = "com.fensaren.module_crm.nfc.NfcScanViewModel";
         public static String numericInputViewModel = "com.fensaren.module_checkout.view_model.NumericInputViewModel";
         public static String onlinePayViewModel = "com.fensaren.module_checkout.online_pay.OnlinePayViewModel";
         public static String orderCalculatorViewModel = "com.fensaren.module_order.common.view_model.OrderCalculatorViewModel";
         public static String orderDetailViewModel = "com.fensaren.module_order.orderDetail.OrderDetailViewModel";
         public static String orderListDetailViewModel = "com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel";
         public static String orderOperationViewModel = "com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel";
         public static String orderRecordViewModelV2 = "com.fensaren.module_order.OrderRecordViewModelV2";
         public static String orderRecordViewModel = "com.fensaren.module_order.OrderRecordViewModel";
         public static String paxCheckoutListViewModel = "com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel";
         public static String payRecordViewModel = "com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel";
         public static String paymentTerminalViewModel = "com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel";
         public static String printJobFragmentViewModel = "com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel";
         public static String printJobViewModel = "com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel";
         public static String printStatusViewModel = "com.fensaren.data.printer.work.PrintStatusViewModel";
         public static String printerProductSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel";
         public static String printerSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel";
         public static String productListViewModel = "com.fensaren.module_home.change_schedule.detail.ProductListViewModel";
         public static String settingDetailViewModel = "com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel";
         public static String settlementHistoryViewModel = "com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel";
         public static String shiftManagementViewModel = "com.fensaren.module_home.change_schedule.view_model.ShiftManagementViewModel";
         public static String galneZaListViewModel = "com.fensaren.module_home.change_schedule.shift_detail.view_model.GalneZaListViewModel";
         public static String shiftSoldProductListViewModel = "com.fensaren.module_home.change_schedule.detail.ShiftSoldProductListViewModel";
         public static String shiftTipsListViewModel = "com.fensaren.module_home.change_schedule.shift_detail.view_model.ShiftTipsListViewModel";
         public static String shiftViewModel = "com.fensaren.module_home.change_schedule.view_model.ShiftViewModel";
         public static String shopeeLoginViewModel = "com.fensaren.module_delivery.shopee_food.login.viewmodel.ShopeeLoginViewModel";
         public static String shopeeOperationViewModel = "com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel";
         public static String shopeePollViewModel = "com.fensaren.module_delivery.shopee_food.poll.ShopeePollViewModel";
         public static String shopeeStatusViewModel = "com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel";
         public static String soundSettingViewModel = "com.fensaren.calrilio.main.view_model.SoundSettingViewModel";
         public static String specialDiscountViewModel = "com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel";
         public static String splashViewModel = "com.fensaren.calrilio.splash.SplashViewModel";
         public static String tableViewModel = "com.fensaren.module_table.view_model.TableViewModel";
         public static String dalneLorAutoPrintSettingViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorAutoPrintSettingViewModel";
         public static String dalneLorManageViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.DalneLorManageViewModel";
         public static String templateViewModel = "com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel";
         public static String thirdPartyHistoryViewModel = "com.fensaren.module_order_list.history.online.OnlineHistoryViewModel";
         public static String tipsListViewModel = "com.fensaren.module_home.change_schedule.tips.TipsListViewModel";
         public static String topUpListViewModel = "com.fensaren.module_home.change_schedule.detail.TopUpListViewModel";
         public static String transactionTipsViewModel = "com.fensaren.module_order_list.transaction.TransactionTipsViewModel";
         public static String newHomeViewModel = "com.fensaren.module_home.new_ui.NewHomeViewModel";
         public static String unpaidListViewModel = "com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel";
         public static String staffManageViewModel = "com.fensaren.module_home.staff_manage.view_model.StaffManageViewModel";
         public static String inventoryViewModel = "com.fensaren.module_home.inventory.InventoryViewModel";
         public static String v2WorkBenchViewModel = "com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel";
      }
   }

   /**
    * Per-fragment graph. It keeps the root, retained and activity graphs, injects nothing into any
    * listed fragment, and routes getHiltInternalFactoryFactory() to the activity graph.
    */
   public static final class FragmentCImpl extends components.AppFragmentComponent {
      public final FragmentCImpl self;
      public final CalriLioComponentImpl component;
      public final ActivityRetainedCImpl activityRetainedImpl;
      public final ActivityCImpl activityImpl;

      /**
       * The Fragment argument is not stored.
       */
      public FragmentCImpl(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl, ActivityCImpl activityImpl, Fragment fragment) {
         this.self = this;
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
         this.activityImpl = activityImpl;
      }

      /**
       * Returns the activity graph's result, so a fragment sees the same key map and a
       * ViewModelCBuilder bound to the same retained graph as its host activity, with a new
       * builder object per call.
       */
      @Override
      public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
         return this.activityImpl.getHiltInternalFactoryFactory();
      }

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
      public void inject(LanguageSettingFragment fragment) {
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
      public void inject(ThirdPartyHistoryFragment fragment) {
      }

      @Override
      public void inject(CallerIDSettingFragment fragment) {
      }
   }

   /**
    * Collects the one input a service graph needs. Call service(service) before build(), since the field
    * starts null.
    */
   public static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
      public Service service;
      public final CalriLioComponentImpl component;

      public ServiceComponentBuilder(CalriLioComponentImpl component) {
         this.component = component;
      }

      /**
       * Passes the stored service, null if service(...) was never called, to Preconditions.checkBuilderRequirement with Service.class
       * before building. ServiceComponentImpl then ignores the service itself.
       */
      @Override
      public components.AppServiceComponent build() {
         dagger.internal.Preconditions.checkBuilderRequirement(this.service, Service.class);
         return new ServiceComponentImpl(this.component, this.service);
      }

      /**
       * Runs the argument through Preconditions.checkNotNull, stores it and returns this builder for chaining.
       */
      @Override
      public ServiceComponentBuilder service(Service service) {
         this.service = (Service)dagger.internal.Preconditions.checkNotNull(service);
         return this;
      }
   }

   /**
    * Collects the two inputs of a view-model graph. Both must be set through savedStateHandle(...) and viewModelLifecycle(...), in
    * either order, before build().
    */
   public static final class ViewModelCBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
      public SavedStateHandle savedStateHandle;
      public dagger.hilt.android.ViewModelLifecycle creationContext;
      public final CalriLioComponentImpl component;
      public final ActivityRetainedCImpl activityRetainedImpl;

      public ViewModelCBuilder(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl) {
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
      }

      @Override
      public components.AppViewModelComponent build() {
         // Both stored values go to Preconditions.checkBuilderRequirement with their classes before construction, the handle
         // first and the creation context second.
         dagger.internal.Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
         dagger.internal.Preconditions.checkBuilderRequirement(this.creationContext, dagger.hilt.android.ViewModelLifecycle.class);
         // Each build creates a separate ViewModelCImpl with its own eighty-seven providers,
         // sharing only the root and retained graph.
         return new ViewModelCImpl(this.component, this.activityRetainedImpl, this.savedStateHandle, this.creationContext);
      }

      /**
       * Stores the SavedStateHandle that only case 44 reads, then returns this builder.
       */
      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
         this.savedStateHandle = (SavedStateHandle)dagger.internal.Preconditions.checkNotNull(handle);
         return this;
      }

      /**
       * Stores the creation context, which ViewModelCImpl passes to its initialize batches, then
       * returns this builder.
       */
      @Override
      public ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle lifecycle) {
         this.creationContext = (dagger.hilt.android.ViewModelLifecycle)dagger.internal.Preconditions.checkNotNull(lifecycle);
         return this;
      }
   }

   /**
    * Collects the Fragment for one fragment graph; fragment(fragment) must run before build().
    */
   public static final class FragmentCBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
      public Fragment fragment;
      public final CalriLioComponentImpl component;
      public final ActivityRetainedCImpl activityRetainedImpl;
      public final ActivityCImpl activityImpl;

      public FragmentCBuilder(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl, ActivityCImpl activityImpl) {
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
         this.activityImpl = activityImpl;
      }

      @Override
      public components.AppFragmentComponent build() {
         // Hands the stored fragment to Preconditions.checkBuilderRequirement with Fragment.class, then builds a FragmentCImpl
         // carrying all three parent references.
         dagger.internal.Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
         return new FragmentCImpl(this.component, this.activityRetainedImpl, this.activityImpl, this.fragment);
      }

      @Override
      public FragmentCBuilder fragment(Fragment fragment) {
         this.fragment = (Fragment)dagger.internal.Preconditions.checkNotNull(fragment);
         return this;
      }
   }

   /**
    * Collects the Activity for one activity graph; activity(activity) must run before build().
    */
   public static final class ActivityCBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
      public Activity activity;
      public final CalriLioComponentImpl component;
      public final ActivityRetainedCImpl activityRetainedImpl;

      public ActivityCBuilder(CalriLioComponentImpl component, ActivityRetainedCImpl activityRetainedImpl) {
         this.component = component;
         this.activityRetainedImpl = activityRetainedImpl;
      }

      @Override
      public ActivityCBuilder activity(Activity activity) {
         this.activity = (Activity)dagger.internal.Preconditions.checkNotNull(activity);
         return this;
      }

      /**
       * Passes the stored activity to Preconditions.checkBuilderRequirement with Activity.class, then builds a new ActivityCImpl.
       * Each call gives a separate graph that shares the root and retained graph.
       */
      @Override
      public components.AppActivityComponent build() {
         dagger.internal.Preconditions.checkBuilderRequirement(this.activity, Activity.class);
         return new ActivityCImpl(this.component, this.activityRetainedImpl, this.activity);
      }
   }

   /**
    * Collects the holder for one retained graph; savedStateHandleHolder(holder) must run before build().
    */
   public static final class ActivityRetainedCBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
      public dagger.hilt.android.internal.managers.SavedStateHandleHolder lifecycle;
      public final CalriLioComponentImpl component;

      public ActivityRetainedCBuilder(CalriLioComponentImpl component) {
         this.component = component;
      }

      @Override
      public components.AppActivityRetainedComponent build() {
         // Passes the stored holder to Preconditions.checkBuilderRequirement with its class before constructing
         // ActivityRetainedCImpl, whose initialize creates the single provider0.
         dagger.internal.Preconditions.checkBuilderRequirement(this.lifecycle, dagger.hilt.android.internal.managers.SavedStateHandleHolder.class);
         return new ActivityRetainedCImpl(this.component, this.lifecycle);
      }

      @Override
      public ActivityRetainedCBuilder savedStateHandleHolder(dagger.hilt.android.internal.managers.SavedStateHandleHolder holder) {
         this.lifecycle = (dagger.hilt.android.internal.managers.SavedStateHandleHolder)dagger.internal.Preconditions.checkNotNull(holder);
         return this;
      }
   }
}
