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
  private ProcessList processList;

  public SelectableProcessInfo(String[] fields) throws ProcessException {
    super(fields);
    checkAppProcess();
  }

  public SelectableProcessInfo(ActivityManager.RunningServiceInfo info) throws ProcessException {
    super(info);
    checkAppProcess();
  }

  /**
   * An app's process is named after its package, so a name without '.' before any ':' (such as
   * the sh, ps and grep of the listing itself) is rejected.
   */
  private void checkAppProcess() throws ProcessException {
    if (!getPackageName().contains(".")) {
      throw new ProcessException();
    }
  }

  /**
   * The read order must match writeToParcel: base fields, then processList, then checked as a byte.
   */
  protected SelectableProcessInfo(Parcel in) {
    super(in);
    processList = in.readParcelable(ProcessList.class.getClassLoader());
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
    dest.writeParcelable(processList, flags);
    dest.writeByte((byte) (checked ? 1 : 0));
  }
}
