/*
 * Turns a view about the vertical axis through (centerX, centerY) while moving it along z. Each
 * frame interpolates the angle linearly, sets up a Camera and copies its matrix into the
 * Transformation. It then shifts the pivot to the given center. The Camera is created in
 * initialize, so the framework must initialize the animation before any frame is applied.
 */
package com.priterel.dance.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画
 */
public class Rotate3DAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private final int side;
    private Camera camera;

    /**
     * @param depthZ  z 轴方向上的深度
     * @param reverse true 时由近到远，false 时由远到近
     * @param side    0 正面，1 反面（角度已由调用方按正反面给出）
     */
    public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse, int side) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.side = side;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear angle: from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        camera.save();
        // With reverse the depth grows from 0 to depthZ; otherwise it shrinks from depthZ to 0.
        // For depthZ 400 at time 0.25 that is 100 versus 300.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        // save and restore bracket the translation and rotation so the Camera's state does not
        // pile up across frames.
        camera.restore();
        // The center is moved to the origin before the rotation and back after it, so the view
        // turns about its center rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
