// Stand-in for com.androidadvance:topsnackbar (not served by the registry): a snackbar shown at the
// top of the nearest CoordinatorLayout (or of the activity's content frame) for a while.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class TSnackbar {

    /** Shows the bar for a long time (2750 ms); a positive duration is taken as milliseconds. */
    public static final int LENGTH_LONG = 0;

    private static final int LONG_DURATION_MS = 2750;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static TSnackbar current;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        int vertical = dp(context, 14);
        int horizontal = dp(context, 12);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setElevation(dp(context, 6));

        TextView textView = new TextView(context);
        textView.setId(com.google.android.material.R.id.snackbar_text);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // The bar takes the layout params of the container it is shown in, at the top.
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new TSnackbar(parent, text, duration);
    }

    /** The nearest CoordinatorLayout, else the activity's content frame, else the outermost frame. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View candidate = view;
        while (candidate != null) {
            if (candidate instanceof CoordinatorLayout) {
                return (ViewGroup) candidate;
            }
            if (candidate instanceof FrameLayout) {
                if (candidate.getId() == android.R.id.content) {
                    return (ViewGroup) candidate;
                }
                fallback = (ViewGroup) candidate;
            }
            ViewParent next = candidate.getParent();
            candidate = next instanceof View ? (View) next : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    public void show() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (current != null && current != TSnackbar.this) {
                    current.dismiss();
                }
                current = TSnackbar.this;
                if (view.getParent() == null) {
                    parent.addView(view);
                }
                HANDLER.removeCallbacks(dismissRunnable);
                HANDLER.postDelayed(dismissRunnable, duration > 0 ? duration : LONG_DURATION_MS);
            }
        });
    }

    private void dismiss() {
        HANDLER.removeCallbacks(dismissRunnable);
        if (view.getParent() == parent) {
            parent.removeView(view);
        }
        if (current == this) {
            current = null;
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
