/*
 * An Animation that blends an angle between two values and turns it into a Camera rotation about
 * one axis, pivoting on a given point.
 */
package com.baidu.multiaccount.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D around an axis through (centerX, centerY): axis 0 is X, 1 is Y, 2 is Z.
 */
public class Rotation3DAnimation extends Animation {
    private final int mAxis;
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final Camera mCamera = new Camera();

    public Rotation3DAnimation(int axis, float fromDegrees, float toDegrees, float centerX,
            float centerY) {
        mAxis = axis;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is a linear blend by interpolated time, so 0 to 90 at time 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore return the shared Camera to no rotation, so each frame's angle is
        // absolute rather than added to the last frame's.
        mCamera.save();
        // Any axis value other than 0 or 1 rotates around Z.
        if (mAxis == 0) {
            mCamera.rotateX(degrees);
        } else if (mAxis == 1) {
            mCamera.rotateY(degrees);
        } else {
            mCamera.rotateZ(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the turn
        // happen around (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
