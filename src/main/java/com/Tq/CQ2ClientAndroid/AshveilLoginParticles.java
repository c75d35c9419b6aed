/*
 * Animates 32 particles over the view's whole area as a pass-through overlay: 20 glowing sparks
 * rise and 12 ash flakes fall, each on its own looping cycle. Positions are computed from the time
 * elapsed since construction rather than stepped per frame, so a skipped frame only jumps ahead. A
 * posted runnable invalidates the view about every 33 ms and runs only while the view is attached
 * and its window is visible. The attach, detach and visibility callbacks start and stop that
 * runnable.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/** Draws a bounded, touch-transparent ashfall and ember effect while login UI is active. */
public final class AshveilLoginParticles extends View {
    private static final int COUNT = 32;
    private static final float FRAME_MILLIS = 33;
    /**
     * The seed is fixed, so every instance gets the same particle layout.
     */
    private final Random random = new Random(20_261_027);
    /**
     * Per particle: [0] horizontal position as a fraction of width, [1] cycle offset 0..1, [2]
     * cycle length 13–27 s, [3] size 0.7–1.7 dp, [4] sway phase 0..2π, [5] peak opacity 0.55–0.95.
     */
    private final float[][] particles = new float[COUNT][6];
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ash = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long started = SystemClock.uptimeMillis();
    private final float density;

    public AshveilLoginParticles(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        density = getResources().getDisplayMetrics().density;
        // A unit-radius gradient centred at the origin; onDraw translates and scales the canvas to
        // place and size each spark.
        glow.setShader(new RadialGradient(0,0,1,new int[] { 0xffffe8b0, 0xc8ffb34b, 0x00ff9427 },new float[] { 0,.25f,1 },Shader.TileMode.CLAMP));
        ash.setColor(Color.rgb(195,190,178));
        for (float[] p : particles) {
            p[0] = random.nextFloat();
            p[1] = random.nextFloat();
            p[2] = 13+random.nextFloat()*14;
            p[3] = .7f+random.nextFloat();
            p[4] = random.nextFloat()*6.283185f;
            p[5] = .55f+random.nextFloat()*.4f;
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once the view is detached or its window hidden; a
            // later visibility change restarts it.
            if (!isAttachedToWindow() || getWindowVisibility() != VISIBLE) {
                return;
            }
            invalidate();
            postDelayed(this,(long) FRAME_MILLIS);
        }
    };

    private void startFrames() {
        // Removing pending frames first keeps a single loop running when the attach and visibility
        // callbacks both fire.
        removeCallbacks(frame);
        if (isAttachedToWindow() && getWindowVisibility() == VISIBLE) {
            post(frame);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            startFrames();
        } else {
            removeCallbacks(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float seconds = (SystemClock.uptimeMillis()-started)/1000f;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        for (int index = 0; index < particles.length; index++) {
            float[] p = particles[index];
            // Indices 0–19 are sparks and 20–31 are ash.
            boolean spark = index < 20;
            float phase = (seconds/p[2]+p[1])%1;
            // Fades in over the first seventh of the cycle and out over the last seventh. For
            // example, phase 0.05 gives min(0.05, 0.95)*7 = 0.35 times the peak opacity, while
            // phase 0.5 gives the full peak.
            float fade = p[5]*Math.min(1,Math.min(phase,1-phase)*7);
            // Sparks travel from 1.05h, below the bottom, up to -0.1h. Ash travels from -0.05h
            // down to 1.05h, so both appear and vanish off-screen.
            float y = spark ? height*(1.05f-phase*1.15f) : height*(-.05f+phase*1.1f);
            // Base position plus a slow sine sway of ±2.5% of the width, plus a drift of ±2.75% of
            // the width across the cycle, rightward for sparks and leftward for ash.
            float x = width*(p[0]+(float)Math.sin(seconds*.15f+p[4])*.025f) + (spark ? 1f : -1f)*width*.055f*(phase-.5f);
            float size = p[3]*density;
            if (spark) {
                glow.setAlpha((int) (210*fade));
                canvas.save();
                canvas.translate(x,y);
                // Scaling by 3*size turns the unit circle into a glow with a radius of three times
                // the particle size in pixels.
                canvas.scale(size*3,size*3);
                canvas.drawCircle(0,0,1,glow);
                canvas.restore();
            } else {
                ash.setAlpha((int) (95*fade));
                canvas.save();
                canvas.rotate(32,x,y);
                // Ash is an ellipse 0.6×size wide and 2×size tall, tilted 32 degrees about its
                // centre.
                canvas.drawOval(x-size*.3f,y-size,x+size*.3f,y+size,ash);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches; together with being non-clickable, this lets input reach the
        // views underneath.
        return false;
    }
}
