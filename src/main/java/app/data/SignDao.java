/*
 * Reads and writes rows of the local SQLite table sign, whose schema is in createTableSql, turning
 * each row into a SignEntry. The database handle comes from DatabaseHelper.getDatabase when the
 * DAO is built. Lookup, delete and update match on sign_no, while findAll sorts by sign_id.
 * fromCursor is the single row-to-object mapping used by both queries, and each query closes its
 * cursor after reading.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 簽資料存取介面
 */
public class SignDao {

    /** 簽資料表名稱 */
    public static String tableName = "sign";

    /** 建立資料表指令 */
    public static String createTableSql = "CREATE TABLE " + tableName + " (sign_no TEXT, sign_id TEXT, sign_cid TEXT, topic TEXT, memo1 TEXT, memo2 TEXT, update_time TEXT)";

    /**
     * Every method here sends its SQL straight through this handle, without a transaction.
     */
    private SQLiteDatabase db; // 資料庫物件

    public SignDao(Context context) {
        this.db = DatabaseHelper.getDatabase(context);
    }

    /** 刪除指定編號的簽資料 */
    public boolean deleteBySignNo(String noId) {

        // 設定條件為編號
        String where = "sign_no=?";

        // 刪除指定編號的資料並回傳刪除是否成功
        return db.delete(tableName, where, new String[]{String.valueOf(noId)}) > 0;
    }

    /** 讀取指定編號之簽資料 */
    public SignEntry findBySignNo(String noId) {

        // 設定條件為指定編號
        String where = "sign_no=?";

        // 執行查詢
        Cursor cursor = db.query(tableName, null, where, new String[]{String.valueOf(noId)}, null, null, null, null);

        // Only the first matching row is read, so other rows with the same sign_no are ignored;
        // when nothing matches, the method returns null.
        SignEntry result = null;

        // 如果有查詢結果
        if (cursor.moveToFirst()) {

            // 讀取資料存放到簽資料物件
            result = fromCursor(cursor);
        }

        // 關閉Cursor物件
        cursor.close();

        // 回傳資料列
        return result;
    }

    /** 讀取全部的簽物件 */
    public List<SignEntry> findAll() {

        // 準備回傳結果用的物件
        List<SignEntry> result = new ArrayList<>();

        // 搜尋全部簽資料，且依簽標號排序
        Cursor cursor = db.query(tableName, null, null, null, null, null, "sign_id", null);

        // 如果有查詢結果
        while (cursor.moveToNext()) {

            // 讀取一筆資料並存到Cursor中
            // 再用fromCursor回傳資料存入List中
            result.add(fromCursor(cursor));
        }

        // 關閉Cursor物件
        cursor.close();

        // 回傳結果
        return result;
    }

    /** 指派記錄到簽物件
     * @param cursor 簽記錄之Cursor
     * @return 簽物件
     * */
    public SignEntry fromCursor(Cursor cursor) {

        // 建立新物件
        SignEntry result = new SignEntry();

        // 分別指派欄位資料至物件裡
        result.setSignNo(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sign_no")));
        // Each column is found by name through DatabaseHelper.findColumnIndex rather than by a
        // fixed position; getString gives null for a NULL cell.
        result.setSignId(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sign_id")));
        result.setSignCid(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sign_cid")));
        result.setTopic(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "topic")));
        result.setMemo1(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "memo1")));
        result.setMemo2(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "memo2")));
        result.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "update_time")));

        // 回傳結果
        return result;
    }

    /** 新增參數指定的簽物件 */
    public SignEntry insert(SignEntry entry) {

        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欲新增的值
        cv.put("sign_no", entry.getSignNo());
        // createTableSql declares no unique key, so inserting an existing sign_no adds a second
        // row. The row id from db.insert is discarded, and the entry is returned whether or not
        // the insert succeeded.
        cv.put("sign_id", entry.getSignId());
        cv.put("sign_cid", entry.getSignCid());
        cv.put("topic", entry.getTopic());
        cv.put("memo1", entry.getMemo1());
        cv.put("memo2", entry.getMemo2());
        cv.put("update_time", entry.getUpdateTime());

        // 新增一筆資料
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        db.insert(tableName, null, cv);

        // 回傳結果
        return entry;
    }

    /** 修改參數指定的簽物件 */
    public boolean update(SignEntry entry) {

        // 建立準備修改資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的修改資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put("sign_no", entry.getSignNo());
        // sign_no is written and also serves as the WHERE key, so it keeps its value. Every row
        // with that number is updated, and the method returns true when at least one row changed.
        cv.put("sign_id", entry.getSignId());
        cv.put("sign_cid", entry.getSignCid());
        cv.put("topic", entry.getTopic());
        cv.put("memo1", entry.getMemo1());
        cv.put("memo2", entry.getMemo2());
        cv.put("update_time", entry.getUpdateTime());

        // 設定修改資料的條件為編號
        // 格式為:「欄位名稱=?」
        String where = "sign_no=?";

        // 執行修改資料
        // 第一個參數是表格名稱
        // 第二個參數是包裝修改資料的ContentValues物件
        // 第三個參數是修改條件，第四個參數是條件值
        return db.update(tableName, cv, where, new String[]{String.valueOf(entry.getSignNo())}) > 0;
    }
}
