/*
 * Feeds an expandable list with groups of CleanFile rows, starting with one level-0 group, titled
 * for running apps, that the constructor creates. Group rows show a title, and the level-0 group
 * also shows a child count and a checkbox. Child rows show an icon, the file's path, how long ago
 * it was modified and its size. The checkable flag, set through setCheckable, switches the group
 * row between a progress bar and the count and checkbox. Clicking a group checkbox flips every
 * file in that group, redraws the list and asks the owning BoosterActivity to refresh its size
 * text.
 */
package boost.phone.clean.com.purecleaner.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import boost.phone.clean.R;
import boost.phone.clean.com.purecleaner.BoosterActivity;
import boost.phone.clean.com.purecleaner.model.CleanFile;
import boost.phone.clean.com.purecleaner.model.FileGroup;
import boost.phone.clean.com.purecleaner.system.SystemUtil;

import java.util.ArrayList;

public class MemoryBoostAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
  private BoosterActivity activity;
  private LayoutInflater inflater;
  /**
   * Groups appear in list order. Index 0 is the running-apps group made in the constructor, and
   * getRunningGroup hands out that same object.
   */
  private ArrayList<FileGroup> groups = new ArrayList<>();
  /**
   * Starts true, which shows each group's progress bar and hides the level-0 count and checkbox
   * until setCheckable(false) is called.
   */
  private boolean checkable = true;
  public MemoryBoostAdapter(BoosterActivity activity) {
    this.activity = activity;
    inflater = LayoutInflater.from(activity);
    FileGroup runningGroup = new FileGroup();
    runningGroup.level = 0;
    runningGroup.title = activity.getString(R.string.title_list_group_running_apps);
    groups.add(runningGroup);
  }

  @Override
  public int getChildType(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public int getChildTypeCount() {
    return 2;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return getChildItem(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0L;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    return bindChildView(groupPosition, childPosition, isLastChild, convertView, parent);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return groups.get(groupPosition).files.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return getGroupItem(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return 0L;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    GroupViewHolder holder = null;
    // Holder pattern: findViewById runs only when a row is freshly inflated, and recycled rows get
    // their views back from the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item_group_memory_boost, parent, false);
      holder = new GroupViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
      holder.childCountView = (TextView) convertView.findViewById(R.id.tv_child_count);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_group);
      holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
      convertView.setTag(holder);
    } else {
      holder = (GroupViewHolder) convertView.getTag();
    }
    // The progress bar and the level-0 count and checkbox follow checkable in opposite senses:
    // true shows the bar and hides the other two, and false does the reverse.
    if (checkable == true) {
      holder.progressBar.setVisibility(View.VISIBLE);
    } else {
      holder.progressBar.setVisibility(View.GONE);
    }
    FileGroup group = getGroupItem(groupPosition);
    holder.titleView.setText(group.title);
    if (group.level == 0) {
      if (checkable == false) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.childCountView.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.GONE);
        holder.childCountView.setVisibility(View.GONE);
      }
      holder.childCountView.setText(String.valueOf(group.files.size()));
      // onClick casts this tag back to find the group to toggle.
      holder.checkBox.setTag(groupPosition);
      holder.checkBox.setOnClickListener(this);
    } else {
      // INVISIBLE rather than GONE keeps the space these views take, so other groups keep the same
      // row layout.
      holder.childCountView.setVisibility(View.INVISIBLE);
      holder.checkBox.setVisibility(View.INVISIBLE);
    }
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  private View bindChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    ChildViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item_child_memory_boost, parent, false);
      holder = new ChildViewHolder();
      holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
      holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
      holder.runtimeView = (TextView) convertView.findViewById(R.id.tv_runtime);
      holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
      holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_child);
      convertView.setTag(holder);
      // The slide-in runs only on freshly inflated child rows, and each later child takes 100 ms
      // longer. With a base duration of 300 ms, child 0 runs for 300 ms and child 3 runs for 600
      // ms, so the rows arrive one after another.
      Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
      long duration = animation.getDuration();
      duration += childPosition * 100;
      animation.setDuration(duration);
      convertView.startAnimation(animation);
    } else {
      holder = (ChildViewHolder) convertView.getTag();
    }
    // Every field is rebound on each call because a recycled row still holds the previous child's
    // data.
    CleanFile fileInfo = getChildItem(groupPosition, childPosition);
    holder.iconView.setImageDrawable(fileInfo.icon);
    holder.titleView.setText(fileInfo.path);
    holder.runtimeView.setText(SystemUtil.formatTimeAgo(activity, fileInfo.modifiedTime));
    holder.sizeView.setText(Formatter.formatFileSize(activity, fileInfo.size));
    holder.checkBox.setChecked(fileInfo.selected);
    return convertView;
  }

  /**
   * Returns the first group whose level is 0, or null if there is none. It is the live object in
   * the list, so edits to its files show after the next notifyDataSetChanged.
   */
  public FileGroup getRunningGroup() {
    for (FileGroup group : groups) {
      if (group.level == 0) {
        return group;
      }
    }
    return null;
  }

  public CleanFile getChildItem(int groupPosition, int childPosition) {
    return groups.get(groupPosition).files.get(childPosition);
  }

  public FileGroup getGroupItem(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public void onGroupCollapsed(int groupPosition) {

  }

  @Override
  public void onGroupExpanded(int groupPosition) {

  }

  /**
   * Redraws the visible rows so group rows switch between the progress bar and the count and
   * checkbox at once.
   */
  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
    notifyDataSetChanged();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.checkbox_group:
        int groupPosition = (int) v.getTag();
        FileGroup group = getGroupItem(groupPosition);
        // The toggle goes by count, not by checkbox state. A group with 2 of 5 files selected is
        // cleared to 0 on click, and the next click selects all 5. An empty group stays at 0
        // either way.
        if (group.selectedCount > 0) {
          group.selectedCount = 0;
        } else {
          group.selectedCount = group.files.size();
        }
        for (CleanFile p : group.files) {
          // Each file's flag follows the new count, so the files and selectedCount agree after the
          // click.
          p.selected = group.selectedCount != 0;
        }
        // Redraws first so the child checkboxes show the new flags, then the activity refreshes
        // its size text.
        notifyDataSetChanged();
        activity.updateSizeText();
        break;
    }
  }

  /**
   * Gives the same result as getRunningGroup: the first level-0 group, or null.
   */
  public FileGroup findRunningGroup() {
    if (groups.size() > 0) {
      for (FileGroup group : groups) {
        if (group.level == 0) {
          return group;
        }
      }
    }
    return null;
  }

  /**
   * Caches a group row's views in the row's tag so recycled rows skip findViewById.
   */
  class GroupViewHolder {
    TextView titleView;
    TextView childCountView;
    CheckBox checkBox;
    ProgressBar progressBar;
  }

  class ChildViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView runtimeView;
    TextView sizeView;
    CheckBox checkBox;
  }
}
