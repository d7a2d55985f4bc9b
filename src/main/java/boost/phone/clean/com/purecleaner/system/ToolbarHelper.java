/*
 * Turns a Toolbar into the activity's action bar with a centered title and a back arrow that
 * finishes the activity.
 */
package boost.phone.clean.com.purecleaner.system;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import boost.phone.clean.R;

/**
 * 加载工具栏辅助类
 */
public class ToolbarHelper {

    public static void setupToolbar(final AppCompatActivity activity, Toolbar toolbar, String title) {

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_activity_title_center);
        // Clears the built-in title so that only the centered TextView shows the text. The layout
        // must contain tv_activity_title_center, or the setText call fails.
        toolbar.setTitle("");

        toolbarTitle.setText(title);

        activity.setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);

        //设置toolbar的回退按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

}
