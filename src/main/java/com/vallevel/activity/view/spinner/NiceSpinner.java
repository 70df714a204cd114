/*
 * Shows the current choice in an inflated TextView and, when a tap is released, opens a
 * PopupWindow the size of the display that holds a ListView of options. Data arrives through
 * attachDataSource or setAdapter. Both wrap it in a NiceSpinnerBaseAdapter, then reset the
 * selection to -1 and clear the text. A row click goes through listViewItemClick, which updates
 * selectedIndex here and in the adapter, calls the click and selection listeners, sets the text
 * and closes the popup. The selected index and whether the popup is showing are saved in a Bundle;
 * on restore, showing the popup again is posted to the view's queue.
 */
package com.vallevel.activity.view.spinner;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallevel.standard.activity.sdk.R;

import java.util.List;

public class NiceSpinner extends LinearLayout {

    /**
     * Keys of the Bundle that onSaveInstanceState writes and onRestoreInstanceState reads.
     */
    private static final String INSTANCE_STATE = "instance_state";
    private static final String SELECTED_INDEX = "selected_index";
    private static final String IS_POPUP_SHOWING = "is_popup_showing";
    private static final int DEFAULT_ELEVATION = 16;

    private TextView textView;
    private PopupWindow popupWindow;
    private ListView listView;
    private LinearLayout listViewLayout;
    private NiceSpinnerBaseAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * -1 means nothing is chosen, as set by setAdapterInternal. The adapter keeps its own copy,
     * and the code changes both together.
     */
    private int selectedIndex;
    /**
     * Cache for getParentVerticalOffset; zero means it has not been measured yet.
     */
    private int parentVerticalOffset;
    /**
     * Display size in pixels, read once during construction; measurePopUpDimension sizes the popup
     * to these values.
     */
    private int displayHeight;
    private int displayWidth;
    private String tileText;

    /**
     * Comes from the styleable attribute (default 0) or from the setter. It is subtracted from the
     * list height and split evenly into top and bottom margins.
     */
    private int dropDownListPaddingBottom;
    /**
     * When set, this view supplies the list width and anchors the popup instead of the spinner.
     */
    private View popupWindowParent;

    public NiceSpinner(Context context) {
        super(context);

        init(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Resolves textColorPrimary through the theme, then reads it as a colour from the resolved
     * resource; black is the fallback.
     */
    private int getDefaultTextColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorPrimary});
        int primaryTextColor = arr.getColor(0, Color.BLACK);
        arr.recycle();
        return primaryTextColor;
    }

    /**
     * A cached value is returned only when it is positive, so a measured 0 is measured again on
     * every call. The value is the y position on screen in portrait and the x position otherwise.
     */
    private int getParentVerticalOffset() {
        if (parentVerticalOffset > 0) {
            return parentVerticalOffset;
        } else {
            int[] xy = new int[2];
            this.getLocationOnScreen(xy);
            parentVerticalOffset = isPortrait() ? xy[1] : xy[0];
        }

        return parentVerticalOffset;
    }

    private void init(Context context, AttributeSet attrs) {
        // Being clickable makes super.onTouchEvent take ACTION_DOWN, so the ACTION_UP that
        // onTouchEvent uses to toggle the popup is delivered.
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root ignores the layout params from the XML; the params set below
        // replace them.
        textView = (TextView) mLayoutInflater.inflate(R.layout.setting_spinner, null, false);
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "website/fonts/Lato-Semibold.ttf"));
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17);
        textView.setLayoutParams(layoutParams);
        this.addView(textView);

        LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.spinner_dropdown_setting, null, false);
        // A tap on the popup's root layout outside the list rows closes the dropdown.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDropDown();
            }
        });


        listView = linearLayout.findViewById(R.id.dropdownListView);
        listViewLayout = linearLayout.findViewById(R.id.dropdownListLayout);

        // The list takes the id this view has at construction time.
        listView.setId(getId());
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        listView.setItemsCanFocus(true);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                listViewItemClick(parent, view, position, id);
                                            }
                                        }
        );

        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(linearLayout);
        // Outside touches, focus and the background drawable set below together let the popup be
        // closed by touching outside it or by keys.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(16);
        }

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.popup_bg));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // This must be read before recycle() two steps below; the TypedArray cannot be used after
        // it is recycled.
        dropDownListPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.NiceSpinner_dropDownListPaddingBottom, 0);

        typedArray.recycle();

        measureDisplayHeight();
    }

    private boolean isPortrait() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * setSelectedIndex also calls this, with a null parent and view and id -1, so listeners must
     * accept nulls.
     */
    private void listViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        adapter.setSelectedIndex(position);

        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, view, position, id);
        }

        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }

        // The label comes from getItemInDataset, while the rows show getItem.
        textView.setText(adapter.getItemInDataset(position).toString());
        dismissDropDown();
    }

    private void measureDisplayHeight() {
        displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The list is measured at the exact width of the parent or of this view, with its height
     * capped at the display height. For example, a measured height of 600 with padding 40 gives a
     * layout 560 high with margins of 20 above and below. The popup itself always covers the whole
     * display.
     */
    private void measurePopUpDimension() {
        int widthMeasure = popupWindowParent == null ? getMeasuredWidth() : popupWindowParent.getMeasuredWidth();
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasure, MeasureSpec.EXACTLY);

        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.AT_MOST);

        listView.measure(widthMeasureSpec, heightMeasureSpec);

        LayoutParams params = new LayoutParams(listView.getMeasuredWidth(), listView.getMeasuredHeight() - dropDownListPaddingBottom, 17);
        params.setMargins(0, dropDownListPaddingBottom / 2, 0, dropDownListPaddingBottom / 2);
        listViewLayout.setLayoutParams(params);

        popupWindow.setWidth(displayWidth);
        popupWindow.setHeight(displayHeight);
    }

    /**
     * Clears the text, so text from setDefaultText is lost whenever data is attached.
     */
    private void setAdapterInternal(NiceSpinnerBaseAdapter mAdapter) {
        selectedIndex = -1;
        mAdapter.setSelectedIndex(-1);
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        textView.setText("");
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void attachDataSource(List<String> dataset) {
        adapter = new NiceSpinnerAdapter(getContext(), dataset);
        // tileText is copied here, so setTileText must be called before attachDataSource or
        // setAdapter for the title to appear.
        adapter.setTileText(tileText);
        setAdapterInternal(adapter);
    }

    public void dismissDropDown() {
        popupWindow.dismiss();
    }

    /**
     * Closes the popup so it does not stay open after the spinner leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        dismissDropDown();
        super.onDetachedFromWindow();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Reads the adapter's index rather than the field. It returns "" when there is no adapter or
     * the index is out of range, as with -1 after new data is attached.
     */
    public String getSelectedItem() {
        if (adapter == null) {
            return "";
        }
        int selectedIndex = adapter.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= adapter.getCount()) {
            return "";
        }
        return adapter.getItem(adapter.getSelectedIndex());
    }

    /**
     * Adds up the unconstrained measured heights of freshly created rows, plus one divider between
     * each pair. For example, 3 rows of 48 px with a 1 px divider give 146.
     */
    public int getTotalHeightOfListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }

        totalHeight += listView.getDividerHeight() * (mAdapter.getCount() - 1);

        return totalHeight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes straight to super. For a Bundle, the wrapped view state
        // is taken out before super is called.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // getInt returns 0 if the key is missing.
            int mSelectedIndex = bundle.getInt(SELECTED_INDEX);
            selectedIndex = mSelectedIndex;

            // The text and the adapter's index are restored only if an adapter is already attached
            // and the index is not negative.
            if (adapter != null && mSelectedIndex >= 0) {
                textView.setText(adapter.getItemInDataset(mSelectedIndex).toString());

                adapter.setSelectedIndex(mSelectedIndex);
            }

            boolean isPopupShowing = bundle.getBoolean(IS_POPUP_SHOWING);
            if (isPopupShowing) {
                // Re-show the popup if it was showing when the state was saved.
                if (popupWindow != null) {
                    // Posting delays showDropDown until the view has been laid out and its
                    // measured widths can be read.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showDropDown();
                        }
                    });
                }
            }
            state = bundle.getParcelable(INSTANCE_STATE);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(INSTANCE_STATE, superState);
        bundle.putInt(SELECTED_INDEX, selectedIndex);
        // When popupWindow is null the key is left out, and on restore getBoolean reads it as
        // false.
        if (popupWindow != null) {
            bundle.putBoolean(IS_POPUP_SHOWING, popupWindow.isShowing());
        }
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The popup is toggled only on a release while enabled, and the event still goes to super
        // so normal click handling runs.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            if (!popupWindow.isShowing()) {
                showDropDown();
            } else {
                dismissDropDown();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Wraps any ListAdapter so the rows get the shared dropdown layout and selection tint.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = new NiceSpinnerAdapterWrapper(getContext(), adapter);
        this.adapter.setTileText(tileText);
        setAdapterInternal(this.adapter);
    }

    public void setDefaultText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Takes effect at the next showDropDown, when measurePopUpDimension reads it.
     */
    public void setDropDownListPaddingBottom(int pixelSize) {
        dropDownListPaddingBottom = pixelSize;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setPopupWindowParent(View parent) {
        popupWindowParent = parent;
    }

    /**
     * An in-range position sets the state and then goes through listViewItemClick. That fires both
     * listeners and closes the popup. An out-of-range position only clears the text and leaves
     * selectedIndex as it was. Without an adapter, nothing happens.
     */
    public void setSelectedIndex(int position) {
        if (adapter != null) {
            if (position >= 0 && position < adapter.getCount()) {
                adapter.setSelectedIndex(position);
                selectedIndex = position;
                textView.setText(adapter.getItemInDataset(position).toString());
                listViewItemClick(null, null, position, -1L);
            } else {
                textView.setText("");
            }
        }
    }

    public void setTextColor(int textColor) {
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setTextGravity(int gravity) {
        if (textView != null) {
            textView.setGravity(gravity);
        }
    }

    public void setTextSize(float size) {
        if (textView != null) {
            // The size is in raw pixels, not scaled pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Reaches only adapters created after this call; an adapter that is already attached keeps its
     * old title.
     */
    public void setTileText(String text) {
        tileText = text;
    }

    public void setTypeface(Typeface typeface) {
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }

    public void showDropDown() {
        // Measuring must come first so the list layout has its size before the popup is shown,
        // centred in the anchor's window.
        measurePopUpDimension();
        popupWindow.showAtLocation(popupWindowParent == null ? this : popupWindowParent, Gravity.CENTER, 0, 0);

    }
}
