/*
 * Base class for data-access objects that hold one SQLiteDatabase given at construction.
 * Subclasses use the protected db field directly and inherit shared helpers. These cover
 * transactional deletes of a whole table or of the rows matching one key, a table-existence check
 * against sqlite_master, VACUUM, running a list of SQL statements, and reading a table's column
 * names. close closes the database itself, so the object cannot run queries afterwards.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DaoにおけるCRUDを記述する
 */
public abstract class BaseDao {

    /** 開発用TAG */
    private static final String TAG = BaseDao.class.getSimpleName();

    // -------------------------------------------------------
    // 変数定義

    protected SQLiteDatabase db;

    /** コンストラクタ */
    public BaseDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * DBのクローズ
     */
    public void close() {
        this.db.close();
    }

    /**
     * クォート付きの文字列化
     * 
     * @return
     */
    public String appendSingleQuotation(String value) {
        // A null value yields an empty string rather than "null"; "abc" becomes 'abc', with the
        // text inside left unchanged.
        StringBuilder builder = new StringBuilder();
        if (value != null) {
            builder.append("'").append(value).append("'");
        }

        return builder.toString();
    }

    /**
     * 指定したテーブルのデータ削除
     * 
     * @param tableName
     * @throws Exception
     */
    public void clear(String tableName) throws Exception {
        try {
            // endTransaction in the finally commits only when setTransactionSuccessful was
            // reached; if delete throws, the work is rolled back and the exception propagates to
            // the caller.
            this.db.beginTransaction();
            // A null where clause deletes every row but keeps the table.
            this.db.delete(tableName, null, null);
            // トランザクション成功宣言
            this.db.setTransactionSuccessful();

        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * 指定したテーブルのデータ削除 WHEREクエリを注意
     * 
     * @param tableName
     * @throws Exception
     */
    public void clear(String tableName, String keyName, String value) throws Exception {
        try {
            this.db.beginTransaction();

            StringBuilder query = new StringBuilder();
            // keyName = ? の形で作成（値はバインド）
            query.append(keyName).append("=?");
            // Only the value is bound, and keyName goes into the clause as given; for example
            // ("book", "book_id", "5") deletes the rows where book_id=? with "5" bound.
            this.db.delete(tableName, query.toString(), new String[] { value });
            // トランザクション成功宣言
            this.db.setTransactionSuccessful();

        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * 対像のテーブルの有無
     * 
     * @param tableName
     * @return
     * @throws Exception
     */
    public boolean exists(String tableName) throws Exception {
        boolean isExists = false;
        int result = 0;
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM sqlite_master").append(" WHERE type='table' AND name=?");

        // count(*) always returns exactly one row, so the loop reads one value; 0 means no table
        // with that exact name exists.
        Cursor dataCursor = this.db.rawQuery(query.toString(), new String[] { tableName });
        while (dataCursor.moveToNext()) {
            result = dataCursor.getInt(0);
        }
        dataCursor.close();

        if (result != 0) {
            isExists = true;
        }

        return isExists;
    }

    /**
     * VACUUM文発行
     * 
     * @throws Exception
     */
    public void vacuum() throws Exception {
        // SQLite refuses VACUUM inside an open transaction, so this must not be called between
        // beginTransaction and endTransaction.
        this.db.execSQL("vacuum");
    }

    /**
     * 指定したテーブルの全reindex
     * 
     * @param tableNames
     * @throws Exception
     */
    public void reindex(List<String> tableNames) throws Exception {
        if (tableNames != null) {
            for (String tableName : tableNames) {
                // 各要素をそのままSQLとして実行
                this.db.execSQL(tableName);
            }
        }
    }

    /**
     * 指定したテーブルのカラーム
     * 
     * @param db
     * @param tableName
     * @return
     */
    public List<String> getColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = null;
        Cursor c = null;
        try {
            // LIMIT 1 keeps the query small. The names come from the cursor's result columns, so
            // they are returned even for an empty table. This method uses the db parameter, not
            // the field.
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 1", null);
            if (c != null) {
                columns = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
            }
        } finally {
            if (c != null)
                c.close();
        }

        return columns;
    }

}
