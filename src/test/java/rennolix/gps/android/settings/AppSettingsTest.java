/*
 * Checks DatabaseHelper's schema and AppSettings' storage against the SQLite database Robolectric
 * provides, reading tables back with raw SQL instead of through the classes under test. One test
 * builds a version 2 database by hand and checks the upgrade to version 3. Another adds a settings
 * row, registers and resets through AppSettings, reads the stored row, and checks that
 * deleteSettings empties it.
 */
package rennolix.gps.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rennolix.gps.android.d.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest
{
    private final Application application = RuntimeEnvironment.getApplication();

    private String tables(SQLiteDatabase database)
    {
        StringBuilder names = new StringBuilder();
        // android_metadata is the locale table Android adds to every database, so it is left out.
        // Names come back sorted and space-separated, for example DUMMYS GPSPOSITIONS SETTINGS.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' ORDER BY name", null))
        {
            while (cursor.moveToNext())
                names.append(cursor.getString(0)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void newDatabaseHasTheThreeTablesAtVersion3()
    {
        SQLiteDatabase database = new DatabaseHelper(application).getReadableDatabase();
        assertEquals(3, database.getVersion());
        assertEquals("DUMMYS GPSPOSITIONS SETTINGS", tables(database));
    }

    @Test
    public void version2DatabaseGainsDummysOnUpgrade()
    {
        // The file name must match the one DatabaseHelper opens, so the helper finds this
        // hand-made database instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("WAYDatabase"), null);
        // SQLite accepts any type name, so STRING columns are created as written; this older
        // schema has no DUMMYS table.
        old.execSQL("CREATE TABLE SETTINGS (ID INTEGER PRIMARY KEY,CAPTURE_METHOD STRING,TERMINAL STRING,ID_USUARIO STRING,URL STRING,CAPTURE_INTERVAL STRING,SENDING_INTERVAL STRING,HORARIO_DE  STRING,HORARIO_A STRING,VALOR_5 STRING);");
        old.execSQL("CREATE TABLE GPSPOSITIONS (ID INTEGER PRIMARY KEY,METHOD STRING)");
        // Setting version 2 and closing makes the helper's next open see an older version and run
        // its upgrade.
        old.setVersion(2);
        old.close();
        // Opening for writing triggers the upgrade; the two existing tables must survive it and
        // DUMMYS must be added.
        SQLiteDatabase database = new DatabaseHelper(application).getWritableDatabase();
        assertEquals(3, database.getVersion());
        assertEquals("DUMMYS GPSPOSITIONS SETTINGS", tables(database));
    }

    @Test
    public void registeredTerminalIsSavedWithTheDefaultsAndDeleted()
    {
        ContentValues stored = new ContentValues();
        stored.put("TERMINAL", "old-terminal");
        stored.put("CAPTURE_INTERVAL", 60);
        stored.put("HORARIO_DE", "8:00");
        stored.put("URL", "http://tracking.example/");
        // The row is inserted without an ID; the later save writes ID 1 and the row count below
        // stays one, so that save replaces this row.
        new DatabaseHelper(application).getWritableDatabase().insert("SETTINGS", null, stored);

        // Each test gets its own application, so this is a fresh instance that loads the row just
        // inserted.
        AppSettings settings = AppSettings.getInstance(application);
        assertEquals("old-terminal", settings.getTerminalCode());
        assertEquals("http://tracking.example/", settings.getServerAddress());
        settings.registerTerminal("new-terminal");
        // reset keeps the new terminal and the inserted url, but returns the capture interval and
        // the start hour to their defaults, overwriting the inserted 60 and 8:00.
        settings.reset(true);

        try (Cursor row = new DatabaseHelper(application).getReadableDatabase().rawQuery("SELECT TERMINAL, CAPTURE_METHOD, CAPTURE_INTERVAL, SENDING_INTERVAL, HORARIO_DE, HORARIO_A, URL FROM SETTINGS", null))
        {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("new-terminal|0|30|30|0:00|23:59|http://tracking.example/", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|"
                    + row.getString(3) + "|" + row.getString(4) + "|" + row.getString(5) + "|" + row.getString(6));
        }

        // deleteSettings must clear both the in-memory values and the table.
        settings.deleteSettings();
        assertEquals("", settings.getTerminalCode());
        try (Cursor rows = new DatabaseHelper(application).getReadableDatabase().rawQuery("SELECT * FROM SETTINGS", null))
        {
            assertFalse(rows.moveToFirst());
        }
    }
}
