/*
 * Titled list of files with a level and a separately stored selected count.
 */
package boost.phone.clean.com.purecleaner.model;

import java.util.ArrayList;

public class FileGroup
{
	public String title;
	public int level = 0;
	public ArrayList<CleanFile> files = new ArrayList<>();
	public int selectedCount = 0;
}
