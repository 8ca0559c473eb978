/*
 * Keeps caller-id entries in the caller_id table, keyed by company and phone as the update's WHERE
 * clause shows, and offers insert, update, delete, lookup, listing and counting as coroutine
 * calls. The constructor builds an insert adapter, an update adapter and two reusable delete
 * statements on the given RoomDatabase. Writes run one of these between beginTransaction and
 * endTransaction; the delete also acquires its statement first and releases it afterwards. Reads
 * bind their arguments into a pooled RoomSQLiteQuery on the caller's thread, then run the cursor
 * and map rows into CallerIDEntity objects inside CoroutinesRoom.execute, releasing the query when
 * done. Every public method finishes through the passed Continuation, so callers must be in a
 * coroutine.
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

import com.fensaren.export_db.entity.CallerIDEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CallerIdDaoImpl implements CallerIdDao {
  /**
   * Database shared by the adapters, statements and queries below; every transaction in this class
   * is opened on it.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CallerIDEntity> __insertionAdapterOfCallerIDEntity;

  public final EntityDeletionOrUpdateAdapter<CallerIDEntity> __updateAdapterOfCallerIDEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByPhone;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByCompanyId;

  public CallerIdDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE turns a clash on the row key into an overwrite, so inserting a caller
    // already stored for the same company and phone replaces its user id, name, avatar, flag and
    // timestamps.
    this.__insertionAdapterOfCallerIDEntity = new EntityInsertionAdapter<CallerIDEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `caller_id` (`company_id`,`phone`,`user_id`,`name`,`avatar`,`is_show_dialog`,`create_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CallerIDEntity value) {
        if (value.getCompany_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getCompany_id());
        }
        if (value.getPhone() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPhone());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUser_id());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getAvatar() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAvatar());
        }
        // is_show_dialog is stored as 1 or 0; every reader below treats any non-zero value as
        // true.
        final int _tmp = value.is_show_dialog() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, value.getCreate_at());
        statement.bindLong(8, value.getUpdate_at());
      }
    };
    this.__updateAdapterOfCallerIDEntity = new EntityDeletionOrUpdateAdapter<CallerIDEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on company_id and phone together, so only the entry for that pair
        // changes; OR ABORT makes a constraint conflict throw.
        return "UPDATE OR ABORT `caller_id` SET `company_id` = ?,`phone` = ?,`user_id` = ?,`name` = ?,`avatar` = ?,`is_show_dialog` = ?,`create_at` = ?,`update_at` = ? WHERE `company_id` = ? AND `phone` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CallerIDEntity value) {
        if (value.getCompany_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getCompany_id());
        }
        if (value.getPhone() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPhone());
        }
        if (value.getUser_id() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUser_id());
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
        if (value.getAvatar() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAvatar());
        }
        final int _tmp = value.is_show_dialog() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, value.getCreate_at());
        statement.bindLong(8, value.getUpdate_at());
        // Placeholders 9 and 10 are the WHERE pair, bound from the same entity as placeholders 1
        // and 2, so the update finds the row by the entity's own company and phone. If either
        // value is null no row matches, because = NULL is never true in SQL.
        if (value.getCompany_id() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getCompany_id());
        }
        if (value.getPhone() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPhone());
        }
      }
    };
    // Deletes one caller of one company. The SQL takes phone first and company_id second, which is
    // the reverse of the order of deleteByPhone's parameters.
    this.__preparedStmtOfDeleteByPhone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from caller_id where phone=? and company_id=?";
        return _query;
      }
    };
    // Deletes every caller of one company in a single statement.
    this.__preparedStmtOfDeleteByCompanyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from caller_id where company_id=?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final CallerIDEntity[] list, Continuation<? super Unit> $completion) {
    // The whole array goes in inside one transaction: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows already written.
    // An empty array writes nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCallerIDEntity.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByPhone(final String company_id, final String phone,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The compiled statement is borrowed from the shared holder and must be handed back
        // through release, which the finally block does after the transaction ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPhone.acquire();
        // Arguments are bound in SQL placeholder order, so phone goes to 1 and company_id to 2
        // even though the method receives company_id first; swapping them would compare each value
        // against the other column.
        int _argIndex = 1;
        if (phone == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, phone);
        }
        _argIndex = 2;
        if (company_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, company_id);
        }
        __db.beginTransaction();
        try {
          // Deleting a phone that is not stored affects no rows and does not throw; the returned
          // count is ignored.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByPhone.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object findByPhone(final String company_id, final String phone,
      Continuation<? super CallerIDEntity> $completion) {
    // Uses the same placeholder order as deleteByPhone: phone first, company_id second.
    final String _sql = "select * from caller_id where phone=? and company_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    _argIndex = 2;
    if (company_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, company_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read outside a transaction; the arguments were already bound on the
    // caller's thread above.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CallerIDEntity>() {
      @Override
      public CallerIDEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfIsShowDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_dialog");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final CallerIDEntity _result;
          // Only the first row is mapped. When no row matches, the result is null, so callers must
          // handle a missing caller.
          if (_cursor.moveToFirst()) {
            final String _tmpCompany_id;
            if (_cursor.isNull(_cursorIndexOfCompanyId)) {
              _tmpCompany_id = null;
            } else {
              _tmpCompany_id = _cursor.getString(_cursorIndexOfCompanyId);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final boolean _tmpIs_show_dialog;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsShowDialog);
            // Any non-zero stored flag becomes true.
            _tmpIs_show_dialog = _tmp != 0;
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            _result = new CallerIDEntity(_tmpCompany_id,_tmpPhone,_tmpUser_id,_tmpName,_tmpAvatar,_tmpIs_show_dialog,_tmpCreate_at,_tmpUpdate_at);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even when mapping throws, so the pooled
          // query goes back in every case.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllByCompany(final String company_id,
      Continuation<? super List<CallerIDEntity>> $completion) {
    // Most recently updated callers come first: update_at values 50, 90 and 70 come back as 90,
    // 70, 50. A null company id returns an empty list, because company_id = NULL never holds.
    final String _sql = "select * from caller_id where company_id=? order by update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (company_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, company_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CallerIDEntity>>() {
      @Override
      public List<CallerIDEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfIsShowDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_dialog");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          // The list starts sized to the row count; zero rows give an empty list, never null.
          final List<CallerIDEntity> _result = new ArrayList<CallerIDEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CallerIDEntity _item;
            final String _tmpCompany_id;
            if (_cursor.isNull(_cursorIndexOfCompanyId)) {
              _tmpCompany_id = null;
            } else {
              _tmpCompany_id = _cursor.getString(_cursorIndexOfCompanyId);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final boolean _tmpIs_show_dialog;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsShowDialog);
            _tmpIs_show_dialog = _tmp != 0;
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            _item = new CallerIDEntity(_tmpCompany_id,_tmpPhone,_tmpUser_id,_tmpName,_tmpAvatar,_tmpIs_show_dialog,_tmpCreate_at,_tmpUpdate_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final CallerIDEntity entity, Continuation<? super Unit> $completion) {
    // Runs the update adapter in a transaction. An entity whose company and phone match no row
    // updates nothing, and that is not an error.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfCallerIDEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllDialogCallerIds(final String company_id, final boolean is_show_dialog,
      Continuation<? super List<CallerIDEntity>> $completion) {
    // Filters on the flag as well as the company, keeping the newest-first order of
    // getAllByCompany.
    final String _sql = "select * from caller_id where company_id=? and is_show_dialog=? order by update_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (company_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, company_id);
    }
    _argIndex = 2;
    // The flag is bound as 1 or 0, the same encoding the insert and update adapters store, so true
    // matches rows stored as 1 and false matches rows stored as 0.
    final int _tmp = is_show_dialog ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CallerIDEntity>>() {
      @Override
      public List<CallerIDEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfIsShowDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "is_show_dialog");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final List<CallerIDEntity> _result = new ArrayList<CallerIDEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CallerIDEntity _item;
            final String _tmpCompany_id;
            if (_cursor.isNull(_cursorIndexOfCompanyId)) {
              _tmpCompany_id = null;
            } else {
              _tmpCompany_id = _cursor.getString(_cursorIndexOfCompanyId);
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpUser_id;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUser_id = null;
            } else {
              _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final boolean _tmpIs_show_dialog;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowDialog);
            _tmpIs_show_dialog = _tmp_1 != 0;
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            _item = new CallerIDEntity(_tmpCompany_id,_tmpPhone,_tmpUser_id,_tmpName,_tmpAvatar,_tmpIs_show_dialog,_tmpCreate_at,_tmpUpdate_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object countByCompany(final String company_id, Continuation<? super Integer> $completion) {
    // count(*) always returns exactly one row, so the cursor branch below reads that single value;
    // a company with no callers, or a null company id, gives 0.
    final String _sql = "select count(*) from caller_id where company_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (company_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, company_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are needed, because every column is a string, a long or a boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
