package com.zenvilor.cleanerspeedbooster.Object.WeatherView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.plattysoft.leonids.Particle;

import java.util.ArrayList;
import java.util.Random;

/**
 * Falling weather drawn in a ParticleField that fills this view. Each frame moves the particles,
 * drops those whose life is over and lets new ones in on the side edge the weather comes from.
 * The angle turns the fall from straight down (0): positive degrees lean it to the right, negative
 * ones to the left. A particle's speed takes it across the view's diagonal once in its life, and
 * the acceleration (pixels per millisecond squared) is along the same line.
 */
public class WeatherView extends FrameLayout {
    protected final Random random = new Random();
    private final ArrayList<Particle> particles = new ArrayList<>();
    private final ParticleField field;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap particleImage;
    private int lifeTime = 2000;
    private int fadeOutTime = 1000;
    private int particlesPerFrame = 1;
    private int fps = 60;
    private int angle = 0;
    private float acceleration = 0;
    private boolean animating = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            nextFrame(SystemClock.uptimeMillis());
            // The next frame is scheduled after this one's work, so a slow frame delays the one
            // after it. At 60 fps the delay is 1000 / 60 = 16 ms, because of integer division.
            handler.postDelayed(this, 1000 / fps);
        }
    };

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new ParticleField(context);
        field.setParticles(particles);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WeatherView setWeather(WeatherType weather) {
        particleImage = BitmapFactory.decodeResource(getResources(), weather.particleImage);
        return this;
    }

    public WeatherView setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
        return this;
    }

    public WeatherView setFadeOutTime(int fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
        return this;
    }

    /**
     * Number of new particles each frame.
     */
    public WeatherView setParticles(int particlesPerFrame) {
        this.particlesPerFrame = particlesPerFrame;
        return this;
    }

    public WeatherView setFPS(int fps) {
        // The rate is kept at 1 or more so the delay 1000 / fps never divides by zero.
        this.fps = Math.max(1, fps);
        return this;
    }

    public WeatherView setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * Applies to the particles let in from now on.
     */
    public WeatherView setAcceleration(float acceleration) {
        this.acceleration = acceleration;
        return this;
    }

    public void startAnimation() {
        // Without this guard, a second post would run two frame loops at once.
        if (!animating) {
            animating = true;
            handler.post(frame);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            // Any pending post is removed first so the loop never runs twice.
            handler.removeCallbacks(frame);
            handler.post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The frames stop with the screen; they go on if the view is attached again.
        handler.removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    /**
     * Where a new particle enters: on the left or right edge, whichever the weather comes from, at
     * a random height.
     */
    protected PointF entryPoint(int width, int height, float directionX) {
        // A negative directionX means the fall leans left, so particles enter on the right edge.
        return new PointF(directionX < 0 ? width : 0, random.nextFloat() * height);
    }

    private void nextFrame(long now) {
        int width = field.getWidth();
        int height = field.getHeight();
        // This list is the same object handed to the field in the constructor.
        synchronized (particles) {
            // Walking the list backwards keeps the remaining indexes valid while items are
            // removed.
            for (int i = particles.size() - 1; i >= 0; i--) {
                if (!particles.get(i).update(now)) {
                    particles.remove(i);
                }
            }
            // Before setWeather or the first layout, no particles are added, but existing ones
            // still age out.
            if (particleImage != null && width > 0 && height > 0) {
                double radians = Math.toRadians(angle);
                // With angle 30, the direction is (0.5, 0.87). This is a unit vector, so speed and
                // acceleration keep their size.
                float directionX = (float) Math.sin(radians);
                float directionY = (float) Math.cos(radians);
                // Example: a 1080 by 1920 view has a diagonal of about 2203 px, which over a 2000
                // ms life is about 1.1 px per ms.
                float speed = (float) Math.hypot(width, height) / lifeTime;
                for (int i = 0; i < particlesPerFrame; i++) {
                    PointF entry = entryPoint(width, height, directionX);
                    Particle particle = new Particle(particleImage);
                    particle.configure(now, lifeTime, fadeOutTime, entry.x, entry.y);
                    particle.setSpeed(speed * directionX, speed * directionY);
                    particle.setAcceleration(acceleration * directionX, acceleration * directionY);
                    // The image stands upright; turning it clockwise by -angle lays it along the fall.
                    particle.setRotation(-angle);
                    particles.add(particle);
                }
            }
        }
        // The field is redrawn every frame, even when nothing was added, so removed particles
        // disappear.
        field.invalidate();
    }
}
