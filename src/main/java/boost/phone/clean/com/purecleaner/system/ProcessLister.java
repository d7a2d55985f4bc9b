/*
 * Builds lists of SelectableProcessInfo from two sources: the lines of the shell "ps" output that
 * contain "u0_", and the services reported by ActivityManager. Each raw record goes to a
 * SelectableProcessInfo constructor. Records it rejects with ProcessException are skipped
 * silently, and any other exception is printed and the record dropped.
 */
package boost.phone.clean.com.purecleaner.system;

import android.app.ActivityManager;

import boost.phone.clean.com.purecleaner.model.SelectableProcessInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessLister {

    public static List<SelectableProcessInfo> getRunningProcesses(){

        List<SelectableProcessInfo> list = new ArrayList<>();

        // Runs without root and waits for exit. The grep keeps only lines containing "u0_", so the
        // ps header line is filtered out by the shell.
        ShellExecutor.CommandResult result = ShellExecutor.exec("ps | grep u0_", false, true);

        String out = result.output;

        String[] split = out.split("\n");

        for (String s : split) {

            // Splits each line on runs of whitespace, so the columns of ps reach the constructor
            // as separate strings.
            String[] strings = s.split("\\s+");

            try {

                list.add(new SelectableProcessInfo(strings));

            } catch (SelectableProcessInfo.ProcessException ignored) {
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        return list;
    }

    public static List<SelectableProcessInfo> getRunningServices(ActivityManager am){

        List<SelectableProcessInfo> list = new ArrayList<>();

        // Asks for at most 500 running services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(500);

        for (int i = 0, servicesSize = services.size(); i < servicesSize; i++) {

            try {

                list.add(new SelectableProcessInfo(services.get(i)));

            } catch (SelectableProcessInfo.ProcessException ignored) {
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return list;
    }


}
