/*
 * Draws one of a fixed set of Team Voice icons as round-capped strokes. The icon is laid out on a
 * 24 by 24 unit grid that draw scales to the shorter side of the bounds and centres.
 */
package com.Tq.CQ2ClientAndroid;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Line icons of the Team Voice panel, drawn in one colour on a square of the given size. */
final class AshveilTeamVoiceGlyph extends Drawable {
    /**
     * The speaker family is handled by the default branch of draw: SPEAKER, SPEAKING and
     * SPEAKER_OFF.
     */
    enum Icon { TEAM, CLOSE, MIC_OFF, ALERT, LINK, MIC, SPEAKING, SPEAKER_OFF, SPEAKER }

    private final Icon icon;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    AshveilTeamVoiceGlyph(Icon icon, int color, int px) {
        this.icon = icon;
        this.size = px;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // This width only lasts until the first draw, which sets 2 grid units. At 24 px this is 2
        // px either way, since 24/12 is 2.
        paint.setStrokeWidth(Math.max(1f, px / 12f));
    }

    @Override public int getIntrinsicWidth() { return size; }

    @Override public int getIntrinsicHeight() { return size; }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        // One grid unit in pixels, taken from the shorter side. For bounds of 100x60, u is 2.5,
        // and the 60x60 icon starts 20 px from the left edge.
        float u = Math.min(b.width(), b.height()) / 24f;
        canvas.save();
        canvas.translate(b.left + (b.width() - 24 * u) / 2f, b.top + (b.height() - 24 * u) / 2f);
        canvas.scale(u, u);
        // Set on every draw because the canvas is scaled. 2 units here become 2u pixels, so the
        // stroke grows with the icon.
        paint.setStrokeWidth(2f);
        switch (icon) {
            case TEAM:
                canvas.drawCircle(12, 8, 3.5f, paint);
                canvas.drawCircle(5, 10, 2.5f, paint);
                canvas.drawCircle(19, 10, 2.5f, paint);
                // The start angle 180 with a sweep of 180 draws the top half of the oval, forming
                // shoulders from y 19 to 13. The lower half, which would go past the grid at 25,
                // is not drawn.
                canvas.drawArc(new RectF(6, 13, 18, 25), 180, 180, false, paint);
                break;
            case CLOSE:
                canvas.drawLine(6, 6, 18, 18, paint);
                canvas.drawLine(18, 6, 6, 18, paint);
                break;
            case MIC:
            // MIC_OFF is the microphone with a diagonal stroke drawn through it.
            case MIC_OFF:
                canvas.drawRoundRect(new RectF(9, 3, 15, 15), 3, 3, paint);
                // On Android's downward y axis, an arc from 0 to 180 degrees is the lower half,
                // the cup under the microphone head.
                canvas.drawArc(new RectF(5, 7, 19, 19), 0, 180, false, paint);
                canvas.drawLine(12, 19, 12, 22, paint);
                if (icon == Icon.MIC_OFF) canvas.drawLine(4, 3, 20, 21, paint);
                break;
            case ALERT:
                path.reset();
                path.moveTo(12, 3);
                path.lineTo(22, 21);
                path.lineTo(2, 21);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawLine(12, 9, 12, 15, paint);
                // With the round cap, this point draws as a dot of stroke width, the mark under
                // the exclamation line.
                canvas.drawPoint(12, 18, paint);
                break;
            case LINK:
                canvas.drawRoundRect(new RectF(2, 8, 13, 16), 4, 4, paint);
                canvas.drawRoundRect(new RectF(11, 8, 22, 16), 4, 4, paint);
                break;
            default:
                path.reset();
                path.moveTo(3, 9);
                path.lineTo(7, 9);
                path.lineTo(12, 4);
                path.lineTo(12, 20);
                path.lineTo(7, 15);
                path.lineTo(3, 15);
                path.close();
                canvas.drawPath(path, paint);
                if (icon == Icon.SPEAKER_OFF) {
                    canvas.drawLine(15, 9, 21, 15, paint);
                    canvas.drawLine(21, 9, 15, 15, paint);
                } else {
                    // Arcs from -50 to 50 degrees face right, away from the cone; SPEAKING adds a
                    // second, wider wave.
                    canvas.drawArc(new RectF(10, 8, 18, 16), -50, 100, false, paint);
                    if (icon == Icon.SPEAKING) canvas.drawArc(new RectF(8, 4, 22, 20), -50, 100, false, paint);
                }
                break;
        }
        canvas.restore();
    }

    @Override public void setAlpha(int alpha) {
        // The colour and alpha stay on the shared paint. draw resets only the stroke width, so the
        // alpha persists.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
