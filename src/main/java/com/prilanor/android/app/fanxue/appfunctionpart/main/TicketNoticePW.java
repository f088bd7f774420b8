/*
 * Full-window, focusable popup that shows one message and closes when the confirm view is tapped.
 * The constructor inflates and wires the layout once, and show can then be called repeatedly to
 * replace the text and display it anchored to the given view's window.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;

public class TicketNoticePW extends PopupWindow implements OnClickListener {
	
	private TextView tvContent;
	
	public TicketNoticePW(Context context) {
		 super(context);
		 View view = View.inflate(context, R.layout.pw_ticket_notice, null);
		 setContentView(view);
		 setWidth(LayoutParams.MATCH_PARENT);
		 setHeight(LayoutParams.MATCH_PARENT);
		 setFocusable(true);
		 setAnimationStyle(R.style.AnimBottomInBottomOut);
		 ColorDrawable dw = new ColorDrawable(0x9f000000);
		 setBackgroundDrawable(dw);
		 
		 // 初始化按钮事件
		 tvContent = view.findViewById(R.id.tv_content);
		 view.findViewById(R.id.tv_sure).setOnClickListener(this);
	}
	
	public void show(String info,View view) {
		String infoStr = "";
		// A null message becomes the empty string, so any text from an earlier show is cleared.
		if(info != null) infoStr = info;
		tvContent.setText(infoStr);
		// NO_GRAVITY with offsets 0,0 places the popup at the window origin, and the MATCH_PARENT
		// size set in the constructor then covers the window.
		showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}
	@Override
	public void onClick(View v) {
		dismiss();
	}


}
