/*
 * Shared display and ordering fields; rank starts at -1, priority at 101.
 */
package boost.phone.clean.com.purecleaner.model;

public abstract class BaseJunk
{
	public String title;
	public String summary;
	public long timeStamp;
	public long rank = -1;
	public int priority = 101;
}
