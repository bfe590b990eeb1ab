/*
 * A process-wide SQLite helper for rt_apps.db, reached through the synchronized getInstance.
 * onCreate builds the apps table, whose columns match the fields of GameRecord, with a user id, an
 * app id, a played flag, a play time, a removed flag, five grants and two text fields.
 */
package app.runtime;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind AppProvider: one "apps" table with a row per user and game. One instance
 * serves the whole process.
 */
public final class DatabaseHelperAccess extends SQLiteOpenHelper {
    public static DatabaseHelperAccess instance;

    public DatabaseHelperAccess(Context context) {
        // Schema version 1 with a null cursor factory, so the framework's default cursors are
        // used.
        super(context, "rt_apps.db", null, 1);
    }

    public static synchronized DatabaseHelperAccess getInstance(Context context) {
        if (instance == null) {
            // The helper keeps the application context, so the singleton never holds on to an
            // activity; callers that pass a different context later still get the first instance.
            instance = new DatabaseHelperAccess(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The if not exists clause makes creation harmless when the table is already present.
        db.execSQL("create table if not exists apps(_id integer primary key autoincrement,"
                + "user_id text,app_id text,played integer,play_at_time integer,removed integer,"
                + "auth_location integer,auth_record integer,auth_user_info integer,"
                + "auth_write_photos_album integer,auth_camera integer,extend text,reserve text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
