/*
 * Mutable bean that describes one process's package: name, label, package name, icon path, version
 * code and priority. Values are read and written only through getters and setters, with no checks
 * and no derived values.
 */
package boost.phone.clean.com.purecleaner.model;

/**
 * Plain holder for one process's package details; fields stay null or 0 until set.
 */
public class ProcessPackageInfo {

	private String name;
	private int versionCode;
	/**
	 * Priority is stored as given; nothing here orders it or limits its range.
	 */
	private int priority;
	private String label;
	private String packageName;
	private String iconPath;

	public String getName() {
		return name;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public int getPriority() {
		return priority;
	}

}
