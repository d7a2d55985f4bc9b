/*
 * Reads every row of the advfolder table in adcache.db into AdFolderInfo objects, and can look up
 * a localized title for each one by its rank.
 */
package boost.phone.clean.com.purecleaner.model;

import android.content.Context;
import android.database.Cursor;

import boost.phone.clean.com.purecleaner.database.DatabaseManager;
import boost.phone.clean.com.purecleaner.database.DescribeBase;
import boost.phone.clean.com.purecleaner.database.IoUtils;

import java.util.ArrayList;

public class AdFolderInfo extends BaseJunk {
  public String desc;
  public String extra;
  public String localizedTitle;

  public static ArrayList<AdFolderInfo> loadAdFolders(Context context) {
    ArrayList<AdFolderInfo> list = new ArrayList<>();
    Cursor cur = null;
    try {
      cur = DatabaseManager.getInstance(context).getDatabase("adcache.db")
          .rawQuery("select * from advfolder", null);
      while (cur.moveToNext()) {
        AdFolderInfo item = new AdFolderInfo();
        // The row's _id becomes rank, the key that loadTitle uses. The path column is kept in
        // title, which toString labels as path.
        item.rank = cur.getLong(cur.getColumnIndex("_id"));
        item.title = cur.getString(cur.getColumnIndex("path"));
        item.desc = cur.getString(cur.getColumnIndex("describeinfo"));
        item.extra = cur.getString(cur.getColumnIndex("extra"));
        list.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeCursor(cur);
    }
    return list;
  }

  /**
   * localizedTitle stays unchanged when no description exists for this rank.
   */
  public void loadTitle(Context context) {
    DescribeBase.DescribeInfo describeInfo = DescribeBase.DescribeInfo.load(context, rank);
    if (describeInfo != null) {
      localizedTitle = describeInfo.value;
    }
  }

  @Override
  public String toString() {
    // Fields are labelled by meaning rather than by name: localizedTitle prints as title, title as
    // path, and summary as real_path.
    return "JunkAdPathInfo{" +
        "desc='" + desc + '\'' +
        ", extra='" + extra + '\'' +
        ", title='" + localizedTitle + '\'' +
        ", path='" + title + '\'' +
        ", real_path='" + summary + '\'' +
        '}';
  }
}
