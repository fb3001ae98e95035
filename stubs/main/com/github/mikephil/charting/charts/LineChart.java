/*
 * Stand-in for the chart library's LineChart, which no registry here serves: a View that draws
 * each data set of its LineData as a line in the set's colour and width, scaled to the view, and
 * fills the area below it when the set asks for that. Only the members that the app calls.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    /**
     * These objects only take the calls made on them: onDraw draws no description, axis or legend,
     * where the library's chart draws each one that is enabled.
     */
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase axisLeft = new ComponentBase();
    private final ComponentBase axisRight = new ComponentBase();
    private final ComponentBase xAxis = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridBackgroundPaint = new Paint();
    private LineData data;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    /** How much of the x range shows, from 0 to 1, while animateX runs. */
    private float phaseX = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        gridBackgroundPaint.setColor(0x10FFFFFF);
    }

    public ComponentBase getDescription() { return description; }
    public ComponentBase getAxisLeft() { return axisLeft; }
    public ComponentBase getAxisRight() { return axisRight; }
    public ComponentBase getXAxis() { return xAxis; }
    public ComponentBase getLegend() { return legend; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    /**
     * The stub overrides no touch handling, unlike the library's chart, so these flags only change
     * what isDragEnabled returns.
     */
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled && touchEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    /** The stand-in neither scales nor zooms. */
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** LineData keeps its own ranges; the chart only draws again. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Reveals the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        if (drawGridBackground) canvas.drawRect(0, 0, width, height, gridBackgroundPaint);
        // Without data this stub draws at most the grid background, where the library's chart
        // writes its no-data text instead.
        if (data == null || width == 0 || height == 0) return;
        float xMax = Math.max(data.getXMax(), 1f), yMax = Math.max(data.getYMax(), 1f);
        float density = getResources().getDisplayMetrics().density;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            Path line = new Path();
            float firstX = 0, lastX = 0, lastY = 0;
            int drawn = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() > xMax * phaseX) break;
                float x = e.getX() / xMax * width, y = height - e.getY() / yMax * height;
                if (drawn == 0) {
                    line.moveTo(x, y);
                    firstX = x;
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float middle = (lastX + x) / 2;
                    line.cubicTo(middle, lastY, middle, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
                drawn++;
            }
            if (drawn < 2) continue;
            if (set.isDrawFilledEnabled()) drawFill(canvas, set, line, firstX, lastX, height);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, linePaint);
        }
    }

    private void drawFill(Canvas canvas, ILineDataSet set, Path line, float firstX, float lastX, int height) {
        Path area = new Path(line);
        area.lineTo(lastX, height);
        area.lineTo(firstX, height);
        area.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            canvas.save();
            canvas.clipPath(area);
            drawable.setBounds(0, 0, getWidth(), height);
            drawable.draw(canvas);
            canvas.restore();
        } else {
            fillPaint.setColor(set.getFillColor());
            fillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(area, fillPaint);
        }
    }
}
