// Stand-in for jp.shts.android:storiesprogressview (not served by the registry): a row of
// segments, one per story, each filling up over the story's duration; the listener hears when a
// story ends (onNext), is stepped back (onPrev) and when the last one ends (onComplete).
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Segment> segments = new ArrayList<>();
    private long storyDuration = 2000L;
    private StoriesListener storiesListener;
    private int current = -1;

    /** Fires when the story on screen has been shown for its whole duration. */
    private final Runnable storyEnd = new Runnable() {
        @Override
        public void run() {
            finish(current);
        }
    };

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        handler.removeCallbacks(storyEnd);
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
            segment.show(0f);
        }
        play(0);
    }

    /** Ends the story on screen at once, as if its time had run out. */
    public void skip() {
        if (current < 0 || current >= segments.size()) {
            return;
        }
        finish(current);
    }

    /** Goes back one story (or restarts the first one) and tells the listener. */
    public void reverse() {
        if (current < 0 || current >= segments.size()) {
            return;
        }
        segments.get(current).show(0f);
        play(Math.max(0, current - 1));
        if (storiesListener != null) {
            storiesListener.onPrev();
        }
    }

    private void play(int index) {
        handler.removeCallbacks(storyEnd);
        current = index;
        for (int i = 0; i < index; i++) {
            segments.get(i).show(1f);
        }
        segments.get(index).run(SystemClock.uptimeMillis(), storyDuration);
        handler.postDelayed(storyEnd, storyDuration);
    }

    private void finish(int index) {
        handler.removeCallbacks(storyEnd);
        segments.get(index).show(1f);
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

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(storyEnd);
        super.onDetachedFromWindow();
    }

    /** One story's bar: a faint track and the part already shown. */
    private static class Segment extends View {
        private final Paint track = new Paint();
        private final Paint fill = new Paint();
        private float progress;
        private long startTime = -1;
        private long duration;

        Segment(Context context) {
            super(context);
            track.setColor(0x66FFFFFF);
            fill.setColor(0xFFFFFFFF);
        }

        /** A fixed state: 0 not seen yet, 1 seen. */
        void show(float progress) {
            this.progress = progress;
            startTime = -1;
            invalidate();
        }

        /** Fills up from now on over the duration. */
        void run(long startTime, long duration) {
            this.startTime = startTime;
            this.duration = Math.max(1, duration);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float shown = progress;
            if (startTime >= 0) {
                shown = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
                if (shown < 1f) {
                    postInvalidateOnAnimation();
                }
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), track);
            canvas.drawRect(0, 0, getWidth() * shown, getHeight(), fill);
        }
    }
}
