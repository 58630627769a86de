/*
 * Shows a yes/no question in its own layout. The question text and the OK action come from the
 * caller after construction, while cancel is wired here and only dismisses.
 */
package com.x.tv.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.x.tv.R;

/**
 * Yes/no question dialog (layout dlg_ask_2btn): a hint text, an OK button that runs the caller's
 * listener and a cancel button that closes the dialog.
 */
public class AskDialogYesNo extends Dialog {

	private TextView mHintText;
	private View mYesBtn;

	public AskDialogYesNo(Activity activity) {
		super(activity, R.style.dialog);
		setContentView(R.layout.dlg_ask_2btn);
		mHintText = (TextView) findViewById(R.id.tv);
		mYesBtn = findViewById(R.id.btn_ok);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// OK takes the first focus, so a centre-key press on a remote answers yes.
		mYesBtn.requestFocus();
	}

	public void setHintText(String text) {
		mHintText.setText(text);
	}

	/**
	 * The listener decides whether to dismiss the dialog.
	 */
	public void setYesBtnListner(View.OnClickListener listener) {
		mYesBtn.setOnClickListener(listener);
	}
}
