package com.obnorel.library.ui.common.data;

import android.database.Cursor;

/**
 * Provide commonly used cursor utils, just by encapsulating all operation from
 * Cursor.
 */
public class CursorUtil {

    /**
     * Get string data from the cursor with specific column name.
     * 
     * @param cursor
     * @param strColumnName
     * @return string
     */
    static public String getString(Cursor cursor, String strColumnName) {
        // getColumnIndex gives -1 for a missing column, so the column must be in the projection.
        String str = cursor.getString(cursor.getColumnIndex(strColumnName));
        return str;
    }

    /**
     * Get int data from the cursor with specific column name.
     * 
     * @param cursor
     * @param strColumnName
     * @return int
     */
    static public int getInt(Cursor cursor, String strColumnName) {
        // SQL NULL is returned as 0, so a stored 0 and a missing value look the same.
        int nResult = 0;
        if (!cursor.isNull(cursor.getColumnIndex(strColumnName))) {
            nResult = cursor.getInt(cursor.getColumnIndex(strColumnName));
        }
        return nResult;
    }

    /**
     * Get long data from the cursor with specific column name.
     * 
     * @param cursor
     * @param strColumnName
     * @return long
     */
    static public long getLong(Cursor cursor, String strColumnName) {
        // SQL NULL is returned as 0, the same rule as getInt.
        long nResult = 0;
        if (!cursor.isNull(cursor.getColumnIndex(strColumnName))) {
            nResult = cursor.getLong(cursor.getColumnIndex(strColumnName));
        }
        return nResult;
    }

    /**
     * Get byte array data from the cursor with specific column name.
     * 
     * @param cursor
     * @param strColumnName
     * @return byte[]
     */
    static public byte[] getBlob(Cursor cursor, String strColumnName) {
        byte[] tmp = cursor.getBlob(cursor.getColumnIndex(strColumnName));
        return tmp;
    }

    /**
     * Check whether cursor has first row or not.
     * 
     * @return whether cursor has content or not
     */
    static public boolean moveToFirst(Cursor cursor) {
        // Returns false for a null cursor as well as an empty one, so a failed query result can be
        // passed in directly.
        return (cursor != null && cursor.moveToFirst());
    }

    /**
     * Close the specific cursor object.
     * 
     * @param cursor
     */
    static public void close(Cursor cursor) {
        // Accepts null so it can be called after a query that returned no cursor.
        if (cursor != null) {
            cursor.close();
        }
    }

}
