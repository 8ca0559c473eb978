/*
 * Stores and loads electronic scale settings in the electronic_scale table through Room. The
 * constructor builds three reusable SQL helpers around the given database. insert and update each
 * wrap one adapter call in a write transaction run through CoroutinesRoom. getByDevice binds its
 * argument before the coroutine starts and maps at most one row back into an
 * ElectronicScaleEntity. Booleans travel as 1/0 integers, absent strings as SQL NULL and both
 * timestamps as longs, and insert and update bind the same ten values in the same order.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fensaren.export_db.entity.ElectronicScaleEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ElectronicScaleDao_Impl implements ElectronicScaleDao {
  // Database that every adapter and query here runs against; its transactions make insert and
  // update all-or-nothing.
  public final RoomDatabase __db;

  // Writes one entity with INSERT OR REPLACE, so a row that clashes on a unique or primary key
  // constraint is deleted and replaced instead of causing an error.
  public final EntityInsertionAdapter<ElectronicScaleEntity> __insertionAdapterOfElectronicScaleEntity;

  // Rewrites every column of the row whose device_id matches the entity; OR ABORT makes a
  // constraint violation throw, which leaves the surrounding transaction unmarked so it rolls
  // back.
  public final EntityDeletionOrUpdateAdapter<ElectronicScaleEntity> __updateAdapterOfElectronicScaleEntity;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public ElectronicScaleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfElectronicScaleEntity = new EntityInsertionAdapter<ElectronicScaleEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `electronic_scale` (`device_id`,`enable`,`electronic_scale_type`,`connect_type`,`usb_port`,`is_unit_conversion`,`weight_unit`,`sn`,`create_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list of the query above: for example
      // usb_port is the fifth column, so it is bound to index 5.
      @Override
      public void bind(SupportSQLiteStatement statement,
          ElectronicScaleEntity value) {
        // Each nullable string is bound as SQL NULL when absent rather than being passed to
        // bindString.
        if (value.getDevice_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getDevice_id());
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; getByDevice turns
        // these back into booleans.
        final int _tmp = value.getEnable() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (value.getElectronic_scale_type() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getElectronic_scale_type());
        }
        if (value.getConnect_type() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getConnect_type());
        }
        if (value.getUsb_port() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUsb_port());
        }
        final int _tmp_1 = value.is_unit_conversion() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        if (value.getWeight_unit() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getWeight_unit());
        }
        if (value.getSn() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getSn());
        }
        // Timestamps are primitive longs, so they need no null check and are bound as they are.
        statement.bindLong(9, value.getCreate_at());
        statement.bindLong(10, value.getUpdate_at());
      }
    };
    this.__updateAdapterOfElectronicScaleEntity = new EntityDeletionOrUpdateAdapter<ElectronicScaleEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `electronic_scale` SET `device_id` = ?,`enable` = ?,`electronic_scale_type` = ?,`connect_type` = ?,`usb_port` = ?,`is_unit_conversion` = ?,`weight_unit` = ?,`sn` = ?,`create_at` = ?,`update_at` = ? WHERE `device_id` = ?";
      }

      // Binds the same ten SET values as the insert adapter plus the key in slot 11; because slot
      // 11 repeats the entity's own device_id, an update can change every column but never which
      // row it targets, and a null device_id matches no row because NULL = NULL is not true in
      // SQL.
      @Override
      public void bind(SupportSQLiteStatement statement,
          ElectronicScaleEntity value) {
        if (value.getDevice_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getDevice_id());
        }
        final int _tmp = value.getEnable() ? 1 : 0;
        statement.bindLong(2, _tmp);
        if (value.getElectronic_scale_type() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getElectronic_scale_type());
        }
        if (value.getConnect_type() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getConnect_type());
        }
        if (value.getUsb_port() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUsb_port());
        }
        final int _tmp_1 = value.is_unit_conversion() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        if (value.getWeight_unit() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getWeight_unit());
        }
        if (value.getSn() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getSn());
        }
        statement.bindLong(9, value.getCreate_at());
        statement.bindLong(10, value.getUpdate_at());
        // key for the WHERE clause
        if (value.getDevice_id() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getDevice_id());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from electronic_scale where device_id=?";
        return _query;
      }
    };
  }

  // Runs the insert in a write transaction through CoroutinesRoom and suspends the caller until it
  // finishes; the returned Object is Unit or the coroutine suspension marker.
  @Override
  public Object insert(final ElectronicScaleEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfElectronicScaleEntity.insert(entity);
          // Marking success before endTransaction is what commits; if insert throws, this line is
          // skipped and the finally block rolls the work back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ElectronicScaleEntity entity,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the count of changed rows, which is dropped here, so updating a
          // device_id that has no stored row quietly does nothing.
          __updateAdapterOfElectronicScaleEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByDevice(final String device_id,
      final Continuation<? super ElectronicScaleEntity> continuation) {
    // The query and its argument are bound on the calling thread before the coroutine starts, and
    // the pooled query is released only after the cursor has been read.
    final String _sql = "select * from electronic_scale where device_id=?";
    // Borrows a pooled query sized for one argument; release in the finally block below hands it
    // back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (device_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, device_id);
    }
    // Lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false keeps this read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ElectronicScaleEntity>() {
      @Override
      public ElectronicScaleEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name, so the column order returned by select * does not matter,
          // but a missing column throws instead of giving -1.
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfElectronicScaleType = CursorUtil.getColumnIndexOrThrow(_cursor, "electronic_scale_type");
          final int _cursorIndexOfConnectType = CursorUtil.getColumnIndexOrThrow(_cursor, "connect_type");
          final int _cursorIndexOfUsbPort = CursorUtil.getColumnIndexOrThrow(_cursor, "usb_port");
          final int _cursorIndexOfIsUnitConversion = CursorUtil.getColumnIndexOrThrow(_cursor, "is_unit_conversion");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final ElectronicScaleEntity _result;
          // Only the first row is read: further rows with the same device_id are ignored, and no
          // matching row gives a null result.
          if(_cursor.moveToFirst()) {
            final String _tmpDevice_id;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDevice_id = null;
            } else {
              _tmpDevice_id = _cursor.getString(_cursorIndexOfDeviceId);
            }
            final boolean _tmpEnable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            // Any nonzero value reads as true, so a stored 1 becomes true and 0 becomes false.
            _tmpEnable = _tmp != 0;
            final String _tmpElectronic_scale_type;
            if (_cursor.isNull(_cursorIndexOfElectronicScaleType)) {
              _tmpElectronic_scale_type = null;
            } else {
              _tmpElectronic_scale_type = _cursor.getString(_cursorIndexOfElectronicScaleType);
            }
            final String _tmpConnect_type;
            if (_cursor.isNull(_cursorIndexOfConnectType)) {
              _tmpConnect_type = null;
            } else {
              _tmpConnect_type = _cursor.getString(_cursorIndexOfConnectType);
            }
            final String _tmpUsb_port;
            if (_cursor.isNull(_cursorIndexOfUsbPort)) {
              _tmpUsb_port = null;
            } else {
              _tmpUsb_port = _cursor.getString(_cursorIndexOfUsbPort);
            }
            final boolean _tmp_is_unit_conversion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnitConversion);
            _tmp_is_unit_conversion = _tmp_1 != 0;
            final String _tmpWeight_unit;
            if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
              _tmpWeight_unit = null;
            } else {
              _tmpWeight_unit = _cursor.getString(_cursorIndexOfWeightUnit);
            }
            final String _tmpSn;
            if (_cursor.isNull(_cursorIndexOfSn)) {
              _tmpSn = null;
            } else {
              _tmpSn = _cursor.getString(_cursorIndexOfSn);
            }
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            // The constructor takes the values in the same order as the insert statement's column
            // list.
            _result = new ElectronicScaleEntity(_tmpDevice_id,_tmpEnable,_tmpElectronic_scale_type,_tmpConnect_type,_tmpUsb_port,_tmp_is_unit_conversion,_tmpWeight_unit,_tmpSn,_tmpCreate_at,_tmpUpdate_at);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and then releasing the query in finally frees both even if mapping
          // the row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Lists no converter classes that must be provided for this DAO; every column maps directly to a
  // string, boolean or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
