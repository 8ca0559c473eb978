/*
 * Stores and reads dish records in the new_dish table of a Room database, looked up by shop_id.
 * Each DishModelEntity maps to one row of 22 columns. Plain strings are stored as text and
 * nullable booleans as 0/1 integers. List and tax fields are turned into text by converter objects
 * on write and back into objects on read. Reads, counts, bulk inserts and shop-wide deletes are
 * suspending calls: each passes a Callable and a Continuation to CoroutinesRoom.execute, which
 * runs the database work and resumes the Continuation with the result. The insert adapter and the
 * delete statement are built once in the constructor and reused for the life of the object.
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

import com.fensaren.export_db.entity.DishCategory;
import com.fensaren.export_db.entity.DishModelEntity;
import com.fensaren.export_db.entity.ExtraModel;
import com.fensaren.export_db.entity.SkuModel;
import com.fensaren.export_db.entity.TaxInfo;

import app.converter.DishCategoryListConverter;
import app.converter.ExtraModelListConverter;
import app.converter.LongListConverter;
import app.converter.SkuModelListConverter;
import app.converter.StringListConverter;
import app.converter.TaxInfoConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The constructor needs the RoomDatabase. It builds the insertion adapter and the shared delete
 * statement against that database, and every later call runs on it. Field initializers such as the
 * converters run before the constructor body, so they already exist when the adapter is created.
 */
public final class DishModelDaoImpl implements NewDishDao {public DishModelDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDishModelEntity = new EntityInsertionAdapter<DishModelEntity>(__db) {
      // Binds one entity to the 22 placeholders of the insert query. Each index must match the
      // position of its column in createQuery, so adding or reordering a column means changing
      // both places. Every nullable value is checked first and written as SQL NULL when absent.
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final DishModelEntity entity) {
        if (entity.getShop_id() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getShop_id());
        }
        // Converted columns go through their converter first. If the converter returns null, the
        // column is stored as NULL; otherwise it holds the text the converter produced.
        final String _tmp = __stringListConverter.fromStringList(entity.getCategory_id());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        final String _tmp_1 = __dishCategoryListConverter.fromDishCategoryList(entity.getCategory_list());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
        if (entity.getCurrency() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCurrency());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getDescription());
        }
        if (entity.getDishes_code() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDishes_code());
        }
        // One converter serializes three different ExtraModel list fields into columns 7, 8 and 9,
        // so all three share one text format.
        final String _tmp_2 = __extraModelListConverter.fromExtraModelList(entity.getExtra_needing_list());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __extraModelListConverter.fromExtraModelList(entity.getExtra_option_list());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_3);
        }
        final String _tmp_4 = __extraModelListConverter.fromExtraModelList(entity.getModifier_add_ons_list());
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp_4);
        }
        if (entity.getId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getId());
        }
        if (entity.getImg() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getImg());
        }
        // A Boolean is stored as an integer: true gives 1, false gives 0, and null stays NULL
        // rather than becoming false. This keeps all three states through a write and a later
        // read.
        final Integer _tmp_5;
        if (entity.is_open_price() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = entity.is_open_price() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_5);
        }
        if (entity.getName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getName());
        }
        final String _tmp_6 = __longListConverter.fromLongList(entity.getSale_price_display());
        if (_tmp_6 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_6);
        }
        final String _tmp_7 = __skuModelListConverter.fromSkuModelList(entity.getSku_list());
        if (_tmp_7 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_7);
        }
        if (entity.getSpec_type() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSpec_type());
        }
        if (entity.getStock_status() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getStock_status());
        }
        if (entity.getColor_piece() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getColor_piece());
        }
        // sales_quantity is a primitive int, so it is bound directly with no NULL branch.
        statement.bindLong(19, entity.getSales_quantity());
        final Integer _tmp_8;
        if (entity.is_weight_dishes() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = entity.is_weight_dishes() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_8);
        }
        if (entity.getWeight_unit() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getWeight_unit());
        }
        final String _tmp_9 = __taxInfoConverter.fromTaxInfo(entity.getTax_info());
        if (_tmp_9 == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, _tmp_9);
        }
      }

      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that conflicts with an existing one on a key or unique
        // constraint replaces that row instead of failing the insert.
        return "INSERT OR REPLACE INTO `new_dish` (`shop_id`,`category_id`,`category_list`,`currency`,`description`,`dishes_code`,`extra_needing_list`,`extra_option_list`,`modifier_add_ons_list`,`id`,`img`,`is_open_price`,`name`,`sale_price_display`,`sku_list`,`spec_type`,`stock_status`,`color_piece`,`sales_quantity`,`is_weight_dishes`,`weight_unit`,`tax_info`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // One compiled delete statement is shared across calls. deleteByShop must acquire it, bind its
    // single argument and release it afterwards.
    this.__preparedStmtOfDeleteByShop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose shop_id equals the bound value are removed; dishes of other shops are
        // left in place.
        final String _query = "delete from new_dish where shop_id=?";
        return _query;
      }
    };
  }

  /**
   * The database that every query, insert and transaction here runs against.
   */
  private final RoomDatabase __db;

  /**
   * The converter instances are used both by the insert bind and by the read loop. The text
   * written and the text parsed therefore come from the same objects.
   */
  private final StringListConverter __stringListConverter = new StringListConverter();

  private final DishCategoryListConverter __dishCategoryListConverter = new DishCategoryListConverter();

  private final ExtraModelListConverter __extraModelListConverter = new ExtraModelListConverter();

  private final LongListConverter __longListConverter = new LongListConverter();

  private final SkuModelListConverter __skuModelListConverter = new SkuModelListConverter();

  private final TaxInfoConverter __taxInfoConverter = new TaxInfoConverter();

  /**
   * Runs the INSERT OR REPLACE for an array of entities, using the bind method above for each one.
   */
  private final EntityInsertionAdapter<DishModelEntity> __insertionAdapterOfDishModelEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByShop;

  /**
   * Loads every dish row whose shop_id equals the given value and resumes the Continuation with
   * the list. The list is empty, not null, when no row matches.
   */
  @Override
  public Object getByShop(final String shop_id,
      final Continuation<? super List<DishModelEntity>> $completion) {
    final String _sql = "select * from new_dish where shop_id=?";
    // The query takes exactly one argument. The RoomSQLiteQuery is acquired here and released in
    // the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null shop_id is bound as NULL. In SQL, shop_id = NULL is never true, so this case returns
    // no rows rather than rows with a null shop.
    if (shop_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shop_id);
    }
    // The cancellation signal is passed to CoroutinesRoom.execute together with the query work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read without wrapping it in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DishModelEntity>>() {
      @Override
      public List<DishModelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, and reused for every
          // row. getColumnIndexOrThrow raises an error if a column is absent, so a table lacking
          // any of the 22 columns fails here before any row is read.
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "category_list");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDishesCode = CursorUtil.getColumnIndexOrThrow(_cursor, "dishes_code");
          final int _cursorIndexOfExtraNeedingList = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_needing_list");
          final int _cursorIndexOfExtraOptionList = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_option_list");
          final int _cursorIndexOfModifierAddOnsList = CursorUtil.getColumnIndexOrThrow(_cursor, "modifier_add_ons_list");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfIsOpenPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "is_open_price");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSalePriceDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "sale_price_display");
          final int _cursorIndexOfSkuList = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_list");
          final int _cursorIndexOfSpecType = CursorUtil.getColumnIndexOrThrow(_cursor, "spec_type");
          final int _cursorIndexOfStockStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "stock_status");
          final int _cursorIndexOfColorPiece = CursorUtil.getColumnIndexOrThrow(_cursor, "color_piece");
          final int _cursorIndexOfSalesQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "sales_quantity");
          final int _cursorIndexOfIsWeightDishes = CursorUtil.getColumnIndexOrThrow(_cursor, "is_weight_dishes");
          final int _cursorIndexOfWeightUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "weight_unit");
          final int _cursorIndexOfTaxInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "tax_info");
          // Presizing the list to the cursor's row count avoids regrowth while rows are added.
          final List<DishModelEntity> _result = new ArrayList<DishModelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DishModelEntity _item;
            final String _tmpShop_id;
            if (_cursor.isNull(_cursorIndexOfShopId)) {
              _tmpShop_id = null;
            } else {
              _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCategoryId);
            }
            // The raw text is handed to the converter even when the column is NULL. What a NULL
            // category_id becomes is therefore up to toStringList.
            final List<String> _tmpCategory_id = __stringListConverter.toStringList(_tmp);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCategoryList)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCategoryList);
            }
            final List<DishCategory> _tmpCategory_list = __dishCategoryListConverter.toDishCategoryList(_tmp_1);
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpDishes_code;
            if (_cursor.isNull(_cursorIndexOfDishesCode)) {
              _tmpDishes_code = null;
            } else {
              _tmpDishes_code = _cursor.getString(_cursorIndexOfDishesCode);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfExtraNeedingList)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfExtraNeedingList);
            }
            final List<ExtraModel> _tmpExtra_needing_list = __extraModelListConverter.toExtraModelList(_tmp_2);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfExtraOptionList)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfExtraOptionList);
            }
            final List<ExtraModel> _tmpExtra_option_list = __extraModelListConverter.toExtraModelList(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfModifierAddOnsList)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfModifierAddOnsList);
            }
            final List<ExtraModel> _tmpModifier_add_ons_list = __extraModelListConverter.toExtraModelList(_tmp_4);
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpImg;
            if (_cursor.isNull(_cursorIndexOfImg)) {
              _tmpImg = null;
            } else {
              _tmpImg = _cursor.getString(_cursorIndexOfImg);
            }
            // Reading reverses the 0/1 encoding: NULL yields null, 0 yields false and any other
            // integer yields true. For example, a stored 2 would also read back as true.
            final Boolean _tmpIs_open_price;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfIsOpenPrice)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsOpenPrice);
            }
            if (_tmp_5 == null) {
              _tmpIs_open_price = null;
            } else {
              _tmpIs_open_price = _tmp_5 != 0;
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final List<Long> _tmpSale_price_display;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSalePriceDisplay)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSalePriceDisplay);
            }
            _tmpSale_price_display = __longListConverter.toLongList(_tmp_6);
            final List<SkuModel> _tmpSku_list;
            final String _tmp_7;
            if (_cursor.isNull(_cursorIndexOfSkuList)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getString(_cursorIndexOfSkuList);
            }
            _tmpSku_list = __skuModelListConverter.toSkuModelList(_tmp_7);
            final String _tmpSpec_type;
            if (_cursor.isNull(_cursorIndexOfSpecType)) {
              _tmpSpec_type = null;
            } else {
              _tmpSpec_type = _cursor.getString(_cursorIndexOfSpecType);
            }
            final String _tmpStock_status;
            if (_cursor.isNull(_cursorIndexOfStockStatus)) {
              _tmpStock_status = null;
            } else {
              _tmpStock_status = _cursor.getString(_cursorIndexOfStockStatus);
            }
            final String _tmpColor_piece;
            if (_cursor.isNull(_cursorIndexOfColorPiece)) {
              _tmpColor_piece = null;
            } else {
              _tmpColor_piece = _cursor.getString(_cursorIndexOfColorPiece);
            }
            final int _tmpSales_quantity;
            // The value comes straight from getInt with no NULL check, because the entity field it
            // fills is a primitive int.
            _tmpSales_quantity = _cursor.getInt(_cursorIndexOfSalesQuantity);
            final Boolean _tmpIs_weight_dishes;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfIsWeightDishes)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsWeightDishes);
            }
            if (_tmp_8 == null) {
              _tmpIs_weight_dishes = null;
            } else {
              _tmpIs_weight_dishes = _tmp_8 != 0;
            }
            final String _tmpWeight_unit;
            if (_cursor.isNull(_cursorIndexOfWeightUnit)) {
              _tmpWeight_unit = null;
            } else {
              _tmpWeight_unit = _cursor.getString(_cursorIndexOfWeightUnit);
            }
            final TaxInfo _tmpTax_info;
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfTaxInfo)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfTaxInfo);
            }
            _tmpTax_info = __taxInfoConverter.toTaxInfo(_tmp_9);
            // The constructor arguments follow the same column order as the insert query, shop_id
            // first and tax_info last. Keep both in step when columns change.
            _item = new DishModelEntity(_tmpShop_id,_tmpCategory_id,_tmpCategory_list,_tmpCurrency,_tmpDescription,_tmpDishes_code,_tmpExtra_needing_list,_tmpExtra_option_list,_tmpModifier_add_ons_list,_tmpId,_tmpImg,_tmpIs_open_price,_tmpName,_tmpSale_price_display,_tmpSku_list,_tmpSpec_type,_tmpStock_status,_tmpColor_piece,_tmpSales_quantity,_tmpIs_weight_dishes,_tmpWeight_unit,_tmpTax_info);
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

  /**
   * Counts the rows for one shop and resumes the Continuation with that count as an Integer.
   */
  @Override
  public Object countByShop(final String shop_id,
      final Continuation<? super Integer> $completion) {
    final String _sql = "select count(*) from new_dish where shop_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (shop_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shop_id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // count(*) returns one row, so moveToFirst normally succeeds; the null branches cover
          // only a missing row or a NULL in column 0. For example, three matching rows give 3. A
          // null shop_id gives 0, because NULL never matches.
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
   * Writes all given entities inside one transaction. Either every row is committed or, if any
   * insert throws, none are.
   */
  @Override
  public Object insertAll(final DishModelEntity[] entities,
      final Continuation<? super Unit> $completion) {
    // The true flag tells CoroutinesRoom that this work runs in a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDishModelEntity.insert(entities);
          // setTransactionSuccessful is reached only when insert returns normally. If insert
          // throws, endTransaction in the finally block rolls back the whole batch. An empty array
          // writes nothing and still returns Unit.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Removes every row of the given shop and resumes the Continuation once done. A null shop_id
   * removes nothing, because shop_id = NULL never matches.
   */
  @Override
  public Object deleteByShop(final String shop_id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared delete statement is acquired and bound with the shop before the transaction
        // opens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByShop.acquire();
        int _argIndex = 1;
        if (shop_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, shop_id);
        }
        // Running the delete in a transaction means that a failure rolls back any rows it had
        // already removed.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Releasing the statement hands it back for reuse by the next deleteByShop. This happens
          // after endTransaction, whether the delete succeeded or not.
          __preparedStmtOfDeleteByShop.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list of required converter classes. The converters this class uses are
   * created directly in its own fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
