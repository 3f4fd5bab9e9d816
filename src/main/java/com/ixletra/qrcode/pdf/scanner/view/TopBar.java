/*
 * Inflates a bar layout into itself and keeps its back icon, title and right-hand container, which
 * callers then fill. Right icons are appended one after another, each with a generated view id
 * returned to the caller. setSpinner makes a title click pop up a menu of strings, and a pick is
 * passed as an index to the listener stored by setOnMenuItemClickListener. That listener is read
 * only when an item is clicked, so the two setters may be called in either order.
 */
package com.ixletra.qrcode.pdf.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixletra.qrcode.pdf.scanner.R;

/**
 * Title bar placed in layouts with id titlebar: a back icon (R.id.iv_back) at the left, the title,
 * and icons appended at the right.
 */
public class TopBar extends LinearLayout {

    private ImageView mBackView;
    private TextView mTitleView;
    private LinearLayout mRightLayout;
    private String[] spinnerItems;
    private OnSpinnerSelectListener spinnerListener;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with a root attaches the layout's children to this bar, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_top_bar, this);
        mBackView = findViewById(R.id.iv_back);
        mTitleView = findViewById(R.id.top_bar_title);
        mRightLayout = findViewById(R.id.top_bar_right);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitleTextSize(int sp) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * The listener receives the R.id.iv_back view.
     */
    public void setLeftIcon(int drawableRes, View.OnClickListener listener) {
        mBackView.setImageResource(drawableRes);
        mBackView.setOnClickListener(listener);
        // Shows the icon again even if setBackVisible(false) hid it earlier.
        mBackView.setVisibility(View.VISIBLE);
    }

    public void setLeftAction(int drawableRes, View.OnClickListener listener) {
        setLeftIcon(drawableRes, listener);
    }

    public void setBackVisible(boolean visible) {
        mBackView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends an icon after the ones already shown.
     */
    public void setRightIcon(int drawableRes, View.OnClickListener listener) {
        // Both this and setRightAction delegate to addRightButton, so repeated calls stack icons
        // instead of replacing one; clearRightIcons removes them all.
        addRightButton(drawableRes, listener);
    }

    public void setRightAction(int drawableRes, View.OnClickListener listener) {
        addRightButton(drawableRes, listener);
    }

    /**
     * Appends an icon and returns its new view id, which the listener can compare.
     */
    public int addRightButton(int drawableRes, View.OnClickListener listener) {
        // With attachToRoot false, inflate returns the icon itself, which the cast needs; with
        // true it would return mRightLayout. The icon is then added explicitly below.
        ImageView icon = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_top_bar_icon, mRightLayout, false);
        // A fresh id per icon lets one listener shared by several icons tell them apart through
        // v.getId(), which matches the value returned here.
        icon.setId(View.generateViewId());
        icon.setImageResource(drawableRes);
        icon.setOnClickListener(listener);
        mRightLayout.addView(icon);
        return icon.getId();
    }

    public void setRightView(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        mRightLayout.addView(view);
    }

    public void clearRightIcons() {
        mRightLayout.removeAllViews();
    }

    /**
     * Turns the title into a drop-down of the items. A pick reports its index into items.
     */
    public void setSpinner(String[] items) {
        // Only the reference is kept; showSpinner reads the array on every title click, so the
        // menu lists whatever the array holds at that moment.
        spinnerItems = items;
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinner();
            }
        });
    }

    private void showSpinner() {
        PopupMenu popup = new PopupMenu(getContext(), mTitleView);
        for (int i = 0; i < spinnerItems.length; i++) {
            // Item id and order are both i, so the item id handed to the listener is the index
            // into spinnerItems.
            popup.getMenu().add(Menu.NONE, i, i, spinnerItems[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With no listener set, the pick is still consumed by returning true, and nothing
                // else happens.
                if (spinnerListener != null) {
                    spinnerListener.onSpinnerItemSelected(item.getItemId());
                }
                return true;
            }
        });
        popup.show();
    }

    public void setOnMenuItemClickListener(OnSpinnerSelectListener listener) {
        spinnerListener = listener;
    }

    public interface OnSpinnerSelectListener {
        void onSpinnerItemSelected(int position);
    }
}
