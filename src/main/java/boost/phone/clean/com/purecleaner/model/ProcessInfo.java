/*
 * Holds a process's pid and name, built from a running-service record or from a split listing
 * line. It is parcelled as the name, then the pid.
 */
package boost.phone.clean.com.purecleaner.model;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

public class ProcessInfo implements Parcelable {
  public String process = null;
  public final int pid;

  public static final Creator<ProcessInfo> CREATOR = new Creator<ProcessInfo>() {
    @Override
    public ProcessInfo createFromParcel(Parcel in) {
      return new ProcessInfo(in);
    }

    @Override
    public ProcessInfo[] newArray(int size) {
      return new ProcessInfo[size];
    }
  };

  public ProcessInfo(ActivityManager.RunningServiceInfo item) {
    pid = item.pid;
    this.process = item.process;
  }

  protected ProcessInfo(Parcel in) {
    process = in.readString();
    pid = in.readInt();
  }

  /**
   * Needs at least nine fields: index 1 is parsed as the pid and index 8 is taken as the name. A
   * non-numeric pid throws NumberFormatException.
   */
  public ProcessInfo(String[] fields) {
    pid = Integer.parseInt(fields[1]);
    process = fields[8];
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(process);
    dest.writeInt(pid);
  }
}
