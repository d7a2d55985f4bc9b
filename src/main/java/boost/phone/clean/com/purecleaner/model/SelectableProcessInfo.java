package boost.phone.clean.com.purecleaner.model;

import android.app.ActivityManager;
import android.os.Parcel;

/**
 * ProcessInfo plus a checked flag. Parcelled after the base fields.
 */
public class SelectableProcessInfo extends ProcessInfo {
  public boolean checked;
  public static final Creator<SelectableProcessInfo> CREATOR = new Creator<SelectableProcessInfo>() {
    @Override
    public SelectableProcessInfo createFromParcel(Parcel in) {
      return new SelectableProcessInfo(in);
    }

    @Override
    public SelectableProcessInfo[] newArray(int size) {
      return new SelectableProcessInfo[size];
    }
  };
  private ProcessList process2;

  public SelectableProcessInfo(String[] fields) {
    super(fields);
  }

  public SelectableProcessInfo(ActivityManager.RunningServiceInfo info) {
    super(info);
  }

  /**
   * The read order must match writeToParcel: base fields, then process2, then checked as a byte.
   */
  protected SelectableProcessInfo(Parcel in) {
    super(in);
    process2 = in.readParcelable(ProcessList.class.getClassLoader());
    checked = in.readByte() != 0;
  }

  public String getPackageName() {
    // Takes the text before the first ':', so "com.example:remote" gives "com.example". Throws if
    // process is null.
    return process.split(":")[0];
  }

  public static final class ProcessException extends Exception {

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(process2, flags);
    dest.writeByte((byte) (checked ? 1 : 0));
  }
}
