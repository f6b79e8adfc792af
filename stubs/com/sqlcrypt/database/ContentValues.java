/*
 * Stand-in for the ContentValues of an encrypted SQLite library (com.sqlcrypt) that can't be had
 * here. Own code, written from the app's callers: it holds its values in Android's own
 * android.content.ContentValues, which the stand-in SQLiteDatabase hands on to Android's SQLite.
 */
package com.sqlcrypt.database;

public final class ContentValues {
    private final android.content.ContentValues values = new android.content.ContentValues();

    public void put(String key, String value) { values.put(key, value); }
    public void put(String key, Long value) { values.put(key, value); }
    public void put(String key, Integer value) { values.put(key, value); }
    public void put(String key, Boolean value) { values.put(key, value); }
    public void put(String key, Double value) { values.put(key, value); }
    public void put(String key, Float value) { values.put(key, value); }

    /** Plumbing for the stand-in SQLiteDatabase (another package): the values as Android's own. */
    public android.content.ContentValues toAndroid() { return values; }
}
