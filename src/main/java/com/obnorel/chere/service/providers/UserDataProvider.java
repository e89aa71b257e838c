/*
 * Exposes the four user-data tables through the ContentProvider interface, backed by one shared
 * database helper. A static UriMatcher turns each URI into a code: odd codes name a whole table,
 * and even codes name one row by the numeric id in the last path segment. Each operation maps that
 * code to a table name. Item URIs narrow the operation to _id, except on insert and bulkInsert,
 * where the id is ignored. After rows change, each write calls notifyChange, so cursors returned
 * by query, which register for their URI, hear about changes. onCreate must run before any other
 * method, because it is the only place dbHelper is set.
 */
package com.obnorel.chere.service.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class UserDataProvider extends ContentProvider {

    /**
     * Codes 1 and 2 are device_table, 3 and 4 channel_table, 5 and 6 image_table, 7 and 8
     * record_table, each pair being table then row. The # wildcard matches digits only, so an even
     * code always carries a numeric last segment.
     */
    public static final UriMatcher URI_MATCHER;
    /**
     * Static and null until onCreate assigns it; every data method dereferences it without a
     * check.
     */
    public static UserDataDbHelper dbHelper;

    /**
     * Accepts a plain count or an offset and a count, for example "10" or " 20 , 10 ". Anything
     * else, such as "10;" or "-1", fails the match.
     */
    private static final Pattern LIMIT_PATTERN = Pattern
            .compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "device_table", 1);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "device_table/#", 2);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "channel_table", 3);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "channel_table/#", 4);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "image_table", 5);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "image_table/#", 6);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "record_table", 7);
        URI_MATCHER.addURI("com.obnorel.chere.providers.userdataprovider", "record_table/#", 8);
        dbHelper = null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        SQLiteDatabase db;
        String tableName = null;
        Log.d("UserDataProvider", "bulk insert, uri: " + uri.toString());

        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                tableName = "device_table";
                break;
            case 3:
            case 4:
                tableName = "channel_table";
                break;
            case 5:
            case 6:
                tableName = "image_table";
                break;
            case 7:
            case 8:
                tableName = "record_table";
                break;
            default:
                break;
        }
        if (tableName == null) {
            result = -1;
        } else {
            // Replaces the whole table content with the given rows, or leaves it as it was
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The whole table is emptied first, even when an item URI was given, so the result
                // holds only the passed rows.
                db.execSQL("DELETE FROM " + tableName);
                for (ContentValues value : values) {
                    // insertOrThrow raises an SQLException on a constraint failure instead of
                    // returning -1. The id check below is a second guard, and either path leaves
                    // the transaction unmarked.
                    long id = db.insertOrThrow(tableName, null, value);
                    if (id <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                // The transaction is marked successful only after every insert has succeeded. If
                // any insert throws, endTransaction rolls back the delete as well, and the
                // exception propagates to the caller.
                db.setTransactionSuccessful();
                result = values.length;
                getContext().getContentResolver().notifyChange(uri, null);
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        String tableName = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                tableName = "device_table";
                break;
            case 3:
            case 4:
                tableName = "channel_table";
                break;
            case 5:
            case 6:
                tableName = "image_table";
                break;
            case 7:
            case 8:
                tableName = "record_table";
                break;
            default:
                break;
        }

        int affectedRows = 0;
        // An item uri (2, 4, 6, 8) reaches its own row alone
        if (URI_MATCHER.match(uri) % 2 == 0) {
            // concatenateWhere joins the two clauses with AND, each in parentheses: a selection
            // "alias=?" becomes "(alias=?) AND (_id=?)". The path id is appended last to the args,
            // so the placeholders still line up in order.
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        db = dbHelper.getWritableDatabase();
        affectedRows = db.delete(tableName, selection, selectionArgs);
        // Observers are notified only when at least one row was really removed.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/device_table";
                break;
            case 2:
                type = "vnd.android.cursor.item/device_table";
                break;
            case 3:
                type = "vnd.android.cursor.dir/channel_table";
                break;
            case 4:
                type = "vnd.android.cursor.item/channel_table";
                break;
            case 5:
                type = "vnd.android.cursor.dir/image_table";
                break;
            case 6:
                type = "vnd.android.cursor.item/image_table";
                break;
            case 7:
                type = "vnd.android.cursor.dir/record_table";
                break;
            case 8:
                type = "vnd.android.cursor.item/record_table";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        String table = null;
        Uri inserted = null;
        Uri insertedUri = null;
        long id;
        db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                table = "device_table";
                inserted = UserDataContract.DeviceTable.deviceTableUri;
                break;
            case 3:
            case 4:
                table = "channel_table";
                inserted = UserDataContract.ChannelTable.channelTableUri;
                break;
            case 5:
            case 6:
                table = "image_table";
                inserted = UserDataContract.ImageTable.imageTableUri;
                break;
            case 7:
            case 8:
                table = "record_table";
                inserted = UserDataContract.RecordTable.recordTableUri;
                break;
            default:
                break;
        }

        id = db.insert(table, null, values);
        if (id > 0) {
            insertedUri = ContentUris.withAppendedId(inserted, id);
            // The notification goes out on the new row's URI. Cursors registered on the table URI
            // also receive it, because setNotificationUri listens to descendants too.
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }
        // SQLiteDatabase.insert returns -1 when SQLite rejects the row. Every non-positive id ends
        // in an SQLException, so a caller never gets a null URI back.
        if (id == -1) // for insert failed
        {
            throw new SQLException("duplicated row " + insertedUri);
        } else {
            throw new SQLException("failed insert " + insertedUri);
        }
    }

    @Override
    public boolean onCreate() {
        dbHelper = new UserDataDbHelper(getContext(), "userdata", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case 1:
                queryBuilder.setTables("device_table");
                break;
            case 2:
                queryBuilder.setTables("device_table");
                String queryId = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("_id=" + queryId);
                break;
            case 3:
                queryBuilder.setTables("channel_table");
                break;
            case 4:
                queryBuilder.setTables("channel_table");
                String channelId = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("_id=" + channelId);
                break;
            case 5:
                queryBuilder.setTables("image_table");
                break;
            case 6:
                queryBuilder.setTables("image_table");
                String imageId = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("_id=" + imageId);
                break;
            case 7:
                queryBuilder.setTables("record_table");
                break;
            case 8:
                queryBuilder.setTables("record_table");
                String recordId = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("_id=" + recordId);
                break;
            default:
                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // With no caller order, rows come back newest first by _id.
            orderBy = "_id desc";
        } else {
            orderBy = sortOrder;
        }
        // The limit comes from a query parameter: .../record_table?limit=5 returns at most 5 rows.
        // In SQLite, "5,10" skips 5 rows and then takes 10.
        String limit = uri.getQueryParameter("limit");
        if (TextUtils.isEmpty(limit)) {
            limit = null;
        }
        // check if the limit clause match the pattern
        else if (!LIMIT_PATTERN.matcher(limit).matches()) {
            Log.w("UserDataProvider", "Your limit clause is not match the limit pattern, please check it!");
            // A limit that fails the pattern is dropped with a warning, and the query then returns
            // every matching row rather than failing.
            limit = null;
        }
        // A writable handle is used even for reads; it is the same helper that the write methods
        // open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);

        // Registers the cursor for change notices on this URI and its descendants, so a listing
        // cursor hears inserts made on row URIs.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        String table = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 2:
                table = "device_table";
                break;
            case 3:
            case 4:
                table = "channel_table";
                break;
            case 5:
            case 6:
                table = "image_table";
                break;
            case 7:
            case 8:
                table = "record_table";
                break;
            default:
                break;
        }
        int affectedRows = 0;
        // An item uri (2, 4, 6, 8) reaches its own row alone
        if (URI_MATCHER.match(uri) % 2 == 0) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        db = dbHelper.getWritableDatabase();
        affectedRows = db.update(table, values, selection, selectionArgs);
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }
}
