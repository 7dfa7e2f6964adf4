/*
 * Stores key-value settings in the SQLite table sys_data as SortableEntry objects, with sortKey
 * holding sys_id, detail holding sys_value and note holding update_time. Keys are matched without
 * regard to case: writes store sys_id in uppercase, and lookups compare upper(sys_id) with the
 * uppercased argument. save first looks the key up and then inserts or updates, which is how
 * AppUtils.initLanguage stores LANG_ID.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 系統資料存取介面
 */
public class SysDataDao {

    private SQLiteDatabase db; // 資料庫物件

    public SysDataDao(Context context) {
        this.db = DatabaseHelper.getDatabase(context);
    }

    /** 讀取指定代碼之系統參數資料 */
    public SortableEntry findBySysId(String sysId) {

        // 設定條件為指定編號
        String where = "upper(sys_id)=?";

        // 執行查詢
        Cursor cursor = db.query("sys_data", null, where, new String[]{sysId.toUpperCase()}, null, null, null, null);

        // Only the first match is returned, and null means no row was found; a null sysId throws
        // on toUpperCase.
        SortableEntry result = null;

        // 如果有查詢結果
        if (cursor.moveToFirst()) {

            // 讀取資料存放到物件
            result = fromCursor(cursor);
        }

        // 關閉Cursor物件
        cursor.close();

        // 回傳資料列
        return result;
    }

    /** 指派記錄到物件
     * @param cursor 紀錄之Cursor
     * @return 物件
     * */
    public SortableEntry fromCursor(Cursor cursor) {

        // 建立新物件
        SortableEntry result = new SortableEntry();

        // 分別指派欄位資料至物件裡
        result.setSortKey(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sys_id")));
        result.setDetail(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sys_value")));
        result.setNote(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "update_time")));

        // 回傳結果
        return result;
    }

    /** 新增參數指定的物件 */
    public SortableEntry insert(SortableEntry entry) {

        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欲新增的值
        cv.put("sys_id", entry.getSortKey().toUpperCase());
        // A null sortKey throws NullPointerException here, before anything is inserted.
        cv.put("sys_value", entry.getDetail());
        cv.put("update_time", entry.getNote());

        // 新增一筆資料
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        db.insert("sys_data", null, cv);

        // 回傳結果
        return entry;
    }

    /** 資料不存在則新增，否則修改 */
    public void save(SortableEntry entry) {
        // findBySysId uppercases the key, so saving "lang_id" finds a row stored as LANG_ID and
        // updates it instead of inserting a second row.
        if (findBySysId(entry.getSortKey()) == null) {
            insert(entry);
        } else {
            update(entry);
        }
    }

    /** 修改參數指定的物件 */
    public boolean update(SortableEntry entry) {

        // 建立準備修改資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的修改資料
        // 第一個參數是欄位名稱， 第二個參數是欄位的資料
        cv.put("sys_id", entry.getSortKey().toUpperCase());
        // Returns true if at least one row matched; a key not yet in the table returns false and
        // nothing is inserted.
        cv.put("sys_value", entry.getDetail());
        cv.put("update_time", entry.getNote());

        // 設定修改資料的條件為編號
        // 格式為:「欄位名稱=?」
        String where = "upper(sys_id)=?";

        // 執行修改資料
        // 第一個參數是表格名稱
        // 第二個參數是包裝修改資料的ContentValues物件
        // 第三個參數是修改條件，第四個參數是條件值
        return db.update("sys_data", cv, where, new String[]{entry.getSortKey().toUpperCase()}) > 0;
    }
}
