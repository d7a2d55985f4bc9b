/*
 * Small I/O helper whose closeCursor lets callers close a cursor without checking for null.
 */
package boost.phone.clean.com.purecleaner.database;

import android.database.Cursor;

public class IoUtils {
    /**
     * Closes the cursor; null is ignored.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
