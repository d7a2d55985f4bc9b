/*
 * Process-wide cache of read-only SQLite databases that ship as assets. getInstance keeps one
 * manager tied to the application context. getDatabase looks the name up in the map; on first use
 * it copies the asset if no file exists, opens the file read-only and stores it, so later calls
 * for the same name return the same open handle. Both methods are synchronized, so two first
 * requests for one name copy and open it only once.
 */
package boost.phone.clean.com.purecleaner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Hands out the databases that ship in assets. The first request for a name copies that asset into
 * the app's databases folder if it is not there yet; each database is opened once and kept open.
 */
public class DatabaseManager {
    private static DatabaseManager instance;

    private final Context context;
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private DatabaseManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) throws IOException {
        SQLiteDatabase database = databases.get(name);
        if (database == null) {
            File file = context.getDatabasePath(name);
            // An existing file is reused as it is; the asset is copied only when no file exists.
            if (!file.exists()) {
                copyFromAssets(name, file);
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            databases.put(name, database);
        }
        return database;
    }

    private void copyFromAssets(String name, File file) throws IOException {
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
