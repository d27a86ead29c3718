/*
 * Provides one shared helper for the SolreLin database and migrates its schema by version number.
 * getInstance assigns the static DB_VERSION and DB_NAME before creating the instance. onUpgrade
 * then runs the numbered steps above the stored version up to the target, so a database at version
 * 4 gets the statements for 5 through 9 in order. Later steps depend on tables from earlier ones:
 * ALTERs on taixin need step 2, ALTERs on consultation need step 3, and the drops in step 9 need
 * the tables made in step 7.
 */
package com.solrelin.health.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bridarix.cache.PWYDbHelper;

/**
 * Owns the schema of the database named "SolreLin"; onUpgrade walks from the stored version to
 * newVersion one numbered step at a time.
 */
@NBSInstrumented
public class WYDbHelper extends PWYDbHelper {

    /**
     * Assigns both statics on every call and before the null check, so they already hold these
     * values when the first instance is constructed. The return cast succeeds only while the
     * shared INSTANCE holds a WYDbHelper.
     */
    public static WYDbHelper getInstance(Context context) {
        DB_VERSION = 9;
        DB_NAME = "SolreLin";
        if (INSTANCE == null) {
            INSTANCE = new WYDbHelper(context);
        }
        return (WYDbHelper) INSTANCE;
    }

    /**
     * Only passes the context up. Unlike getInstance it does not set DB_VERSION or DB_NAME, so
     * constructing directly uses whatever values those statics hold at that moment.
     */
    public WYDbHelper(Context context) {
        super(context);
    }

    /**
     * When newVersion is below oldVersion the loop never runs. When they are equal it makes one
     * pass, and that pass lands on the default branch.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // ver is the last version already applied. Incrementing it inside the switch makes each
        // pass apply the next version.
        int ver = oldVersion;
        // Applies every schema step after oldVersion, one version at a time
        while (ver <= newVersion) {
            // Because of the pre-increment, the pass that starts with ver equal to newVersion
            // evaluates newVersion + 1. For oldVersion 6 and newVersion 9, the passes handle 7, 8
            // and 9, then 10, which falls to default; ver is then 10 and the loop stops. A case
            // labelled newVersion + 1 would therefore run as well.
            switch(++ver) {
                // Starting from oldVersion 1, this is the first case reached, since no case 1
                // exists. IF NOT EXISTS lets it run without error against a database that already
                // has any of these four tables.
                case 2:
                    // db is declared as SQLiteDatabase, so for any non-null db this check is true
                    // and the statement goes through NBSSQLiteInstrumentation.execSQL. Every
                    // statement below uses the same two-branch form with identical SQL in both
                    // branches.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [contact] ([id] NVARCHAR, [user] NVARCHAR, [name] NVARCHAR, [number] NVARCHAR, [note] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [contact] ([id] NVARCHAR, [user] NVARCHAR, [name] NVARCHAR, [number] NVARCHAR, [note] NVARCHAR);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [taixin] ([id] NVARCHAR, [user] NVARCHAR, [type] INTEGER, [start_time] INTEGER, [end_time] INTEGER, [time] INTEGER, [fhr1] INTEGER, [afm] INTEGER, [toco] INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [taixin] ([id] NVARCHAR, [user] NVARCHAR, [type] INTEGER, [start_time] INTEGER, [end_time] INTEGER, [time] INTEGER, [fhr1] INTEGER, [afm] INTEGER, [toco] INTEGER);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [taidong] ([id] NVARCHAR, [user] NVARCHAR, [start_time] INTEGER, [end_time] INTEGER, [time] INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [taidong] ([id] NVARCHAR, [user] NVARCHAR, [start_time] INTEGER, [end_time] INTEGER, [time] INTEGER);");
                    }

                    // xueya is created here and no later step alters it.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [xueya] ([id] NVARCHAR, [user] NVARCHAR, [time] INTEGER, [gy] INTEGER, [dy] INTEGER, [mb] INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [xueya] ([id] NVARCHAR, [user] NVARCHAR, [time] INTEGER, [gy] INTEGER, [dy] INTEGER, [mb] INTEGER);");
                    }
                    break;
                // Creates the consultation tables that step 7 alters. Upgrading from version 2 or
                // below therefore depends on this step running earlier in the same loop.
                case 3:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [consultation_list] ([id] NVARCHAR, [user] NVARCHAR, [status] INTEGER, [time] INTEGER, [title] NVARCHAR, [image1] NVARCHAR, [image2] NVARCHAR, [image3] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [consultation_list] ([id] NVARCHAR, [user] NVARCHAR, [status] INTEGER, [time] INTEGER, [title] NVARCHAR, [image1] NVARCHAR, [image2] NVARCHAR, [image3] NVARCHAR);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [consultation] ([id] NVARCHAR, [user] NVARCHAR, [session_id] NVARCHAR, [sender] NVARCHAR, [sender_img] NVARCHAR, [time] INTEGER, [type] INTEGER, [content] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [consultation] ([id] NVARCHAR, [user] NVARCHAR, [session_id] NVARCHAR, [sender] NVARCHAR, [sender_img] NVARCHAR, [time] INTEGER, [type] INTEGER, [content] NVARCHAR);");
                    }
                    break;
                // SQLite's ADD COLUMN has no IF NOT EXISTS form and fails when the column already
                // exists, so steps 4, 5, 7, 8 and 9 can each run only once per database. Existing
                // rows get NULL in every added column.
                case 4:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [td] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [td] NVARCHAR");
                    }
                    break;
                // Two more taixin columns, taking it from 10 columns after step 4 to 12.
                case 5:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [reportStatus] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [reportStatus] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [reportId] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [reportId] NVARCHAR");
                    }
                    break;
                // Only creates tables, each with IF NOT EXISTS, so running this step again raises
                // no error.
                case 6:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [xuetang] ([id]NVARCHAR,[user]NVARCHAR,[data]FLOAT,[date]INTEGER,[jcsjd]INTEGER,[status]INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [xuetang] ([id]NVARCHAR,[user]NVARCHAR,[data]FLOAT,[date]INTEGER,[jcsjd]INTEGER,[status]INTEGER);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [xuetang_control] ([user]NVARCHAR,[start]FLOAT,[end]FLOAT,[type]INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [xuetang_control] ([user]NVARCHAR,[start]FLOAT,[end]FLOAT,[type]INTEGER);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [xuetang_total] ([controlRate]INTEGER,[user]NVARCHAR,[high]INTEGER,[low]INTEGER,[normal]INTEGER,[total]INTEGER);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [xuetang_total] ([controlRate]INTEGER,[user]NVARCHAR,[high]INTEGER,[low]INTEGER,[normal]INTEGER,[total]INTEGER);");
                    }
                    break;
                // Creates four tables, then adds columns to existing ones. Afterward consultation
                // has 12 columns (8 from step 3 plus 4) and consultation_list has 9. tx_pos and
                // tx_pos_1 made here are dropped again in step 9.
                case 7:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [tuwen_consult] ([user] NVARCHAR,[time] INTEGER,[pos] INTEGER,[content] NVARCHAR,[fileName] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tuwen_consult] ([user] NVARCHAR,[time] INTEGER,[pos] INTEGER,[content] NVARCHAR,[fileName] NVARCHAR);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [tuwen_consult_1] ([user] NVARCHAR,[time] INTEGER,[pos] INTEGER,[content] NVARCHAR,[fileName] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tuwen_consult_1] ([user] NVARCHAR,[time] INTEGER,[pos] INTEGER,[content] NVARCHAR,[fileName] NVARCHAR);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [tx_pos] ([user] NVARCHAR,[pos] INTEGER,[fileName] NVARCHAR,[start_time] INTEGER,[id] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tx_pos] ([user] NVARCHAR,[pos] INTEGER,[fileName] NVARCHAR,[start_time] INTEGER,[id] NVARCHAR);");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS [tx_pos_1] ([user] NVARCHAR,[pos] INTEGER,[fileName] NVARCHAR,[start_time] INTEGER,[id] NVARCHAR);");
                    } else {
                        db.execSQL("CREATE TABLE IF NOT EXISTS [tx_pos_1] ([user] NVARCHAR,[pos] INTEGER,[fileName] NVARCHAR,[start_time] INTEGER,[id] NVARCHAR);");
                    }

                    // taixin reaches 13 columns here: 9 from step 2, then td, reportStatus,
                    // reportId and now upload_status.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [upload_status] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [upload_status] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [consultation] ADD COLUMN [break_point] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [consultation] ADD COLUMN [break_point] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [consultation] ADD COLUMN [upload_status] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [consultation] ADD COLUMN [upload_status] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [consultation] ADD COLUMN [startRecordTime] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [consultation] ADD COLUMN [startRecordTime] NVARCHAR");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [consultation] ADD COLUMN [record_length] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [consultation] ADD COLUMN [record_length] INTEGER");
                    }

                    // record_length is the only column consultation_list gains after step 3.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [consultation_list] ADD COLUMN [record_length] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [consultation_list] ADD COLUMN [record_length] INTEGER");
                    }
                    break;
                // Seven more taixin columns, taking it from 13 to 20.
                case 8:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [voice_status] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [voice_status] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [progress] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [progress] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [count] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [count] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [txData] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [txData] NVARCHAR");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [tdData] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [tdData] NVARCHAR");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [pointDatas] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [pointDatas] NVARCHAR");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [fileName] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [fileName] NVARCHAR");
                    }
                    break;
                // Last step for DB_VERSION 9. Three more taixin columns bring it to 23, and both
                // tables created in step 7 are removed.
                case 9:
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [download_status] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [download_status] INTEGER");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [txy] NVARCHAR");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [txy] NVARCHAR");
                    }

                    // DROP TABLE without IF EXISTS fails when the table is missing. An upgrade
                    // from version 6 or below still gets through, because step 7, earlier in the
                    // same loop, has just created tx_pos and tx_pos_1.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE [tx_pos]");
                    } else {
                        db.execSQL("DROP TABLE [tx_pos]");
                    }

                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE [tx_pos_1]");
                    } else {
                        db.execSQL("DROP TABLE [tx_pos_1]");
                    }

                    // An exception from any execSQL ends onUpgrade at that statement. Statements
                    // issued earlier in the same step, such as the two taixin columns above, have
                    // already been sent by then.
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE [taixin] ADD COLUMN [connerType] INTEGER");
                    } else {
                        db.execSQL("ALTER TABLE [taixin] ADD COLUMN [connerType] INTEGER");
                    }
                    break;
                // Reached on the extra newVersion + 1 pass and for any version without a case; it
                // changes nothing.
                default:
                    break;
            }
        }

    }
}
