/*
 * Lists classes with a cover image, title, subtitle and play count, and plays one class video
 * inline at a time. The fields nowPlayVideoView and nowPlayVideoViewll remember the player and
 * container last started. Tapping another play button stops that player and hides its container
 * before starting the new one, and stopPlay or a text tap does the same stop. Taps on the title,
 * subtitle or play count send code 0, the ClassList and the tapped view through
 * ConnectWithAdapterIF.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.ClassList;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.prilanor.android.app.fanxue.widget.other.CustomVideoView;

import java.util.ArrayList;

public class HotMotherAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<ClassList> list;
	private LayoutInflater inflater;
	private int screenWidth;
	public boolean isPlaying;
	private CustomVideoView nowPlayVideoView;
	private RelativeLayout nowPlayVideoViewll;
	private ConnectWithAdapterIF mConnectWithAdapterIF;
	private boolean isCollect;

	public HotMotherAdapter(Context context, ArrayList<ClassList> list, boolean isCollect) {
		this.context = context;
		this.list = list;
		screenWidth = AppUtils.getDeviceScreenWidth(context);
		inflater = LayoutInflater.from(context);
		this.isCollect = isCollect;
	}
	
	public CustomVideoView getVideoView(){
		return nowPlayVideoView;
	}

	public void setConnectWithAdapterIF(ConnectWithAdapterIF mConnectWithAdapterIF){
		this.mConnectWithAdapterIF = mConnectWithAdapterIF;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VieHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_item_for_hotmotherclass,
					null);
			holder = new VieHolder();
			holder.relativeLayout = convertView
					.findViewById(R.id.rl_play);
			ViewGroup.LayoutParams params = AppUtils.getLayoutParams(holder.relativeLayout);
			params.width = screenWidth;
			// The play area fills the screen width and takes 40% of it as height; for example, a
			// width of 1080 gives 1080 * 0.4 = 432 pixels.
			params.height = (int) (screenWidth*0.4);
			holder.relativeLayout.setLayoutParams(params);
			holder.ivScan = convertView.findViewById(R.id.iv_pic);
			holder.ivPlay = convertView
					.findViewById(R.id.hot_mother_play);
			holder.videoView = convertView
					.findViewById(R.id.videoView);
			holder.videoView_ll = convertView
					.findViewById(R.id.videoView_layout);
			holder.line = convertView.findViewById(R.id.depart);
			holder.bottom = convertView.findViewById(R.id.bottom);
			holder.tvTitle = convertView.findViewById(R.id.tv_title);
			// The three text views share this adapter as their listener and are tagged below with
			// the bound ClassList, so onClick knows which class was tapped.
			holder.tvTitle.setOnClickListener(this);
			holder.tvSubtitle = convertView
					.findViewById(R.id.tv_subtitle);
			holder.tvSubtitle.setOnClickListener(this);
			holder.tvWatchCount = convertView
					.findViewById(R.id.tv_watch_count);
			holder.tvWatchCount.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (VieHolder) convertView.getTag();
		}
		final ClassList mClassList = list.get(position);
		holder.tvTitle.setText(mClassList.title);
		holder.tvTitle.setTag(mClassList);
		holder.tvSubtitle.setText(mClassList.re_title);
		holder.tvSubtitle.setTag(mClassList);
		// An empty or null play_time shows as 0, followed by the play_time string resource.
		holder.tvWatchCount.setText(
				((TextUtils.isEmpty(mClassList.play_time)) ? "0"
						: mClassList.play_time)
						+ context.getResources().getString(
								R.string.play_time));
		holder.tvWatchCount.setTag(mClassList);
		LoadImageUtil.getInstance().loadWebImage(mClassList.img,
				holder.ivScan,
				LoadImageUtil.getInstance().defaultLoadImageOptionsSquare);
		// Every bind hides the inline player container, so a recycled row starts with only the
		// cover visible.
		holder.videoView_ll.setVisibility(View.GONE);
		holder.videoView.hideFullScreenBtn();
		holder.videoView_ll.setTag(position);
		holder.ivPlay.setTag(holder.videoView_ll);
		// A new listener is made on each bind and captures this row's holder and ClassList, so the
		// video started is the one for the row now shown.
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final RelativeLayout ll = (RelativeLayout) v.getTag();
				if (nowPlayVideoView != null) {
					nowPlayVideoView.stop();
				}
				if (nowPlayVideoViewll != null) {
					nowPlayVideoViewll.setVisibility(View.GONE);
				}
				// Remembering both the player and its container lets the next play tap, stopPlay
				// or a text tap stop it and hide it.
				nowPlayVideoViewll = ll;
				nowPlayVideoView = holder.videoView;
				nowPlayVideoView.setUriAddress(mClassList.video);
				nowPlayVideoView.start();
				nowPlayVideoViewll.setVisibility(View.VISIBLE);
			}
		});
		// The last row hides its divider and shows the bottom view, and other rows do the
		// opposite, since recycled views may carry either state.
		if (position == list.size() - 1) {
			holder.line.setVisibility(View.INVISIBLE);
			holder.bottom.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class VieHolder {
		ImageView ivScan;
		ImageView ivPlay;
		RelativeLayout relativeLayout;
		TextView tvTitle;
		TextView tvSubtitle;
		TextView tvWatchCount;
		CustomVideoView videoView;
		RelativeLayout videoView_ll;
		View line;
		View bottom;
	}

	/**
	 * The fields keep pointing at the stopped player, so calling this again stops the same view
	 * again.
	 */
	public void stopPlay() {
		if (nowPlayVideoView != null) {
			nowPlayVideoView.stop();
		}
		if (nowPlayVideoViewll != null) {
			nowPlayVideoViewll.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Playback is stopped only when a listener is set; without one, a text tap does nothing at
		// all.
		if(mConnectWithAdapterIF != null){
			if (nowPlayVideoView != null) {
				nowPlayVideoView.stop();
			}
			if (nowPlayVideoViewll != null) {
				nowPlayVideoViewll.setVisibility(View.GONE);
			}
			ClassList mClassList = (ClassList) v.getTag();
			mConnectWithAdapterIF.connectWithAdapter(0, mClassList, v);
		}
	}

}
