/*
 * Builds the whole dialog in code: a title, a row of round colour swatches, a size label over a
 * slider, and an OK button aligned to the end. selectedColor is the one shared state; swatch taps
 * change it and redraw the rings, and OK hands it to onPicked. Closing the dialog without OK skips
 * onPicked, yet colour and size changes already sent through the listener stay sent.
 */
package com.vallevel.paint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallevel.activity.view.PopupManager;

/**
 * Picks the pen colour and the line size. A swatch tap reports the colour at once, the slider
 * reports each size, and OK reports the chosen colour and closes. Without colours (the eraser)
 * only the slider is shown. The dialog registers with PopupManager while it is open.
 */
public class ColorPickerDialog extends Dialog {

    public interface ColorPickerListener {
        void onPicked(int color);

        void onColorChanged(int color);

        void onSizeChanged(int size);
    }

    /**
     * Swatch order; each swatch keeps its colour as a tag that markSelected reads back. A starting
     * colour not listed here rings no swatch, and OK still returns it if nothing is tapped.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, 0xFF9C27B0, Color.WHITE};
    /**
     * Sizes run 1 to 60: the slider goes 0 to 59 and each position adds 1.
     */
    private static final int MAX_SIZE = 60;

    private final ColorPickerListener listener;
    private int selectedColor;

    public ColorPickerDialog(Context context, ColorPickerListener listener, int color, int size, String title, boolean showColors) {
        super(context);
        this.listener = listener;
        this.selectedColor = color;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        final TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);

        final LinearLayout swatches = new LinearLayout(context);
        swatches.setOrientation(LinearLayout.HORIZONTAL);
        for (final int c : COLORS) {
            View swatch = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
            lp.setMargins(dp(3), dp(6), dp(3), dp(6));
            swatch.setLayoutParams(lp);
            swatch.setTag(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = c;
                    markSelected(swatches);
                    ColorPickerDialog.this.listener.onColorChanged(c);
                }
            });
            swatches.addView(swatch);
        }
        // Rings the swatch that matches the starting colour, once every swatch has its tag.
        markSelected(swatches);
        // Hidden swatches leave selectedColor at the passed colour, so OK on the eraser returns it
        // unchanged.
        swatches.setVisibility(showColors ? View.VISIBLE : View.GONE);
        root.addView(swatches);

        final TextView sizeLabel = new TextView(context);
        sizeLabel.setText(String.valueOf(size));
        root.addView(sizeLabel);

        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(MAX_SIZE - 1);
        // Clamps the start size to 1..60 and shifts it down by one: size 0 gives position 0, size
        // 25 gives 24, size 100 gives 59.
        seekBar.setProgress(Math.max(1, Math.min(MAX_SIZE, size)) - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The listener is attached after the start position is set, and this check keeps
                // any position set in code from being reported; only drags report.
                if (fromUser) {
                    sizeLabel.setText(String.valueOf(progress + 1));
                    ColorPickerDialog.this.listener.onSizeChanged(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog.this.listener.onPicked(selectedColor);
                dismiss();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.gravity = Gravity.END;
        root.addView(ok, okParams);

        setContentView(root);
    }

    private void markSelected(LinearLayout swatches) {
        for (int i = 0; i < swatches.getChildCount(); i++) {
            View swatch = swatches.getChildAt(i);
            int c = (Integer) swatch.getTag();
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(c);
            // A new oval per swatch on each call: the selected colour gets a 3dp dark grey ring,
            // every other one a 1dp light grey ring.
            d.setStroke(c == selectedColor ? dp(3) : dp(1), c == selectedColor ? Color.DKGRAY : Color.LTGRAY);
            swatch.setBackground(d);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(3) is 4.5 + 0.5 = 5.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PopupManager.add(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before the base stop runs, mirroring onStart, which registers after it.
        PopupManager.remove(this);
        super.onStop();
    }
}
