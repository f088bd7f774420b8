package com.prilanor.android.app.fanxue.widget.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

/**The reason of this class is just for make the textview which just like TextView appearance,
 *add the fucntion that give different background when make it selected or unselected
 */
public class CalendarTextView extends TextView{

	private Paint mPaint;
	/**
	 * Starts selected, so the circle is drawn until setSelected(false) is called.
	 */
	private boolean isSelected=true;
	
	public CalendarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CalendarTextView(Context context) {
		this(context, null);
	}

	public CalendarTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
   public boolean getSelectedStatus(){
	   return isSelected;
   }
	private void init(Context context){
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(context.getResources().getColor(R.color.text_color_yellow));
		mPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// super is not called, so only the circle follows this flag, not the view's built-in
		// selected state.
		this.isSelected=selected;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(isSelected){
			int width=getWidth();
			int height=getHeight();
			//make the raidius from the shorter side
			int radius=(int)((width>=height?height:width)/3.5);
			// set the center
		    int centerX=width/2;
		    int centerY=height/2;
		    canvas.drawCircle(centerX, centerY, radius, mPaint);
		}
		// The circle is drawn first, so the text appears on top of it.
		super.onDraw(canvas);
	}
	
	
	
	
}
