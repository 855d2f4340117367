// Stand-in for RichPath's RichPath (not served): one named, filled path of a vector drawable shown by RichPathView.
package com.richpath;

import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RichPath extends Path {
    private final String name;
    private final List<float[]> outlines;
    private int fillColor;
    final int strokeColor;
    final float strokeWidth;
    View owner;

    RichPath(String name, String pathData, int fillColor, int strokeColor, float strokeWidth) {
        this.name = name;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        outlines = parse(pathData);
        for (float[] outline : outlines) {
            moveTo(outline[0], outline[1]);
            for (int i = 2; i < outline.length; i += 2) lineTo(outline[i], outline[i + 1]);
            // Each outline is closed even when its path data has no Z, so the stroke also draws
            // the closing edge, unlike the real library.
            close();
        }
    }

    public String getName() {
        return name;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        if (owner != null) owner.invalidate();
    }

    // Even-odd ray test over the path's outlines, in viewport coordinates.
    boolean contains(float x, float y) {
        boolean inside = false;
        for (float[] p : outlines) {
            for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
                if ((p[i + 1] > y) != (p[j + 1] > y) && x < (p[j] - p[i]) * (y - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i])
                    inside = !inside;
            }
        }
        return inside;
    }

    /** Outline centre, in viewport coordinates. */
    float[] center() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] p : outlines) {
            for (int i = 0; i < p.length; i += 2) {
                minX = Math.min(minX, p[i]);
                maxX = Math.max(maxX, p[i]);
                minY = Math.min(minY, p[i + 1]);
                maxY = Math.max(maxY, p[i + 1]);
            }
        }
        return new float[]{(minX + maxX) / 2, (minY + maxY) / 2};
    }

    // Straight-line path data only: M, L, H, V, Z, upper (absolute) and lower (relative) case.
    private static List<float[]> parse(String data) {
        List<float[]> result = new ArrayList<>();
        List<Float> points = new ArrayList<>();
        String[] tokens = data.replaceAll("([MmLlHhVvZz])", " $1 ").replace(',', ' ').replaceAll("(?<=\\d)-", " -").trim().split("\\s+");
        char cmd = 'M';
        float x = 0, y = 0, startX = 0, startY = 0;
        int i = 0;
        while (i < tokens.length) {
            String t = tokens[i];
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                if (cmd == 'Z' || cmd == 'z') {
                    addOutline(result, points);
                    x = startX;
                    y = startY;
                }
                continue;
            }
            boolean rel = Character.isLowerCase(cmd);
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                case 'L':
                    float nx = Float.parseFloat(tokens[i++]), ny = Float.parseFloat(tokens[i++]);
                    x = rel ? x + nx : nx;
                    y = rel ? y + ny : ny;
                    if (Character.toUpperCase(cmd) == 'M') {
                        addOutline(result, points);
                        startX = x;
                        startY = y;
                        cmd = rel ? 'l' : 'L';
                    }
                    break;
                case 'H':
                    float h = Float.parseFloat(tokens[i++]);
                    x = rel ? x + h : h;
                    break;
                case 'V':
                    float v = Float.parseFloat(tokens[i++]);
                    y = rel ? y + v : v;
                    break;
                default:
                    throw new IllegalArgumentException("unsupported path command " + cmd);
            }
            points.add(x);
            points.add(y);
        }
        addOutline(result, points);
        return result;
    }

    private static void addOutline(List<float[]> result, List<Float> points) {
        // Outlines of fewer than three points are dropped, so a path of a single line segment
        // draws nothing here, whereas the real library strokes it.
        if (points.size() >= 6) {
            float[] outline = new float[points.size()];
            for (int k = 0; k < outline.length; k++) outline[k] = points.get(k);
            result.add(outline);
        }
        points.clear();
    }

    public interface OnPathClickListener {
        void onClick(RichPath richPath);
    }
}
