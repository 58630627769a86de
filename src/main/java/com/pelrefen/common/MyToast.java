/*
 * Shows a long, vertically centred toast from a custom layout, made of three text pieces: a start
 * message, an optional middle part and an end text.
 */
package com.pelrefen.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.x.tv.R;

public class MyToast {
	public static void showHintToast(Context context,String msg,String underlineText,String endText){
		Context mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.mytoast,
				null); 
		TextView mytoastbegin = (TextView) view.findViewById(R.id.mytoastbegin);
		mytoastbegin.setText(msg);
		
		TextView mytoastMiddle = (TextView) view.findViewById(R.id.mytoastMiddle);
		// Only null hides the middle part, and GONE frees its space; an empty string leaves the
		// view in place with no text.
		if (underlineText == null) {
			mytoastMiddle.setVisibility(View.GONE);
		}else {
			mytoastMiddle.setText(underlineText);
		}
		
		
		TextView mytoastend = (TextView) view.findViewById(R.id.mytoastend);
		mytoastend.setText(endText);
		
		Toast toast = new Toast(mContext);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// LENGTH_LONG gives this three-part message more time on screen than the short hint toast.
		toast.setDuration(Toast.LENGTH_LONG);
		 
		toast.setView(view);
		toast.show();
	}
	
	
}
