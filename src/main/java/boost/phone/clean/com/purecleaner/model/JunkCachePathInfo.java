/*
 * Looks up cache-folder rules for a set of package ids in pkgcache.db and turns each one into a
 * JunkCachePathInfo. loadCachePaths joins the pathinfo, pkg and pathdata tables for the listed
 * ids. It then replaces each numeric piece of a '+'-separated path with the string stored for that
 * id in dirmd5, using the map that loadDirMd5Map builds first. Both loaders print any failure and
 * return what they read before it.
 */
package boost.phone.clean.com.purecleaner.model;

import android.content.Context;
import android.database.Cursor;

import boost.phone.clean.com.purecleaner.database.DatabaseManager;
import boost.phone.clean.com.purecleaner.database.IoUtils;
import boost.phone.clean.com.purecleaner.system.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class JunkCachePathInfo extends BaseJunk {
  public long pathId;
  public int cleanType;
  public int cleanLevel;
  public int cleanAdv;
  public String pkg;
  public long pkgId;
  public String langDesc;
  public String langName;

  /**
   * The map's keys are package ids matched against pkg.pkgid, and its values are the names copied
   * into pkg. For example, keys 3 and 7 give the clause pkgid in (3,7).
   */
  public static ArrayList<JunkCachePathInfo> loadCachePaths(Context context, HashMap<Long, String> packages) {
    StringBuilder sb = new StringBuilder();
    Set<Long> keys = packages.keySet();
    ArrayList<JunkCachePathInfo> list = new ArrayList<>();
    int index = 0;
    for (long key : keys) {
      if (index > 0) {
        sb.append(",");
      }
      sb.append(key);
      index++;
    }
    // The whole table is loaded before the query, so each path piece costs a map lookup rather
    // than another query.
    HashMap<Long, String> dirMd5Map = loadDirMd5Map(context);
    // The inner select keeps only pathinfo rows whose pkg row has a listed pkgid. It exposes
    // pkg.pkgid, the same id as the map keys, so packages.get below finds the name. The outer left
    // join replaces the path id with pathdata's dir.
    String sql = "select pathinfo2.pathid as pathid, " +
        "pathinfo2.pathtype as pathtype, " +
        "pathdata.dir as path," +
        "pathinfo2.cleantype as cleantype," +
        "pathinfo2.cleanlevel as cleanlevel," +
        "pathinfo2.cleanadv as cleanadv," +
        "pathinfo2.langnamedesc as langnamedesc," +
        "pathinfo2.pkgid as pkgid from " +
        "(select pathinfo.pathid as pathid," +
        "pathinfo.pathtype as pathtype," +
        "pathinfo.path as path," +
        "pathinfo.cleantype as cleantype," +
        "pathinfo.cleanlevel as cleanlevel," +
        "pathinfo.cleanadv as cleanadv," +
        "pathinfo.langnamedesc as langnamedesc," +
        "pkg.pkgid as pkgid from pathinfo left join pkg on pathinfo.pkgid=pkg._id" +
        " where pkg.pkgid in (" + sb.toString() + ")) as pathinfo2 " +
        "left join pathdata on pathinfo2.path=pathdata._id";
    Cursor cur = null;
    try {
      cur = DatabaseManager.getInstance(context).getDatabase("pkgcache.db").rawQuery(sql, null);
      while (cur.moveToNext()) {
        JunkCachePathInfo item = new JunkCachePathInfo();
        item.pathId = cur.getLong(cur.getColumnIndex("pathid"));
        // pathtype is stored in the inherited priority field.
        item.priority = cur.getInt(cur.getColumnIndex("pathtype"));
        // A row whose path has no dir in pathdata is passed over.
        item.title = cur.getString(cur.getColumnIndex("path"));
        if (item.title == null) {
          continue;
        }
        item.cleanType = cur.getInt(cur.getColumnIndex("cleantype"));
        item.cleanLevel = cur.getInt(cur.getColumnIndex("cleanlevel"));
        item.cleanAdv = cur.getInt(cur.getColumnIndex("cleanadv"));
        item.langDesc = cur.getString(cur.getColumnIndex("langnamedesc"));
        item.pkgId = cur.getLong(cur.getColumnIndex("pkgid"));
        item.pkg = packages.get(item.pkgId);
        // The item joins the list before its title is rewritten, so an exception during the
        // rewrite leaves the item with the raw title.
        list.add(item);
        // Numeric path parts are ids into the dirmd5 table
        String[] subPaths = item.title.split("\\+");
        int count = subPaths.length;
        // split always yields at least one piece, so this runs for every non-null title. For
        // example, "12+cache" becomes the dirmd5 string for id 12 followed by "+cache".
        if (count > 0) {
          String path = "";
          for (int i = 0; i < count; i++) {
            if (i > 0) {
              path += "+";
            }
            if (SystemUtil.isNumeric(subPaths[i])) {
              long dirId = Long.parseLong(subPaths[i]);
              path += dirMd5Map.get(dirId);
            } else {
              path += subPaths[i];
            }
          }
          item.title = path;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeCursor(cur);
    }
    return list;
  }

  /**
   * Maps every dirmd5 _id to its md5 column. If reading fails, the rows read before the failure
   * are returned.
   */
  public static HashMap<Long, String> loadDirMd5Map(Context context) {
    Cursor cur = null;
    HashMap<Long, String> map = new HashMap<>();
    try {
      cur = DatabaseManager.getInstance(context).getDatabase("pkgcache.db")
          .rawQuery("select dirmd5._id, dirmd5.md5 from dirmd5", null);
      while (cur.moveToNext()) {
        long id = cur.getLong(cur.getColumnIndex("_id"));
        String md5 = cur.getString(cur.getColumnIndex("md5"));
        map.put(id, md5);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeCursor(cur);
    }
    return map;
  }

  @Override
  public String toString() {
    return "JunkCachePathInfo{" +
        "pathId=" + pathId +
        ", cleanType=" + cleanType +
        ", cleanLevel=" + cleanLevel +
        ", cleanAdv=" + cleanAdv +
        ", pkg='" + pkg + '\'' +
        ", pkgId=" + pkgId +
        ", langDesc='" + langDesc + '\'' +
        ", langName='" + langName + '\'' +
        ", path='" + title + '\'' +
        '}';
  }
}
