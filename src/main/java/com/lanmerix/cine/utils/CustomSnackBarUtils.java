/*
 * Shows short messages in a styled snackbar, either at the bottom of the screen with Material's
 * Snackbar or at the top with TSnackbar. A caller gets the one shared Builder, calls one of its
 * build methods to store the message and the target view, activity or context, and gets back a
 * display object: SnackBarAtivity, SnackBarFragment or SnackBarBottom. That object copies the
 * Builder's fields when it is constructed, then offers overloads of show methods. Each overload
 * sets a background colour, a text colour, the font asset "Product Sans Regular.ttf" and a top
 * margin, then shows the bar for the long duration. If building or styling the bar throws a
 * handled exception, the message falls back to a short Toast.
 */
package com.lanmerix.cine.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;

/**
 * Holds no state of its own. It only groups the shared Builder and the three display classes that
 * read from it.
 */
public class CustomSnackBarUtils {

    /**
     * A single mutable instance that collects the message and targets for the next display object.
     * Each build method overwrites only the fields it takes and leaves the others as an earlier
     * call set them. The returned object copies the fields right away, so a later build call does
     * not change a display object that was already returned.
     */
    public static final class Builder {
        private Activity activity;
        private String message;
        private View view;
        private Context context;
        /**
         * Created eagerly when the class loads and shared by every caller. Nothing here
         * synchronises access, so two threads building at the same time could mix each other's
         * fields.
         */
        private static final Builder ourInstance = new Builder();

        /**
         * Returns the same object on every call. There is no separate builder per caller.
         */
        public static Builder getInstance() {
            return ourInstance;
        }

        /**
         * Private so that ourInstance stays the only Builder.
         */
        private Builder() {

        }

        /**
         * Resolves the string resource through the activity, so the activity must be non-null. The
         * view and context fields are not touched and keep their earlier values, but
         * SnackBarAtivity reads only activity and message.
         */
        public SnackBarAtivity buildActivity(int resourceMessage, Activity activity) {
            this.message = activity.getString(resourceMessage);
            this.activity = activity;

            return new SnackBarAtivity(Builder.this);
        }

        /**
         * Resolves the message through the given context and stores the view and context. The
         * builder's activity field is not assigned here, so the SnackBarFragment gets whatever
         * activity an earlier buildActivity or buildBottom call stored, or null if none has run.
         * The multiple-bar methods branch on that value.
         */
        public SnackBarFragment buildFragment(int resourceMessage, Activity activity, View view, Context context) {
            this.message = context.getString(resourceMessage);
            this.view = view;
            this.context = context;

            return new SnackBarFragment(Builder.this);
        }

        /**
         * Resolves the message through the activity and stores the anchor view that Snackbar.make
         * will search upward from. The context field is left as it was, and SnackBarBottom does
         * not read it.
         */
        public SnackBarBottom buildBottom(int resourceMessage, View view, Activity activity) {
            this.message = activity.getString(resourceMessage);
            this.view = view;
            this.activity = activity;


            return new SnackBarBottom(Builder.this);
        }

        /**
         * Same as the resource overload, except the message string is stored exactly as given.
         */
        public SnackBarAtivity buildActivity(String message, Activity activity) {
            this.message = message;
            this.activity = activity;

            return new SnackBarAtivity(Builder.this);
        }

        /**
         * Same as the resource overload, except the message string is stored exactly as given. As
         * there, the activity field is not assigned.
         */
        public SnackBarFragment buildFragment(String message, Activity activity, View view, Context context) {
            this.message = message;
            this.view = view;
            this.context = context;

            return new SnackBarFragment(Builder.this);
        }

        /**
         * Same as the resource overload, except the message string is stored exactly as given.
         */
        public SnackBarBottom buildBottom(String message, View view, Activity activity) {
            this.message = message;
            this.view = view;
            this.activity = activity;


            return new SnackBarBottom(Builder.this);
        }


    }

    /**
     * Shows the message in a Material Snackbar at its default bottom position for the long
     * duration. It uses the activity for colours, the font asset and the Toast fallback, so the
     * activity must be non-null.
     */
    public static class SnackBarBottom {
        private Activity activity;
        private String message;
        private View view;

        /**
         * Takes a snapshot of the builder's activity, view and message. Later build calls do not
         * change this object.
         */
        public SnackBarBottom(Builder builder) {
            this.activity = builder.activity;
            this.view = builder.view;
            this.message = builder.message;
        }

        /**
         * Uses the default colours: the colorPrimaryDark background and white text.
         */
        public void show() {
            try {
                // Snackbar.make walks up from the view to find a parent that can hold the bar. It
                // throws if none is found, and the catch below turns that into a Toast.
                Snackbar snackbar = Snackbar.make(view, message, BaseTransientBottomBar.LENGTH_LONG);

                View viewBar = snackbar.getView();
                viewBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                // Looks up the message TextView inside the bar's layout. If that id is not present
                // the result is null, setTypeface throws, and the Toast is shown instead.
                TextView textView = viewBar.findViewById(R.id.snackbar_text);
                // The font is loaded from the app's assets on every call. If the asset is missing,
                // createFromAsset throws and the Toast fallback runs.
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                // Any exception while building or styling the bar lands here. The same message is
                // shown as a short Toast, so the user still sees it, just without the styling.
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as show(), except the background comes from the given colour resource. An invalid
         * id makes ContextCompat.getColor throw, which also ends in the Toast.
         */
        public void show(@ColorRes int colorBackground) {
            try {
                Snackbar snackbar = Snackbar.make(view, message, BaseTransientBottomBar.LENGTH_LONG);

                View viewBar = snackbar.getView();
                viewBar.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = viewBar.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as show(), except both the background and the text colour come from the given
         * colour resources.
         */
        public void show(@ColorRes int colorBackground, @ColorRes int colorText) {
            try {
                Snackbar snackbar = Snackbar.make(view, message, BaseTransientBottomBar.LENGTH_LONG);

                View viewBar = snackbar.getView();
                viewBar.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = viewBar.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, colorText));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows the message in a TSnackbar pinned to the top, anchored on the view passed to
     * buildFragment. It resolves colours, the font and the action-bar size through the context, so
     * the context must be non-null. The activity field is only used to pick which theme resolves
     * the action-bar size.
     */
    public static class SnackBarFragment {
        private String message;
        private View view;
        private Context context;
        private Activity activity;

        /**
         * Copies all four builder fields. The activity comes from whatever the builder held, since
         * buildFragment does not set it.
         */
        public SnackBarFragment(Builder builder) {
            this.view = builder.view;
            this.context = builder.context;
            this.message = builder.message;
            this.activity = builder.activity;
        }

        /**
         * Places the bar at the very top with no extra top margin. It uses the default
         * colorPrimaryDark background and white text.
         */
        public void showFragmentTop() {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                // The cast assumes the bar was attached inside a CoordinatorLayout. A different
                // parent makes it throw a ClassCastException, which the catch below does not
                // handle.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                // Both gravity and anchorGravity are set to TOP so the bar sits at the top of the
                // CoordinatorLayout instead of its default position.
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                // Leaves a 10-pixel gap on the left and right and no gap at the top. setMargins
                // takes raw pixels, so the gap looks narrower on denser screens.
                params.setMargins(10, 0, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();

            } catch (NullPointerException e) {
                // Only a NullPointerException reaches this Toast, for example a null view or
                // context, or a missing snackbar_text view. Other exceptions, such as a failed
                // cast or a missing font asset, propagate to the caller.
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentTop(), except the background uses the given colour resource.
         */
        public void showFragmentTop(@ColorRes int colorBackground) {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                params.setMargins(10, 0, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();

            } catch (NullPointerException e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentTop(), except both the background and text colours use the given
         * colour resources.
         */
        public void showFragmentTop(@ColorRes int colorBackground, @ColorRes int colorText) {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                params.setMargins(10, 0, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, colorText));

                snackbar.show();

            } catch (NullPointerException e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Pushes the bar down by numBar action-bar heights so it clears that many stacked
         * toolbars. It uses the default colours. Unlike the plain top variants, it catches every
         * Exception, so a failed cast or a missing font also falls back to the Toast.
         */
        public void showFragmentMultipleBarTop(int numBar) {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;

                // Stays 0 if the theme does not define actionBarSize, so the bar then sits at the
                // very top.
                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();

                // Reads actionBarSize from the activity's theme when an activity was carried over
                // from the builder, and from the context's theme otherwise. Both branches convert
                // with the context's display metrics, so the context is required either way.
                if (this.activity != null) {
                    if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        // complexToDimensionPixelSize converts the theme's dimension to whole
                        // pixels. For example, 56dp on a screen with density 2.0 gives 112 pixels.
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        // Multiplies by the bar count. With 112 pixels and numBar 2 the top margin
                        // is 224 pixels. A numBar of 0 gives a margin of 0, and a negative value
                        // gives a negative margin.
                        actionBarHeight *= numBar;
                    }
                } else {
                    if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        actionBarHeight *= numBar;
                    }
                }


                // The computed height becomes the top margin, keeping the same 10-pixel side gaps
                // as the other variants.
                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                // Any exception here, including a failed cast or a missing font, falls back to a
                // short Toast of the same message.
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentMultipleBarTop(numBar), except the background uses the given colour
         * resource.
         */
        public void showFragmentMultipleBarTop(@ColorRes int colorBackground, int numBar) {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();

                if (this.activity != null) {
                    if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        actionBarHeight *= numBar;
                    }
                } else {
                    if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        actionBarHeight *= numBar;
                    }
                }


                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentMultipleBarTop(numBar), except both the background and text colours
         * use the given colour resources.
         */
        public void showFragmentMultipleBarTop(@ColorRes int colorBackground, @ColorRes int colorText, int numBar) {

            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();

                if (this.activity != null) {
                    if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        actionBarHeight *= numBar;
                    }
                } else {
                    if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.context.getResources().getDisplayMetrics());
                        actionBarHeight *= numBar;
                    }
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, colorText));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses the caller's margin as the top offset instead of an action-bar height. The value
         * goes straight to setMargins, so it is in pixels, not dp.
         */
        public void showFragmentMarginTop(int margin) {
            try {

                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                // Example: a margin of 40 puts the bar 40 pixels below the top edge of its
                // CoordinatorLayout, with 10-pixel side gaps.
                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();
            } catch (NullPointerException e) {
                // As with the plain top variants, only a NullPointerException is turned into a
                // Toast here.
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentMarginTop(margin), except the background uses the given colour
         * resource.
         */
        public void showFragmentMarginTop(@ColorRes int colorBackground, int margin) {
            try {

                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));

                snackbar.show();
            } catch (NullPointerException e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showFragmentMarginTop(margin), except both the background and text colours use
         * the given colour resources.
         */
        public void showFragmentMarginTop(@ColorRes int colorBackground, @ColorRes int colorText, int margin) {
            try {
                TSnackbar snackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.anchorGravity = Gravity.TOP;
                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);
                snackBarView.setBackgroundColor(ContextCompat.getColor(context, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(context, colorText));

                snackbar.show();
            } catch (NullPointerException e) {
                Toast.makeText(context, this.message, Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Shows a top TSnackbar over the whole activity content. It needs only the activity and the
     * message, and resolves every colour, asset and dimension through the activity. Every method
     * here catches any Exception and falls back to a Toast.
     */
    public static class SnackBarAtivity {
        private Activity activity;
        private String message;

        /**
         * Copies just the activity and message. Any view or context left in the builder is
         * ignored.
         */
        public SnackBarAtivity(Builder builder) {
            this.activity = builder.activity;
            this.message = builder.message;
        }

        /**
         * Places the bar one action-bar height below the top of the content area. It uses the
         * colorPrimaryDark background and white text.
         */
        public void showActivityTop() {
            try {
                // Anchors on the activity's content root. A null activity throws here, and the
                // catch then also fails when it passes the null activity to Toast.makeText.
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                // The cast to FrameLayout.LayoutParams relies on the bar being added under a
                // FrameLayout. That is why these methods set only gravity, with no anchorGravity
                // as in the CoordinatorLayout variants.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                // If the theme has no actionBarSize, the offset stays 0 and the bar sits at the
                // top edge.
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    // Converts the theme value with the activity's metrics. For example, 56dp at
                    // density 3.0 becomes a 168-pixel top margin.
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                // Any exception while building or styling the bar falls back to a short Toast of
                // the same message.
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showActivityTop(), except the background uses the given colour resource.
         */
        public void showActivityTop(@ColorRes int colorBackground) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showActivityTop(), except both the background and text colours use the given
         * colour resources.
         */
        public void showActivityTop(@ColorRes int colorBackground, @ColorRes int colorText) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, colorText));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Offsets the bar by numBar action-bar heights and uses the given background with white
         * text.
         */
        public void showActivityMultipleBarTop(@ColorRes int colorBackground, int numBar) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                    // Example: with a 112-pixel action bar and numBar 3, the top margin is 336
                    // pixels. A numBar of 1 matches showActivityTop().
                    actionBarHeight *= numBar;
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as the coloured overload, but with the default colorPrimaryDark background and
         * white text.
         */
        public void showActivityMultipleBarTop(int numBar) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                    actionBarHeight *= numBar;
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Offsets by numBar action-bar heights and uses both given colour resources.
         */
        public void showActivityMultipleBarTop(@ColorRes int colorBackground, @ColorRes int colorText, int numBar) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                    actionBarHeight *= numBar;
                }

                params.setMargins(10, actionBarHeight, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, colorText));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Uses the caller's margin, in pixels, as the top offset instead of reading the theme. It
         * uses the default colours.
         */
        public void showActivityMarginTop(int margin) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                // Example: a margin of 0 puts the bar flush with the top of the content area, with
                // 10-pixel side gaps.
                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showActivityMarginTop(margin), except the background uses the given colour
         * resource.
         */
        public void showActivityMarginTop(@ColorRes int colorBackground, int margin) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as showActivityMarginTop(margin), except both the background and text colours use
         * the given colour resources.
         */
        public void showActivityMarginTop(@ColorRes int colorBackground, @ColorRes int colorText, int margin) {
            try {
                TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                params.gravity = Gravity.TOP;

                params.setMargins(10, margin, 10, 0);
                snackBarView.setLayoutParams(params);

                snackBarView.setBackgroundColor(ContextCompat.getColor(activity, colorBackground));

                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Product Sans Regular.ttf"));
                textView.setTextColor(ContextCompat.getColor(activity, colorText));

                snackbar.show();
            } catch (Exception e) {
                Toast.makeText(activity, this.message, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
