/*
 * Describes an installed app by package name. The constructor looks up the app's label and icon
 * through PackageManager, and callers set its size and cache size. Instances sort largest size
 * first. Only the label, size, cache size and package name travel through a Parcel.
 */
package boost.phone.clean.com.purecleaner.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.memory.MemoryScanner;

public class AppInfo implements Parcelable, Comparable {
  private Drawable icon;
  private double size;
  private String label;
  public String packageName;
  private Context context;
  private MemoryScanner.ScanType type;
  private double cacheSize;
  /**
   * Rebuilds instances through the protected Parcel constructor.
   */
  public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
    @Override
    public AppInfo createFromParcel(Parcel in) {
      return new AppInfo(in);
    }

    @Override
    public AppInfo[] newArray(int size) {
      return new AppInfo[size];
    }
  };

  public AppInfo(Context context, String pkg, double s) throws PackageManager.NameNotFoundException {
    this.context = context;
    this.size = s;
    packageName = pkg;
    type = MemoryScanner.ScanType.APP;
    // Throws NameNotFoundException when no app with this package name is installed.
    loadAppInfo(pkg);
  }

  /**
   * Reads in the same order that writeToParcel writes. Icon, context and type are not carried, so
   * they are null on the receiving side.
   */
  protected AppInfo(Parcel in) {
    label = in.readString();
    size = in.readDouble();
    cacheSize = in.readDouble();
    packageName = in.readString();
  }

  private void loadAppInfo(String pkg) throws PackageManager.NameNotFoundException {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
    Drawable icon = ai.loadIcon(pm);
    if (icon == null) {
      // Falls back to the launcher mipmap. From Lollipop on, the getDrawable overload that takes a
      // theme is used, with a null theme.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        icon = context.getResources().getDrawable(R.mipmap.ic_launcher, null);
      } else {
        icon = context.getResources().getDrawable(R.mipmap.ic_launcher);
      }
    }
    this.icon = icon;
    label = ai.loadLabel(pm).toString();
  }

  public double getSize() {
    return size;
  }

  public int compareBySize(AppInfo another) {
    // Descending order, so 5.7 comes before 5.2.
    return Double.compare(another.getSize(), getSize());
  }

  public void setSize(double v) {
    size = v;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setCacheSize(double size) {
    cacheSize = size;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public int compareTo(Object another) {
    return compareBySize((AppInfo) another);
  }

  public double getCacheSize() {
    return cacheSize;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(label);
    dest.writeDouble(size);
    dest.writeDouble(cacheSize);
    dest.writeString(packageName);
  }
}
