package com.vallevel.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * One line drawn with the finger: the path through its points, the paint that draws it, and the
 * same line as plain data (type, colour, width, points) for saving as JSON.
 */
public abstract class Stroke {

    Path path = new Path();
    Paint paint;
    StrokeData data;
    private float lastX;
    private float lastY;

    Stroke(float x, float y, Paint paint, int type) {
        this.paint = paint;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        data = new StrokeData();
        data.type = type;
        data.color = paint.getColor();
        data.width = paint.getStrokeWidth();
        data.start = new Point(x, y);
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Extends the line to (x, y) and draws the new piece on the canvas, if there is one.
     */
    public void addPoint(float x, float y, Canvas canvas) {
        path.lineTo(x, y);
        data.points.add(new Point(x, y));
        if (canvas != null) {
            canvas.drawLine(lastX, lastY, x, y, paint);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * Replaces the line with a saved one and rebuilds the path from its points.
     */
    public void setData(StrokeData d) {
        data = d;
        if (d.points == null) {
            d.points = new ArrayList<Point>();
        }
        path.reset();
        path.moveTo(d.start.x, d.start.y);
        lastX = d.start.x;
        lastY = d.start.y;
        for (Point p : d.points) {
            path.lineTo(p.x, p.y);
            lastX = p.x;
            lastY = p.y;
        }
    }

    /**
     * type 0 is a pen line, 1 an eraser line.
     */
    public static class StrokeData {
        public int type;
        public int color;
        public float width;
        public Point start;
        public List<Point> points = new ArrayList<Point>();
    }

    public static class Point {
        public float x;
        public float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
