// Stand-in for ShowCaseView's GuideView (not served): an overlay on the activity's decor view with a title and text beside a target view.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Dims the activity's decor view with a full-screen child holding a white bubble of title and
 * content, which onLayout places from the target's on-screen position, clamped inside the overlay
 * horizontally. A touch-down dismisses it unless the dismiss type is outside and the touch lands
 * in the bubble, and dismiss removes the overlay before telling the listener.
 */
public class GuideView extends FrameLayout {
    private static final int MARGIN = 24;

    private final View target;
    private final DismissType dismissType;
    private final GuideListener listener;
    private final LinearLayout message;

    private GuideView(Builder b) {
        super(b.context);
        target = b.targetView;
        // Like the real view, a missing target fails here.
        target.getLocationOnScreen(new int[2]);
        dismissType = b.dismissType;
        listener = b.guideListener;
        // The whole overlay is dimmed evenly here, whereas the library's GuideView leaves the
        // target area clear so it stays visible.
        setBackgroundColor(0xB3000000);

        message = new LinearLayout(b.context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setPadding(MARGIN, MARGIN / 2, MARGIN, MARGIN / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(12);
        message.setBackground(bubble);
        TextView title = new TextView(b.context);
        title.setText(b.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        if (b.titleTextSize > 0) title.setTextSize(b.titleTextSize);
        TextView content = new TextView(b.context);
        content.setText(b.contentSpan);
        if (b.contentTextSize > 0) content.setTextSize(b.contentTextSize);
        message.addView(title);
        message.addView(content);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // Puts the message under the target when the target is in the upper half, above it otherwise.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] self = new int[2], at = new int[2];
        getLocationOnScreen(self);
        target.getLocationOnScreen(at);
        int tx = at[0] - self[0], ty = at[1] - self[1];
        int x = tx + target.getWidth() / 2 - message.getWidth() / 2;
        message.setX(Math.max(0, Math.min(x, getWidth() - message.getWidth())));
        message.setY(ty + target.getHeight() / 2 < getHeight() / 2 ? ty + target.getHeight() + MARGIN
                : ty - message.getHeight() - MARGIN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
        float x = event.getX(), y = event.getY();
        boolean inMessage = x >= message.getX() && x <= message.getX() + message.getWidth()
                && y >= message.getY() && y <= message.getY() + message.getHeight();
        if (dismissType == DismissType.anywhere || !inMessage) dismiss();
        return true;
    }

    public void show() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        startAnimation(fadeIn);
    }

    public void dismiss() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(this);
        if (listener != null) listener.onDismiss(target);
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private Spannable contentSpan;
        private DismissType dismissType;
        private int contentTextSize, titleTextSize;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentSpan(Spannable contentSpan) {
            this.contentSpan = contentSpan;
            return this;
        }

        /** Only auto placement exists here (see onLayout). */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
