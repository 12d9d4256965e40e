/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. It builds three tables
 * on a fresh install: SETTINGS, GPSPOSITIONS and DUMMYS. Moving to version 3 adds only the DUMMYS
 * table. Any SQL failure in either callback is caught and logged rather than thrown to the caller.
 */
package rennolix.gps.android.d;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import rennolix.gps.android.utilities.log.LogDispatcher;

public class DatabaseHelper extends SQLiteOpenHelper
{
    // Construction requires a context
    public DatabaseHelper(Context context)
    {
        // Version 3 makes SQLiteOpenHelper call onCreate when no database exists, and onUpgrade
        // when the stored version is lower; raising this number needs a matching branch in
        // onUpgrade.
        super(context,"WAYDatabase",null,3);
    }

    // Create all the required tables
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // All three statements share one try, so a failure in an earlier CREATE skips the later
        // ones and is only logged.
        try
        {
            // WayUser Settings data
            database.execSQL("CREATE TABLE SETTINGS (ID INTEGER PRIMARY KEY,CAPTURE_METHOD STRING,TERMINAL STRING,ID_USUARIO STRING,URL STRING,CAPTURE_INTERVAL STRING,SENDING_INTERVAL STRING,HORARIO_DE  STRING,HORARIO_A STRING,VALOR_5 STRING);");
            // Captured GPS positions
            database.execSQL("CREATE TABLE GPSPOSITIONS (ID INTEGER PRIMARY KEY,METHOD STRING,HEADING STRING,LONGITUDE STRING,LATITUDE STRING,ALTITUDE STRING,SPEED STRING,ACCURACY STRING,TICKSFECHA STRING,SIGNAL_LEVEL STRING,BATTERY_LEVEL STRING,DATESTRING STRING);");
            // Placeholder table
            database.execSQL("CREATE TABLE DUMMYS (ID INTEGER PRIMARY KEY,DUMMY_1 STRING,DUMMY_2 STRING,DUMMY_3 STRING);");
        }
        catch (Exception ex)
        {
            LogDispatcher.logWithLevel("GPSReading.ReadGPSData: No provider is available.", "CRITICAL ERROR- ");
        }
    }

    // Update tables after an upgrade
    @Override
    public void onUpgrade(SQLiteDatabase database,int oldVersion, int newVersion)
    {
        // Only the move to version 3 does any work; it adds DUMMYS and leaves SETTINGS and
        // GPSPOSITIONS and their rows as they were.
        if (newVersion == 3)
        {
            try
            {
                // Placeholder table
                database.execSQL("CREATE TABLE DUMMYS (ID INTEGER PRIMARY KEY,DUMMY_1 STRING,DUMMY_2 STRING,DUMMY_3 STRING);");
            }
            catch (Exception ex)
            {
                LogDispatcher.logWithLevel("GPSReading.ReadGPSData: No provider is available.", "CRITICAL ERROR- ");
            }
        }
    }
}
