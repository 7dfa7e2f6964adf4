/*
 * Provides the app's single SQLite database. initDatabase copies a prebuilt database bundled in
 * the assets into the app's database folder when no file exists yet, then checks it by reading the
 * system table. getDatabase hands out one shared writable connection opened through this helper.
 * onUpgrade moves older schemas forward, and vacuumDatabase compacts the file behind the shared
 * connection.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read each time getDatabase builds a helper, so a change only affects connections opened
     * afterwards; a value above the file's stored version makes SQLiteOpenHelper call onUpgrade.
     */
    public static int databaseVersion = 1;
    private static SQLiteDatabase instance;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Matches column names ignoring case and returns the position of the first match; any
     * exception from the cursor yields -1.
     */
    public static int findColumnIndex(Cursor cursor, String columnName) {
        try {
            String[] columns = cursor.getColumnNames();
            int index = 0;
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equalsIgnoreCase(columnName)) {
                    index = i;
                    break;
                }
            }
            return index;
        } catch (Exception e) {
            return -1;
        }
    }

    public static SQLiteDatabase getDatabase(Context context) {
        if (instance == null || !instance.isOpen()) {
            instance = new DatabaseHelper(context, "data.sqlite", null, databaseVersion).getWritableDatabase();
        }
        return instance;
    }

    /**
     * Must run before the first getDatabase call: opening through the helper creates an empty file
     * when none exists, and the copy below is skipped whenever the file is already there.
     */
    public static void initDatabase(Context context) {
        String dbDir = context.getDatabasePath("data.sqlite").getParent() + "/";
        if (!new File(dbDir + "data.sqlite").exists()) {
            File dir = new File(dbDir);
            if (!dir.exists()) {
                // mkdir creates only the last folder level, so the parent of the database folder
                // must already exist.
                dir.mkdir();
            }
            try (InputStream inputStream = context.getAssets().open("data.sqlite");
                 OutputStream outputStream = new FileOutputStream(dbDir + "data.sqlite")) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    // read returns -1 at end of stream; each pass moves up to 1024 bytes, so a
                    // 2500-byte asset takes three writes of 1024, 1024 and 452 bytes.
                    if (bytesRead <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed and the start stops here, before anything opens the
                // file and creates an empty database in its place, so the next start copies again.
                new File(dbDir + "data.sqlite").delete();
                throw new RuntimeException(e);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDir + "data.sqlite", null);
        // Opening the file directly checks that it holds the system table; if the table is
        // missing, rawQuery throws and the exception propagates out of this method.
        Cursor cursor = db.rawQuery("select * from " + AppConfig.sysTableName, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
                cursor.getInt(0);
                System.out.println(cursor.getInt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
    }

    public static void vacuumDatabase(Context context) {
        try {
            getDatabase(context).execSQL("VACUUM");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyDBHelper", e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each call runs at most one branch inside a transaction, keyed on the exact old version;
        // any old version other than 98 or 99 leaves upgraded false, so endTransaction rolls back
        // without changes.
        if (newVersion > oldVersion) {
            db.beginTransaction();
            boolean upgraded = false;
            switch (oldVersion) {
                case 98:
                    db.execSQL(SignDao.createTableSql);
                    upgraded = true;
                    break;
                case 99:
                    db.execSQL("ALTER TABLE t1 ADD COLUMN reminder integer DEFAULT 0");
                    db.execSQL("ALTER TABLE t1 ADD COLUMN type VARCHAR");
                    upgraded = true;
                    break;
            }
            if (upgraded) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } else {
            onCreate(db);
        }
    }
}
