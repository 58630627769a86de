// Stand-in for the Quavador cloud speech SDK's com.quavador.ui.RecognizerDialogView (SDK not
// available): a plain dialog with a status line and End, Cancel and Again buttons.
package com.quavador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavador.AIError;

public class RecognizerDialogView extends Dialog {

    /** What the dialog's user hears of its buttons, the back key and dismissal. */
    public interface Listener {
        void onAgainButtonClicked();

        void onBackPressed();

        void onCancelButtonClicked();

        void onDismiss(DialogInterface dialog);

        void onEndButtonClicked();
    }

    private Listener mListener;
    private TextView mStatus;

    public RecognizerDialogView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mStatus = new TextView(context);
        layout.addView(mStatus);
        layout.addView(button(context, "End", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEndButtonClicked();
                }
            }
        }));
        layout.addView(button(context, "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancelButtonClicked();
                }
            }
        }));
        layout.addView(button(context, "Again", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAgainButtonClicked();
                }
            }
        }));
        setContentView(layout);
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setListener(final Listener listener) {
        mListener = listener;
        setOnDismissListener(listener == null ? null : new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(dialog);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /** The stand-in has one look. */
    public void setStyle(int style) {
    }

    public void showDialog() {
        mStatus.setText("Starting...");
        show();
    }

    public void showReady() {
        mStatus.setText("Please speak.");
    }

    public void showSpeechEnd() {
        mStatus.setText("Recognising...");
    }

    public void showResult() {
        mStatus.setText("Done.");
    }

    public void showError(AIError error) {
        mStatus.setText("Error: " + error);
    }

    public void showInitError() {
        mStatus.setText("The recogniser failed to start.");
    }

    /** The stand-in shows no volume. */
    public void updateVolume(float volume) {
    }

    public void reset() {
        mStatus.setText("");
    }

    public void release() {
        setListener(null);
    }
}
