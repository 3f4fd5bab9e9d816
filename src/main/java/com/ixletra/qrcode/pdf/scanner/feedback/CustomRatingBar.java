/*
 * Horizontal row of star-shaped check boxes that shows a rating and lets the user pick one. The
 * constructor reads the star count, selected count, enabled flag, sizing and background from XML.
 * Each change to the count or selection through the setters rebuilds all children in refreshStars.
 * Taps go to a per-star click listener that updates the selected count and check states in place,
 * without a rebuild, and then reports the new count to the optional change listener.
 */
package com.ixletra.qrcode.pdf.scanner.feedback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.StyleableHolder;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;

public class CustomRatingBar extends LinearLayout {
    private int countNum;
    private int countSelected;
    private float starSize;
    private float starMargin;
    private boolean enabled;
    private boolean scaleByPosition;
    private int starBackground;
    private OnRatingChangeListener onRatingChangeListener;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute defaults are five stars, none selected, disabled, no position scaling, zero
        // size and margin, and -1 for the background, which means no custom background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableHolder.AppAttrs.CommonRatingBar);
        this.countNum = typedArray.getInt(4, 5);
        this.countSelected = typedArray.getInt(1, 0);
        this.enabled = typedArray.getBoolean(0, false);
        this.scaleByPosition = typedArray.getBoolean(2, false);
        this.starSize = typedArray.getDimension(6, DisplayUtil.dpToPx(0F));
        this.starMargin = typedArray.getDimension(3, DisplayUtil.dpToPx(0F));
        this.starBackground = typedArray.getResourceId(5, -1);
        typedArray.recycle();
        refreshStars();
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
        refreshStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    public void setCountSelected(int countSelected) {
        // Values above the star count are ignored and leave the current selection unchanged.
        if (countSelected > this.countNum) {
            return;
        }
        this.countSelected = countSelected;
        refreshStars();
    }

    private void refreshStars() {
        // Old stars are cleared first, so repeated calls never stack duplicate children.
        removeAllViews();

        for (int i = 0; i < countNum; i++) {
            final CheckBox checkBox = new CheckBox(getContext());
            LayoutParams layoutParams;
            // A zero size lets each check box wrap its background drawable.
            if (starSize == 0) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new LayoutParams((int) starSize, (int) starSize);
            }
            // With an odd star count and a set star size, stars grow toward the middle one
            if (scaleByPosition && countNum % 2 != 0 && starSize != 0) {
                Log.e("xxx", "" + layoutParams.width);
                int index = i;
                if (i > countNum / 2) {
                    index = countNum - 1 - i;
                }
                // With five stars at 40 px, the divisor is 5/2+1 = 3 and the indices mirror to
                // 0,1,2,1,0. Widths then become 13, 26, 40, 26 and 13 after int truncation, and
                // height follows width so each star stays square.
                float scale = (float) (index + 1) / (float) (countNum / 2 + 1);
                layoutParams.width = (int) (layoutParams.width * scale);
                layoutParams.height = layoutParams.width;
            }
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Inner stars get a margin on both sides, the first only on the right and the last
            // only on the left, so no margin sits outside the row. A single star takes the
            // first-star branch.
            if (i != 0 && i != countNum - 1) {
                layoutParams.leftMargin = (int) starMargin;
                layoutParams.rightMargin = (int) starMargin;
            } else if (i == 0) {
                layoutParams.rightMargin = (int) starMargin;
            } else if (i == countNum - 1) {
                layoutParams.leftMargin = (int) starMargin;
            }
            addView(checkBox, layoutParams);
            // A transparent button drawable hides the default tick, so only the background
            // selector shows the checked state.
            checkBox.setButtonDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            if (starBackground == -1) {
                // The default is written back to the field, so later rebuilds skip this check.
                starBackground = R.drawable.comment_ratingbar_selector;
            }
            checkBox.setBackgroundResource(starBackground);
            // Stars 1 through countSelected start checked.
            if (i + 1 <= countSelected) {
                checkBox.setChecked(true);
            }
            checkBox.setEnabled(enabled);
            checkBox.setOnClickListener(new StarClickListener(i));
        }
    }

    public OnRatingChangeListener getOnRatingChangeListener() {
        return onRatingChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(int ratingCount);
    }

    private class StarClickListener implements View.OnClickListener {
        int position;

        public StarClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A CheckBox toggles itself before its click listener runs. Setting every state
            // explicitly here overrides that toggle, so tapping an already checked star keeps it
            // checked.
            countSelected = position + 1;
            for (int index = 0; index < countNum; index++) {
                CheckBox star = (CheckBox) getChildAt(index);
                if (index <= position) {
                    star.setChecked(true);
                } else if (index > position) {
                    star.setChecked(false);
                }
            }
            // Fires on every tap, even when the count did not change.
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChanged(countSelected);
            }
        }
    }
}
