/*
 * Draws an endlessly animated ripple of concentric rings centred in the view. Each onDraw runs
 * drawRipples, which measures the time since the previous frame, grows every ring's radius and
 * lowers its alpha in proportion to that time, drops rings whose alpha reached zero, and adds a
 * fresh ring at startRadius once the newest has moved far enough out. It then calls invalidate, so
 * frames keep coming while the view is drawn. Colour, ring count and fill or stroke come from the
 * mRippleView attributes, and onMeasure sets the width and height that fix the centre.
 */
package com.example.ttchat_floating_ball.view.floating_ball;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import app.log.Logger;
import app.support.device.DensityUtil;

import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class RippleView extends View {
    public final Context context;
    public Paint paint;
    /**
     * Rings ordered oldest first; new rings are only appended, so the last element is the newest
     * and is the one checked for spacing.
     */
    public final List<Circle> circles;

    public int startRadius;
    public int endRadius;

    public float width;
    public float height;

    public final int maxAlpha;
    /**
     * Never assigned in this class, so it stays 0 and rings fade to fully transparent over one
     * duration.
     */
    public int minAlpha;
    public int ringCount;

    public final long duration;
    /**
     * Uptime of the previous frame; it starts at construction, so the first frame's step covers
     * the time from construction to the first draw.
     */
    public long lastFrameTime;
    public final int color;
    public final boolean fill;


    public final class Circle {
        public double radius;
        public int alpha;

        public Circle(double radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }

        public final double getRadius() {
            return radius;
        }

        public final void setRadius(double radius) {
            this.radius = radius;
        }

        public final int getAlpha() {
            return alpha;
        }

        public final void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }


    public RippleView(@NonNull @NotNull Context mContext, @Nullable AttributeSet attributeSet) {
        this(mContext, attributeSet, 0);
    }

    @SuppressLint("ResourceType")
    public RippleView(@NonNull @NotNull Context mContext, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(mContext, attributeSet, defStyleAttr);

        this.context = mContext;
        this.circles = new LinkedList();

        this.maxAlpha = 255;
        this.duration = 1000L;
        @SuppressLint("Recycle") TypedArray obtainStyledAttributes = this.getContext().obtainStyledAttributes(attributeSet, R.styleable.mRippleView);
        this.color = obtainStyledAttributes.getColor(R.styleable.mRippleView_color, -16776961);
        this.ringCount = obtainStyledAttributes.getInt(R.styleable.mRippleView_circleCount, 3);
        this.fill = obtainStyledAttributes.getBoolean(R.styleable.mRippleView_fill, false);
        obtainStyledAttributes.recycle();
        Paint paint2 = new Paint();
        paint2.setColor(this.color);
        paint2.setStrokeWidth(DensityUtil.dp2px(mContext, 1.0f));
        paint2.setStyle(this.fill ? Paint.Style.FILL : Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setAntiAlias(true);
        this.paint = paint2;
        this.startRadius = DensityUtil.dp2px(mContext, 24.0f);
        this.endRadius = DensityUtil.dp2px(mContext, 32.0f);
        this.circles.add(new Circle(this.startRadius, this.maxAlpha));
        this.setBackgroundColor(0);
        this.lastFrameTime = SystemClock.uptimeMillis();

    }

    public static final boolean isFaded(Circle circle) {
        // Uses <= rather than == because the integer alpha steps can overshoot below zero.
        return circle.getAlpha() <= 0;
    }

    public final void drawRipples(Canvas canvas) {
        canvas.save();
        long now = SystemClock.uptimeMillis();
        // Fraction of the one-second duration since the last frame: a 16 ms frame gives 0.016, so
        // alpha changes by (int)(-255 × 0.016) = -4 and, with a 24 px radius span, the radius
        // grows by 0.384 px.
        float factor = (((float) (now - this.lastFrameTime)) * 1.0f) / this.duration;
        float radiusDiff = ((float) (this.endRadius - this.startRadius)) * factor;
        float alphaDiff = ((float) (this.minAlpha - this.maxAlpha)) * factor;
        for (Circle circle : this.circles) {
            this.paint.setAlpha(circle.getAlpha());
            // The radius is drawn minus the stroke width, so each ring sits slightly inside its
            // stored radius.
            canvas.drawCircle(this.width / (float) 2, this.height / (float) 2, (float) (circle.getRadius() - ((double) this.paint.getStrokeWidth())), this.paint);
            circle.setAlpha(circle.getAlpha() + ((int) alphaDiff));
            circle.setRadius(circle.getRadius() + ((double) radiusDiff));
        }


        // Faded rings are removed after the loop instead of inside it, which would break the
        // for-each iteration over the list.
        this.circles.removeIf(circle -> RippleView.isFaded(circle));

        if (!this.circles.isEmpty()) {
            List rings = this.circles;
            Circle last = (Circle) CollectionsKt.last(rings);
            // Gap between successive rings: with start 72 px, end 96 px and 3 rings it is 8 px, so
            // a new ring is added once the newest passes 80 px.
            float padding = (((float) this.endRadius) - ((float) this.startRadius) * 1.0f) / ((float) this.ringCount);
            if (last.getRadius() >= ((double) (((float) this.startRadius) + padding))) {
                this.circles.add(new Circle(this.startRadius, this.maxAlpha));
            }
        } else {
            // If every ring faded this frame, a new one restarts the ripple.
            this.circles.add(new Circle(this.startRadius, this.maxAlpha));
        }

        // Requesting another draw from inside onDraw is what keeps the animation running;
        // lastFrameTime is updated afterwards so the next step is measured from this frame.
        this.invalidate();
        canvas.restore();
        this.lastFrameTime = now;
    }

    public void onDraw(@NonNull @NotNull Canvas canvas) {
        super.onDraw(canvas);
        this.drawRipples(canvas);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Each dimension comes from the spec only when it is EXACTLY; AT_MOST and UNSPECIFIED both
        // fall back to 120 dp, ignoring the parent's limit.
        if (widthMode == MeasureSpec.EXACTLY) {
            this.width = widthSize;
        } else {
            this.width = DensityUtil.dp2px(this.context, 120.0f);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            this.height = heightSize;
        } else {
            this.height = DensityUtil.dp2px(this.context, 120.0f);
        }
        this.setMeasuredDimension((int) this.width, (int) this.height);
    }

    public final void setColor(int color) {
        // Only the paint changes; the final color field keeps the value read from attributes.
        this.paint.setColor(color);
    }

    @Override
    public void setVisibility(int visibility) {
        Logger.INSTANCE.log("RippleView", "setVisibility:" + visibility);
        super.setVisibility(visibility);
    }
}
