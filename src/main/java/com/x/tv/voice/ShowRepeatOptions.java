/*
 * Shows recognition candidates from the "voice_content" extra as a fixed-width, single-choice
 * list. Voice handling is switched off while the activity is alive: onStart clears
 * MsgConstant.isOpenVoice and onDestroy sets it again. Tapping an item passes that candidate's
 * original, unstripped text to the current WebView's setVoiceLinkName and closes the activity.
 */
package com.x.tv.voice;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.x.tv.R;
import com.x.tv.xmpp.MsgConstant;

import java.util.ArrayList;

public class ShowRepeatOptions extends Activity {
	private ListView m_ListView;
	private String mVoiceIndex;

	private String[] mRepeatOptionsStrings;
	private ArrayList mVocie_content_list;
	private static final int LISTTOP = 50;
	private static final int LISTWIDTH = 500;

	public ShowRepeatOptions() {
		super();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();

		m_ListView = new ListView(this);
		m_ListView.setPadding(10, 10, 10, 10);
		setContentView(m_ListView);
		// The width is fixed at 500 pixels and the height wraps the list.
		window.setLayout(LISTWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
		Bundle bundle = getIntent().getExtras();
		mVocie_content_list = bundle.getStringArrayList("voice_content");

		int num = mVocie_content_list.size();
		mRepeatOptionsStrings = new String[num];
		// The display text has all whitespace removed, so "a b" shows as "ab". A candidate made
		// only of whitespace would become empty, so its original text is shown instead; a null
		// entry shows "default".
		for (int i = 0; i < num; ++i) {
			String tmpString = mVocie_content_list.get(i).toString();
			if (tmpString != null) {
				mRepeatOptionsStrings[i] = mVocie_content_list.get(i).toString().replaceAll("\\s*", "");
				if (mRepeatOptionsStrings[i].length() <= 0)
					mRepeatOptionsStrings[i] = mVocie_content_list.get(i).toString();
			} else {
				mRepeatOptionsStrings[i] = "default";
			}
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				ShowRepeatOptions.this, android.R.layout.simple_list_item_single_choice, mRepeatOptionsStrings);
		m_ListView.setAdapter(arrayAdapter);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(view);
			}
		});
		window.setWindowAnimations(R.style.dialogWindowAnim);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set again only in onDestroy, so voice stays off even while this activity sits stopped in
		// the background.
		MsgConstant.isOpenVoice = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgConstant.isOpenVoice = true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rv;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity only when this activity tracked the key-down and the
			// press was not canceled.
			if (event.isTracking() && !event.isCanceled()) {
				finish();
				rv = true;
			} else {
				rv = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			rv = super.onKeyUp(keyCode, event);
			break;
		}
		return rv;
	}

	public ListView getList() {
		return m_ListView;
	}

	public void itemClick(View view) {
		// Maps the clicked row back to its position and uses the original list entry, not the
		// whitespace-stripped display string.
		int itemIndex = m_ListView.getPositionForView(view);
		String str = mVocie_content_list.get(itemIndex).toString();
		CworldController.getInstance().getCurrentWebView().setVoiceLinkName(str);
		finish();
	}
}
