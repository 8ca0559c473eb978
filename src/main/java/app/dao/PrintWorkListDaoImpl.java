/*
 * Stores and loads PrintWorkListEntity rows in the print_work_list table through a RoomDatabase,
 * and turns each object into 39 bound columns and back. Writes go through two entity adapters, an
 * INSERT OR IGNORE and an UPDATE keyed on printId and printerSn, plus DELETE statements: five
 * shared ones are set up in the constructor and reused through acquire and release, while
 * deleteJob compiles its own on every call. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, run it inside a transaction, and rebuild each row column by column. That
 * includes an embedded CustomData, which comes back null only when all 27 of its columns are NULL.
 * Suspending methods hand a Callable to CoroutinesRoom, blocking methods first assert they are not
 * inside a suspending transaction, and observeByShop returns LiveData that reruns its bound query
 * whenever the table changes.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fensaren.export_db.entity.CustomData;
import com.fensaren.export_db.entity.PrintWorkListEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * One instance belongs to one RoomDatabase. The constructor builds every adapter and shared
 * statement below from that database and keeps them in final fields, so they cannot be pointed at
 * another database later. All SQL runs through those objects or through the database itself.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PrintWorkListDaoImpl implements PrintWorkListDao {
  // Database used by every method for transactions, compiling statements, running queries,
  // invalidation tracking and the suspending-transaction check. The adapters and shared statements
  // were built from this same instance, so their work joins the transactions opened on it.
  public final RoomDatabase __db;

  // Builds and binds the 39-column INSERT OR IGNORE used by insertAll. Because of OR IGNORE, an
  // entity that breaks a uniqueness or other constraint is skipped and the stored row is left as
  // it was, rather than being replaced or raising an error.
  public final EntityInsertionAdapter<PrintWorkListEntity> __insertionAdapterOfPrintWorkListEntity;

  // Binds all 39 columns plus the two WHERE keys for update. Room's adapter runs the statement
  // once per entity and counts the affected rows, and update throws that count away.
  public final EntityDeletionOrUpdateAdapter<PrintWorkListEntity> __updateAdapterOfPrintWorkListEntity;

  // Reused DELETE for every row of one printer in one shop, bound by deleteByPrinter. Each acquire
  // must be paired with a release, or the compiled statement is never handed back for the next
  // caller.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByPrinterAndShop;

  // Reused DELETE that matches printId and shopId only. The printer is not part of its filter, so
  // it covers a print job on every printer of the shop.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByPrintIdAndShop;

  // Reused DELETE for the rows of one shop whose addWorkTimestamp is strictly below a cutoff,
  // bound by deleteBefore. It applies no printer or status filter.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  // Reused DELETE that adds an exact printerSn match to the shop and age filters. Its placeholders
  // come in the order timestamp, shop, printer.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThanAndPrinter;

  // Reused DELETE that adds an exact printWorkStatus match to the shop and age filters, bound by
  // deleteCompleted.
  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThanAndStatus;

  // Only creates adapter and statement objects and runs no SQL, so building the DAO does no
  // database work. Each SQL string is read later, when the matching statement is first compiled.
  public PrintWorkListDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous insertion adapter supplies the SQL text and the column binding. Room's base
    // class compiles the statement, runs it for each entity and returns the ids.
    this.__insertionAdapterOfPrintWorkListEntity = new EntityInsertionAdapter<PrintWorkListEntity>(__db) {
      @Override
      public String createQuery() {
        // The 39 column names appear in the same order as the placeholders, and bind fills indexes
        // 1 to 39 in exactly this order. Adding, removing or moving a column means changing this
        // string and both bind methods together, or values land in the wrong columns.
        return "INSERT OR IGNORE INTO `print_work_list` (`id`,`shopId`,`printerSn`,`printerName`,`orderType`,`printId`,`printWorkStatus`,`printWorkFailRetry`,`orderInfo`,`addWorkTime`,`addWorkTimestamp`,`models`,`bar_tab_id`,`event`,`order_id`,`service_type`,`order_type`,`sub_type`,`order_id_type`,`biz_type`,`print_condition`,`checkout_id`,`table_id`,`new_order_table_id`,`food_back_id`,`extend_id`,`parent_order_id`,`trigger_source`,`operator_id`,`device_type`,`bizId`,`taskId`,`receiptType`,`is_label_print`,`retry_count`,`addPrintWorkTimestamp`,`tableNumber`,`mealNumber`,`isInternalMessage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Writes one entity into the compiled statement. Nullable fields become SQL NULL, Strings
      // use bindString, and Integer and Boolean values use bindLong, which widens them to 64 bits.
      @Override
      public void bind(SupportSQLiteStatement stmt, PrintWorkListEntity value) {
        // id goes to index 1. When it is null, SQLite receives NULL for that column, so whatever
        // the table's definition does with a NULL id applies to this row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // shopId is stored as given. Every read and delete in this class compares shopId with =,
        // so a row stored with a null shopId is never matched by any of them.
        if (value.getShopId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShopId());
        }
        // printerSn is one of the update's two WHERE keys. A row stored with NULL here can never
        // be reached through update, because = NULL is never true in SQL.
        if (value.getPrinterSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrinterSn());
        }
        if (value.getPrinterName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrinterName());
        }
        if (value.getOrderType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrderType());
        }
        // printId is the other update key, with the same rule: a NULL printId leaves the row
        // unreachable for update and deleteJob.
        if (value.getPrintId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrintId());
        }
        // printWorkStatus is the value the readers compare with < and deleteCompleted compares
        // with =. A NULL status therefore drops out of both the readers and that delete.
        if (value.getPrintWorkStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPrintWorkStatus());
        }
        // Boolean flags are stored as integers: true becomes 1, false becomes 0 and null stays
        // NULL. A three-state Boolean keeps its state through the round trip, and findRetryable's
        // flag filter can match either 1 or 0.
        final Integer _tmp;
        if (value.getPrintWorkFailRetry() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPrintWorkFailRetry() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getOrderInfo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOrderInfo());
        }
        if (value.getAddWorkTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddWorkTime());
        }
        // addWorkTimestamp is bound with no null check, so the entity always writes a number here.
        // The age-based deletes and findRetryable's cutoff compare this column.
        stmt.bindLong(11, value.getAddWorkTimestamp());
        if (value.getModels() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModels());
        }
        // The embedded CustomData is read into a local once, so indexes 13 to 39 are all filled
        // from one object. Those indexes must line up with the embedded column names, bar_tab_id
        // through isInternalMessage, in createQuery.
        final CustomData _tmpCustomData = value.getCustomData();
        if (_tmpCustomData != null) {
          if (_tmpCustomData.getBar_tab_id() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCustomData.getBar_tab_id());
          }
          if (_tmpCustomData.getEvent() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpCustomData.getEvent());
          }
          if (_tmpCustomData.getOrder_id() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpCustomData.getOrder_id());
          }
          if (_tmpCustomData.getService_type() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpCustomData.getService_type());
          }
          if (_tmpCustomData.getOrder_type() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpCustomData.getOrder_type());
          }
          if (_tmpCustomData.getSub_type() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpCustomData.getSub_type());
          }
          if (_tmpCustomData.getOrder_id_type() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpCustomData.getOrder_id_type());
          }
          if (_tmpCustomData.getBiz_type() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCustomData.getBiz_type());
          }
          if (_tmpCustomData.getPrint_condition() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpCustomData.getPrint_condition());
          }
          if (_tmpCustomData.getCheckout_id() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpCustomData.getCheckout_id());
          }
          if (_tmpCustomData.getTable_id() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCustomData.getTable_id());
          }
          if (_tmpCustomData.getNew_order_table_id() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpCustomData.getNew_order_table_id());
          }
          if (_tmpCustomData.getFood_back_id() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpCustomData.getFood_back_id());
          }
          if (_tmpCustomData.getExtend_id() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpCustomData.getExtend_id());
          }
          if (_tmpCustomData.getParent_order_id() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpCustomData.getParent_order_id());
          }
          if (_tmpCustomData.getTrigger_source() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpCustomData.getTrigger_source());
          }
          if (_tmpCustomData.getOperator_id() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpCustomData.getOperator_id());
          }
          if (_tmpCustomData.getDevice_type() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpCustomData.getDevice_type());
          }
          if (_tmpCustomData.getBizId() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpCustomData.getBizId());
          }
          if (_tmpCustomData.getTaskId() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpCustomData.getTaskId());
          }
          if (_tmpCustomData.getReceiptType() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpCustomData.getReceiptType());
          }
          // is_label_print follows the same Boolean rule as printWorkFailRetry: 1, 0, or NULL when
          // the field is null.
          final Integer _tmp_1;
          if (_tmpCustomData.is_label_print() == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _tmpCustomData.is_label_print() ? 1 : 0;
          }
          if (_tmp_1 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindLong(34, _tmp_1);
          }
          // retry_count is a nullable Integer stored with bindLong. A null retry count is kept as
          // NULL and is not turned into 0.
          if (_tmpCustomData.getRetry_count() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindLong(35, _tmpCustomData.getRetry_count());
          }
          // addPrintWorkTimestamp is the one CustomData field bound with no null check. A non-null
          // CustomData therefore always stores a value in column 36, so the readers never see all
          // 27 embedded columns NULL for it. It comes back as a non-null CustomData even when
          // every other field was null.
          stmt.bindLong(36, _tmpCustomData.getAddPrintWorkTimestamp());
          if (_tmpCustomData.getTableNumber() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpCustomData.getTableNumber());
          }
          if (_tmpCustomData.getMealNumber() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpCustomData.getMealNumber());
          }
          final Integer _tmp_2;
          // isInternalMessage uses the same 1, 0 or NULL encoding as the other flags.
          if (_tmpCustomData.isInternalMessage() == null) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _tmpCustomData.isInternalMessage() ? 1 : 0;
          }
          if (_tmp_2 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmp_2);
          }
        } else {
          // A null CustomData writes NULL to all 27 embedded columns, 13 through 39, which is the
          // only pattern the readers turn back into a null CustomData. Binding every slot also
          // stops values from an earlier entity in the same batch from carrying over, since a
          // compiled statement keeps its bindings between runs.
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // Updates the row found by printId and printerSn. All 39 columns are written, id included, so
    // the stored row takes every value of the entity and not just the changed ones; a field left
    // null in the entity clears the column.
    this.__updateAdapterOfPrintWorkListEntity = new EntityDeletionOrUpdateAdapter<PrintWorkListEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw. The exception skips setTransactionSuccessful
        // in update, so the transaction there rolls back. The SET list keeps the insert's column
        // order, and the two WHERE placeholders follow it as indexes 40 and 41.
        return "UPDATE OR ABORT `print_work_list` SET `id` = ?,`shopId` = ?,`printerSn` = ?,`printerName` = ?,`orderType` = ?,`printId` = ?,`printWorkStatus` = ?,`printWorkFailRetry` = ?,`orderInfo` = ?,`addWorkTime` = ?,`addWorkTimestamp` = ?,`models` = ?,`bar_tab_id` = ?,`event` = ?,`order_id` = ?,`service_type` = ?,`order_type` = ?,`sub_type` = ?,`order_id_type` = ?,`biz_type` = ?,`print_condition` = ?,`checkout_id` = ?,`table_id` = ?,`new_order_table_id` = ?,`food_back_id` = ?,`extend_id` = ?,`parent_order_id` = ?,`trigger_source` = ?,`operator_id` = ?,`device_type` = ?,`bizId` = ?,`taskId` = ?,`receiptType` = ?,`is_label_print` = ?,`retry_count` = ?,`addPrintWorkTimestamp` = ?,`tableNumber` = ?,`mealNumber` = ?,`isInternalMessage` = ? WHERE `printId` = ? AND `printerSn` = ?";
      }

      // Indexes 1 to 39 use exactly the same mapping as the insertion adapter's bind. Only the two
      // WHERE keys bound at the end are new.
      @Override
      public void bind(SupportSQLiteStatement stmt, PrintWorkListEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getShopId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getShopId());
        }
        if (value.getPrinterSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPrinterSn());
        }
        if (value.getPrinterName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrinterName());
        }
        if (value.getOrderType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOrderType());
        }
        if (value.getPrintId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrintId());
        }
        if (value.getPrintWorkStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPrintWorkStatus());
        }
        // In an update, a null flag writes NULL, which erases a 1 or 0 stored earlier. The same
        // holds for every nullable field in this method.
        final Integer _tmp;
        if (value.getPrintWorkFailRetry() == null) {
          _tmp = null;
        } else {
          _tmp = value.getPrintWorkFailRetry() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getOrderInfo() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOrderInfo());
        }
        if (value.getAddWorkTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddWorkTime());
        }
        // Bound with no null check, as in the insert, so every update overwrites the stored
        // addWorkTimestamp with the entity's value. Age-based deletes and findRetryable then see
        // the new time.
        stmt.bindLong(11, value.getAddWorkTimestamp());
        if (value.getModels() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getModels());
        }
        // A null CustomData on update sets all 27 embedded columns to NULL, erasing taskId and the
        // other embedded values stored for the row. findTask can then no longer find it by taskId.
        final CustomData _tmpCustomData = value.getCustomData();
        if (_tmpCustomData != null) {
          if (_tmpCustomData.getBar_tab_id() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCustomData.getBar_tab_id());
          }
          if (_tmpCustomData.getEvent() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpCustomData.getEvent());
          }
          if (_tmpCustomData.getOrder_id() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpCustomData.getOrder_id());
          }
          if (_tmpCustomData.getService_type() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpCustomData.getService_type());
          }
          if (_tmpCustomData.getOrder_type() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpCustomData.getOrder_type());
          }
          if (_tmpCustomData.getSub_type() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpCustomData.getSub_type());
          }
          if (_tmpCustomData.getOrder_id_type() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpCustomData.getOrder_id_type());
          }
          if (_tmpCustomData.getBiz_type() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpCustomData.getBiz_type());
          }
          if (_tmpCustomData.getPrint_condition() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpCustomData.getPrint_condition());
          }
          if (_tmpCustomData.getCheckout_id() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpCustomData.getCheckout_id());
          }
          if (_tmpCustomData.getTable_id() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpCustomData.getTable_id());
          }
          if (_tmpCustomData.getNew_order_table_id() == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpCustomData.getNew_order_table_id());
          }
          if (_tmpCustomData.getFood_back_id() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpCustomData.getFood_back_id());
          }
          if (_tmpCustomData.getExtend_id() == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpCustomData.getExtend_id());
          }
          if (_tmpCustomData.getParent_order_id() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpCustomData.getParent_order_id());
          }
          if (_tmpCustomData.getTrigger_source() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpCustomData.getTrigger_source());
          }
          if (_tmpCustomData.getOperator_id() == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpCustomData.getOperator_id());
          }
          if (_tmpCustomData.getDevice_type() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpCustomData.getDevice_type());
          }
          if (_tmpCustomData.getBizId() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpCustomData.getBizId());
          }
          if (_tmpCustomData.getTaskId() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmpCustomData.getTaskId());
          }
          if (_tmpCustomData.getReceiptType() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmpCustomData.getReceiptType());
          }
          final Integer _tmp_1;
          if (_tmpCustomData.is_label_print() == null) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _tmpCustomData.is_label_print() ? 1 : 0;
          }
          if (_tmp_1 == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindLong(34, _tmp_1);
          }
          if (_tmpCustomData.getRetry_count() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindLong(35, _tmpCustomData.getRetry_count());
          }
          stmt.bindLong(36, _tmpCustomData.getAddPrintWorkTimestamp());
          if (_tmpCustomData.getTableNumber() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpCustomData.getTableNumber());
          }
          if (_tmpCustomData.getMealNumber() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpCustomData.getMealNumber());
          }
          final Integer _tmp_2;
          if (_tmpCustomData.isInternalMessage() == null) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _tmpCustomData.isInternalMessage() ? 1 : 0;
          }
          if (_tmp_2 == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmp_2);
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
        // The WHERE keys come from the same entity as the SET values. With a null printId, printId
        // = NULL is never true, so no row changes and no error is raised.
        if (value.getPrintId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPrintId());
        }
        // A null printerSn likewise matches nothing. Because the keys also appear in the SET list,
        // a matched row keeps the printId and printerSn it was found by.
        if (value.getPrinterSn() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getPrinterSn());
        }
      }
    };
    // Deletes every row of one printer in one shop. The placeholders come printer first, then
    // shop, and deleteByPrinter binds them in that order.
    this.__preparedStmtOfDeleteByPrinterAndShop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete FROM print_work_list where printerSn=? and shopId =?";
        return _query;
      }
    };
    // The filter has no printer, so a printId printed on several printers of a shop loses all of
    // its rows at once.
    this.__preparedStmtOfDeleteByPrintIdAndShop = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from print_work_list where printId =? and shopId =?";
        return _query;
      }
    };
    // addWorkTimestamp < ? is strict: with a cutoff of 1000, a row stamped 999 is deleted and a
    // row stamped 1000 stays.
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from print_work_list where addWorkTimestamp <? and shopId =?";
        return _query;
      }
    };
    // Same strict cutoff, narrowed to one printer. The bind order must be timestamp, shop, printer
    // to match the placeholders.
    this.__preparedStmtOfDeleteOlderThanAndPrinter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from print_work_list where addWorkTimestamp <? and shopId =? and printerSn =?";
        return _query;
      }
    };
    // Matches printWorkStatus exactly. That differs from the readers, which keep rows whose status
    // is below a bound.
    this.__preparedStmtOfDeleteOlderThanAndStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from print_work_list where addWorkTimestamp <? and shopId =? and printWorkStatus =?";
        return _query;
      }
    };
  }

  // Suspends while a batch of entities is inserted in one transaction. The returned Object follows
  // the Kotlin suspend convention, and the continuation receives the list of row ids.
  @Override
  public Object insertAll(final PrintWorkListEntity[] printWorkListEntities,
      Continuation<? super List<Long>> continuation) {
    // The true flag makes CoroutinesRoom run the Callable in a transaction context. The explicit
    // begin and end inside still wrap the whole batch, so either every insert commits or none
    // does.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one id per input entity, in input order, and an empty list for an empty array.
          // With OR IGNORE, a skipped entity yields -1 instead of a row id, so callers cannot
          // treat every value as a new row.
          final List<Long> _result = __insertionAdapterOfPrintWorkListEntity.insertAndReturnIdsList(printWorkListEntities);
          // Marked successful only after every insert has returned. An exception skips this line,
          // and endTransaction then rolls the batch back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always ends the transaction and commits only when it was marked successful. It also
          // lets Room's invalidation tracker see the change, which reruns observeByShop's
          // LiveData.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Suspending update of a single entity, keyed by its printId and printerSn. It completes with
  // Unit whether or not a row matched.
  @Override
  public Object update(final PrintWorkListEntity printWorkListEntities,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of updated rows, and the count is dropped here. A caller
          // cannot tell a missing row from an updated one.
          __updateAdapterOfPrintWorkListEntity.handle(printWorkListEntities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Blocking delete that runs on the caller's thread. RoomDatabase.beginTransaction applies Room's
  // main-thread check, so calling it from the main thread fails unless that check is turned off.
  @Override
  public void deleteByPrinter(String printerSn, String shopId) {
    // Throws IllegalStateException when called from within a suspending Room transaction's
    // context, where Room does not allow blocking DAO calls. The check runs before the shared
    // statement is acquired, so a failure leaves nothing to release.
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. The arguments are bound fresh on every call, and the
    // release in the finally hands the statement back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPrinterAndShop.acquire();
    int _argIndex = 1;
    // A null printerSn binds NULL, and printerSn = NULL matches no row, so the call then deletes
    // nothing rather than deleting every printer of the shop.
    if (printerSn == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, printerSn);
    }
    _argIndex = 2;
    if (shopId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shopId);
    }
    // The single DELETE is wrapped in a transaction so that ending it lets Room's invalidation
    // tracker notify observers of print_work_list, such as observeByShop.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is not handed to another caller while it
      // is still in use here.
      __preparedStmtOfDeleteByPrinterAndShop.release(_stmt);
    }
  }

  // Blocking delete of one job (printId and printer) within one shop; returns the rows deleted.
  @Override
  public int deleteJob(String printId, String printerSn, String shopId) {
    // Like the other blocking calls, it refuses to run inside a suspending transaction's context.
    __db.assertNotSuspendingTransaction();
    // Compiled on every call instead of through a SharedSQLiteStatement. Each call pays for
    // compilation and must close the statement itself, which the finally below does.
    final SupportSQLiteStatement _stmt = __db.compileStatement("delete from print_work_list where printId =? and printerSn =? and shopId =?");
    // Bound in placeholder order printId, printerSn, shopId; placeholder n takes array slot n - 1.
    // Any null argument binds NULL and so matches no row, which makes the result 0.
    final String[] _args = {printId, printerSn, shopId};
    for (int _i = 0; _i < _args.length; _i++) {
      if (_args[_i] == null) {
        _stmt.bindNull(_i + 1);
      } else {
        _stmt.bindString(_i + 1, _args[_i]);
      }
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows matched. For example, it gives 0 when the job is
      // already gone, and 2 if two rows share all three keys.
      final int _count = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _count;
    } finally {
      __db.endTransaction();
      try {
        // close runs after endTransaction, so the count returned from the try block is already
        // committed. A failure while closing does not change that result.
        _stmt.close();
      } catch (IOException _e) {
        // The delete has already finished; closing only frees the compiled statement.
      }
    }
  }

  // Blocking lookup of one task. It returns the first row that matches shop, taskId and printer,
  // or null when none does.
  @Override
  public PrintWorkListEntity findTask(String shopId, String taskId, String printerSn) {
    // taskId is one of the embedded CustomData columns. The search filters on the same column that
    // the reader later puts into the returned CustomData.
    final String _sql = "select * from print_work_list where shopId =? and taskId =? and printerSn=?";
    // Takes a pooled query with three argument slots. The release in the inner finally returns it
    // to the pool, so _statement must not be used once the method has returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (shopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shopId);
    }
    _argIndex = 2;
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    _argIndex = 3;
    if (printerSn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, printerSn);
    }
    // The suspending-transaction check comes after binding but before any database access, so a
    // failure runs no SQL. The pooled query taken above is not released in that case.
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction so the cursor sees one consistent state of the table while
    // the row is rebuilt.
    __db.beginTransaction();
    try {
      // false means the cursor is not copied into memory, and null means no cancellation signal.
      // The cursor stays open until the finally below closes it.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up by name once, before any row is read.
        // getColumnIndexOrThrow throws when a column is missing, so a table that lacks any of
        // these 39 columns fails here instead of returning partial data.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
        final int _cursorIndexOfPrinterSn = CursorUtil.getColumnIndexOrThrow(_cursor, "printerSn");
        final int _cursorIndexOfPrinterName = CursorUtil.getColumnIndexOrThrow(_cursor, "printerName");
        final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
        final int _cursorIndexOfPrintId = CursorUtil.getColumnIndexOrThrow(_cursor, "printId");
        final int _cursorIndexOfPrintWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkStatus");
        final int _cursorIndexOfPrintWorkFailRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkFailRetry");
        final int _cursorIndexOfOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderInfo");
        final int _cursorIndexOfAddWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTime");
        final int _cursorIndexOfAddWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTimestamp");
        final int _cursorIndexOfModels = CursorUtil.getColumnIndexOrThrow(_cursor, "models");
        final int _cursorIndexOfBarTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_tab_id");
        final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
        final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
        final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
        // The table has both orderType and order_type. The _1 suffix keeps the embedded order_type
        // position separate from the top-level one, and mixing them up would swap the two values.
        final int _cursorIndexOfOrderType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_type");
        final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
        final int _cursorIndexOfOrderIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id_type");
        final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "biz_type");
        final int _cursorIndexOfPrintCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "print_condition");
        final int _cursorIndexOfCheckoutId = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_id");
        final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
        final int _cursorIndexOfNewOrderTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "new_order_table_id");
        final int _cursorIndexOfFoodBackId = CursorUtil.getColumnIndexOrThrow(_cursor, "food_back_id");
        final int _cursorIndexOfExtendId = CursorUtil.getColumnIndexOrThrow(_cursor, "extend_id");
        final int _cursorIndexOfParentOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_order_id");
        final int _cursorIndexOfTriggerSource = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_source");
        final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
        final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
        final int _cursorIndexOfBizId = CursorUtil.getColumnIndexOrThrow(_cursor, "bizId");
        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
        final int _cursorIndexOfReceiptType = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptType");
        final int _cursorIndexOfIsLabelPrint = CursorUtil.getColumnIndexOrThrow(_cursor, "is_label_print");
        final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
        final int _cursorIndexOfAddPrintWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addPrintWorkTimestamp");
        final int _cursorIndexOfTableNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNumber");
        final int _cursorIndexOfMealNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mealNumber");
        final int _cursorIndexOfInternalMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isInternalMessage");
        final PrintWorkListEntity _result;
        // Only the first row is used. The query has no ORDER BY, so when several rows match, which
        // one is returned depends on how SQLite scans the table.
        if (_cursor.moveToFirst()) {
          final Integer _tmpId;
          // Each nullable column is checked with isNull first, because a plain Java int from
          // getInt cannot show that the column was NULL.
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
          final String _tmpPrinterSn;
          if (_cursor.isNull(_cursorIndexOfPrinterSn)) {
            _tmpPrinterSn = null;
          } else {
            _tmpPrinterSn = _cursor.getString(_cursorIndexOfPrinterSn);
          }
          final String _tmpPrinterName;
          if (_cursor.isNull(_cursorIndexOfPrinterName)) {
            _tmpPrinterName = null;
          } else {
            _tmpPrinterName = _cursor.getString(_cursorIndexOfPrinterName);
          }
          final String _tmpOrderType;
          if (_cursor.isNull(_cursorIndexOfOrderType)) {
            _tmpOrderType = null;
          } else {
            _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
          }
          final String _tmpPrintId;
          if (_cursor.isNull(_cursorIndexOfPrintId)) {
            _tmpPrintId = null;
          } else {
            _tmpPrintId = _cursor.getString(_cursorIndexOfPrintId);
          }
          final Integer _tmpPrintWorkStatus;
          if (_cursor.isNull(_cursorIndexOfPrintWorkStatus)) {
            _tmpPrintWorkStatus = null;
          } else {
            _tmpPrintWorkStatus = _cursor.getInt(_cursorIndexOfPrintWorkStatus);
          }
          // Flag columns are read as Integer and mapped with != 0: NULL gives null, 0 gives false,
          // and any other number, such as 2, gives true.
          final Boolean _tmpPrintWorkFailRetry;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfPrintWorkFailRetry)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfPrintWorkFailRetry);
          }
          if (_tmp == null) {
            _tmpPrintWorkFailRetry = null;
          } else {
            _tmpPrintWorkFailRetry = _tmp != 0;
          }
          final String _tmpOrderInfo;
          if (_cursor.isNull(_cursorIndexOfOrderInfo)) {
            _tmpOrderInfo = null;
          } else {
            _tmpOrderInfo = _cursor.getString(_cursorIndexOfOrderInfo);
          }
          final String _tmpAddWorkTime;
          if (_cursor.isNull(_cursorIndexOfAddWorkTime)) {
            _tmpAddWorkTime = null;
          } else {
            _tmpAddWorkTime = _cursor.getString(_cursorIndexOfAddWorkTime);
          }
          // Read with no isNull test, matching the adapters, which always bind a number here.
          final long _tmpAddWorkTimestamp;
          _tmpAddWorkTimestamp = _cursor.getLong(_cursorIndexOfAddWorkTimestamp);
          final String _tmpModels;
          if (_cursor.isNull(_cursorIndexOfModels)) {
            _tmpModels = null;
          } else {
            _tmpModels = _cursor.getString(_cursorIndexOfModels);
          }
          // For example, a row written with a null CustomData has NULL in columns 13 to 39 and
          // yields null here. A row written with an otherwise empty CustomData still has
          // addPrintWorkTimestamp stored, and yields a CustomData with null fields.
          final CustomData _tmpCustomData;
          // The embedded CustomData is null only when all of its columns are null
          if (_cursor.isNull(_cursorIndexOfBarTabId) && _cursor.isNull(_cursorIndexOfEvent)
              && _cursor.isNull(_cursorIndexOfOrderId) && _cursor.isNull(_cursorIndexOfServiceType)
              && _cursor.isNull(_cursorIndexOfOrderType_1) && _cursor.isNull(_cursorIndexOfSubType)
              && _cursor.isNull(_cursorIndexOfOrderIdType) && _cursor.isNull(_cursorIndexOfBizType)
              && _cursor.isNull(_cursorIndexOfPrintCondition) && _cursor.isNull(_cursorIndexOfCheckoutId)
              && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfNewOrderTableId)
              && _cursor.isNull(_cursorIndexOfFoodBackId) && _cursor.isNull(_cursorIndexOfExtendId)
              && _cursor.isNull(_cursorIndexOfParentOrderId) && _cursor.isNull(_cursorIndexOfTriggerSource)
              && _cursor.isNull(_cursorIndexOfOperatorId) && _cursor.isNull(_cursorIndexOfDeviceType)
              && _cursor.isNull(_cursorIndexOfBizId) && _cursor.isNull(_cursorIndexOfTaskId)
              && _cursor.isNull(_cursorIndexOfReceiptType) && _cursor.isNull(_cursorIndexOfIsLabelPrint)
              && _cursor.isNull(_cursorIndexOfRetryCount) && _cursor.isNull(_cursorIndexOfAddPrintWorkTimestamp)
              && _cursor.isNull(_cursorIndexOfTableNumber) && _cursor.isNull(_cursorIndexOfMealNumber)
              && _cursor.isNull(_cursorIndexOfInternalMessage)) {
            // Every one of the 27 checks passed, so no CustomData object is created and the entity
            // receives null.
            _tmpCustomData = null;
          } else {
            final String _tmpBar_tab_id;
            if (_cursor.isNull(_cursorIndexOfBarTabId)) {
              _tmpBar_tab_id = null;
            } else {
              _tmpBar_tab_id = _cursor.getString(_cursorIndexOfBarTabId);
            }
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            final String _tmpOrder_id;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrder_id = null;
            } else {
              _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpService_type;
            if (_cursor.isNull(_cursorIndexOfServiceType)) {
              _tmpService_type = null;
            } else {
              _tmpService_type = _cursor.getString(_cursorIndexOfServiceType);
            }
            final String _tmpOrder_type;
            if (_cursor.isNull(_cursorIndexOfOrderType_1)) {
              _tmpOrder_type = null;
            } else {
              _tmpOrder_type = _cursor.getString(_cursorIndexOfOrderType_1);
            }
            final String _tmpSub_type;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSub_type = null;
            } else {
              _tmpSub_type = _cursor.getString(_cursorIndexOfSubType);
            }
            final String _tmpOrder_id_type;
            if (_cursor.isNull(_cursorIndexOfOrderIdType)) {
              _tmpOrder_id_type = null;
            } else {
              _tmpOrder_id_type = _cursor.getString(_cursorIndexOfOrderIdType);
            }
            final String _tmpBiz_type;
            if (_cursor.isNull(_cursorIndexOfBizType)) {
              _tmpBiz_type = null;
            } else {
              _tmpBiz_type = _cursor.getString(_cursorIndexOfBizType);
            }
            final String _tmpPrint_condition;
            if (_cursor.isNull(_cursorIndexOfPrintCondition)) {
              _tmpPrint_condition = null;
            } else {
              _tmpPrint_condition = _cursor.getString(_cursorIndexOfPrintCondition);
            }
            final String _tmpCheckout_id;
            if (_cursor.isNull(_cursorIndexOfCheckoutId)) {
              _tmpCheckout_id = null;
            } else {
              _tmpCheckout_id = _cursor.getString(_cursorIndexOfCheckoutId);
            }
            final String _tmpTable_id;
            if (_cursor.isNull(_cursorIndexOfTableId)) {
              _tmpTable_id = null;
            } else {
              _tmpTable_id = _cursor.getString(_cursorIndexOfTableId);
            }
            final String _tmpNew_order_table_id;
            if (_cursor.isNull(_cursorIndexOfNewOrderTableId)) {
              _tmpNew_order_table_id = null;
            } else {
              _tmpNew_order_table_id = _cursor.getString(_cursorIndexOfNewOrderTableId);
            }
            final String _tmpFood_back_id;
            if (_cursor.isNull(_cursorIndexOfFoodBackId)) {
              _tmpFood_back_id = null;
            } else {
              _tmpFood_back_id = _cursor.getString(_cursorIndexOfFoodBackId);
            }
            final String _tmpExtend_id;
            if (_cursor.isNull(_cursorIndexOfExtendId)) {
              _tmpExtend_id = null;
            } else {
              _tmpExtend_id = _cursor.getString(_cursorIndexOfExtendId);
            }
            final String _tmpParent_order_id;
            if (_cursor.isNull(_cursorIndexOfParentOrderId)) {
              _tmpParent_order_id = null;
            } else {
              _tmpParent_order_id = _cursor.getString(_cursorIndexOfParentOrderId);
            }
            final String _tmpTrigger_source;
            if (_cursor.isNull(_cursorIndexOfTriggerSource)) {
              _tmpTrigger_source = null;
            } else {
              _tmpTrigger_source = _cursor.getString(_cursorIndexOfTriggerSource);
            }
            final String _tmpOperator_id;
            if (_cursor.isNull(_cursorIndexOfOperatorId)) {
              _tmpOperator_id = null;
            } else {
              _tmpOperator_id = _cursor.getString(_cursorIndexOfOperatorId);
            }
            final String _tmpDevice_type;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDevice_type = null;
            } else {
              _tmpDevice_type = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpBizId;
            if (_cursor.isNull(_cursorIndexOfBizId)) {
              _tmpBizId = null;
            } else {
              _tmpBizId = _cursor.getString(_cursorIndexOfBizId);
            }
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            final String _tmpReceiptType;
            if (_cursor.isNull(_cursorIndexOfReceiptType)) {
              _tmpReceiptType = null;
            } else {
              _tmpReceiptType = _cursor.getString(_cursorIndexOfReceiptType);
            }
            final Boolean _tmpIs_label_print;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsLabelPrint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsLabelPrint);
            }
            if (_tmp_1 == null) {
              _tmpIs_label_print = null;
            } else {
              _tmpIs_label_print = _tmp_1 != 0;
            }
            final Integer _tmpRetry_count;
            if (_cursor.isNull(_cursorIndexOfRetryCount)) {
              _tmpRetry_count = null;
            } else {
              _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            }
            final long _tmpAddPrintWorkTimestamp;
            // Read with no isNull test. This column can only be NULL here when another embedded
            // column is non-NULL, a combination the adapters in this class never write.
            _tmpAddPrintWorkTimestamp = _cursor.getLong(_cursorIndexOfAddPrintWorkTimestamp);
            final String _tmpTableNumber;
            if (_cursor.isNull(_cursorIndexOfTableNumber)) {
              _tmpTableNumber = null;
            } else {
              _tmpTableNumber = _cursor.getString(_cursorIndexOfTableNumber);
            }
            final String _tmpMealNumber;
            if (_cursor.isNull(_cursorIndexOfMealNumber)) {
              _tmpMealNumber = null;
            } else {
              _tmpMealNumber = _cursor.getString(_cursorIndexOfMealNumber);
            }
            final Boolean _tmpIsInternalMessage;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfInternalMessage)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfInternalMessage);
            }
            if (_tmp_2 == null) {
              _tmpIsInternalMessage = null;
            } else {
              _tmpIsInternalMessage = _tmp_2 != 0;
            }
            // The arguments must follow the CustomData constructor's parameter list exactly. Most
            // of them are Strings, so reordering that constructor would quietly swap values, with
            // no compile error here.
            _tmpCustomData = new CustomData(_tmpBar_tab_id,_tmpEvent,_tmpOrder_id,_tmpService_type,_tmpOrder_type,_tmpSub_type,_tmpOrder_id_type,_tmpBiz_type,_tmpPrint_condition,_tmpCheckout_id,_tmpTable_id,_tmpNew_order_table_id,_tmpFood_back_id,_tmpExtend_id,_tmpParent_order_id,_tmpTrigger_source,_tmpOperator_id,_tmpDevice_type,_tmpBizId,_tmpTaskId,_tmpReceiptType,_tmpIs_label_print,_tmpRetry_count,_tmpAddPrintWorkTimestamp,_tmpTableNumber,_tmpMealNumber,_tmpIsInternalMessage);
          }
          // PrintWorkListEntity takes CustomData seventh, between printId and printWorkStatus, and
          // not in table column order. The other twelve values come from columns 1 to 12.
          _result = new PrintWorkListEntity(_tmpId,_tmpShopId,_tmpPrinterSn,_tmpPrinterName,_tmpOrderType,_tmpPrintId,_tmpCustomData,_tmpPrintWorkStatus,_tmpPrintWorkFailRetry,_tmpOrderInfo,_tmpAddWorkTime,_tmpAddWorkTimestamp,_tmpModels);
        } else {
          // No matching row yields null, not an exception.
          _result = null;
        }
        // Marked successful so that endTransaction commits rather than rolls back. Nothing was
        // written, so the stored data is the same either way.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Cursor and pooled query are released before the transaction ends, even when reading a
        // column throws.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Suspending purge of one shop's rows older than a cutoff, across all printers and statuses. It
  // completes with Unit and reports no count.
  @Override
  public Object deleteBefore(final long timestamp, final String shopId,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired inside the Callable, so the statement is taken and bound on the thread that
        // runs the transaction, not on the caller's.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
        int _argIndex = 1;
        // The timestamp is a primitive long and is always bound. Only shopId can become NULL, and
        // a NULL shop deletes nothing.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (shopId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, shopId);
        }
        __db.beginTransaction();
        try {
          // The number of deleted rows is discarded. The continuation only ever receives Unit.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Handed back after the transaction ends, on success or failure, so the next
          // deleteBefore call can reuse the compiled statement.
          __preparedStmtOfDeleteOlderThan.release(_stmt);
        }
      }
    }, continuation);
  }

  // Suspending purge of one shop's rows older than the cutoff whose printWorkStatus equals status
  // exactly.
  @Override
  public Object deleteCompleted(final long timestamp, final String shopId, final Integer status,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThanAndStatus.acquire();
        int _argIndex = 1;
        // Bound in placeholder order: timestamp first, then shop, then status.
        _stmt.bindLong(_argIndex, timestamp);
        _argIndex = 2;
        if (shopId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, shopId);
        }
        _argIndex = 3;
        // A null status binds NULL, and printWorkStatus = NULL is never true, so nothing is
        // deleted at all.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, status);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteOlderThanAndStatus.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns LiveData with the shop's rows whose printWorkStatus is below status. The arguments are
  // bound once here, and the query itself runs later, each time the LiveData is active and the
  // table has changed.
  @Override
  public LiveData<List<PrintWorkListEntity>> observeByShop(String shopId, Integer status) {
    // The comparison is strict: with status 3, rows with status 0, 1 or 2 are included, and rows
    // with 3 or higher, or with a NULL status, are not.
    final String _sql = "select * from print_work_list where shopId =? and printWorkStatus <?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (shopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shopId);
    }
    _argIndex = 2;
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, status);
    }
    // createLiveData watches print_work_list through the invalidation tracker. Any insert, update
    // or delete committed through this database reruns the Callable, and true runs each rerun in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"print_work_list"}, true, new Callable<List<PrintWorkListEntity>>() {
      @Override
      public List<PrintWorkListEntity> call() throws Exception {
        // This runs on Room's executor rather than on the caller's thread, so the method has no
        // suspending-transaction check.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
            final int _cursorIndexOfPrinterSn = CursorUtil.getColumnIndexOrThrow(_cursor, "printerSn");
            final int _cursorIndexOfPrinterName = CursorUtil.getColumnIndexOrThrow(_cursor, "printerName");
            final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
            final int _cursorIndexOfPrintId = CursorUtil.getColumnIndexOrThrow(_cursor, "printId");
            final int _cursorIndexOfPrintWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkStatus");
            final int _cursorIndexOfPrintWorkFailRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkFailRetry");
            final int _cursorIndexOfOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderInfo");
            final int _cursorIndexOfAddWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTime");
            final int _cursorIndexOfAddWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTimestamp");
            final int _cursorIndexOfModels = CursorUtil.getColumnIndexOrThrow(_cursor, "models");
            final int _cursorIndexOfBarTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_tab_id");
            final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
            final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
            final int _cursorIndexOfOrderType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            final int _cursorIndexOfOrderIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id_type");
            final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "biz_type");
            final int _cursorIndexOfPrintCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "print_condition");
            final int _cursorIndexOfCheckoutId = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_id");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
            final int _cursorIndexOfNewOrderTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "new_order_table_id");
            final int _cursorIndexOfFoodBackId = CursorUtil.getColumnIndexOrThrow(_cursor, "food_back_id");
            final int _cursorIndexOfExtendId = CursorUtil.getColumnIndexOrThrow(_cursor, "extend_id");
            final int _cursorIndexOfParentOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_order_id");
            final int _cursorIndexOfTriggerSource = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_source");
            final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
            final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
            final int _cursorIndexOfBizId = CursorUtil.getColumnIndexOrThrow(_cursor, "bizId");
            final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
            final int _cursorIndexOfReceiptType = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptType");
            final int _cursorIndexOfIsLabelPrint = CursorUtil.getColumnIndexOrThrow(_cursor, "is_label_print");
            final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
            final int _cursorIndexOfAddPrintWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addPrintWorkTimestamp");
            final int _cursorIndexOfTableNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNumber");
            final int _cursorIndexOfMealNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mealNumber");
            final int _cursorIndexOfInternalMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isInternalMessage");
            // Sized to the cursor's row count. An empty result gives an empty list, never null, so
            // observers always receive a list.
            final List<PrintWorkListEntity> _result = new ArrayList<PrintWorkListEntity>(_cursor.getCount());
            // Each pass rebuilds one entity with the same column mapping and CustomData rule as
            // findTask.
            while (_cursor.moveToNext()) {
              final PrintWorkListEntity _item;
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
              final String _tmpPrinterSn;
              if (_cursor.isNull(_cursorIndexOfPrinterSn)) {
                _tmpPrinterSn = null;
              } else {
                _tmpPrinterSn = _cursor.getString(_cursorIndexOfPrinterSn);
              }
              final String _tmpPrinterName;
              if (_cursor.isNull(_cursorIndexOfPrinterName)) {
                _tmpPrinterName = null;
              } else {
                _tmpPrinterName = _cursor.getString(_cursorIndexOfPrinterName);
              }
              final String _tmpOrderType;
              if (_cursor.isNull(_cursorIndexOfOrderType)) {
                _tmpOrderType = null;
              } else {
                _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
              }
              final String _tmpPrintId;
              if (_cursor.isNull(_cursorIndexOfPrintId)) {
                _tmpPrintId = null;
              } else {
                _tmpPrintId = _cursor.getString(_cursorIndexOfPrintId);
              }
              final Integer _tmpPrintWorkStatus;
              if (_cursor.isNull(_cursorIndexOfPrintWorkStatus)) {
                _tmpPrintWorkStatus = null;
              } else {
                _tmpPrintWorkStatus = _cursor.getInt(_cursorIndexOfPrintWorkStatus);
              }
              final Boolean _tmpPrintWorkFailRetry;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfPrintWorkFailRetry)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfPrintWorkFailRetry);
              }
              if (_tmp == null) {
                _tmpPrintWorkFailRetry = null;
              } else {
                _tmpPrintWorkFailRetry = _tmp != 0;
              }
              final String _tmpOrderInfo;
              if (_cursor.isNull(_cursorIndexOfOrderInfo)) {
                _tmpOrderInfo = null;
              } else {
                _tmpOrderInfo = _cursor.getString(_cursorIndexOfOrderInfo);
              }
              final String _tmpAddWorkTime;
              if (_cursor.isNull(_cursorIndexOfAddWorkTime)) {
                _tmpAddWorkTime = null;
              } else {
                _tmpAddWorkTime = _cursor.getString(_cursorIndexOfAddWorkTime);
              }
              final long _tmpAddWorkTimestamp;
              _tmpAddWorkTimestamp = _cursor.getLong(_cursorIndexOfAddWorkTimestamp);
              final String _tmpModels;
              if (_cursor.isNull(_cursorIndexOfModels)) {
                _tmpModels = null;
              } else {
                _tmpModels = _cursor.getString(_cursorIndexOfModels);
              }
              // The same rule as in findTask: the row's CustomData is null only if all 27 embedded
              // columns are NULL, and one non-NULL column is enough to create the object.
              final CustomData _tmpCustomData;
              // The embedded CustomData is null only when all of its columns are null
              if (_cursor.isNull(_cursorIndexOfBarTabId) && _cursor.isNull(_cursorIndexOfEvent)
                  && _cursor.isNull(_cursorIndexOfOrderId) && _cursor.isNull(_cursorIndexOfServiceType)
                  && _cursor.isNull(_cursorIndexOfOrderType_1) && _cursor.isNull(_cursorIndexOfSubType)
                  && _cursor.isNull(_cursorIndexOfOrderIdType) && _cursor.isNull(_cursorIndexOfBizType)
                  && _cursor.isNull(_cursorIndexOfPrintCondition) && _cursor.isNull(_cursorIndexOfCheckoutId)
                  && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfNewOrderTableId)
                  && _cursor.isNull(_cursorIndexOfFoodBackId) && _cursor.isNull(_cursorIndexOfExtendId)
                  && _cursor.isNull(_cursorIndexOfParentOrderId) && _cursor.isNull(_cursorIndexOfTriggerSource)
                  && _cursor.isNull(_cursorIndexOfOperatorId) && _cursor.isNull(_cursorIndexOfDeviceType)
                  && _cursor.isNull(_cursorIndexOfBizId) && _cursor.isNull(_cursorIndexOfTaskId)
                  && _cursor.isNull(_cursorIndexOfReceiptType) && _cursor.isNull(_cursorIndexOfIsLabelPrint)
                  && _cursor.isNull(_cursorIndexOfRetryCount) && _cursor.isNull(_cursorIndexOfAddPrintWorkTimestamp)
                  && _cursor.isNull(_cursorIndexOfTableNumber) && _cursor.isNull(_cursorIndexOfMealNumber)
                  && _cursor.isNull(_cursorIndexOfInternalMessage)) {
                _tmpCustomData = null;
              } else {
                final String _tmpBar_tab_id;
                if (_cursor.isNull(_cursorIndexOfBarTabId)) {
                  _tmpBar_tab_id = null;
                } else {
                  _tmpBar_tab_id = _cursor.getString(_cursorIndexOfBarTabId);
                }
                final String _tmpEvent;
                if (_cursor.isNull(_cursorIndexOfEvent)) {
                  _tmpEvent = null;
                } else {
                  _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
                }
                final String _tmpOrder_id;
                if (_cursor.isNull(_cursorIndexOfOrderId)) {
                  _tmpOrder_id = null;
                } else {
                  _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
                }
                final String _tmpService_type;
                if (_cursor.isNull(_cursorIndexOfServiceType)) {
                  _tmpService_type = null;
                } else {
                  _tmpService_type = _cursor.getString(_cursorIndexOfServiceType);
                }
                final String _tmpOrder_type;
                if (_cursor.isNull(_cursorIndexOfOrderType_1)) {
                  _tmpOrder_type = null;
                } else {
                  _tmpOrder_type = _cursor.getString(_cursorIndexOfOrderType_1);
                }
                final String _tmpSub_type;
                if (_cursor.isNull(_cursorIndexOfSubType)) {
                  _tmpSub_type = null;
                } else {
                  _tmpSub_type = _cursor.getString(_cursorIndexOfSubType);
                }
                final String _tmpOrder_id_type;
                if (_cursor.isNull(_cursorIndexOfOrderIdType)) {
                  _tmpOrder_id_type = null;
                } else {
                  _tmpOrder_id_type = _cursor.getString(_cursorIndexOfOrderIdType);
                }
                final String _tmpBiz_type;
                if (_cursor.isNull(_cursorIndexOfBizType)) {
                  _tmpBiz_type = null;
                } else {
                  _tmpBiz_type = _cursor.getString(_cursorIndexOfBizType);
                }
                final String _tmpPrint_condition;
                if (_cursor.isNull(_cursorIndexOfPrintCondition)) {
                  _tmpPrint_condition = null;
                } else {
                  _tmpPrint_condition = _cursor.getString(_cursorIndexOfPrintCondition);
                }
                final String _tmpCheckout_id;
                if (_cursor.isNull(_cursorIndexOfCheckoutId)) {
                  _tmpCheckout_id = null;
                } else {
                  _tmpCheckout_id = _cursor.getString(_cursorIndexOfCheckoutId);
                }
                final String _tmpTable_id;
                if (_cursor.isNull(_cursorIndexOfTableId)) {
                  _tmpTable_id = null;
                } else {
                  _tmpTable_id = _cursor.getString(_cursorIndexOfTableId);
                }
                final String _tmpNew_order_table_id;
                if (_cursor.isNull(_cursorIndexOfNewOrderTableId)) {
                  _tmpNew_order_table_id = null;
                } else {
                  _tmpNew_order_table_id = _cursor.getString(_cursorIndexOfNewOrderTableId);
                }
                final String _tmpFood_back_id;
                if (_cursor.isNull(_cursorIndexOfFoodBackId)) {
                  _tmpFood_back_id = null;
                } else {
                  _tmpFood_back_id = _cursor.getString(_cursorIndexOfFoodBackId);
                }
                final String _tmpExtend_id;
                if (_cursor.isNull(_cursorIndexOfExtendId)) {
                  _tmpExtend_id = null;
                } else {
                  _tmpExtend_id = _cursor.getString(_cursorIndexOfExtendId);
                }
                final String _tmpParent_order_id;
                if (_cursor.isNull(_cursorIndexOfParentOrderId)) {
                  _tmpParent_order_id = null;
                } else {
                  _tmpParent_order_id = _cursor.getString(_cursorIndexOfParentOrderId);
                }
                final String _tmpTrigger_source;
                if (_cursor.isNull(_cursorIndexOfTriggerSource)) {
                  _tmpTrigger_source = null;
                } else {
                  _tmpTrigger_source = _cursor.getString(_cursorIndexOfTriggerSource);
                }
                final String _tmpOperator_id;
                if (_cursor.isNull(_cursorIndexOfOperatorId)) {
                  _tmpOperator_id = null;
                } else {
                  _tmpOperator_id = _cursor.getString(_cursorIndexOfOperatorId);
                }
                final String _tmpDevice_type;
                if (_cursor.isNull(_cursorIndexOfDeviceType)) {
                  _tmpDevice_type = null;
                } else {
                  _tmpDevice_type = _cursor.getString(_cursorIndexOfDeviceType);
                }
                final String _tmpBizId;
                if (_cursor.isNull(_cursorIndexOfBizId)) {
                  _tmpBizId = null;
                } else {
                  _tmpBizId = _cursor.getString(_cursorIndexOfBizId);
                }
                final String _tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                  _tmpTaskId = null;
                } else {
                  _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                final String _tmpReceiptType;
                if (_cursor.isNull(_cursorIndexOfReceiptType)) {
                  _tmpReceiptType = null;
                } else {
                  _tmpReceiptType = _cursor.getString(_cursorIndexOfReceiptType);
                }
                final Boolean _tmpIs_label_print;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfIsLabelPrint)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getInt(_cursorIndexOfIsLabelPrint);
                }
                if (_tmp_1 == null) {
                  _tmpIs_label_print = null;
                } else {
                  _tmpIs_label_print = _tmp_1 != 0;
                }
                final Integer _tmpRetry_count;
                if (_cursor.isNull(_cursorIndexOfRetryCount)) {
                  _tmpRetry_count = null;
                } else {
                  _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
                }
                final long _tmpAddPrintWorkTimestamp;
                _tmpAddPrintWorkTimestamp = _cursor.getLong(_cursorIndexOfAddPrintWorkTimestamp);
                final String _tmpTableNumber;
                if (_cursor.isNull(_cursorIndexOfTableNumber)) {
                  _tmpTableNumber = null;
                } else {
                  _tmpTableNumber = _cursor.getString(_cursorIndexOfTableNumber);
                }
                final String _tmpMealNumber;
                if (_cursor.isNull(_cursorIndexOfMealNumber)) {
                  _tmpMealNumber = null;
                } else {
                  _tmpMealNumber = _cursor.getString(_cursorIndexOfMealNumber);
                }
                final Boolean _tmpIsInternalMessage;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfInternalMessage)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getInt(_cursorIndexOfInternalMessage);
                }
                if (_tmp_2 == null) {
                  _tmpIsInternalMessage = null;
                } else {
                  _tmpIsInternalMessage = _tmp_2 != 0;
                }
                // Built with the same argument order as in findTask, so a change to CustomData's
                // constructor must be made in every reader.
                _tmpCustomData = new CustomData(_tmpBar_tab_id,_tmpEvent,_tmpOrder_id,_tmpService_type,_tmpOrder_type,_tmpSub_type,_tmpOrder_id_type,_tmpBiz_type,_tmpPrint_condition,_tmpCheckout_id,_tmpTable_id,_tmpNew_order_table_id,_tmpFood_back_id,_tmpExtend_id,_tmpParent_order_id,_tmpTrigger_source,_tmpOperator_id,_tmpDevice_type,_tmpBizId,_tmpTaskId,_tmpReceiptType,_tmpIs_label_print,_tmpRetry_count,_tmpAddPrintWorkTimestamp,_tmpTableNumber,_tmpMealNumber,_tmpIsInternalMessage);
              }
              _item = new PrintWorkListEntity(_tmpId,_tmpShopId,_tmpPrinterSn,_tmpPrinterName,_tmpOrderType,_tmpPrintId,_tmpCustomData,_tmpPrintWorkStatus,_tmpPrintWorkFailRetry,_tmpOrderInfo,_tmpAddWorkTime,_tmpAddWorkTimestamp,_tmpModels);
              // Rows are added in cursor order. The query has no ORDER BY, so observers should not
              // rely on the order of the list.
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed here. The pooled query is kept, because the same bound
            // statement must run again on every invalidation.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query when the Callable is garbage-collected, since only then can no
      // further rerun need it. Until that happens, the pooled query stays taken.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking query for one shop and printer. It returns rows whose printWorkFailRetry equals the
  // maxRetry flag, whose status is below status and whose addWorkTimestamp is below cutoff.
  @Override
  public List<PrintWorkListEntity> findRetryable(String shopId, Integer status, boolean maxRetry,
      String printerSn, long cutoff) {
    // Five placeholders, in the order shop, flag, status, printer, cutoff. The binds below follow
    // this order, which is not the order of the method's parameters.
    final String _sql = "select * from print_work_list where shopId =? and printWorkFailRetry =? and printWorkStatus <? and printerSn =? and addWorkTimestamp <?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (shopId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shopId);
    }
    _argIndex = 2;
    // The primitive boolean is bound as 1 or 0, matching how the adapters write flags. A row whose
    // printWorkFailRetry is NULL matches neither value and is never returned.
    _statement.bindLong(_argIndex, maxRetry ? 1 : 0);
    _argIndex = 3;
    // A null status binds NULL. printWorkStatus < NULL is never true, so the list then comes back
    // empty.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, status);
    }
    _argIndex = 4;
    if (printerSn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, printerSn);
    }
    _argIndex = 5;
    // Strict cutoff: with a cutoff of 5000, a row added at 4999 qualifies and one added at 5000
    // does not.
    _statement.bindLong(_argIndex, cutoff);
    // Checked after binding and before the transaction, as in findTask. A failure here runs no
    // SQL.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopId");
        final int _cursorIndexOfPrinterSn = CursorUtil.getColumnIndexOrThrow(_cursor, "printerSn");
        final int _cursorIndexOfPrinterName = CursorUtil.getColumnIndexOrThrow(_cursor, "printerName");
        final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
        final int _cursorIndexOfPrintId = CursorUtil.getColumnIndexOrThrow(_cursor, "printId");
        final int _cursorIndexOfPrintWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkStatus");
        final int _cursorIndexOfPrintWorkFailRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "printWorkFailRetry");
        final int _cursorIndexOfOrderInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "orderInfo");
        final int _cursorIndexOfAddWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTime");
        final int _cursorIndexOfAddWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addWorkTimestamp");
        final int _cursorIndexOfModels = CursorUtil.getColumnIndexOrThrow(_cursor, "models");
        final int _cursorIndexOfBarTabId = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_tab_id");
        final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
        final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
        final int _cursorIndexOfServiceType = CursorUtil.getColumnIndexOrThrow(_cursor, "service_type");
        final int _cursorIndexOfOrderType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_type");
        final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
        final int _cursorIndexOfOrderIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id_type");
        final int _cursorIndexOfBizType = CursorUtil.getColumnIndexOrThrow(_cursor, "biz_type");
        final int _cursorIndexOfPrintCondition = CursorUtil.getColumnIndexOrThrow(_cursor, "print_condition");
        final int _cursorIndexOfCheckoutId = CursorUtil.getColumnIndexOrThrow(_cursor, "checkout_id");
        final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
        final int _cursorIndexOfNewOrderTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "new_order_table_id");
        final int _cursorIndexOfFoodBackId = CursorUtil.getColumnIndexOrThrow(_cursor, "food_back_id");
        final int _cursorIndexOfExtendId = CursorUtil.getColumnIndexOrThrow(_cursor, "extend_id");
        final int _cursorIndexOfParentOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_order_id");
        final int _cursorIndexOfTriggerSource = CursorUtil.getColumnIndexOrThrow(_cursor, "trigger_source");
        final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
        final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
        final int _cursorIndexOfBizId = CursorUtil.getColumnIndexOrThrow(_cursor, "bizId");
        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
        final int _cursorIndexOfReceiptType = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptType");
        final int _cursorIndexOfIsLabelPrint = CursorUtil.getColumnIndexOrThrow(_cursor, "is_label_print");
        final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count");
        final int _cursorIndexOfAddPrintWorkTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "addPrintWorkTimestamp");
        final int _cursorIndexOfTableNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNumber");
        final int _cursorIndexOfMealNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mealNumber");
        final int _cursorIndexOfInternalMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "isInternalMessage");
        // Sized to the cursor count. No matching rows gives an empty list.
        final List<PrintWorkListEntity> _result = new ArrayList<PrintWorkListEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final PrintWorkListEntity _item;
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
          final String _tmpPrinterSn;
          if (_cursor.isNull(_cursorIndexOfPrinterSn)) {
            _tmpPrinterSn = null;
          } else {
            _tmpPrinterSn = _cursor.getString(_cursorIndexOfPrinterSn);
          }
          final String _tmpPrinterName;
          if (_cursor.isNull(_cursorIndexOfPrinterName)) {
            _tmpPrinterName = null;
          } else {
            _tmpPrinterName = _cursor.getString(_cursorIndexOfPrinterName);
          }
          final String _tmpOrderType;
          if (_cursor.isNull(_cursorIndexOfOrderType)) {
            _tmpOrderType = null;
          } else {
            _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
          }
          final String _tmpPrintId;
          if (_cursor.isNull(_cursorIndexOfPrintId)) {
            _tmpPrintId = null;
          } else {
            _tmpPrintId = _cursor.getString(_cursorIndexOfPrintId);
          }
          final Integer _tmpPrintWorkStatus;
          if (_cursor.isNull(_cursorIndexOfPrintWorkStatus)) {
            _tmpPrintWorkStatus = null;
          } else {
            _tmpPrintWorkStatus = _cursor.getInt(_cursorIndexOfPrintWorkStatus);
          }
          final Boolean _tmpPrintWorkFailRetry;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfPrintWorkFailRetry)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfPrintWorkFailRetry);
          }
          if (_tmp == null) {
            _tmpPrintWorkFailRetry = null;
          } else {
            _tmpPrintWorkFailRetry = _tmp != 0;
          }
          final String _tmpOrderInfo;
          if (_cursor.isNull(_cursorIndexOfOrderInfo)) {
            _tmpOrderInfo = null;
          } else {
            _tmpOrderInfo = _cursor.getString(_cursorIndexOfOrderInfo);
          }
          final String _tmpAddWorkTime;
          if (_cursor.isNull(_cursorIndexOfAddWorkTime)) {
            _tmpAddWorkTime = null;
          } else {
            _tmpAddWorkTime = _cursor.getString(_cursorIndexOfAddWorkTime);
          }
          final long _tmpAddWorkTimestamp;
          _tmpAddWorkTimestamp = _cursor.getLong(_cursorIndexOfAddWorkTimestamp);
          final String _tmpModels;
          if (_cursor.isNull(_cursorIndexOfModels)) {
            _tmpModels = null;
          } else {
            _tmpModels = _cursor.getString(_cursorIndexOfModels);
          }
          // The same all-NULL test as in the other readers. A retry candidate keeps a null
          // CustomData only when every embedded column is NULL.
          final CustomData _tmpCustomData;
          // The embedded CustomData is null only when all of its columns are null
          if (_cursor.isNull(_cursorIndexOfBarTabId) && _cursor.isNull(_cursorIndexOfEvent)
              && _cursor.isNull(_cursorIndexOfOrderId) && _cursor.isNull(_cursorIndexOfServiceType)
              && _cursor.isNull(_cursorIndexOfOrderType_1) && _cursor.isNull(_cursorIndexOfSubType)
              && _cursor.isNull(_cursorIndexOfOrderIdType) && _cursor.isNull(_cursorIndexOfBizType)
              && _cursor.isNull(_cursorIndexOfPrintCondition) && _cursor.isNull(_cursorIndexOfCheckoutId)
              && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfNewOrderTableId)
              && _cursor.isNull(_cursorIndexOfFoodBackId) && _cursor.isNull(_cursorIndexOfExtendId)
              && _cursor.isNull(_cursorIndexOfParentOrderId) && _cursor.isNull(_cursorIndexOfTriggerSource)
              && _cursor.isNull(_cursorIndexOfOperatorId) && _cursor.isNull(_cursorIndexOfDeviceType)
              && _cursor.isNull(_cursorIndexOfBizId) && _cursor.isNull(_cursorIndexOfTaskId)
              && _cursor.isNull(_cursorIndexOfReceiptType) && _cursor.isNull(_cursorIndexOfIsLabelPrint)
              && _cursor.isNull(_cursorIndexOfRetryCount) && _cursor.isNull(_cursorIndexOfAddPrintWorkTimestamp)
              && _cursor.isNull(_cursorIndexOfTableNumber) && _cursor.isNull(_cursorIndexOfMealNumber)
              && _cursor.isNull(_cursorIndexOfInternalMessage)) {
            _tmpCustomData = null;
          } else {
            final String _tmpBar_tab_id;
            if (_cursor.isNull(_cursorIndexOfBarTabId)) {
              _tmpBar_tab_id = null;
            } else {
              _tmpBar_tab_id = _cursor.getString(_cursorIndexOfBarTabId);
            }
            final String _tmpEvent;
            if (_cursor.isNull(_cursorIndexOfEvent)) {
              _tmpEvent = null;
            } else {
              _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
            }
            final String _tmpOrder_id;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrder_id = null;
            } else {
              _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpService_type;
            if (_cursor.isNull(_cursorIndexOfServiceType)) {
              _tmpService_type = null;
            } else {
              _tmpService_type = _cursor.getString(_cursorIndexOfServiceType);
            }
            final String _tmpOrder_type;
            if (_cursor.isNull(_cursorIndexOfOrderType_1)) {
              _tmpOrder_type = null;
            } else {
              _tmpOrder_type = _cursor.getString(_cursorIndexOfOrderType_1);
            }
            final String _tmpSub_type;
            if (_cursor.isNull(_cursorIndexOfSubType)) {
              _tmpSub_type = null;
            } else {
              _tmpSub_type = _cursor.getString(_cursorIndexOfSubType);
            }
            final String _tmpOrder_id_type;
            if (_cursor.isNull(_cursorIndexOfOrderIdType)) {
              _tmpOrder_id_type = null;
            } else {
              _tmpOrder_id_type = _cursor.getString(_cursorIndexOfOrderIdType);
            }
            final String _tmpBiz_type;
            if (_cursor.isNull(_cursorIndexOfBizType)) {
              _tmpBiz_type = null;
            } else {
              _tmpBiz_type = _cursor.getString(_cursorIndexOfBizType);
            }
            final String _tmpPrint_condition;
            if (_cursor.isNull(_cursorIndexOfPrintCondition)) {
              _tmpPrint_condition = null;
            } else {
              _tmpPrint_condition = _cursor.getString(_cursorIndexOfPrintCondition);
            }
            final String _tmpCheckout_id;
            if (_cursor.isNull(_cursorIndexOfCheckoutId)) {
              _tmpCheckout_id = null;
            } else {
              _tmpCheckout_id = _cursor.getString(_cursorIndexOfCheckoutId);
            }
            final String _tmpTable_id;
            if (_cursor.isNull(_cursorIndexOfTableId)) {
              _tmpTable_id = null;
            } else {
              _tmpTable_id = _cursor.getString(_cursorIndexOfTableId);
            }
            final String _tmpNew_order_table_id;
            if (_cursor.isNull(_cursorIndexOfNewOrderTableId)) {
              _tmpNew_order_table_id = null;
            } else {
              _tmpNew_order_table_id = _cursor.getString(_cursorIndexOfNewOrderTableId);
            }
            final String _tmpFood_back_id;
            if (_cursor.isNull(_cursorIndexOfFoodBackId)) {
              _tmpFood_back_id = null;
            } else {
              _tmpFood_back_id = _cursor.getString(_cursorIndexOfFoodBackId);
            }
            final String _tmpExtend_id;
            if (_cursor.isNull(_cursorIndexOfExtendId)) {
              _tmpExtend_id = null;
            } else {
              _tmpExtend_id = _cursor.getString(_cursorIndexOfExtendId);
            }
            final String _tmpParent_order_id;
            if (_cursor.isNull(_cursorIndexOfParentOrderId)) {
              _tmpParent_order_id = null;
            } else {
              _tmpParent_order_id = _cursor.getString(_cursorIndexOfParentOrderId);
            }
            final String _tmpTrigger_source;
            if (_cursor.isNull(_cursorIndexOfTriggerSource)) {
              _tmpTrigger_source = null;
            } else {
              _tmpTrigger_source = _cursor.getString(_cursorIndexOfTriggerSource);
            }
            final String _tmpOperator_id;
            if (_cursor.isNull(_cursorIndexOfOperatorId)) {
              _tmpOperator_id = null;
            } else {
              _tmpOperator_id = _cursor.getString(_cursorIndexOfOperatorId);
            }
            final String _tmpDevice_type;
            if (_cursor.isNull(_cursorIndexOfDeviceType)) {
              _tmpDevice_type = null;
            } else {
              _tmpDevice_type = _cursor.getString(_cursorIndexOfDeviceType);
            }
            final String _tmpBizId;
            if (_cursor.isNull(_cursorIndexOfBizId)) {
              _tmpBizId = null;
            } else {
              _tmpBizId = _cursor.getString(_cursorIndexOfBizId);
            }
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            final String _tmpReceiptType;
            if (_cursor.isNull(_cursorIndexOfReceiptType)) {
              _tmpReceiptType = null;
            } else {
              _tmpReceiptType = _cursor.getString(_cursorIndexOfReceiptType);
            }
            final Boolean _tmpIs_label_print;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsLabelPrint)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsLabelPrint);
            }
            if (_tmp_1 == null) {
              _tmpIs_label_print = null;
            } else {
              _tmpIs_label_print = _tmp_1 != 0;
            }
            final Integer _tmpRetry_count;
            if (_cursor.isNull(_cursorIndexOfRetryCount)) {
              _tmpRetry_count = null;
            } else {
              _tmpRetry_count = _cursor.getInt(_cursorIndexOfRetryCount);
            }
            final long _tmpAddPrintWorkTimestamp;
            // No isNull test here either. A value stored through the adapters of this class is
            // never NULL when another embedded column has a value.
            _tmpAddPrintWorkTimestamp = _cursor.getLong(_cursorIndexOfAddPrintWorkTimestamp);
            final String _tmpTableNumber;
            if (_cursor.isNull(_cursorIndexOfTableNumber)) {
              _tmpTableNumber = null;
            } else {
              _tmpTableNumber = _cursor.getString(_cursorIndexOfTableNumber);
            }
            final String _tmpMealNumber;
            if (_cursor.isNull(_cursorIndexOfMealNumber)) {
              _tmpMealNumber = null;
            } else {
              _tmpMealNumber = _cursor.getString(_cursorIndexOfMealNumber);
            }
            final Boolean _tmpIsInternalMessage;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfInternalMessage)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfInternalMessage);
            }
            if (_tmp_2 == null) {
              _tmpIsInternalMessage = null;
            } else {
              _tmpIsInternalMessage = _tmp_2 != 0;
            }
            _tmpCustomData = new CustomData(_tmpBar_tab_id,_tmpEvent,_tmpOrder_id,_tmpService_type,_tmpOrder_type,_tmpSub_type,_tmpOrder_id_type,_tmpBiz_type,_tmpPrint_condition,_tmpCheckout_id,_tmpTable_id,_tmpNew_order_table_id,_tmpFood_back_id,_tmpExtend_id,_tmpParent_order_id,_tmpTrigger_source,_tmpOperator_id,_tmpDevice_type,_tmpBizId,_tmpTaskId,_tmpReceiptType,_tmpIs_label_print,_tmpRetry_count,_tmpAddPrintWorkTimestamp,_tmpTableNumber,_tmpMealNumber,_tmpIsInternalMessage);
          }
          // Same constructor order as the other readers: CustomData goes seventh, after printId.
          _item = new PrintWorkListEntity(_tmpId,_tmpShopId,_tmpPrinterSn,_tmpPrinterName,_tmpOrderType,_tmpPrintId,_tmpCustomData,_tmpPrintWorkStatus,_tmpPrintWorkFailRetry,_tmpOrderInfo,_tmpAddWorkTime,_tmpAddWorkTimestamp,_tmpModels);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The pooled query is released right after reading, unlike in observeByShop, because this
        // method runs it only once.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Reports no type converters, because every mapping in this class is done inline: Boolean to 1
  // or 0, Integer and long through bindLong, and String through bindString.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
