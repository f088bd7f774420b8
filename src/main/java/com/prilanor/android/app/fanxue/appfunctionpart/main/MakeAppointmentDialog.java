/*
 * Shows a dialog with delete and share actions: the layout is inflated and wired in the
 * constructor, callers chain the builder-style setters to supply a listener for each action, and a
 * click forwards to the matching listener before the dialog closes.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.widget.dialog.Effectstype;

public class MakeAppointmentDialog extends Dialog implements DialogInterface, View.OnClickListener
{
	private View.OnClickListener deleteClick;
	private View.OnClickListener shareClick;

	public MakeAppointmentDialog(Context context)
	{
		// Uses the dialog_untran style when no theme is given.
		this(context, R.style.dialog_untran);
	}

	public MakeAppointmentDialog(Context context, int theme)
	{
		super(context, theme);
		init(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void init(Context mContext)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_make_appointment, null);
		view.findViewById(R.id.appointment_delete).setOnClickListener(this);
		view.findViewById(R.id.make_appointment_share).setOnClickListener(this);
		setContentView(view);
	}

	public MakeAppointmentDialog buildButtonCount(int count)
	{
		return this;
	}

	public MakeAppointmentDialog buildTextHint(int stringId)
	{
		return this;
	}

	public MakeAppointmentDialog buildEffectstype(Effectstype type)
	{
		return this;
	}

	public MakeAppointmentDialog builddeleteClickListener(View.OnClickListener mdeleteClickListener)
	{
		// Returns this so the setters can be chained after construction.
		this.deleteClick = mdeleteClickListener;
		return this;
	}
	
	public MakeAppointmentDialog buildshareClickListener(View.OnClickListener mshareClickListener)
	{
		this.shareClick = mshareClickListener;
		return this;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.appointment_delete:
			if(deleteClick != null)
			{
				deleteClick.onClick(v);
			}
			break;
		case R.id.make_appointment_share:
			if(shareClick != null)
			{
				shareClick.onClick(v);
			}
			break;
		default:
			break;
		}
		// After any click, even on an unmatched view, both listeners are dropped and the dialog
		// dismissed, so it handles one click and reuse needs the listeners set again.
		deleteClick = null;
		shareClick = null;
		dismiss();
	}
}
