/*
 * A File that also carries a text string and can be passed through a Parcel as its path plus that
 * text.
 */
package boost.phone.clean.com.purecleaner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ParcelableFile extends File implements android.os.Parcelable
{
	protected ParcelableFile(Parcel in)
	{
		// Read order matches writeToParcel: path first, then text.
		super(in.readString());
		text = in.readString();

	}
	// Reports the length of the carried text, not the size of the file on disk.
	@Override
	public long length()
	{
		return text.length();
	}
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The absolute path is written, so a relative file arrives absolute.
		dest.writeString(getAbsolutePath());
		dest.writeString(text);
	}

	public static final Parcelable.Creator<ParcelableFile> CREATOR = new Parcelable.Creator<ParcelableFile>() {

		public ParcelableFile createFromParcel(Parcel in) {
			return new ParcelableFile(in);
		}

		public ParcelableFile[] newArray(int size) {
			return new ParcelableFile[size];
		}
	};




	public final String text;

}
