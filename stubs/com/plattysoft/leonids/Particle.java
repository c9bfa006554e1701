// Stands in for the Leonids library's Particle (com.plattysoft.leonids), which no registry serves.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One particle: a small bitmap that starts at a point with a speed and an acceleration (pixels per
 * millisecond and per millisecond squared), turned by a fixed rotation, and fades out over the last
 * part of its life.
 */
public class Particle {
    private final Bitmap image;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    private long startingMillis;
    private long timeToLive;
    private long fadeOutTime;
    private float initialX;
    private float initialY;
    private float speedX;
    private float speedY;
    private float accelerationX;
    private float accelerationY;
    private float rotation;

    private float currentX;
    private float currentY;
    private int alpha = 255;

    public Particle(Bitmap image) {
        this.image = image;
    }

    /**
     * Starts the particle at (x, y) at time startingMillis; it lives timeToLive milliseconds, the
     * last fadeOutTime of them fading from opaque to clear.
     */
    public void configure(long startingMillis, long timeToLive, long fadeOutTime, float x, float y) {
        this.startingMillis = startingMillis;
        this.timeToLive = timeToLive;
        this.fadeOutTime = Math.min(fadeOutTime, timeToLive);
        this.initialX = x;
        this.initialY = y;
        this.currentX = x;
        this.currentY = y;
        this.alpha = 255;
    }

    public void setSpeed(float speedX, float speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public void setAcceleration(float accelerationX, float accelerationY) {
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
    }

    /**
     * Rotation of the image in degrees, clockwise.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Moves the particle to where it is at currentMillis; says whether it is still alive then.
     */
    public boolean update(long currentMillis) {
        long age = currentMillis - startingMillis;
        if (age >= timeToLive) {
            alpha = 0;
            return false;
        }
        currentX = initialX + speedX * age + accelerationX * age * age / 2;
        currentY = initialY + speedY * age + accelerationY * age * age / 2;
        long left = timeToLive - age;
        alpha = left < fadeOutTime ? (int) (255 * left / fadeOutTime) : 255;
        return true;
    }

    public void draw(Canvas canvas) {
        // Turned about its own centre, which sits on the particle's position.
        matrix.reset();
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postTranslate(currentX, currentY);
        paint.setAlpha(alpha);
        canvas.drawBitmap(image, matrix, paint);
    }
}
