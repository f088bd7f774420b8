/*
 * Shows a centered loading indicator that switches between a progress spinner and a hint text, for
 * a screen that is fetching data. startLoad shows the bar with the spinner and hides the text.
 * failedLoad and errorLoadWithRetry both hide the spinner and show a message, and
 * errorLoadWithRetry also turns on a retry flag so that tapping the text calls the registered
 * listener. A hint set through setAssignHint replaces the message passed to failedLoad.
 * stopWithRemoveViews ends the bar's use: it clears the view fields that the state methods read.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

/**
 * 加载提示
 */
public class OnLoadingBar extends RelativeLayout{
    private ProgressBar mProgressBar;
    private TextView mTextView;
    private View view;
    private String assignHint;
    private OnRetryListener mOnRetryListener;
    /**
     * Starts true, so a tap on the hint before any load state is set already reaches the listener;
     * failedLoad turns it off and errorLoadWithRetry turns it back on.
     */
    private boolean isRetryEnable = true;

    public OnLoadingBar(Context context) {
        this(context, null);
    }

    public OnLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnLoadingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        initView(context);
    }

    public void setAssignHint(String assignHint) {
        this.assignHint = assignHint;
        // mTextView is null only after stopWithRemoveViews; the hint is still stored either way.
        if (mTextView != null){
            mTextView.setText(assignHint);
        }
    }

    public void setOnRetryListener(OnRetryListener mOnRetryListener) {
        this.mOnRetryListener = mOnRetryListener;
    }

    private void initView(Context context){
        // With this layout as the root, inflate returns this bar itself, so findViewById on view
        // or on this finds the same children.
        view = LayoutInflater.from(context).inflate(R.layout.layout_on_loading_bar,this);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTextView = findViewById(R.id.tv_hint);
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRetryEnable && mOnRetryListener != null){
                    mOnRetryListener.onRetry();
                }
            }
        });
    }

    public void startLoad(){
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mTextView.setVisibility(GONE);
    }

    public void failedLoad(String hint) {
        mProgressBar.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        isRetryEnable = false;
        // Only the else branch makes the bar visible; when an assigned hint exists, the bar keeps
        // whatever visibility it already had.
        if (assignHint != null){
            mTextView.setText(assignHint);
        } else {
            if (hint == null){
                mTextView.setText(R.string.load_no_data);
            } else {
                mTextView.setText(hint);
            }
            setVisibility(VISIBLE);
        }
    }

    public void errorLoadWithRetry(String hint){
        mProgressBar.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
        isRetryEnable = true;
        // The assigned hint is not used here, so a retry message is always the given text or the
        // load_error string.
        if (hint == null){
            mTextView.setText(R.string.load_error);
        } else {
            mTextView.setText(hint);
        }
    }

    /**
     * Only hides the bar and keeps its children, so a later startLoad can show it again.
     */
    public void stopLoadLoad(){
        setVisibility(GONE);
    }

    public void stopWithRemoveViews(){
        removeAllViews();
        view = null;
        mTextView = null;
        mProgressBar = null;
        setVisibility(GONE);
    }

    public interface OnRetryListener{
        void onRetry();
    }
}
