package com.example.circlefriends.myorfriendalbum.uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that zooms on pinch, pans while zoomed and reports a tap; the gestures live in PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnChildClickLister(PhotoViewAttacher.OnChildViewClickLister listener) {
        mAttacher.mOnChildViewClickLister = listener;
    }
}
