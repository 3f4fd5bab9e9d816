/*
 * Fragment base that keeps the context from onAttach as an Activity and routes finishing, results
 * and titles to the host activity.
 */
package com.ixletra.qrcode.pdf.scanner.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * exit, close and finish all end the screen by finishing the host activity.
 */
public class BaseFragment extends Fragment {

    protected final String tag = getClass().getSimpleName();
    private Activity attachedActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity makes this cast throw ClassCastException.
        attachedActivity = (Activity) context;
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void exit() {
        finish();
    }

    public void close() {
        finish();
    }

    public void setResult(int resultCode) {
        // Unlike finish, there is no null check here: calling this before attach or after detach
        // throws.
        getActivity().setResult(resultCode);
    }

    public void updateTitle(String title) {
        getActivity().setTitle(title);
    }
}
