/*
 * Matches the app's bottom tab layouts and top buttons to the icon settings in the current session
 * and orders them by each icon's configured sort. Two fixed tables translate view ids to setting
 * names: layoutNames for tabs and buttonNames for buttons. layoutIds maps names back to tab ids
 * for lookups by name. collectItems takes a ViewGroup's direct children, and buildItems pairs each
 * with the first IconItem whose name matches ignoring case; views or names with no match get
 * indices after the last configured sort. A boolean tag under R.id.button_visible can force a view
 * hidden whatever visibility is requested.
 */
package com.vallevel.core;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vallevel.domain.IconItem;
import com.vallevel.domain.SchoolSettings;
import com.vallevel.domain.ViewItem;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NavigationViewHelper {

    private HashMap<Integer, String> layoutNames;
    private HashMap<String, Integer> layoutIds;
    private HashMap<Integer, String> buttonNames;

    /**
     * Returns one past the sort of the last bottom icon, which is the first index free for entries
     * without a setting.
     */
    public int getCurrentPosition() {
        return getNextIndex(getSession().getBottomIconList());
    }

    /**
     * Returns -1 for a null or empty name, or for one absent from the map.
     */
    public int lookupIndex(String name, HashMap<String, Integer> map) {
        if (!TextUtils.isEmpty(name) && map.containsKey(name)) {
            return map.get(name);
        }
        return -1;
    }

    /**
     * With no matching IconItem, the view gets an empty name, stays visible and uses defaultIndex
     * as its sort.
     */
    private ViewItem createViewItem(View view, List<IconItem> list, HashMap<Integer, String> map, int defaultIndex) {
        IconItem item = null;
        if (list != null && map.containsKey(view.getId())) {
            String name = map.get(view.getId());
            for (IconItem obj : list) {
                if (name.equalsIgnoreCase(obj.getName())) {
                    item = obj;
                    break;
                }
            }
        }
        if (item != null) {
            return new ViewItem(view, item.getName(), item.isVisible(), item.getSort());
        } else {
            return new ViewItem(view, "", true, defaultIndex);
        }
    }

    /**
     * A false tag overrides the requested visibility with GONE, so callers cannot show a view that
     * settings hide.
     */
    public static void applyVisibility(View view, int visibility) {
        if (view != null) {
            if (isButtonVisible(view)) {
                view.setVisibility(visibility);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    // A view without the button_visible tag counts as visible.
    public static boolean isButtonVisible(View view) {
        if (view != null) {
            Object tag = view.getTag(R.id.button_visible);
            if (tag != null) {
                // A tag that is not a Boolean throws ClassCastException here.
                return (boolean) tag;
            }
        }
        return true;
    }

    public static boolean isViewVisible(View view) {
        if (view != null) {
            if (!isButtonVisible(view)) {
                return false;
            }
            return view.getVisibility() == View.VISIBLE;
        }
        // A null view counts as visible.
        return true;
    }

    /**
     * Built on first use and cached per instance. selfStudyLayout and publicLayout both map to the
     * setting name "selfPaced".
     */
    private HashMap<Integer, String> getLayoutNames() {
        if (this.layoutNames == null) {
            this.layoutNames = new HashMap<>();
            this.layoutNames.put(R.id.homeLayout, "home");
            this.layoutNames.put(R.id.lectureLayout, "lecture");
            this.layoutNames.put(R.id.libraryLayout, "library");
            this.layoutNames.put(R.id.selfStudyLayout, "selfPaced");
            this.layoutNames.put(R.id.publicLayout, "selfPaced");
            this.layoutNames.put(R.id.reportLayout, "report");
        }
        return this.layoutNames;
    }

    /**
     * The names here differ from getLayoutNames: "selfStudy" and "public" lead to ids whose
     * setting name is "selfPaced". So findItemByName("selfStudy") returns the "selfPaced" icon.
     */
    private HashMap<String, Integer> getLayoutIds() {
        if (this.layoutIds == null) {
            this.layoutIds = new HashMap<>();
            this.layoutIds.put("home", R.id.homeLayout);
            this.layoutIds.put("lecture", R.id.lectureLayout);
            this.layoutIds.put("library", R.id.libraryLayout);
            this.layoutIds.put("selfStudy", R.id.selfStudyLayout);
            this.layoutIds.put("public", R.id.publicLayout);
            this.layoutIds.put("report", R.id.reportLayout);
        }
        return layoutIds;
    }

    /**
     * Read on every call, so each lookup sees the session's current icon lists.
     */
    private SchoolSettings getSession() {
        return EQLApplication.getInstance().getSessionState();
    }

    /**
     * Returns the first IconItem whose name matches, ignoring case, the name mapped to id. It
     * returns null when the list is null, the id is not in the map, or nothing matches.
     */
    public IconItem findItemById(int id, List<IconItem> list, HashMap<Integer, String> map) {
        if (list != null && map.containsKey(id)) {
            String name = map.get(id);
            for (IconItem item : list) {
                if (name.equalsIgnoreCase(item.getName())) {
                    return item;
                }
            }
        }
        return null;
    }

    public IconItem findItemByName(String name) {
        // An unknown name gives -1, which is then looked up in layoutNames like any other id.
        int id = getLayoutIndex(name);
        return findItemById(id, getSession().getBottomIconList(), getLayoutNames());
    }

    // Names without a configured sort get consecutive indices after the last configured one.
    public HashMap<String, Integer> assignIndices(List<String> nameList) {
        HashMap<String, Integer> integerHashMap = new HashMap<>();
        if (nameList != null) {
            int next = getCurrentPosition();
            for (String name : nameList) {
                int index = getItemIndex(name);
                // Example: the last bottom sort is 2 and the names are ["home", "x", "y"], with
                // home configured at 0. This gives home 0, x 3, y 4. A repeated name is
                // overwritten by its later entry, while next still advances.
                if (index < 0) {
                    index = next;
                    next = next + 1;
                }
                integerHashMap.put(name, index);
            }
        }
        return integerHashMap;
    }

    private HashMap<Integer, String> getButtonNames() {
        if (this.buttonNames == null) {
            this.buttonNames = new HashMap<>();
            this.buttonNames.put(R.id.headBtn, "me");
            this.buttonNames.put(R.id.inboxBtn, "inbox");
            this.buttonNames.put(R.id.qrCodeBtn, "qrScan");
            this.buttonNames.put(R.id.calendarBtn, "calendar");
            this.buttonNames.put(R.id.searchBtn, "search");
        }
        return this.buttonNames;
    }

    public List<ViewItem> getLayoutItems(ViewGroup gLayout) {
        return collectItems(getSession().getBottomIconList(), gLayout, getLayoutNames());
    }

    public List<ViewItem> collectItems(List<IconItem> list, ViewGroup viewGroup, HashMap<Integer, String> map) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            views.add(viewGroup.getChildAt(i));
        }
        return buildItems(list, views, map);
    }

    /**
     * Each view is handed the next fallback index whether or not it matches, so unmatched views
     * keep their child order after the configured ones. Example: home is configured at 0 and
     * report at 1, with children home, lecture, report. next starts at 2, so lecture gets 3 and
     * the sorted result is home, report, lecture.
     */
    public List<ViewItem> buildItems(List<IconItem> list, List<View> views, HashMap<Integer, String> map) {
        List<ViewItem> result = new ArrayList<>();
        boolean isLabel = false;
        int next = getNextIndex(list);
        for (View view : views) {
            int index = next;
            next++;
            ViewItem item = createViewItem(view, list, map, index);
            result.add(item);

            if (!TextUtils.isEmpty(item.getName())) {
                isLabel = true;
            }
        }

        // Sorting happens only if at least one view matched; otherwise child order is kept.
        // Collections.sort is stable, so views with equal sorts also keep child order.
        if (isLabel) {
            Collections.sort(result, new Comparator<ViewItem>() {
                @Override
                public int compare(ViewItem iconItem, ViewItem iconItem2) {
                    return iconItem.getSort() - iconItem2.getSort();
                }
            });
        }
        return result;
    }

    public int getItemIndex(String name) {
        IconItem item = findItemByName(name);
        if (item != null) return item.getSort();
        return -1;
    }

    /**
     * Takes the last element's sort, so the result is one past the largest only if the list is in
     * ascending sort order. For example, sorts 0, 1, 4 give 5, and a null or empty list gives 0.
     */
    public int getNextIndex(List<IconItem> list) {
        return list != null && list.size() > 0 ? list.get(list.size() - 1).getSort() + 1 : 0;
    }

    /**
     * Same pairing as getLayoutItems, but against the session's top icon list and buttonNames.
     */
    public List<ViewItem> getButtonItems(ViewGroup viewGroup) {
        return collectItems(getSession().getTopIconList(), viewGroup, getButtonNames());
    }
    public int getLayoutIndex(String name) {      return lookupIndex(name, getLayoutIds());    }
}
