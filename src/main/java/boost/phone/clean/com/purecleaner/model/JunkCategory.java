/*
 * Groups junk items into four fixed categories for a cleaning scan and turns the user's selection
 * into a flat list to clean. createCategories builds the empty categories, the scan fills each
 * category's items list, findByType locates a category by its type, and flattenItems gathers what
 * is selected.
 */
package boost.phone.clean.com.purecleaner.model;

import boost.phone.clean.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JunkCategory {
    /**
     * Linear scan by enum identity; returns the first match, or null when no category has that
     * type.
     */
    public static JunkCategory findByType(List<JunkCategory> junkCategories, JunkType junkType) {
        Iterator<JunkCategory> it = junkCategories.iterator();
        while (it.hasNext()) {
            JunkCategory junkCategory = it.next();
            if (junkCategory.type == junkType) {
                return junkCategory;
            }
        }
        return null;
    }

    // Collects the selected items; a selected "system" item contributes its sub-items instead of itself.
    public static List<JunkItem> flattenItems(List<JunkCategory> junkCategories) {
        List<JunkItem> result = new ArrayList<>();
        for (JunkCategory junkCategory : junkCategories) {
            if (!junkCategory.getItems().isEmpty()) {
                for (JunkItem item : junkCategory.getItems()) {
                    if (item.isSelected()) {
                        // Each selected item needs a non-null package name, since equals is called
                        // on it.
                        if (item.getPackageName().equals("system")) {
                            // The system entry itself is dropped and all its sub-items are added
                            // whether or not they are selected; for selected items A and system
                            // with subs c1 and c2, the result is A, c1, c2.
                            for (JunkItem subItem : item.getSubItems()) {
                                result.add(subItem);
                            }
                        } else {
                            result.add(item);
                        }
                    }
                }
            }
        }
        return result;
    }

    public static List<JunkCategory> createCategories() {
        JunkCategory adJunk = new JunkCategory();
        adJunk.setType(JunkType.AD);
        JunkCategory apkJunk = new JunkCategory();
        apkJunk.setType(JunkType.APK);
        JunkCategory largeFileJunk = new JunkCategory();
        largeFileJunk.setType(JunkType.LAGRE_FILE);
        JunkCategory systemCacheJunk = new JunkCategory();
        systemCacheJunk.setType(JunkType.CACHE);
        adJunk.iconRes = R.mipmap.ad_junk_icon;
        adJunk.title = "Ad Junk";
        apkJunk.iconRes = R.mipmap.apk_package_icon;
        apkJunk.title = "Apk Junk";
        largeFileJunk.iconRes = R.mipmap.large_file_icon;
        largeFileJunk.title = "Large File Junk";
        systemCacheJunk.iconRes = R.mipmap.cache_icon;
        systemCacheJunk.title = "Cache File Junk";
        // List order, not creation order, sets the order callers see: cache, ad, apk, then large
        // file.
        List<JunkCategory> junkCategories = new ArrayList<>();
        junkCategories.add(systemCacheJunk);
        junkCategories.add(adJunk);
        junkCategories.add(apkJunk);
        junkCategories.add(largeFileJunk);
        return junkCategories;
    }

    // The scan adds items on its own thread while the list binds and sums them on the main thread.
    private List<JunkItem> items = new CopyOnWriteArrayList<>();
    private String title;
    private int iconRes;

    public int getIconRes() {
        return this.iconRes;
    }
    private JunkType type;

    public void setType(JunkType type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public List<JunkItem> getItems() {
        return this.items;
    }

    /**
     * Compared with == in findByType, which works because each enum constant is a single instance.
     */
    public static enum JunkType {
        AD,
        CACHE,
        APK,
        LAGRE_FILE
    }
}
