/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher, whose native
 * libraries can't load here). Own code, written from the app's callers (DbOpenHelper, DbManager,
 * MyProvider, LoginCache): every call is handed on to Android's own
 * android.database.sqlite.SQLiteDatabase. Encryption can't be had here: the database file is plain
 * SQLite and changePassword ignores the password it is given.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

public final class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) { this.db = db; }

    public void execSQL(String sql) { db.execSQL(sql); }

    /** Would set or change the encryption key; encryption can't be had here, so it is ignored. */
    public void changePassword(String password) { }

    public void close() { db.close(); }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
