/*
 * Base screen that looks up the TopBar with id titlebar on every call and forwards title, icon,
 * padding and back-button changes to it. Several methods are aliases that end in the same TopBar
 * call. Apart from setTitle, which checks for null, the helpers assume that the layout set by
 * setContentView contains the bar.
 */
package com.ixletra.qrcode.pdf.scanner.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil;
import com.ixletra.qrcode.pdf.scanner.view.TopBar;

/**
 * Screens keep a view.TopBar with id titlebar in their layouts; the title and the top-bar
 * icons are set through it.
 */
public class BaseActivity extends AppCompatActivity {

    protected final String tag = getClass().getSimpleName();
    /**
     * The same string as tag, under a second name.
     */
    protected final String TAG = tag;

    public TopBar getTopBar() {
        // Looked up on every call, so this is null before setContentView or in a layout without
        // titlebar.
        return findViewById(R.id.titlebar);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The null check lets screens without a bar still set the window title.
        if (getTopBar() != null) {
            getTopBar().setTitle(title);
        }
    }

    public void setLeftIcon(int drawableRes, View.OnClickListener listener) {
        getTopBar().setLeftIcon(drawableRes, listener);
    }

    public void setNavigationIcon(int drawableRes, View.OnClickListener listener) {
        setLeftIcon(drawableRes, listener);
    }

    public void setLeftButton(int drawableRes, View.OnClickListener listener) {
        setLeftIcon(drawableRes, listener);
    }

    public int addRightButton(int drawableRes, View.OnClickListener listener) {
        return getTopBar().addRightButton(drawableRes, listener);
    }

    /** Appends an icon at the right. */
    public void setRightIcon(int drawableRes, View.OnClickListener listener) {
        getTopBar().setRightIcon(drawableRes, listener);
    }

    public void clearRightIcons() {
        getTopBar().clearRightIcons();
    }

    public void setTitleTextSize(int sp) {
        getTopBar().setTitleTextSize(sp);
    }

    public void setTitleSize(int sp) {
        setTitleTextSize(sp);
    }

    public void setBackEnabled(boolean enabled) {
        getTopBar().setBackVisible(enabled);
    }

    public void setBackVisible(boolean visible) {
        setBackEnabled(visible);
    }

    public void showNavigation(boolean show) {
        setBackEnabled(show);
    }

    /** Space above the top bar, in dp. */
    public void setTopPadding(int dp) {
        TopBar topBar = getTopBar();
        // Only the top padding changes, converted from dp; for example, 24 dp is 72 px at a
        // density of 3.
        topBar.setPadding(topBar.getPaddingLeft(), DisplayUtil.dpToPx(dp), topBar.getPaddingRight(), topBar.getPaddingBottom());
    }

    public boolean isActivityDead() {
        // True as soon as finish has been called, not only after onDestroy.
        return isFinishing() || isDestroyed();
    }

    public boolean isAlive() {
        return !isActivityDead();
    }
}
