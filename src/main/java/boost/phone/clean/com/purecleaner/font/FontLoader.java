/*
 * Builds a Typeface from the bundled asset font/droid_sans.ttf on every call, with no caching.
 */
package boost.phone.clean.com.purecleaner.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 字体加载器
 */
public class FontLoader {

    /**
     * 加载字体
     */
    public static Typeface loadFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/droid_sans.ttf");
    }
}
