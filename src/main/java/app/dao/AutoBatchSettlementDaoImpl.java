/*
 * Stores and reads rows of the auto_batch_settlement table through Room, on the RoomDatabase given
 * to the constructor. The constructor prepares an insert adapter, an update adapter and a company
 * delete statement, all bound to that one database. insert runs the insert adapter inside its own
 * transaction. getAllByCompany binds a company id into a pooled query and maps each cursor row
 * back into an entity. Both public operations hand a Callable to CoroutinesRoom.execute and finish
 * through the given Continuation, so callers must invoke them from a coroutine.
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

import com.fensaren.export_db.entity.AutoBatchSettlementEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AutoBatchSettlementDaoImpl implements AutoBatchSettlementDao {
  /**
   * Database that every adapter, statement and query in this class is bound to; the transactions
   * opened in insert run on this same instance.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AutoBatchSettlementEntity> __insertionAdapterOfAutoBatchSettlementEntity;

  public final EntityDeletionOrUpdateAdapter<AutoBatchSettlementEntity> __updateAdapterOfAutoBatchSettlementEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByCompanyId;

  public AutoBatchSettlementDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that clashes on its key overwrite the stored one instead of
    // failing, so calling insert again with the same id acts as an upsert.
    this.__insertionAdapterOfAutoBatchSettlementEntity = new EntityInsertionAdapter<AutoBatchSettlementEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `auto_batch_settlement` (`id`,`company_id`,`date`,`status`,`amount`,`sn`,`reason_type`,`is_auto`,`create_at`,`update_at`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AutoBatchSettlementEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getCompany_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCompany_id());
        }
        if (value.getDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDate());
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; getAllByCompany turns
        // any non-zero value back into true.
        final int _tmp = value.getStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, value.getAmount());
        if (value.getSn() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getSn());
        }
        statement.bindLong(7, value.getReason_type());
        final int _tmp_1 = value.is_auto() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        statement.bindLong(9, value.getCreate_at());
        statement.bindLong(10, value.getUpdate_at());
      }
    };
    // Rewrites every column of the row whose id equals the entity's id; OR ABORT makes a
    // constraint conflict throw rather than replace the clashing row.
    this.__updateAdapterOfAutoBatchSettlementEntity = new EntityDeletionOrUpdateAdapter<AutoBatchSettlementEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `auto_batch_settlement` SET `id` = ?,`company_id` = ?,`date` = ?,`status` = ?,`amount` = ?,`sn` = ?,`reason_type` = ?,`is_auto` = ?,`create_at` = ?,`update_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AutoBatchSettlementEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getCompany_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCompany_id());
        }
        if (value.getDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDate());
        }
        final int _tmp = value.getStatus() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, value.getAmount());
        if (value.getSn() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getSn());
        }
        statement.bindLong(7, value.getReason_type());
        final int _tmp_1 = value.is_auto() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        statement.bindLong(9, value.getCreate_at());
        statement.bindLong(10, value.getUpdate_at());
        // Placeholder 11 is the WHERE id, so id is bound twice: once as the new value and once to
        // pick the row. A null id binds NULL, and id = NULL is never true in SQL, so no row is
        // updated.
        if (value.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, value.getId());
        }
      }
    };
    // Reusable compiled delete that removes every row of one company; a SharedSQLiteStatement
    // hands out its compiled statement through acquire and expects it back through release.
    this.__preparedStmtOfDeleteByCompanyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from auto_batch_settlement where company_id=?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AutoBatchSettlementEntity entity,
      Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable on its transaction executor. The explicit begin
    // and end below still wrap the write, so if the insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAutoBatchSettlementEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllByCompany(final String company_id,
      Continuation<? super List<AutoBatchSettlementEntity>> $completion) {
    // The newest update_at comes first: rows with update_at 300, 100 and 200 come back as 300,
    // 200, 100.
    final String _sql = "select * from auto_batch_settlement where company_id=? order by update_at desc";
    // The query object comes from a pool, sized here for one argument, and must be released once
    // the cursor is done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null company id binds NULL, and company_id = NULL is never true in SQL, so the result is
    // an empty list rather than the rows that have no company.
    if (company_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, company_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AutoBatchSettlementEntity>>() {
      @Override
      public List<AutoBatchSettlementEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so they stay correct whatever
          // order select * returns the columns in; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfReasonType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason_type");
          final int _cursorIndexOfIsAuto = CursorUtil.getColumnIndexOrThrow(_cursor, "is_auto");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          // The list is sized from the row count up front; an empty cursor skips the loop and
          // returns an empty list, never null.
          final List<AutoBatchSettlementEntity> _result = new ArrayList<AutoBatchSettlementEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AutoBatchSettlementEntity _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpCompany_id;
            if (_cursor.isNull(_cursorIndexOfCompanyId)) {
              _tmpCompany_id = null;
            } else {
              _tmpCompany_id = _cursor.getString(_cursorIndexOfCompanyId);
            }
            final String _tmpDate;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
            }
            final boolean _tmpStatus;
            final int _tmp;
            // Any non-zero stored value reads as true, so a stored 2 becomes status true.
            _tmp = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = _tmp != 0;
            final long _tmpAmount;
            _tmpAmount = _cursor.getLong(_cursorIndexOfAmount);
            final String _tmpSn;
            if (_cursor.isNull(_cursorIndexOfSn)) {
              _tmpSn = null;
            } else {
              _tmpSn = _cursor.getString(_cursorIndexOfSn);
            }
            final int _tmpReason_type;
            _tmpReason_type = _cursor.getInt(_cursorIndexOfReasonType);
            final boolean _tmpIs_auto;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsAuto);
            _tmpIs_auto = _tmp_1 != 0;
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            _item = new AutoBatchSettlementEntity(_tmpId,_tmpCompany_id,_tmpDate,_tmpStatus,_tmpAmount,_tmpSn,_tmpReason_type,_tmpIs_auto,_tmpCreate_at,_tmpUpdate_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and returning the query to the pool happen even when mapping a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are needed, because every column maps directly to a string, an integer or a
   * boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
