package boost.phone.clean.com.purecleaner.system;

import android.util.Log;

import java.io.File;

/**
 * Measures and deletes directory trees on the local file system.
 */
public class FileUtil {

    /**
     * Adds up file lengths recursively. A directory whose listing returns null, such as an
     * unreadable one, contributes 0.
     */
    public static long sizeOf(File file) {
        long size = 0L;

        if(file.isFile()) {
            size += file.length();
        } else {
            File[] files = file.listFiles();

            if(files != null) {
                for (File sub : files) {
                    size += sizeOf(sub);
                }
            }
        }

        return size;
    }

    public static void deleteRecursively(String pathname) {
        File file = new File(pathname);

        // Only an existing directory is processed; a path naming a plain file or nothing returns
        // without deleting anything.
        if(file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        if(files != null) {
            for(File f : files) {
                if(f.isFile()) {
                    boolean flag = f.delete();
                    Log.d("FileUtil", f.getAbsolutePath() + "  " + flag);
                } else if(f.isDirectory()) {
                    deleteRecursively(f.getAbsolutePath());
                }
            }
        }

        // Children are deleted first because File.delete fails on a non-empty directory. The
        // result of each delete is only logged.
        boolean flag = file.delete();
        Log.d("FileUtil", file.getAbsolutePath() + "  " + flag);
    }
}
