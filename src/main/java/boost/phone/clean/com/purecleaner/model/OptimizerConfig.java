/*
 * Holds package and uid lists read from a bundled JSON asset, shared through a lazily created
 * single instance. Callers get the instance and must call load before the lists are non-null.
 */
package boost.phone.clean.com.purecleaner.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

import boost.phone.clean.com.purecleaner.system.SystemUtil;

public class OptimizerConfig {

    private static OptimizerConfig instance;

    /**
     * Creates the instance on first call; load must still be called to fill it.
     */
    public static OptimizerConfig getInstance() {

        if(instance == null){
            instance = new OptimizerConfig();
        }

        return instance;
    }

    public ArrayList<String> musicList;
    public ArrayList<String> nc1List;
    public ArrayList<String> nc2List;
    public ArrayList<String> criticalPackageList;
    public ArrayList<String> criticalUidList;
    public ArrayList<String> groupList;
    public ArrayList<String> nonCriticalPackageList;

    public int version;

    private OptimizerConfig(){

    }

    public void load(Context context) {

        try{

            InputStream is = context.getAssets().open("optimizer.dat");
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            String line;
            String content="";

            // Lines are joined with no separator, so the JSON is parsed as one string.
            while ((line = in.readLine()) != null) {
                content += line;
            }
            in.close();

            JSONObject obj = new JSONObject(content);

            // Every key is required. A missing one throws, the fields assigned before it keep
            // their new values, and the later ones stay as they were.
            version = obj.getInt("version");
            musicList = SystemUtil.jsonToList(obj.getJSONArray("music"));
            nc1List = SystemUtil.jsonToList(obj.getJSONArray("nc1"));
            nc2List = SystemUtil.jsonToList(obj.getJSONArray("nc2"));
            criticalPackageList = SystemUtil.jsonToList(obj.getJSONArray("criticalPackage"));
            criticalUidList = SystemUtil.jsonToList(obj.getJSONArray("criticalUid"));
            groupList = SystemUtil.jsonToList(obj.getJSONArray("group"));
            nonCriticalPackageList = SystemUtil.jsonToList(obj.getJSONArray("nonCriticalPackage"));

        }catch (Exception e){
            // Failures are only logged, so load returns normally even when nothing was read.
            e.printStackTrace();
        }

    }
}
