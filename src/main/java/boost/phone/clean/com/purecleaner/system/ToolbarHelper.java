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

    public static void setupToolbar(final AppCompatActivity activity, Toolbar mToolbar, String toolBarTitle) {

        // The layout must contain tv_activity_title_center. The title goes there, and the
        // toolbar's own title is blanked so it doesn't show twice.
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.tv_activity_title_center);
        mToolbar.setTitle("");

        toolbarTitle.setText(toolBarTitle);

        activity.setSupportActionBar(mToolbar);

        mToolbar.setNavigationIcon(R.mipmap.back);

        //设置toolbar的回退按钮
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

}
