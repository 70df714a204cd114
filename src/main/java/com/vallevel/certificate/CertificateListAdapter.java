/*
 * Adapts a list of certificate responses for a sectioned list view with sticky headers and section
 * indexing. setData sorts each response into section type 2 (earned), 1 (not yet earned) or 4
 * (other) by comparing its status text with two localized strings. It then flattens the sections
 * in ascending key order into the entries list, which getCount, getItem, getView and getHeaderView
 * all index by position. The filter is read inside setData and getHeaderView, so a new filter only
 * takes effect on the next setData. Row colours come from two ColorSet instances built once in the
 * constructor.
 */
package com.vallevel.certificate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.vallevel.activity.CertificateListActivity;
import com.vallevel.activity.view.StickyHeadersListView;
import com.vallevel.core.EQLApplication;
import com.vallevel.domain.CertificateStudentResponse;
import com.vallevel.domain.ColorPalette;
import com.vallevel.standard.activity.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificateListAdapter extends BaseAdapter implements StickyHeadersListView.HeaderAdapter, SectionIndexer {
    /**
     * Rows flattened in section order; after setData each entry's position equals its index here.
     */
    List<CertificateEntry> entries;
    /**
     * Maps section type to section and is rebuilt from scratch by every setData call.
     */
    Map<Integer, CertificateSection> sections;
    Typeface headerTypeface;
    Typeface bodyTypeface;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Section types drawn with earnedColors; after construction it holds only type 1, so every
     * other type uses unearnedColors.
     */
    List<Integer> visibleSections;
    /**
     * -1 means no filter: every section is kept and header titles are shown at full height.
     */
    int filter = -1;
    int selectedId = -1;
    ColorSet earnedColors;
    ColorSet unearnedColors;

    /**
     * With visibleSections holding only 1, the earned set is picked only while filter is 1. Both
     * sets take bgColor from the same resource and palette key in the constructor, so the result
     * is the same either way.
     */
    public int getBgColor(){
        ColorSet cSet;
        if (this.visibleSections.contains(this.filter)) {
            cSet = earnedColors;
        } else {
            cSet = unearnedColors;
        }
        return cSet.bgColor;
    }
    public CertificateListAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        headerTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Heavy.ttf");
        headerTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-LightItalic.ttf");
        bodyTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Regular.ttf");
        Typeface italicTypeface = Typeface.createFromAsset(context.getAssets(), "website/fonts/Lato-Italic.ttf");

        int downloadColor = context.getResources().getColor(com.vallevel.standard.activity.sdk.R.color.session_download_text_color);
        int uploadColor = context.getResources().getColor(com.vallevel.standard.activity.sdk.R.color.session_upload_text_color);
        int uploadedColor = context.getResources().getColor(com.vallevel.standard.activity.sdk.R.color.session_uploaded_text_color);

        earnedColors = new ColorSet();
        unearnedColors = new ColorSet();
        // Each colour below starts from a resource default and is replaced by the palette's
        // AppMyStuffColorConfig value when that string is non-empty. Color.parseColor throws
        // IllegalArgumentException on a value it cannot parse.
        ColorPalette cp = EQLApplication.getInstance().getDomainCache();
        earnedColors.useColorBackground = true;
        earnedColors.bgColor = context.getResources().getColor(R.color.session_list_v5_main_bg_color);
        String value = cp.getColor("AppMyStuffColorConfig", "mainBgColor");
        if (!value.equals("")) {
            earnedColors.bgColor = Color.parseColor(value);
        }

        unearnedColors.useColorBackground = true;
        unearnedColors.bgColor = context.getResources().getColor(R.color.session_list_v5_main_bg_color);
        value = cp.getColor("AppMyStuffColorConfig", "mainBgColor");
        if (!value.equals("")) {
            unearnedColors.bgColor = Color.parseColor(value);
        }

        earnedColors.textColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
        unearnedColors.textColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
        value = cp.getColor("AppMyStuffColorConfig", "sessionTextColor");
        if (!value.equals("")) {
            // A single palette value sets the text colour of both sets at once through the chained
            // assignment.
            earnedColors.textColor = unearnedColors.textColor = Color.parseColor(value);
        }

        earnedColors.titleColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
        unearnedColors.titleColor = context.getResources().getColor(R.color.session_list_v5_session_text_color);
        value = cp.getColor("AppMyStuffColorConfig", "sessionTextColor"); //same
        if (!value.equals("")) {
            earnedColors.titleColor = unearnedColors.titleColor = Color.parseColor(value);
        }

        earnedColors.progressColor = context.getResources().getColor(R.color.session_list_v5_progress_text_color);
        unearnedColors.progressColor = context.getResources().getColor(R.color.session_list_v5_progress_text_color);
        value = cp.getColor("AppMyStuffColorConfig", "percentageTextColor");
        if (!value.equals("")) {
            earnedColors.progressColor = unearnedColors.progressColor = Color.parseColor(value);
        }

        visibleSections = new ArrayList<Integer>();
        visibleSections.add(1);

        // Builds empty sections and entries, so count and view calls work before any real data
        // arrives.
        setData(new ArrayList<CertificateStudentResponse>());
    }

    /**
     * Returns key when that section exists. Otherwise it returns the first existing of 2 and then
     * 1, and falls back to 4 even when there is no section 4. For example, with sections {1, 4},
     * key 2 gives 1.
     */
    public int resolveSectionKey(int key) {
        if (sections.containsKey(key)) {
            return key;
        } else if (sections.containsKey(2)) {
            return 2;
        } else if (sections.containsKey(1)) {
            return 1;
        } else {
            return 4;
        }
    }

    /**
     * Shows textColor at half its alpha while focused, pressed or selected, and normalColor
     * otherwise. For example, an opaque text colour (alpha 255) gives a pressed alpha of 127
     * through integer division.
     */
    public StateListDrawable createStateDrawable(int normalColor, int textColor) {
        int pressedColor = Color.argb(Color.alpha(textColor)/2, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int [] {android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        stateDrawable.addState(new int [] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        stateDrawable.addState(new int [] {android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so this entry has to be added last.
        stateDrawable.addState(new int [] {}, new ColorDrawable(normalColor));
        return stateDrawable;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder header;
        // Inflates the header and caches its two child views on first use; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            header = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_list_session_header_new, parent, false);
            header.titleView = convertView.findViewById(R.id.headerTitle);
            header.headerBackground = convertView.findViewById(R.id.headerBg);
            convertView.setTag(header);
        } else {
            header = (HeaderViewHolder) convertView.getTag();
        }

        // The header takes its section from the row at position. That section always exists,
        // because entries are only created inside a section.
        int sectionType = entries.get(position).getType();
        ColorSet cSet;
        if (visibleSections.contains(sectionType)) {
            cSet = earnedColors;
        } else {
            cSet = unearnedColors;
        }
        CertificateSection section = sections.get(sectionType);

        header.headerBackground.setBackgroundColor(cSet.bgColor);
        header.titleView.setTextColor(cSet.textColor);

        header.titleView.setText(section.getTitle2());
        header.titleView.setTypeface(headerTypeface);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)header.titleView.getLayoutParams();
        // A zero height hides the header title while any filter is set.
        p.height = filter == -1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : 0;
        header.titleView.setLayoutParams(p);

        return convertView;
    }

    public void setSelectedId(long id) {
        // id is compared as a long but stored as an int, and only a change triggers
        // notifyDataSetChanged.
        if (selectedId != id) {
            selectedId = (int)id;
            notifyDataSetChanged();
        }
    }

    public void setData(List<CertificateStudentResponse> data) {
        // Clears the selection whenever the data is replaced.
        selectedId = -1;
        final int size = data.size();
        sections = new HashMap<Integer, CertificateSection>();

        // Section types: 1 = not yet earned, 2 = earned, 4 = any other status
        for (int i = 0; i < size; i++) {
            CertificateStudentResponse item = data.get(i);
            int sectionType = 0;
            String sectionTitle = "";
            // The status must be non-null, since equals is called on it, and it is matched exactly
            // against the localized earned and not-earned strings. Any other status falls to type
            // 4 with an empty section title.
            if (item.getStatus().equals(context.getString(com.vallevel.standard.activity.sdk.R.string.certificate_list_earn))) {
                sectionType = 2;
                sectionTitle = context.getString(com.vallevel.standard.activity.sdk.R.string.certificate_list_earn_title);
            } else if (item.getStatus().equals(context.getString(com.vallevel.standard.activity.sdk.R.string.certificate_list_unearn))) {
                sectionType = 1;
                sectionTitle = context.getString(com.vallevel.standard.activity.sdk.R.string.certificate_list_unearn_title);
            } else {
                sectionType = 4;
            }
            if (sectionType == -1)
                continue;
            // Type 4 rows are kept under any filter. Types 1 and 2 are kept only when no filter is
            // set or the filter equals their type. For example, filter 2 keeps earned and other
            // rows and drops not-yet-earned ones.
            if (sectionType == 4 || filter == -1 || filter == sectionType) {
                // The data index i given here is a provisional position, overwritten when the
                // sections are flattened below.
                CertificateEntry entry = new CertificateEntry(sectionType, i, item);
                // Add item to section list
                CertificateSection section;
                if (sections.containsKey(sectionType)) {
                    section = sections.get(sectionType);
                } else {
                    section = new CertificateSection(sectionType, sectionTitle);
                    sections.put(sectionType, section);
                }

                // Type 4 rows start collapsed, so getView shows background2 for them and gives
                // their background no click action.
                if (sectionType == 4) {
                    entry.setExpanded(false);
                }
                section.addEntry(entry);
            }
        }


        // Flattens the sections in ascending key order (1, 2, 4) and renumbers positions from 0.
        // For example, data [earned A, unearned B, other C, earned D] gives B=0, A=1, D=2, C=3,
        // replacing the data indices 0, 1, 2, 3.
        entries = new ArrayList<CertificateEntry>();
        int position = 0;
        List<Integer> keys = getSortedSectionKeys();
        for (int i = 0; i < keys.size(); i++) {
            CertificateSection s = sections.get(keys.get(i));
            List<CertificateEntry> sectionEntries = s.getEntries();

            for (int j = 0; j < sectionEntries.size(); j++) {
                CertificateEntry certificateEntry = sectionEntries.get(j);
                certificateEntry.setPosition(position++);
                entries.add(certificateEntry);
            }
        }
    }

    public void setShowHeaders(boolean show) {

    }


    public int getFilter() {
        return filter;
    }

    /**
     * Every row of a section reports the section type as its header id.
     */
    @Override
    public long getHeaderId(int position) {
        CertificateEntry entry = entries.get(position);
        return entry.getType();
    }

    /**
     * This ascending key order defines both the row order in entries and the section indices used
     * by getSections and getSectionForPosition.
     */
    List<Integer> getSortedSectionKeys() {
        List<Integer> sortedKeys = new ArrayList<Integer>(sections.keySet());
        Collections.sort(sortedKeys);
        return sortedKeys;
    }

    /**
     * Only stores the value; rows are not filtered again until the next setData call.
     */
    public void setFilter(int f) {
        this.filter = f;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public CertificateEntry getItem(int position) {
        return entries.get(position);
    }

    /**
     * Ids are flat positions, so they change whenever setData rebuilds the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The argument is looked up as a section type key, with fallback first to section 4 and then
     * to position 0. An empty section also yields 0 through getFirstPosition.
     */
    @Override
    public int getPositionForSection(int section) {
        CertificateSection s;
        if (sections.containsKey(section)) {
            s = sections.get(section);
        } else if (sections.containsKey(4)) {
            s = sections.get(4);
        } else {
            return 0;
        }

        return s.getFirstPosition();
    }

    /**
     * Returns the index, in sorted key order, of the last section that starts at or before
     * position. For example, with sections 1, 2 and 4 starting at 0, 1 and 3, position 2 first
     * fails at key 4 (2 < 3), so index 1 is returned. With no sections the result is -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        List<Integer> keys = getSortedSectionKeys();
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            CertificateSection s = sections.get(key);
            if (position < s.getFirstPosition()) {
                return i - 1;
            }
        }

        return keys.size()-1;
    }

    /**
     * Titles line up with the sorted key indices, and section 4 has an empty title.
     */
    @Override
    public Object[] getSections() {
        List<Integer> keys = getSortedSectionKeys();
        String[] titles = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            CertificateSection s = sections.get(key);
            titles[i] = s.getTitle2();
        }

        return titles;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CertificateViewHolder holder;
        // Inflates the row and caches its seven child views on first use; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new CertificateViewHolder();
            convertView = inflater.inflate(R.layout.item_list_certificate, parent, false);
            holder.titleView = convertView.findViewById(R.id.certificateTitle);
            holder.processView = convertView.findViewById(R.id.certificateProcess);
            holder.earnedIcon = convertView.findViewById(R.id.certificateEarn);
            holder.buttonLayout = convertView.findViewById(R.id.certificateBtnLayout);
            holder.background = convertView.findViewById(R.id.certificateBg);
            holder.background1 = convertView.findViewById(R.id.certificateBg1);
            holder.background2 = convertView.findViewById(R.id.certificateBg2);
            convertView.setTag(holder);
        } else {
            holder = (CertificateViewHolder) convertView.getTag();
        }

        ColorSet cSet;
        CertificateEntry entry = entries.get(position);
        int sectionType = entry.getType();
        if (visibleSections.contains(sectionType)) {
            cSet = earnedColors;
        } else {
            cSet = unearnedColors;
        }

        // Both sets enable useColorBackground in the constructor, so rows get the pressed-state
        // drawable built from the background and title colours.
        if (!cSet.useColorBackground) {
            holder.background.setBackgroundResource(cSet.backgroundResId);
        } else {
            holder.background.setBackground(createStateDrawable(cSet.bgColor, cSet.titleColor));
        }
        holder.processView.setTextColor(cSet.progressColor);
        holder.titleView.setText(entry.getResponse().getTitle());
        holder.titleView.setTextColor(cSet.titleColor);
        // Progress reads finished / total, for example "3 / 5".
        holder.processView.setText(entry.getResponse().getFinishedSessionCount() + " / " + entry.getResponse().getSessionCount());

        holder.titleView.setTypeface(bodyTypeface);
        holder.processView.setTypeface(bodyTypeface);

        // Earned rows swap the progress text for the earned icon, and their button opens the
        // certificate image for this flat position.
        if (entry.getType() == 2) {
            holder.processView.setVisibility(View.GONE);
            holder.earnedIcon.setVisibility(View.VISIBLE);
            // Listeners are set or cleared on every bind, because a recycled view would otherwise
            // keep the listener of the row it last showed.
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call happens only when the adapter was built with a
                    // CertificateListActivity as its context; otherwise the click does nothing.
                    if (context instanceof CertificateListActivity) {
                        ((CertificateListActivity) context).openCertificateImage(position);
                    }
                }
            });
        } else {
            holder.processView.setVisibility(View.VISIBLE);
            holder.earnedIcon.setVisibility(View.GONE);
            holder.buttonLayout.setOnClickListener(null);
        }

        // Expanded rows (every type except 4) show background1 and open the certificate at this
        // position. Collapsed rows show background2, and clicks on their background do nothing.
        if (entry.isExpanded()) {
            holder.background1.setVisibility(View.VISIBLE);
            holder.background2.setVisibility(View.GONE);
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof CertificateListActivity) {
                        ((CertificateListActivity) context).openCertificateAt(position);
                    }
                }
            });
        } else {
            holder.background2.setVisibility(View.VISIBLE);
            holder.background1.setVisibility(View.GONE);
            holder.background.setOnClickListener(null);
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView titleView;
        View headerBackground;
    }

    class CertificateViewHolder {
        TextView titleView;
        TextView processView;
        ImageView earnedIcon;
        View buttonLayout;
        View background;
        View background1;
        View background2;
    }

    /**
     * Groups the entries of one section type; the type argument is not stored, only the title.
     */
    class CertificateSection {
        String title;
        List<CertificateEntry> entries;

        public CertificateSection(int mType, String mTitle) {
            this.title = mTitle;
            this.entries = new ArrayList<CertificateEntry>();
        }

        public List<CertificateEntry> getEntries() {
            return entries;
        }

        public void addEntry(CertificateEntry e) {
            this.entries.add(e);
        }

        /**
         * Returns 0 for an empty section, the same value as a section that starts at the top.
         */
        public int getFirstPosition() {
            return entries.size() > 0 ? entries.get(0).getPosition() : 0;
        }

        public String getTitle2() {
            return title;
        }
    }

    /**
     * One row, holding its section type, its flat position in entries and the response it shows;
     * expanded defaults to true.
     */
    public class CertificateEntry {
        int type;
        int position;
        CertificateStudentResponse response;
        boolean expanded = true;

        public CertificateEntry(int mType, int mPosition, CertificateStudentResponse resp) {
            type = mType;
            position = mPosition;
            response = resp;
            expanded = true;
        }

        public CertificateStudentResponse getResponse() {
            return response;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public int getType() {
            return type;
        }

        public int getPosition() {
            return position;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Colours for one row style; backgroundResId is read only when useColorBackground is false.
     */
    private static class ColorSet {
        int bgColor;
        int textColor;
        int titleColor;
        int progressColor;

        boolean useColorBackground = false;
        int backgroundResId = -1;
    }
}
