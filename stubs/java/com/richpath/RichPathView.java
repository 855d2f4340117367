// Stand-in for RichPath's RichPathView (not served): an ImageView that draws the named paths of the vector drawable given by app:vector and reports the path under a tap.
package com.richpath;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class RichPathView extends ImageView {
    // Sorted by id, as obtainAttributes needs.
    private static final int[] VECTOR_ATTRS = {android.R.attr.height, android.R.attr.width,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor,
            android.R.attr.pathData, android.R.attr.strokeColor, android.R.attr.strokeWidth};

    private final List<RichPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth = 1, viewportHeight = 1;
    private int intrinsicWidth, intrinsicHeight;
    private RichPath.OnPathClickListener onPathClickListener;

    public RichPathView(Context context) {
        this(context, null);
    }

    public RichPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("vector".equals(attrs.getAttributeName(i))) {
                int resId = attrs.getAttributeResourceValue(i, 0);
                if (resId != 0) loadVector(resId);
            }
        }
    }

    /**
     * Only the vector's size and viewport, and each path's name, fill and stroke colours, stroke
     * width and path data, are read here; group elements and their transforms are skipped, whereas
     * the RichPath library applies them to the paths they contain.
     */
    private void loadVector(int resId) {
        try (XmlResourceParser parser = getResources().getXml(resId)) {
            AttributeSet set = Xml.asAttributeSet(parser);
            for (int type = parser.next(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlResourceParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    TypedArray a = getResources().obtainAttributes(set, VECTOR_ATTRS);
                    intrinsicHeight = (int) a.getDimension(0, 0);
                    intrinsicWidth = (int) a.getDimension(1, 0);
                    viewportWidth = a.getFloat(2, intrinsicWidth);
                    viewportHeight = a.getFloat(3, intrinsicHeight);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    TypedArray a = getResources().obtainAttributes(set, PATH_ATTRS);
                    RichPath path = new RichPath(a.getString(0), a.getString(2), a.getColor(1, 0),
                            a.getColor(3, 0), a.getFloat(4, 0));
                    path.owner = this;
                    paths.add(path);
                    a.recycle();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read vector drawable " + resId, e);
        }
    }

    public void setOnPathClickListener(RichPath.OnPathClickListener onPathClickListener) {
        this.onPathClickListener = onPathClickListener;
    }

    public RichPath findRichPathByName(String name) {
        for (RichPath path : paths) if (name.equals(path.getName())) return path;
        return null;
    }

    /** For tests: the point of this view, in its own coordinates, where the centre of the path is drawn. */
    public PointF getTapPoint(RichPath path) {
        float[] c = path.center();
        return new PointF(c[0] * scale() + offsetX(), c[1] * scale() + offsetY());
    }

    // The viewport is fitted into the view, centred, keeping its aspect ratio.
    private float scale() {
        return Math.min(getWidth() / viewportWidth, getHeight() / viewportHeight);
    }

    private float offsetX() {
        return (getWidth() - viewportWidth * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - viewportHeight * scale()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(intrinsicWidth, widthMeasureSpec), resolveSize(intrinsicHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(offsetX(), offsetY());
        canvas.scale(scale(), scale());
        for (RichPath path : paths) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(path.getFillColor());
            canvas.drawPath(path, paint);
            if (path.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(path.strokeWidth);
                paint.setColor(path.strokeColor);
                canvas.drawPath(path, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = (event.getX() - offsetX()) / scale(), y = (event.getY() - offsetY()) / scale();
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (paths.get(i).contains(x, y)) {
                    performClick();
                    if (onPathClickListener != null) onPathClickListener.onClick(paths.get(i));
                    break;
                }
            }
        }
        return true;
    }
}
