/*
 * Keeps the app's settings in memory as a SettingsData and mirrors them to the SETTINGS table
 * through DatabaseHelper. getInstance hands out one instance per application context, and its
 * constructor loads the stored row; if the table is empty, the SettingsData defaults stay. Writers
 * change the in-memory data first and then save, which replaces the row with ID 1. deleteSettings
 * empties both the table and the memory.
 */
package rennolix.gps.android.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import rennolix.gps.android.d.DatabaseHelper;
import rennolix.gps.android.d.SettingsData;

/**
 * The app's settings: the values of SettingsData, kept in the one row of the SETTINGS table.
 */
public class AppSettings
{
    private static AppSettings instance;

    private final Context context;
    private final DatabaseHelper database;
    private SettingsData data = new SettingsData();

    private AppSettings(Context context)
    {
        this.context = context;
        this.database = new DatabaseHelper(context);
        load();
    }

    // The one instance, for the running application
    public static synchronized AppSettings getInstance(Context context)
    {
        // Keying the instance on the application context keeps no activity alive and lets every
        // component share one instance. A different application context, such as the new one each
        // Robolectric test gets, produces a fresh instance that reloads from the database.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application)
            instance = new AppSettings(application);
        return instance;
    }

    public String getTerminalCode()
    {
        return data.terminal;
    }

    public String getServerAddress()
    {
        return data.url;
    }

    // Deletes the row; the values go back to the defaults
    public void deleteSettings()
    {
        // The null selection removes every row, not only the row with ID 1.
        database.getWritableDatabase().delete("SETTINGS", null, null);
        data = new SettingsData();
    }

    // Stores the terminal key the server returned
    public void registerTerminal(String terminal)
    {
        data.terminal = terminal;
        save();
    }

    // Puts the defaults back, keeping the terminal and the url
    public void reset(boolean save)
    {
        SettingsData defaults = new SettingsData();
        // Example: with terminal new-terminal and a stored url, reset(true) saves new-terminal
        // with capture method 0, intervals of 30 and 30, hours 0:00 to 23:59 and the same url. The
        // settings tests check exactly this.
        defaults.terminal = data.terminal;
        defaults.url = data.url;
        data = defaults;
        if (save)
            save();
    }

    private void load()
    {
        Cursor cursor = database.getReadableDatabase().query("SETTINGS", new String[] {"TERMINAL", "CAPTURE_METHOD", "CAPTURE_INTERVAL", "SENDING_INTERVAL", "HORARIO_DE", "HORARIO_A", "URL"}, null, null, null, null, null);
        try
        {
            // Only the first row is read. On an empty table, data keeps the values it had, which
            // are the defaults when called from the constructor.
            if (cursor.moveToFirst())
            {
                data.terminal = cursor.getString(0);
                data.captureMethod = cursor.getInt(1);
                data.captureInterval = cursor.getInt(2);
                data.sendingInterval = cursor.getInt(3);
                data.startTime = cursor.getString(4);
                data.endTime = cursor.getString(5);
                data.url = cursor.getString(6);
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
    }

    private void save()
    {
        ContentValues values = new ContentValues();
        // The fixed ID of 1 together with CONFLICT_REPLACE makes repeated saves overwrite one row
        // instead of adding rows.
        values.put("ID", 1);
        values.put("TERMINAL", data.terminal);
        values.put("CAPTURE_METHOD", data.captureMethod);
        values.put("CAPTURE_INTERVAL", data.captureInterval);
        values.put("SENDING_INTERVAL", data.sendingInterval);
        values.put("HORARIO_DE", data.startTime);
        values.put("HORARIO_A", data.endTime);
        values.put("URL", data.url);
        // A SQLite REPLACE deletes the conflicting row and inserts a new one, so any column not
        // put above, such as extra columns left by an older schema, becomes null.
        database.getWritableDatabase().insertWithOnConflict("SETTINGS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
