/*
 * Looks up a localized description row in the ad cache database for a given id, choosing among
 * language variants by the device locale. load queries the rows for that id and fills each row
 * through readFromCursor.
 */
package boost.phone.clean.com.purecleaner.database;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DescribeBase {

  public long rowId = -1;

  static public class DescribeInfo extends DescribeBase {

    static final public String[] columns = { "id", "lang", "value" };

    public long describeId;
    public String language,value;


    // Returns the row matching the device locale; otherwise the English row, else the first row.
    static public DescribeInfo load(Context context, long advInfoId){

      DescribeInfo result=null;
      DescribeInfo describe=null;

      Cursor cursor = null;
      try{
	String language, allLangs;
	{
	  Configuration configuration=context.getResources().getConfiguration();
	  language=configuration.locale.getLanguage().toLowerCase();
	  allLangs=configuration.locale.toString().toLowerCase();
	}
	SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase("adcache.db");
	cursor = db.query("advfolder_describeinfo", null,
			  DescribeInfo.columns[0] + " = ? ",
			  new String[] { String.valueOf(advInfoId) },
			  null, null, null);
	while (cursor.moveToNext()){


	  result = new DescribeInfo();
	  result.readFromCursor(cursor);

	  // A row whose lang equals either the bare language or the full locale, such as "fr" or
	  // "fr_fr" on a French device, ends the search and stays in result.
	  if (language.equals(result.language) || allLangs.equals(result.language)) break;
	  // The first row seeds the fallback, and each later "en" row replaces it.
	  if (describe==null || "en".equals(result.language))describe=result;

	  // Cleared so that a loop ending without a match falls back below.
	  result = null;
	}
	if (result==null){
	  result=describe;
	}

      }
      catch (Exception e)
      {
	result=describe;
	e.printStackTrace();
      }
      finally
      {
	IoUtils.closeCursor(cursor);
      }
      return result;
    }

    public DescribeInfo readFromCursor(Cursor c)
    {
      describeId = c.getLong(0);
      language = c.getString(1);
      value = c.getString(2);
      return this;
    }
  }
}
