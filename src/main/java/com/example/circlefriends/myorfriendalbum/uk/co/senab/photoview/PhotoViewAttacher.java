/*
 * Touch events reach onTouch, which first asks the parent to stop intercepting when the image is
 * zoomed or more than one finger is down, then passes every event to a scale detector and a
 * gesture detector. The pinch path and the drag path both edit one shared Matrix and then call
 * apply. apply either pushes the matrix to the view or, once the zoom is back near 1, drops it by
 * restoring the scale type the view had when the attacher was built. mScale is the running zoom
 * that both paths read, so drags are ignored until a pinch has raised it above 1.
 */
package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The gestures of a PhotoView: pinch zooms the image (1x to 3x, about the fingers) through the image matrix, a drag
 * pans it while zoomed, and a single tap is reported to the OnChildViewClickLister.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 3f;
    private final ImageView mImageView;
    /**
     * Captured at construction and restored whenever the zoom returns to 1, so the view's own
     * fitting of the image comes back.
     */
    private final ImageView.ScaleType mBaseScaleType;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    OnChildViewClickLister mOnChildViewClickLister;

    PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mBaseScaleType = imageView.getScaleType();
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so mScale stays within 1 to MAX_SCALE: at mScale 2 a raw
                // factor of 2 becomes min(2, 1.5) = 1.5 (scale 3), and a raw 0.3 becomes max(0.5,
                // 0.3) = 0.5 (scale 1).
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                if (mScale == 1f) {
                    // start from the matrix the base scale type draws with
                    mMatrix.set(mImageView.getImageMatrix());
                    // The view draws with its image matrix only in MATRIX mode, so the switch is
                    // needed before apply can take effect.
                    mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                mScale *= factor;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnChildViewClickLister != null) {
                    mOnChildViewClickLister.onClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to move the image with the finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    private void apply() {
        // The 1.01 margin absorbs float drift from repeated multiplying, and snapping to exactly 1
        // makes the next pinch take the mScale == 1 branch and start again from the base matrix.
        if (mScale <= 1.01f) {
            mScale = 1f;
            mImageView.setScaleType(mBaseScaleType);
        } else {
            mImageView.setImageMatrix(mMatrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // keep a pager from taking a pinch or a pan of a zoomed image
        if ((mScale > 1f || event.getPointerCount() > 1) && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true claims the whole gesture, so later move and up events keep arriving here
        // for both detectors.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public interface OnChildViewClickLister {
        void onClick();
    }
}
