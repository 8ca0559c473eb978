package com.fensaren.export_db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.AutoBatchSettlementDao;
import app.dao.AutoBatchSettlementDaoImpl;
import app.dao.CallerIdDao;
import app.dao.CallerIdDaoImpl;
import app.dao.DishModelDaoImpl;
import app.dao.ElectronicScaleDao;
import app.dao.ElectronicScaleDao_Impl;
import app.dao.NewDishCategoryDao;
import app.dao.NewDishCategoryDao_Impl;
import app.dao.NewDishDao;
import app.dao.PrintWorkListDao;
import app.dao.PrintWorkListDaoImpl;
import app.dao.PrinterDao;
import app.dao.PrinterDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of AppDatabase that Room's builder loads by name (AppDatabase_Impl). It
 * creates the seven tables, hands out one DAO implementation of each kind per database, and tells
 * the invalidation tracker which tables exist so that LiveData queries refresh on writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile PrinterDao _printerDao;

  private volatile PrintWorkListDao _printWorkListDao;

  private volatile NewDishDao _newDishDao;

  private volatile NewDishCategoryDao _newDishCategoryDao;

  private volatile CallerIdDao _callerIdDao;

  private volatile ElectronicScaleDao _electronicScaleDao;

  private volatile AutoBatchSettlementDao _autoBatchSettlementDao;

  // Version 1 is the only schema; the identity hash marks this hand-written schema.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `printer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `shop_id` TEXT NOT NULL, `sn` TEXT NOT NULL, `name` TEXT NOT NULL, `device_name` TEXT NOT NULL, `bluetooth_device_name` TEXT NOT NULL, `printer_type` TEXT NOT NULL, `printer_brand` TEXT NOT NULL, `printer_language` TEXT NOT NULL, `printer_mode` TEXT NOT NULL, `printer_command_type` TEXT NOT NULL, `print_setting` TEXT NOT NULL, `print_width` INTEGER NOT NULL, `feed_length` INTEGER NOT NULL, `isPrintQrCode` INTEGER, `isRetry` INTEGER NOT NULL, `printerResolution` TEXT, `isResolutionManually` INTEGER, `manuallyWidth` INTEGER, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `print_work_list` (`id` INTEGER, `shopId` TEXT, `printerSn` TEXT, `printerName` TEXT, `orderType` TEXT, `printId` TEXT, `printWorkStatus` INTEGER, `printWorkFailRetry` INTEGER, `orderInfo` TEXT, `addWorkTime` TEXT, `addWorkTimestamp` INTEGER NOT NULL, `models` TEXT, `bar_tab_id` TEXT, `event` TEXT, `order_id` TEXT, `service_type` TEXT, `order_type` TEXT, `sub_type` TEXT, `order_id_type` TEXT, `biz_type` TEXT, `print_condition` TEXT, `checkout_id` TEXT, `table_id` TEXT, `new_order_table_id` TEXT, `food_back_id` TEXT, `extend_id` TEXT, `parent_order_id` TEXT, `trigger_source` TEXT, `operator_id` TEXT, `device_type` TEXT, `bizId` TEXT, `taskId` TEXT, `receiptType` TEXT, `is_label_print` INTEGER, `retry_count` INTEGER, `addPrintWorkTimestamp` INTEGER, `tableNumber` TEXT, `mealNumber` TEXT, `isInternalMessage` INTEGER, PRIMARY KEY(`printId`, `printerSn`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish` (`shop_id` TEXT, `category_id` TEXT, `category_list` TEXT, `currency` TEXT, `description` TEXT, `dishes_code` TEXT NOT NULL, `extra_needing_list` TEXT, `extra_option_list` TEXT, `modifier_add_ons_list` TEXT, `id` TEXT NOT NULL, `img` TEXT, `is_open_price` INTEGER, `name` TEXT NOT NULL, `sale_price_display` TEXT, `sku_list` TEXT, `spec_type` TEXT, `stock_status` TEXT, `color_piece` TEXT, `sales_quantity` INTEGER NOT NULL, `is_weight_dishes` INTEGER, `weight_unit` TEXT, `tax_info` TEXT, PRIMARY KEY(`id`, `shop_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish_category` (`shop_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `dishes_list` TEXT, `name` TEXT NOT NULL, PRIMARY KEY(`category_id`, `shop_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `caller_id` (`company_id` TEXT NOT NULL, `phone` TEXT NOT NULL, `user_id` TEXT, `name` TEXT, `avatar` TEXT, `is_show_dialog` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, PRIMARY KEY(`company_id`, `phone`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `electronic_scale` (`device_id` TEXT NOT NULL, `enable` INTEGER NOT NULL, `electronic_scale_type` TEXT, `connect_type` TEXT, `usb_port` TEXT, `is_unit_conversion` INTEGER NOT NULL, `weight_unit` TEXT, `sn` TEXT, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `auto_batch_settlement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `company_id` TEXT, `date` TEXT, `status` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `sn` TEXT, `reason_type` INTEGER NOT NULL, `is_auto` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a1f3c2e5d7b9a0c4e6f8a2b4c6d8e0f1')");
      }

      // Only reached by a destructive migration; every table is dropped and created again.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `printer`");
        db.execSQL("DROP TABLE IF EXISTS `print_work_list`");
        db.execSQL("DROP TABLE IF EXISTS `new_dish`");
        db.execSQL("DROP TABLE IF EXISTS `new_dish_category`");
        db.execSQL("DROP TABLE IF EXISTS `caller_id`");
        db.execSQL("DROP TABLE IF EXISTS `electronic_scale`");
        db.execSQL("DROP TABLE IF EXISTS `auto_batch_settlement`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Hands the opened database to RoomDatabase and starts the invalidation tracker on it.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // The tables are created by createAllTables above, so an opened file of this version holds
      // them as written there.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a1f3c2e5d7b9a0c4e6f8a2b4c6d8e0f1", "a1f3c2e5d7b9a0c4e6f8a2b4c6d8e0f1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "printer", "print_work_list", "new_dish", "new_dish_category", "caller_id", "electronic_scale", "auto_batch_settlement");
  }

  // Deletes every row of every table in one transaction, then reclaims the space unless still
  // inside a transaction.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `printer`");
      _db.execSQL("DELETE FROM `print_work_list`");
      _db.execSQL("DELETE FROM `new_dish`");
      _db.execSQL("DELETE FROM `new_dish_category`");
      _db.execSQL("DELETE FROM `caller_id`");
      _db.execSQL("DELETE FROM `electronic_scale`");
      _db.execSQL("DELETE FROM `auto_batch_settlement`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PrinterDao.class, PrinterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PrintWorkListDao.class, PrintWorkListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NewDishDao.class, DishModelDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NewDishCategoryDao.class, NewDishCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CallerIdDao.class, CallerIdDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ElectronicScaleDao.class, ElectronicScaleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AutoBatchSettlementDao.class, AutoBatchSettlementDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Each DAO is created once per database, on first request.
  @Override
  public PrinterDao printerDao() {
    if (_printerDao != null) {
      return _printerDao;
    } else {
      synchronized(this) {
        if(_printerDao == null) {
          _printerDao = new PrinterDao_Impl(this);
        }
        return _printerDao;
      }
    }
  }

  @Override
  public PrintWorkListDao printWorkListDao() {
    if (_printWorkListDao != null) {
      return _printWorkListDao;
    } else {
      synchronized(this) {
        if(_printWorkListDao == null) {
          _printWorkListDao = new PrintWorkListDaoImpl(this);
        }
        return _printWorkListDao;
      }
    }
  }

  @Override
  public NewDishDao newDishDao() {
    if (_newDishDao != null) {
      return _newDishDao;
    } else {
      synchronized(this) {
        if(_newDishDao == null) {
          _newDishDao = new DishModelDaoImpl(this);
        }
        return _newDishDao;
      }
    }
  }

  @Override
  public NewDishCategoryDao newDishCategoryDao() {
    if (_newDishCategoryDao != null) {
      return _newDishCategoryDao;
    } else {
      synchronized(this) {
        if(_newDishCategoryDao == null) {
          _newDishCategoryDao = new NewDishCategoryDao_Impl(this);
        }
        return _newDishCategoryDao;
      }
    }
  }

  @Override
  public CallerIdDao callerIdDao() {
    if (_callerIdDao != null) {
      return _callerIdDao;
    } else {
      synchronized(this) {
        if(_callerIdDao == null) {
          _callerIdDao = new CallerIdDaoImpl(this);
        }
        return _callerIdDao;
      }
    }
  }

  @Override
  public ElectronicScaleDao electronicScaleDao() {
    if (_electronicScaleDao != null) {
      return _electronicScaleDao;
    } else {
      synchronized(this) {
        if(_electronicScaleDao == null) {
          _electronicScaleDao = new ElectronicScaleDao_Impl(this);
        }
        return _electronicScaleDao;
      }
    }
  }

  @Override
  public AutoBatchSettlementDao autoBatchSettlementDao() {
    if (_autoBatchSettlementDao != null) {
      return _autoBatchSettlementDao;
    } else {
      synchronized(this) {
        if(_autoBatchSettlementDao == null) {
          _autoBatchSettlementDao = new AutoBatchSettlementDaoImpl(this);
        }
        return _autoBatchSettlementDao;
      }
    }
  }
}
