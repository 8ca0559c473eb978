package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.PrinterSettingConverter;

import com.fensaren.export_db.entity.PrinterEntity;
import com.fensaren.export_db.entity.PrinterSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Maps PrinterEntity to and from the printer table, with the queries PrinterDao declares. The print
 * setting column holds JSON through PrinterSettingConverter. Suspending calls run through
 * CoroutinesRoom; the observe calls return LiveData that refreshes when the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PrinterDao_Impl implements PrinterDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<PrinterEntity> __insertionAdapterOfPrinterEntity;

  public final PrinterSettingConverter __printerSettingConverter = new PrinterSettingConverter();

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByShopIdAndSn;

  public PrinterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrinterEntity = new EntityInsertionAdapter<PrinterEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE: a printer with the same id replaces the stored one.
        return "INSERT OR REPLACE INTO `printer` (`id`,`shop_id`,`sn`,`name`,`device_name`,`bluetooth_device_name`,`printer_type`,`printer_brand`,`printer_language`,`printer_mode`,`printer_command_type`,`print_setting`,`print_width`,`feed_length`,`isPrintQrCode`,`isRetry`,`printerResolution`,`isResolutionManually`,`manuallyWidth`,`create_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PrinterEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getShop_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getShop_id());
        }
        if (value.getSn() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSn());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getDevice_name() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDevice_name());
        }
        if (value.getBluetooth_device_name() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getBluetooth_device_name());
        }
        if (value.getPrinter_type() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPrinter_type());
        }
        if (value.getPrinter_brand() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getPrinter_brand());
        }
        if (value.getPrinter_language() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getPrinter_language());
        }
        if (value.getPrinter_mode() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPrinter_mode());
        }
        if (value.getPrinter_command_type() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getPrinter_command_type());
        }
        // The print setting is stored as one JSON column.
        final String _tmp_print_setting = __printerSettingConverter.toJsonString(value.getPrint_setting());
        if (_tmp_print_setting == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_print_setting);
        }
        statement.bindLong(13, value.getPrint_width());
        statement.bindLong(14, value.getFeed_length());
        final Integer _tmp_isPrintQrCode;
        if (value.isPrintQrCode() == null) {
          _tmp_isPrintQrCode = null;
        } else {
          _tmp_isPrintQrCode = value.isPrintQrCode() ? 1 : 0;
        }
        if (_tmp_isPrintQrCode == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_isPrintQrCode);
        }
        final int _tmp_isRetry = value.isRetry() ? 1 : 0;
        statement.bindLong(16, _tmp_isRetry);
        if (value.getPrinterResolution() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getPrinterResolution());
        }
        final Integer _tmp_isResolutionManually;
        if (value.isResolutionManually() == null) {
          _tmp_isResolutionManually = null;
        } else {
          _tmp_isResolutionManually = value.isResolutionManually() ? 1 : 0;
        }
        if (_tmp_isResolutionManually == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp_isResolutionManually);
        }
        if (value.getManuallyWidth() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, value.getManuallyWidth());
        }
        statement.bindLong(20, value.getCreate_at());
        statement.bindLong(21, value.getUpdate_at());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from printer where id=?";
      }
    };
    this.__preparedStmtOfDeleteByShopIdAndSn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from printer where shop_id=? and sn=?";
      }
    };
  }

  // A null printer inserts nothing.
  @Override
  public Object insertPrinter(final PrinterEntity printer, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          if (printer != null) {
            __insertionAdapterOfPrinterEntity.insert(printer);
          }
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final int id, final Continuation<? super PrinterEntity> continuation) {
    final String _sql = "select * from printer where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PrinterEntity>() {
      @Override
      public PrinterEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PrinterEntity _result;
          if (_cursor.moveToFirst()) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfBluetoothDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_device_name");
            final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
            final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
            final int _cursorIndexOfPrinterLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_language");
            final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
            final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
            final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
            final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
            final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
            final int _cursorIndexOfIsPrintQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrintQrCode");
            final int _cursorIndexOfIsRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "isRetry");
            final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printerResolution");
            final int _cursorIndexOfIsResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "isResolutionManually");
            final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyWidth");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpShopId;
            if (_cursor.isNull(_cursorIndexOfShopId)) {
              _tmpShopId = null;
            } else {
              _tmpShopId = _cursor.getString(_cursorIndexOfShopId);
            }
            final String _tmpSn;
            if (_cursor.isNull(_cursorIndexOfSn)) {
              _tmpSn = null;
            } else {
              _tmpSn = _cursor.getString(_cursorIndexOfSn);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmpBluetoothDeviceName;
            if (_cursor.isNull(_cursorIndexOfBluetoothDeviceName)) {
              _tmpBluetoothDeviceName = null;
            } else {
              _tmpBluetoothDeviceName = _cursor.getString(_cursorIndexOfBluetoothDeviceName);
            }
            final String _tmpPrinterType;
            if (_cursor.isNull(_cursorIndexOfPrinterType)) {
              _tmpPrinterType = null;
            } else {
              _tmpPrinterType = _cursor.getString(_cursorIndexOfPrinterType);
            }
            final String _tmpPrinterBrand;
            if (_cursor.isNull(_cursorIndexOfPrinterBrand)) {
              _tmpPrinterBrand = null;
            } else {
              _tmpPrinterBrand = _cursor.getString(_cursorIndexOfPrinterBrand);
            }
            final String _tmpPrinterLanguage;
            if (_cursor.isNull(_cursorIndexOfPrinterLanguage)) {
              _tmpPrinterLanguage = null;
            } else {
              _tmpPrinterLanguage = _cursor.getString(_cursorIndexOfPrinterLanguage);
            }
            final String _tmpPrinterMode;
            if (_cursor.isNull(_cursorIndexOfPrinterMode)) {
              _tmpPrinterMode = null;
            } else {
              _tmpPrinterMode = _cursor.getString(_cursorIndexOfPrinterMode);
            }
            final String _tmpPrinterCommandType;
            if (_cursor.isNull(_cursorIndexOfPrinterCommandType)) {
              _tmpPrinterCommandType = null;
            } else {
              _tmpPrinterCommandType = _cursor.getString(_cursorIndexOfPrinterCommandType);
            }
            final PrinterSetting _tmpPrintSetting;
            if (_cursor.isNull(_cursorIndexOfPrintSetting)) {
              _tmpPrintSetting = new PrinterSetting(null, null);
            } else {
              _tmpPrintSetting = __printerSettingConverter.fromJson(_cursor.getString(_cursorIndexOfPrintSetting));
            }
            final int _tmpPrintWidth = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeedLength = _cursor.getInt(_cursorIndexOfFeedLength);
            final Boolean _tmpIsPrintQrCode;
            if (_cursor.isNull(_cursorIndexOfIsPrintQrCode)) {
              _tmpIsPrintQrCode = null;
            } else {
              _tmpIsPrintQrCode = _cursor.getInt(_cursorIndexOfIsPrintQrCode) != 0;
            }
            final boolean _tmpIsRetry = _cursor.getInt(_cursorIndexOfIsRetry) != 0;
            final String _tmpPrinterResolution;
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpIsResolutionManually;
            if (_cursor.isNull(_cursorIndexOfIsResolutionManually)) {
              _tmpIsResolutionManually = null;
            } else {
              _tmpIsResolutionManually = _cursor.getInt(_cursorIndexOfIsResolutionManually) != 0;
            }
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            final long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result = new PrinterEntity(_tmpId,_tmpShopId,_tmpSn,_tmpName,_tmpDeviceName,_tmpBluetoothDeviceName,_tmpPrinterType,_tmpPrinterBrand,_tmpPrinterLanguage,_tmpPrinterMode,_tmpPrinterCommandType,_tmpPrintSetting,_tmpPrintWidth,_tmpFeedLength,_tmpIsPrintQrCode,_tmpIsRetry,_tmpPrinterResolution,_tmpIsResolutionManually,_tmpManuallyWidth,_tmpCreateAt,_tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByShopIdAndSn(final String shopId, final String sn, final Continuation<? super PrinterEntity> continuation) {
    final String _sql = "select * from printer where shop_id=? and sn=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    if (sn == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, sn);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PrinterEntity>() {
      @Override
      public PrinterEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PrinterEntity _result;
          if (_cursor.moveToFirst()) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            final int _cursorIndexOfBluetoothDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_device_name");
            final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
            final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
            final int _cursorIndexOfPrinterLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_language");
            final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
            final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
            final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
            final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
            final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
            final int _cursorIndexOfIsPrintQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrintQrCode");
            final int _cursorIndexOfIsRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "isRetry");
            final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printerResolution");
            final int _cursorIndexOfIsResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "isResolutionManually");
            final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyWidth");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpShopId;
            if (_cursor.isNull(_cursorIndexOfShopId)) {
              _tmpShopId = null;
            } else {
              _tmpShopId = _cursor.getString(_cursorIndexOfShopId);
            }
            final String _tmpSn;
            if (_cursor.isNull(_cursorIndexOfSn)) {
              _tmpSn = null;
            } else {
              _tmpSn = _cursor.getString(_cursorIndexOfSn);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmpBluetoothDeviceName;
            if (_cursor.isNull(_cursorIndexOfBluetoothDeviceName)) {
              _tmpBluetoothDeviceName = null;
            } else {
              _tmpBluetoothDeviceName = _cursor.getString(_cursorIndexOfBluetoothDeviceName);
            }
            final String _tmpPrinterType;
            if (_cursor.isNull(_cursorIndexOfPrinterType)) {
              _tmpPrinterType = null;
            } else {
              _tmpPrinterType = _cursor.getString(_cursorIndexOfPrinterType);
            }
            final String _tmpPrinterBrand;
            if (_cursor.isNull(_cursorIndexOfPrinterBrand)) {
              _tmpPrinterBrand = null;
            } else {
              _tmpPrinterBrand = _cursor.getString(_cursorIndexOfPrinterBrand);
            }
            final String _tmpPrinterLanguage;
            if (_cursor.isNull(_cursorIndexOfPrinterLanguage)) {
              _tmpPrinterLanguage = null;
            } else {
              _tmpPrinterLanguage = _cursor.getString(_cursorIndexOfPrinterLanguage);
            }
            final String _tmpPrinterMode;
            if (_cursor.isNull(_cursorIndexOfPrinterMode)) {
              _tmpPrinterMode = null;
            } else {
              _tmpPrinterMode = _cursor.getString(_cursorIndexOfPrinterMode);
            }
            final String _tmpPrinterCommandType;
            if (_cursor.isNull(_cursorIndexOfPrinterCommandType)) {
              _tmpPrinterCommandType = null;
            } else {
              _tmpPrinterCommandType = _cursor.getString(_cursorIndexOfPrinterCommandType);
            }
            final PrinterSetting _tmpPrintSetting;
            if (_cursor.isNull(_cursorIndexOfPrintSetting)) {
              _tmpPrintSetting = new PrinterSetting(null, null);
            } else {
              _tmpPrintSetting = __printerSettingConverter.fromJson(_cursor.getString(_cursorIndexOfPrintSetting));
            }
            final int _tmpPrintWidth = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeedLength = _cursor.getInt(_cursorIndexOfFeedLength);
            final Boolean _tmpIsPrintQrCode;
            if (_cursor.isNull(_cursorIndexOfIsPrintQrCode)) {
              _tmpIsPrintQrCode = null;
            } else {
              _tmpIsPrintQrCode = _cursor.getInt(_cursorIndexOfIsPrintQrCode) != 0;
            }
            final boolean _tmpIsRetry = _cursor.getInt(_cursorIndexOfIsRetry) != 0;
            final String _tmpPrinterResolution;
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpIsResolutionManually;
            if (_cursor.isNull(_cursorIndexOfIsResolutionManually)) {
              _tmpIsResolutionManually = null;
            } else {
              _tmpIsResolutionManually = _cursor.getInt(_cursorIndexOfIsResolutionManually) != 0;
            }
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            final long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result = new PrinterEntity(_tmpId,_tmpShopId,_tmpSn,_tmpName,_tmpDeviceName,_tmpBluetoothDeviceName,_tmpPrinterType,_tmpPrinterBrand,_tmpPrinterLanguage,_tmpPrinterMode,_tmpPrinterCommandType,_tmpPrintSetting,_tmpPrintWidth,_tmpFeedLength,_tmpIsPrintQrCode,_tmpIsRetry,_tmpPrinterResolution,_tmpIsResolutionManually,_tmpManuallyWidth,_tmpCreateAt,_tmpUpdateAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findPrintersByShopId(final String shopId, final Continuation<? super List<PrinterEntity>> continuation) {
    final String _sql = "select * from printer where shop_id=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPrinters(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<PrinterEntity>> observePrintersByShopId(final String shopId) {
    final String _sql = "select * from printer where shop_id=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    // The LiveData re-runs the query whenever the printer table changes while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"printer"}, false, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPrinters(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<PrinterEntity>> observePrintersByCommandType(final String shopId, final String printerCommandType) {
    final String _sql = "select * from printer where shop_id=? and printer_command_type=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    if (printerCommandType == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, printerCommandType);
    }
    // The LiveData re-runs the query whenever the printer table changes while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"printer"}, false, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPrinters(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object findPrintersByCommandType(final String shopId, final String printerCommandType, final Continuation<? super List<PrinterEntity>> continuation) {
    final String _sql = "select * from printer where shop_id=? and printer_command_type=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    if (printerCommandType == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, printerCommandType);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPrinters(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findRetryPrintersByShopId(final String shopId, final boolean isRetry, final Continuation<? super List<PrinterEntity>> continuation) {
    final String _sql = "select * from printer where shop_id=? and isRetry=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (shopId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, shopId);
    }
    final int _tmp_isRetry = isRetry ? 1 : 0;
    _statement.bindLong(2, _tmp_isRetry);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readPrinters(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByShopIdAndSn(final String shopId, final String sn, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByShopIdAndSn.acquire();
        if (shopId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, shopId);
        }
        if (sn == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, sn);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByShopIdAndSn.release(_stmt);
        }
      }
    }, continuation);
  }

  // Maps every row of the cursor to a PrinterEntity, in cursor order. Columns are found by name.
  private List<PrinterEntity> readPrinters(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
    final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
    final int _cursorIndexOfBluetoothDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_device_name");
    final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
    final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
    final int _cursorIndexOfPrinterLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_language");
    final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
    final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
    final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
    final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
    final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
    final int _cursorIndexOfIsPrintQrCode = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrintQrCode");
    final int _cursorIndexOfIsRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "isRetry");
    final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printerResolution");
    final int _cursorIndexOfIsResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "isResolutionManually");
    final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manuallyWidth");
    final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
    final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
    final List<PrinterEntity> _result = new ArrayList<PrinterEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Integer _tmpId;
      if (_cursor.isNull(_cursorIndexOfId)) {
        _tmpId = null;
      } else {
        _tmpId = _cursor.getInt(_cursorIndexOfId);
      }
      final String _tmpShopId;
      if (_cursor.isNull(_cursorIndexOfShopId)) {
        _tmpShopId = null;
      } else {
        _tmpShopId = _cursor.getString(_cursorIndexOfShopId);
      }
      final String _tmpSn;
      if (_cursor.isNull(_cursorIndexOfSn)) {
        _tmpSn = null;
      } else {
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
      }
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final String _tmpDeviceName;
      if (_cursor.isNull(_cursorIndexOfDeviceName)) {
        _tmpDeviceName = null;
      } else {
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
      }
      final String _tmpBluetoothDeviceName;
      if (_cursor.isNull(_cursorIndexOfBluetoothDeviceName)) {
        _tmpBluetoothDeviceName = null;
      } else {
        _tmpBluetoothDeviceName = _cursor.getString(_cursorIndexOfBluetoothDeviceName);
      }
      final String _tmpPrinterType;
      if (_cursor.isNull(_cursorIndexOfPrinterType)) {
        _tmpPrinterType = null;
      } else {
        _tmpPrinterType = _cursor.getString(_cursorIndexOfPrinterType);
      }
      final String _tmpPrinterBrand;
      if (_cursor.isNull(_cursorIndexOfPrinterBrand)) {
        _tmpPrinterBrand = null;
      } else {
        _tmpPrinterBrand = _cursor.getString(_cursorIndexOfPrinterBrand);
      }
      final String _tmpPrinterLanguage;
      if (_cursor.isNull(_cursorIndexOfPrinterLanguage)) {
        _tmpPrinterLanguage = null;
      } else {
        _tmpPrinterLanguage = _cursor.getString(_cursorIndexOfPrinterLanguage);
      }
      final String _tmpPrinterMode;
      if (_cursor.isNull(_cursorIndexOfPrinterMode)) {
        _tmpPrinterMode = null;
      } else {
        _tmpPrinterMode = _cursor.getString(_cursorIndexOfPrinterMode);
      }
      final String _tmpPrinterCommandType;
      if (_cursor.isNull(_cursorIndexOfPrinterCommandType)) {
        _tmpPrinterCommandType = null;
      } else {
        _tmpPrinterCommandType = _cursor.getString(_cursorIndexOfPrinterCommandType);
      }
      final PrinterSetting _tmpPrintSetting;
      if (_cursor.isNull(_cursorIndexOfPrintSetting)) {
        _tmpPrintSetting = new PrinterSetting(null, null);
      } else {
        _tmpPrintSetting = __printerSettingConverter.fromJson(_cursor.getString(_cursorIndexOfPrintSetting));
      }
      final int _tmpPrintWidth = _cursor.getInt(_cursorIndexOfPrintWidth);
      final int _tmpFeedLength = _cursor.getInt(_cursorIndexOfFeedLength);
      final Boolean _tmpIsPrintQrCode;
      if (_cursor.isNull(_cursorIndexOfIsPrintQrCode)) {
        _tmpIsPrintQrCode = null;
      } else {
        _tmpIsPrintQrCode = _cursor.getInt(_cursorIndexOfIsPrintQrCode) != 0;
      }
      final boolean _tmpIsRetry = _cursor.getInt(_cursorIndexOfIsRetry) != 0;
      final String _tmpPrinterResolution;
      if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
        _tmpPrinterResolution = null;
      } else {
        _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
      }
      final Boolean _tmpIsResolutionManually;
      if (_cursor.isNull(_cursorIndexOfIsResolutionManually)) {
        _tmpIsResolutionManually = null;
      } else {
        _tmpIsResolutionManually = _cursor.getInt(_cursorIndexOfIsResolutionManually) != 0;
      }
      final Integer _tmpManuallyWidth;
      if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
        _tmpManuallyWidth = null;
      } else {
        _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
      }
      final long _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
      final long _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
      final PrinterEntity _item = new PrinterEntity(_tmpId,_tmpShopId,_tmpSn,_tmpName,_tmpDeviceName,_tmpBluetoothDeviceName,_tmpPrinterType,_tmpPrinterBrand,_tmpPrinterLanguage,_tmpPrinterMode,_tmpPrinterCommandType,_tmpPrintSetting,_tmpPrintWidth,_tmpFeedLength,_tmpIsPrintQrCode,_tmpIsRetry,_tmpPrinterResolution,_tmpIsResolutionManually,_tmpManuallyWidth,_tmpCreateAt,_tmpUpdateAt);
      _result.add(_item);
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
