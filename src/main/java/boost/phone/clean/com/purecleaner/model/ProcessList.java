/*
 * Carries a list of ProcessInfo through a Parcel, after the fields its ParcelableFile base writes.
 * Instances are created only from a Parcel, through CREATOR.
 */
package boost.phone.clean.com.purecleaner.model;

import android.os.Parcel;

import java.util.ArrayList;

public final class ProcessList extends ParcelableFile {
  public final ArrayList<ProcessInfo> items;
  public static final Creator<ProcessList> CREATOR = new Creator<ProcessList>() {
    @Override
    public ProcessList createFromParcel(Parcel in) {
      return new ProcessList(in);
    }

    @Override
    public ProcessList[] newArray(int size) {
      return new ProcessList[size];
    }
  };

  private ProcessList(Parcel in) {
    super(in);
    // Must read after super(in), because writeToParcel writes the list after the base fields.
    items = in.createTypedArrayList(ProcessInfo.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeTypedList(items);
  }
}
