/*
 * Exposes one SQLite table, "apps", through Android's content provider interface, with URI code 1
 * for the whole table and code 2 for a single row named by a trailing numeric id. Every operation
 * gets its database from DatabaseHelperAccess, builds SQL either by hand or with
 * SQLiteQueryBuilder, and binds arguments by position. For single-row URIs the id from the path is
 * always bound ahead of any caller selection arguments. Writes then notify observers of the URI,
 * which reaches cursors that query registered on it. applyBatch and bulkInsert each run their work
 * inside one transaction.
 */
package com.cocos.game.content;

import app.runtime.BindArgsCursorFactory;
import app.runtime.DatabaseHelperAccess;
import app.runtime.RuntimeUtils;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class AppProvider extends ContentProvider {

    /**
     * Built from the package name when the class loads, so RuntimeUtils.getAppContext() must
     * already return a context then; the static block below depends on this value.
     */
    public static final String authority = RuntimeUtils.getAppContext().getPackageName() + ".appProvider";

    // UriMatcher：用于匹配Uri
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // 初始化UriMatcher对象
    static {
        // Codes 1 and 2 are the only values every switch in this class dispatches on; anything
        // else yields NO_MATCH.
        uriMatcher.addURI(authority, "apps", 1);
        uriMatcher.addURI(authority, "apps/#", 2);//#号为通配符,代表表示的意思是：匹配任意的数
    }


    /**
     * Binds values in keySet iteration order starting at index 1, picking the bind call by runtime
     * type (Integer and Long as long, Float and Double as double, any other non-null object as its
     * toString), then binds args as strings at the following indices. The SQL must list its
     * placeholders in the same keySet order; for example values {name, size} plus args {"7"} bind
     * ?1=name, ?2=size, ?3="7".
     */
    public static void bindValues(SQLiteStatement statement, ContentValues values, String[] args) {
        int index = 1;
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Integer) {
                statement.bindLong(index, (Integer) value);
            } else if (value instanceof Long) {
                statement.bindLong(index, (Long) value);
            } else if (value instanceof Float) {
                statement.bindDouble(index, (Float) value);
            } else if (value instanceof Double) {
                statement.bindDouble(index, (Double) value);
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else if (value == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, value.toString());
            }
            index++;
        }
        // Null args means the statement has placeholders only for the values.
        if (args != null) {
            for (String arg : args) {
                statement.bindString(index, arg);
                index++;
            }
        }
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Without a context no database can be opened, so an empty result array is returned and no
        // operation runs.
        if (getContext() == null) return new ContentProviderResult[0];
        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getWritableDatabase();
        ContentProviderResult[] results;
        database.beginTransaction();
        try {
            // super.applyBatch dispatches each operation to this provider's own insert, update and
            // delete; an exception skips setTransactionSuccessful, so endTransaction rolls the
            // whole batch back.
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return results;
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        int size = values.length;
        // An empty array returns 0 before the URI is even checked.
        if (size == 0) return 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                break;
            case 2:
                // Inserts must target the table URI, since the row id is assigned by the database.
                throw new IllegalArgumentException("Invalid URI, cannot insert with ID: " + uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (getContext() == null) return 0;
        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getWritableDatabase();
        database.beginTransaction();
        try {
            int count = values.length;
            for (ContentValues contentValues : values) {
                // A row that fails returns -1, is logged, and the loop continues; each successful
                // row has its new _id written back into the caller's ContentValues.
                long rowID = database.insert("apps", null, contentValues);
                if (rowID < 0) {
                    String msg = "bulkInsert, insert error row id -1:" + "apps" + ", size:" + count;
                    RuntimeUtils.postLog(Log.WARN, "AppProvider", msg);
                    Log.e("AppProvider", msg);
                } else {
                    contentValues.put("_id", rowID);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            String msg = "bulkInsert, Exception:" + e;
            RuntimeUtils.postLog(Log.WARN, "AppProvider", msg);
            Log.e("AppProvider", msg);
            return 0;
        } finally {
            database.endTransaction();
        }
        // The count is the array length, which includes rows whose insert returned -1.
        return values.length;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case 1: { // delete all
                // The caller's selection is placed verbatim in the WHERE clause, and an empty
                // selection deletes every row; selectionArgs bind as strings at positions 1 to n.
                SQLiteStatement statement = database.compileStatement("DELETE FROM apps" + (TextUtils.isEmpty(selection) ? "" : (" WHERE " + selection)));
                if (selectionArgs != null) {
                    for (int i = 0; i < selectionArgs.length; i++) {
                        statement.bindString(i + 1, selectionArgs[i]);
                    }
                }
                count = statement.executeUpdateDelete();
                break;
            }
            case 2: { // delete one
                String finalSelection = "_id=?";
                // Path segments are ["apps", id], so index 1 holds the id; for .../apps/7 this is
                // "7".
                String[] finalArgs = {uri.getPathSegments().get(1)};
                if (!TextUtils.isEmpty(selection)) {
                    // The id placeholder comes first, so its argument goes first: selection
                    // "name=?" with args {"x"} becomes "_id=? AND name=?" bound to {"7", "x"}.
                    finalSelection = "_id=? AND " + selection;
                    // With a selection but null args, only the id is bound.
                    if (selectionArgs != null) {
                        String[] concatenatedArgs = new String[selectionArgs.length + 1];
                        System.arraycopy(finalArgs, 0, concatenatedArgs, 0, 1);
                        System.arraycopy(selectionArgs, 0, concatenatedArgs, 1, selectionArgs.length);
                        finalArgs = concatenatedArgs;
                    }
                }
                SQLiteStatement statement = database.compileStatement("DELETE FROM " + "apps" + " WHERE " + finalSelection);
                for (int i = 0; i < finalArgs.length; i++) {
                    statement.bindString(i + 1, finalArgs[i]);
                }
                count = statement.executeUpdateDelete();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A SecurityException from notifyChange is printed and swallowed so the delete count is
        // still returned.
        try {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public final String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: // all
                // Code 1 reports the directory MIME type and code 2 the single-item type.
                return "vnd.android.cursor.dir/AppProvider.users";
            case 2: // one
                return "vnd.android.cursor.item/AppProvider.users";
            default:
                throw new IllegalArgumentException("this is unkown uri:" + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getReadableDatabase();
        int uriType = uriMatcher.match(uri);
        long id;
        switch (uriType) {
            case 1:
            case 2:
                id = database.insert("apps", null, values);//id:插入成功后返回的行号，-1表示插入失败
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }

        // Zero is treated as a failure along with -1.
        if (id <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // The returned URI is the request URI with the new row id appended, e.g. .../apps plus id
        // 12 gives .../apps/12.
        Uri newUri = ContentUris.withAppendedId(uri, id);
        try {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(newUri, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return newUri;
    }

    @Override
    public final boolean onCreate() {
        if (!TextUtils.isEmpty(null)) {
            uriMatcher.addURI("null" + ".appProvider", "apps", 1);
            uriMatcher.addURI("null" + ".appProvider", "apps/#", 2);////#号为通配符
        }
        // The database is opened by each operation when it runs, so creation only reports success.
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {

            case 1:
                builder.setTables("apps");
                break;
            case 2:
                builder.setTables("apps");
                builder.appendWhere("_id=?");
                // Segment 1 of .../apps/7 is "7", bound to the "_id=?" that appendWhere adds.
                String _id = uri.getPathSegments().get(1);
                if (selectionArgs == null) {
                    selectionArgs = new String[]{_id};
                } else {
                    // the appended "_id=?" precedes the selection in the built query, so its argument goes first
                    String[] newSelectionArgs = new String[selectionArgs.length + 1];
                    newSelectionArgs[0] = _id;
                    System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
                    selectionArgs = newSelectionArgs;
                }
                break;
        }

        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getReadableDatabase();
        // buildQuery combines the appended "_id=?" with the caller's selection, keeping only
        // placeholders in the SQL text.
        String sql = builder.buildQuery(projection, selection, null, null, sortOrder, null);
        // The arguments are handed to the BindArgsCursorFactory rather than to
        // rawQueryWithFactory, whose own bind array is null.
        Cursor cursor = database.rawQueryWithFactory(new BindArgsCursorFactory(selectionArgs), sql, null, null);
        if (getContext() != null) {
            // Registering the request URI lets notifyChange calls from insert, update and delete
            // on that URI reach this cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String sql;

        SQLiteDatabase database = DatabaseHelperAccess.getInstance(getContext()).getWritableDatabase();
        switch (uriMatcher.match(uri)) {

            case 1: {
                // The SET clause is built from keySet in the same order bindValues binds values,
                // and the trailing ", " is cut off: keys {name, size} give "name=?, size=?".
                StringBuilder columns = new StringBuilder();
                for (String key : values.keySet()) {
                    columns.append(key);
                    columns.append("=?, ");
                }
                sql = "UPDATE " + "apps" + " SET " + columns.substring(0, columns.length() - 2) +
                        (TextUtils.isEmpty(selection) ? "" : (" WHERE " + selection));
                SQLiteStatement statement = database.compileStatement(sql);
                // Values take indices 1 to k and selectionArgs follow from k+1, matching their
                // places after SET and WHERE.
                bindValues(statement, values, selectionArgs);
                count = statement.executeUpdateDelete();
                break;
            }
            case 2: {
                String finalSelection = "_id=?";
                String[] finalArgs = {uri.getPathSegments().get(1)};
                if (!TextUtils.isEmpty(selection)) {
                    // The id argument must precede the caller's args because "_id=?" comes first
                    // in the WHERE clause.
                    finalSelection = "_id=? AND " + selection;
                    if (selectionArgs != null) {
                        String[] concatenatedArgs = new String[selectionArgs.length + 1];
                        System.arraycopy(finalArgs, 0, concatenatedArgs, 0, 1);
                        System.arraycopy(selectionArgs, 0, concatenatedArgs, 1, selectionArgs.length);
                        finalArgs = concatenatedArgs;
                    }
                }
                StringBuilder columns = new StringBuilder();
                for (String key : values.keySet()) {
                    columns.append(key);
                    columns.append("=?, ");
                }
                sql = "UPDATE " + "apps" + " SET " + columns.substring(0, columns.length() - 2) + " WHERE " + finalSelection;
                SQLiteStatement statement = database.compileStatement(sql);
                // Values bind before the WHERE arguments: values {name}, URI .../apps/7 and
                // selection "size=?" with args {"3"} bind ?1=name, ?2="7", ?3="3".
                bindValues(statement, values, finalArgs);
                count = statement.executeUpdateDelete();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // As in delete, a SecurityException from notifyChange is printed and the update count is
        // still returned.
        try {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return count;

    }
}
