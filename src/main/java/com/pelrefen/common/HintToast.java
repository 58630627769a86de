/*
 * Shows a short, vertically centred toast made from a custom layout, holding the message and an
 * icon picked by one of the CommonConstantDefine flags.
 */
package com.pelrefen.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.x.tv.R;

public class HintToast {
	public static void showHintToast(Context context,String msg,int flag){
		Context mContext = context;
		// Inflated with no parent, so the layout root's own params are ignored and the toast sizes
		// the view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.hint_toast_view, null);
		TextView text = (TextView) view.findViewById(R.id.hintText);
		text.setText(msg);
		ImageView icon = (ImageView) view.findViewById(R.id.hintIcon);
		
		// A flag other than the three constants sets no background, so the icon keeps whatever the
		// layout defines.
		if(flag == CommonConstantDefine.HINTTOAST_WARNING){
			icon.setBackgroundResource(R.drawable.hint_toast_icon_warning);
		}else if(flag == CommonConstantDefine.HINTTOAST_ERROR){
			icon.setBackgroundResource(R.drawable.hint_toast_icon_error);
		}else if(flag == CommonConstantDefine.HINTTOAST_OK){
			icon.setBackgroundResource(R.drawable.hint_toast_icon_ok);
		}
		
		// Building the Toast directly with setView lets the inflated layout replace the standard
		// toast look.
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		toast.setView(view);
		toast.show();
	}
	
}
