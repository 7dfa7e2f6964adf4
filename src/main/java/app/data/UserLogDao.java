/*
 * Manages rows of the SQLite table user_log, each turned into a UserLogEntry with log_id, sign_no,
 * question and update_time. It can add one row, delete one by log_id or delete them all, and list
 * every row ordered by log_id descending. The database handle comes from
 * DatabaseHelper.getDatabase, and findAll closes its cursor after reading.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用戶紀錄資料存取介面
 */
public class UserLogDao {

    private SQLiteDatabase db; // 資料庫物件

    public UserLogDao(Context context) {
        this.db = DatabaseHelper.getDatabase(context);
    }

    /** 刪除指定編號的紀錄 */
    public boolean deleteByLogId(String logId) {

        // 設定條件為編號
        String where = "log_id=?";

        // 刪除指定編號的資料並回傳刪除是否成功
        return db.delete("user_log", where, new String[]{String.valueOf(logId)}) > 0;
    }

    /** 刪除全部用戶占卦記錄 */
    public boolean deleteAll() {
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return db.delete("user_log", null, null) > 0;
    }

    /** 讀取全部的記錄物件 */
    public List<UserLogEntry> findAll() {

        // 準備回傳結果用的物件
        List<UserLogEntry> result = new ArrayList<>();

        // 搜尋全部占卜記錄物件，且依編號排序
        Cursor cursor = db.query("user_log", null, null, null, null, null, "log_id DESC", null);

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

    /** 指派記錄到記錄物件
     * @param cursor 記錄之Cursor
     * @return 記錄物件
     * */
    public UserLogEntry fromCursor(Cursor cursor) {

        // 建立新物件
        UserLogEntry entry = new UserLogEntry();

        // 分別指派欄位資料至物件裡
        entry.setLogId(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "log_id")));
        entry.setSignNo(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "sign_no")));
        // getString gives null for a NULL cell, and that null is stored in the entry as it is.
        entry.setQuestion(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "question")));
        entry.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor, "update_time")));

        // 回傳結果
        return entry;
    }

    /** 新增參數指定的紀錄物件 */
    public UserLogEntry insert(UserLogEntry entry) {

        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();

        // 加入ContentValues物件包裝的新增資料
        // 第一個參數是欄位名稱， 第二個參數是欲新增的值
        cv.put("log_id", entry.getLogId());
        // The row id from db.insert is discarded, so the caller gets back the same entry whether
        // or not the insert succeeded.
        cv.put("sign_no", entry.getSignNo());
        cv.put("question", entry.getQuestion());
        cv.put("update_time", entry.getUpdateTime());

        // 執行新增
        db.insert("user_log", null, cv);

        // 回傳結果
        return entry;
    }
}
