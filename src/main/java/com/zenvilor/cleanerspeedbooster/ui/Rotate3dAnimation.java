package com.zenvilor.cleanerspeedbooster.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around the Y axis with a Camera, moving it along Z as the angle changes.
 */
public class Rotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    /**
     * Creates a 3D flip animation between two angles around the Y axis. If
     * {@code reverse} is true, the depth translation grows over the animation,
     * otherwise it shrinks.
     *
     * @param fromDegrees initial angle.
     * @param toDegrees   final angle.
     * @param centerX     X center of rotation.
     * @param centerY     Y center of rotation.
     * @param depth       depth from camera.
     * @param reverse     true if the translation should be reversed, false otherwise.
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees,
                             float centerX, float centerY, float depth,
                             boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Camera is created here, so applyTransformation must not run before initialize.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        float fromDegrees = this.fromDegrees;
        // Linear interpolation between angles, e.g. 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = transformation.getMatrix();

        camera.save();
        if (reverse) {
            // With reverse the Z offset grows from 0 to depth, otherwise it shrinks from depth to
            // 0.
            camera.translate(0, 0, depth * interpolatedTime);
        } else {
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // Save and restore keep each frame's translation and rotation from compounding on the
        // shared camera.
        camera.restore();

        // Moves the pivot to the origin before the camera matrix and back afterwards, so rotation
        // happens around centerX, centerY instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

}
