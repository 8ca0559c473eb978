/*
 * Saves, deletes and loads dish categories per shop in the new_dish_category table through Room.
 * Each category's dish list is turned into a JSON string by the converter field on write and
 * parsed back on read, while the other three columns are plain strings. insertAll and deleteByShop
 * run as write transactions through CoroutinesRoom. getByShop binds its argument first and then
 * maps every matching row into a list.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DishModelListConverter;

import com.fensaren.export_db.entity.DishModelEntity;
import com.fensaren.export_db.entity.NewDishCategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewDishCategoryDao_Impl implements NewDishCategoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<NewDishCategoryEntity> __insertionAdapterOfNewDishCategoryEntity;

  // One converter instance serves both the insertion adapter and getByShop, so the JSON that is
  // written and the JSON that is read are handled by the same class.
  public final DishModelListConverter __dishModelListConverter = new DishModelListConverter();

  public final SharedSQLiteStatement __preparedStmtOfDeleteByShop;

  public NewDishCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewDishCategoryEntity = new EntityInsertionAdapter<NewDishCategoryEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a category that clashes with an existing row on a unique or
        // primary key replaces that row, so inserting it again overwrites it.
        return "INSERT OR REPLACE INTO `new_dish_category` (`shop_id`,`category_id`,`dishes_list`,`name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          NewDishCategoryEntity value) {
        if (value.getShop_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getShop_id());
        }
        if (value.getCategory_id() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCategory_id());
        }
        // The converter's output, not the list itself, decides the column value: a null string is
        // bound as NULL, any other string as text.
        final String _tmp = __dishModelListConverter.toJson(value.getDishes_list());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        if (value.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getName());
        }
      }
    };
    // Compiled once and reused; acquire and release bracket each use in deleteByShop.
    this.__preparedStmtOfDeleteByShop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from new_dish_category where shop_id=?";
        return _query;
      }
    };
  }

  // All entities are inserted in one transaction, so either every row is written or, if one fails,
  // none are; an empty array commits with no rows written.
  @Override
  public Object insertAll(final NewDishCategoryEntity[] entities,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNewDishCategoryEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByShop(final String shop_id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The argument is bound before the transaction starts; binding null deletes nothing,
        // because shop_id = NULL is never true in SQL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByShop.acquire();
        int _argIndex = 1;
        if (shop_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, shop_id);
        }
        __db.beginTransaction();
        try {
          // The returned count of deleted rows is discarded, so deleting a shop with no categories
          // succeeds quietly.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Releasing after endTransaction, even on failure, lets the next call reuse the compiled
          // statement.
          __preparedStmtOfDeleteByShop.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getByShop(final String shop_id,
      final Continuation<? super List<NewDishCategoryEntity>> continuation) {
    final String _sql = "select * from new_dish_category where shop_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (shop_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shop_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NewDishCategoryEntity>>() {
      @Override
      public List<NewDishCategoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfDishesList = CursorUtil.getColumnIndexOrThrow(_cursor, "dishes_list");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Presized to the row count; with no matching rows the result is an empty list, never
          // null.
          final List<NewDishCategoryEntity> _result = new ArrayList<NewDishCategoryEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row and each one
          // becomes one entity.
          while(_cursor.moveToNext()) {
            final NewDishCategoryEntity _item;
            final String _tmpShop_id;
            if (_cursor.isNull(_cursorIndexOfShopId)) {
              _tmpShop_id = null;
            } else {
              _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            }
            final String _tmpCategory_id;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategory_id = null;
            } else {
              _tmpCategory_id = _cursor.getString(_cursorIndexOfCategoryId);
            }
            final List<DishModelEntity> _tmpDishes_list;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfDishesList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfDishesList);
            }
            // fromJson also receives null when the column is NULL, and whatever it returns goes to
            // the constructor unchanged.
            _tmpDishes_list = __dishModelListConverter.fromJson(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new NewDishCategoryEntity(_tmpShop_id,_tmpCategory_id,_tmpDishes_list,_tmpName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reports no converter classes to be provided; the JSON converter used here comes from this
  // class's own field initializer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
