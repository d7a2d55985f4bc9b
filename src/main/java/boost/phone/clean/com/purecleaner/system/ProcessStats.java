package boost.phone.clean.com.purecleaner.system;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ProcessStats {

    private static HashMap<String, Method> methodCache = new HashMap<String, Method>();

    private static Object osInstance;

    /**
     * Returns the clock-tick rate reported by sysconf, or -1 when it cannot be obtained.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getClockTicks() {

        long ticks = -1;

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ticks = Os.sysconf(OsConstants._SC_CLK_TCK);

            } else {

                // before Lollipop, sysconf is only reachable through libcore via reflection
                final Method method = findOsMethod("sysconf");

                // findOsMethod also sets osInstance, which the invoke below uses as its receiver.
                if (method == null) {

                    ticks = -1;

                } else {

                    ticks = (Long) method.invoke(osInstance, 6);
                }

            }


        } catch (Throwable e) {

            Log.e("LibCore", "", e);
        }

        return ticks;
    }

    /**
     * Reads /proc/<pid>/stat and returns the process's CPU time in milliseconds. Returns 0 if the
     * file is missing or cannot be parsed.
     */
    public static long getProcessUsageTime(int pid) {

        long cpuTime = 0;
        String line;

        BufferedReader cpuReader = null;

        try {

            cpuReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")));

            StringBuffer cpuLine = new StringBuffer();

            while ((line = cpuReader.readLine()) != null) {

                cpuLine.append(line);
            }

            // Fields are split on single spaces, so indexes 13 and 14 are utime and stime, the 14th
            // and 15th fields. Multiplying before dividing keeps precision: 250,000 ticks at 100
            // per second gives 2,500,000 ms. A tick rate of zero throws ArithmeticException, which
            // is caught and leaves 0. A rate of -1 makes the result negative.
            String[] statFields = cpuLine.toString().split(" ");

            // converts the CPU time in clock ticks, user plus system, to milliseconds
            cpuTime = (Long.parseLong(statFields[13]) + Long.parseLong(statFields[14])) * 1000 / getClockTicks();

        } catch (Exception e) {
            Log.e("getUsageTime", e.toString(), e);
        } finally {
            // Try to close the buffered reader
            try {
                if (cpuReader != null)
                    cpuReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return cpuTime;
    }


    /**
     * Looks up a public method by name on the libcore Os object and takes the first match,
     * ignoring overloads. Hits are cached. Misses return null and repeat the reflection on the
     * next call.
     */
    private static Method findOsMethod(String method) {

        Method m = null;

        try {

            synchronized (methodCache) {

                m = methodCache.get(method);

                if (m != null) {

                    return m;
                }

            }

            final Class<?> osConstClass = Class.forName("libcore.io.Libcore");

            Field osField = osConstClass.getDeclaredField("os");

            osField.setAccessible(true);

            // Stored statically so that callers can invoke the returned method on it.
            osInstance = osField.get(null);

            if (osInstance != null) {

                final Method[] methods = osInstance.getClass().getMethods();

                for (int i = 0; i < methods.length; i++) {

                    if (method.equals(methods[i].getName())) {

                        m = methods[i];

                        break;
                    }

                }

            }

            if (m != null) {

                m.setAccessible(true);

                methodCache.put(method, m);

            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        return m;

    }


}
