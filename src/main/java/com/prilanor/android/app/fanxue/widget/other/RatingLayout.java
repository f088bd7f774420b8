/*
 * Turns a row of image buttons into a tap-to-rate control. init inflates layout_rating_view, keeps
 * its ImageButton children in layout order and makes this class their click handler. A tap maps
 * the button id to a zero-based index, and setRating paints the buttons up to that index with the
 * rating image and the rest with the default image. The two image ids come only from setButtonImg,
 * so it must be called before ratings are shown. isOnlyShowRating(true) makes the row ignore taps.
 */
package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.prilanor.android.app.fanxue.R;

import java.util.ArrayList;
import java.util.List;

public class RatingLayout extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private List<ImageButton> mBtnList;
    private int rating;
    private boolean isOnlyShowRating;
    private int defaultId;
    private int ratingId;

    public RatingLayout(Context context) {
        this(context,null);
    }

    public RatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        // Inflated without a parent and then added, so the inner row gets default LinearLayout
        // params instead of those on its XML root.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_rating_view, null);
        mBtnList = new ArrayList<>();
        int childCount = view.getChildCount();
        for (int i = 0;i < childCount;i++){
            // Each child is cast to ImageButton, so any other kind of child in that layout throws
            // ClassCastException.
            ImageButton btn = (ImageButton) view.getChildAt(i);
            btn.setOnClickListener(this);
            mBtnList.add(btn);
        }
        addView(view);
    }

    @Override
    public void onClick(View v) {
        if (!isOnlyShowRating ){
            // Only the five ids rating_0 to rating_4 are mapped; a tap on any other id changes
            // nothing.
            switch (v.getId()){
                case R.id.rating_0:
                    setRating(0);
                    break;
                case R.id.rating_1:
                    setRating(1);
                    break;
                case R.id.rating_2:
                    setRating(2);
                    break;
                case R.id.rating_3:
                    setRating(3);
                    break;
                case R.id.rating_4:
                    setRating(4);
                    break;
            }
        }
    }

    public void setRating(int rating) {
        // The stored rating is one-based: setRating(2) stores 3 and fills buttons 0, 1 and 2.
        this.rating = rating+1;
        for (int i = 0; i<mBtnList.size(); i++){
            // The comparison uses the zero-based parameter, not the field set above.
            if (i<=rating){
                mBtnList.get(i).setImageResource(ratingId);
            } else {
                mBtnList.get(i).setImageResource(defaultId);
            }
        }
    }
    public void isOnlyShowRating(boolean isOnlyShowRating) {
        this.isOnlyShowRating = isOnlyShowRating;
    }
    /**
     * Resets every button to the default image but leaves the stored rating as it was.
     */
    public void setButtonImg(int defaultId,int ratingId){
        if (mBtnList != null){
            for (int i = 0;i<mBtnList.size();i++){
                mBtnList.get(i).setImageResource(defaultId);
            }
            this.defaultId = defaultId;
            this.ratingId = ratingId;
        }
    }
    /**
     * Returns 0 until setRating runs, and after that the tapped index plus one.
     */
    public int getRating(){
        return rating;
    }
}
