/*
 * Builds a FrameLayout holding a VideoView that fills it and a text button pinned to the bottom
 * right. Playback calls are forwarded to the VideoView. The button toggles mFullScreen, which
 * drives the button text, the hosting activity's orientation and the listener callback. The view
 * only requests the orientation change; resizing the player is left to the listener.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.prilanor.android.app.fanxue.R;

/**
 * A VideoView with a full-screen button. The button turns the screen to landscape and tells the listener to enlarge
 * the player; pressed again it turns back to portrait and tells it to shrink.
 */
public class CustomVideoView extends FrameLayout {
    private final VideoView mVideoView;
    private final TextView mScreenBtn;
    /**
     * False at the start, so the first press switches to landscape.
     */
    private boolean mFullScreen;
    private OnChangeScreenListener mOnChangeScreenListener;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        // Added first, so the button added later draws on top of the video.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mScreenBtn = new TextView(context);
        mScreenBtn.setText(R.string.video_full_screen);
        mScreenBtn.setTextColor(Color.WHITE);
        // 8 dp converted to pixels with the display density; for example, 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mScreenBtn.setPadding(padding, padding, padding, padding);
        mScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreen();
            }
        });
        addView(mScreenBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public void setUriAddress(String uri) {
        mVideoView.setVideoURI(Uri.parse(uri));
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void stop() {
        mVideoView.stopPlayback();
    }

    /** stopPlayback also frees the media player. */
    public void release() {
        stop();
    }

    public void hideFullScreenBtn() {
        mScreenBtn.setVisibility(GONE);
    }

    public void setOnChangeScreenListener(OnChangeScreenListener onChangeScreenListener) {
        mOnChangeScreenListener = onChangeScreenListener;
    }

    private void changeScreen() {
        mFullScreen = !mFullScreen;
        mScreenBtn.setText(mFullScreen ? R.string.video_shrink_screen : R.string.video_full_screen);
        // Only an Activity context can change orientation. With any other context, the toggle
        // still updates the text and calls the listener.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(mFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mOnChangeScreenListener != null) {
            // Called after the orientation request, with the state already flipped.
            if (mFullScreen) {
                mOnChangeScreenListener.fullScreen();
            } else {
                mOnChangeScreenListener.shrinkScreen();
            }
        }
    }

    public interface OnChangeScreenListener {
        void fullScreen();

        void shrinkScreen();
    }
}
