/*
 * Draws a heat chart by hand as the background of a CombinedChart. Each bar value becomes an
 * orange bar with a lighter oval cap, a red line joins the line values, and labels and the
 * description are written in white. drawChart slices the inputs according to mode, copies the
 * slices into a private Drawable and invalidates the chart. The Drawable scales everything to its
 * bounds each time it draws.
 */
package com.priterel.dance.MPAndroidCylinder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.CombinedChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 热量图表：柱(圆柱)表示每天的热量，折线连接各点；mode "1" 为一周(最近7条)，"2" 为全部(月报)
 */
public class CylinderChartUtil {

    /**
     * @param description 图表左上角的说明
     * @param unit        数值后的单位
     */
    public static void drawChart(CombinedChart chart, List<String> xLabels, List<Float> barValues,
                                 List<Float> lineValues, String description, String unit, String mode) {
        // In mode "1" only the last seven entries are kept: ten labels give from = 3, and seven or
        // fewer give from = 0. The same start index is applied to all three lists, so they must
        // have equal lengths.
        int from = "1".equals(mode) ? Math.max(0, xLabels.size() - 7) : 0;
        // The slices are copied into new lists, so later changes to the caller's lists do not
        // alter the drawn chart.
        chart.setBackground(new CylinderDrawable(new ArrayList<String>(xLabels.subList(from, xLabels.size())),
                new ArrayList<Float>(barValues.subList(from, barValues.size())),
                new ArrayList<Float>(lineValues.subList(from, lineValues.size())), description, unit));
        chart.invalidate();
    }

    private static class CylinderDrawable extends Drawable {
        private final List<String> labels;
        private final List<Float> bars;
        private final List<Float> line;
        private final String description;
        private final String unit;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CylinderDrawable(List<String> labels, List<Float> bars, List<Float> line, String description, String unit) {
            this.labels = labels;
            this.bars = bars;
            this.line = line;
            this.description = description;
            this.unit = unit;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            // Starting at 1 keeps the divisor positive for empty or all-zero data. Bars and line
            // share one scale, so the larger of the two sets the top.
            float max = 1;
            for (int i = 0; i < bars.size(); i++) {
                max = Math.max(max, Math.max(bars.get(i), line.get(i)));
            }
            // Sizes follow the bounds: for a height of 360, text is 30, the plot top sits 60 below
            // the top edge and the baseline sits 45 above the bottom, leaving room for the
            // description and the x labels.
            float text = r.height() / 12f, bottom = r.bottom - text * 1.5f, top = r.top + text * 2;
            // Each value gets an equal slot, and its bar is half the slot wide. Seven values
            // across 700 px give slots of 100 and bars 50 wide, centred in each slot.
            float slot = r.width() / (float) Math.max(1, bars.size()), w = slot / 2;
            paint.setTextSize(text);
            paint.setColor(Color.WHITE);
            canvas.drawText(description, r.left, r.top + text, paint);
            float lastX = -1, lastY = -1;
            for (int i = 0; i < bars.size(); i++) {
                float x = r.left + slot * i + slot / 2;
                // A value equal to max reaches the plot top, and zero sits on the baseline.
                float y = bottom - (bottom - top) * bars.get(i) / max;
                paint.setColor(Color.parseColor("#FF9900"));
                canvas.drawRect(x - w / 2, y, x + w / 2, bottom, paint);
                paint.setColor(Color.parseColor("#FFCC66"));
                // The oval is one third of the bar width tall and centred on the bar's top edge,
                // which gives the cylinder look.
                canvas.drawOval(new RectF(x - w / 2, y - w / 6, x + w / 2, y + w / 6), paint);
                float ly = bottom - (bottom - top) * line.get(i) / max;
                paint.setColor(Color.RED);
                // The first point only records its position. Each later point draws a segment from
                // the previous one.
                if (lastX >= 0) {
                    canvas.drawLine(lastX, lastY, x, ly, paint);
                }
                lastX = x;
                lastY = ly;
                paint.setColor(Color.WHITE);
                // The rounded bar value and its unit sit just above the cap, and the x label is
                // drawn on the bottom edge of the bounds.
                canvas.drawText(Math.round(bars.get(i)) + unit, x - w / 2, y - w / 4, paint);
                canvas.drawText(labels.get(i), x - w / 2, r.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter both apply to the single paint used for every shape and
            // every piece of text.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
