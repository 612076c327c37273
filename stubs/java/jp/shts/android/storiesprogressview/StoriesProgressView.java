// Stand-in for jp.shts.android:storiesprogressview (not served by the registry): a row of
// segments, one per story, each filling up over the story's duration; the listener hears when a
// story ends (onNext), is stepped back (onPrev) and when the last one ends (onComplete).
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private final List<Segment> segments = new ArrayList<>();
    private long storyDuration = 2000L;
    private StoriesListener storiesListener;
    private ValueAnimator animator;
    private int current = -1;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        stopAnimator();
        current = -1;
        segments.clear();
        removeAllViews();
        int margin = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < storiesCount; i++) {
            Segment segment = new Segment(getContext());
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            params.setMargins(i == 0 ? 0 : margin, 0, 0, 0);
            addView(segment, params);
            segments.add(segment);
        }
    }

    public void setStoryDuration(long duration) {
        this.storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    /** Starts again from the first story. */
    public void startStories() {
        if (segments.isEmpty()) {
            return;
        }
        for (Segment segment : segments) {
            segment.setProgress(0f);
        }
        play(0);
    }

    /** Ends the story on screen at once, as if its time had run out. */
    public void skip() {
        if (current < 0 || current >= segments.size()) {
            return;
        }
        stopAnimator();
        finish(current);
    }

    /** Goes back one story (or restarts the first one) and tells the listener. */
    public void reverse() {
        if (current < 0 || current >= segments.size()) {
            return;
        }
        stopAnimator();
        segments.get(current).setProgress(0f);
        int previous = Math.max(0, current - 1);
        segments.get(previous).setProgress(0f);
        play(previous);
        if (storiesListener != null) {
            storiesListener.onPrev();
        }
    }

    private void play(final int index) {
        stopAnimator();
        current = index;
        for (int i = 0; i < index; i++) {
            segments.get(i).setProgress(1f);
        }
        final ValueAnimator story = ValueAnimator.ofFloat(0f, 1f);
        story.setDuration(storyDuration);
        story.setInterpolator(new LinearInterpolator());
        story.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                segments.get(index).setProgress((Float) animation.getAnimatedValue());
            }
        });
        story.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && animator == story) {
                    animator = null;
                    finish(index);
                }
            }
        });
        animator = story;
        story.start();
    }

    private void finish(int index) {
        segments.get(index).setProgress(1f);
        if (index + 1 < segments.size()) {
            play(index + 1);
            if (storiesListener != null) {
                storiesListener.onNext();
            }
        } else {
            current = segments.size();
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }

    private void stopAnimator() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    /** One story's bar: a faint track and the part already shown. */
    private static class Segment extends View {
        private final Paint track = new Paint();
        private final Paint fill = new Paint();
        private float progress;

        Segment(Context context) {
            super(context);
            track.setColor(0x66FFFFFF);
            fill.setColor(0xFFFFFFFF);
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), track);
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), fill);
        }
    }
}
