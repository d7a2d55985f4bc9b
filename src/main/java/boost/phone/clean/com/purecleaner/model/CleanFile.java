/*
 * Plain record of one file in a cleaning list, selected by default.
 */
package boost.phone.clean.com.purecleaner.model;

import android.graphics.drawable.Drawable;

public class CleanFile
{
	public String name;
	public String path;
	public long size;
	public long modifiedTime;
	public boolean selected = true;
	public Drawable icon;
}
