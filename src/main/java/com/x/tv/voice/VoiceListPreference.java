/*
 * A ListPreference whose dialog is a hand-built single-choice ListView with no OK button. Opening
 * the dialog copies the entries and values and checks the row of the current value. Tapping a row
 * saves that value at once and dismisses the dialog, because closing the dialog itself stores
 * nothing.
 */
package com.x.tv.voice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class VoiceListPreference extends ListPreference {

    private String[] mValues;
    private String[] mChoices;
    private int mChoiceIndex = 0;
    private ListView mListView = null;
    private Context mContext = null;

    public VoiceListPreference(Context context) {
        super(context);
        mContext = context;
    }

    public VoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Copies entry values and entries into String arrays; both are indexed up to the values
     * length, so the two arrays must be the same length.
     */
    private void setParams() {
        CharSequence[] tmpCharSequencesValues = getEntryValues();
        CharSequence[] tmpCharSequencesChoices = getEntries();
        mValues = new String[tmpCharSequencesValues.length];
        mChoices = new String[tmpCharSequencesChoices.length];
        for (int i = 0; i < tmpCharSequencesValues.length; i++) {
            mValues[i] = tmpCharSequencesValues[i].toString();
            mChoices[i] = tmpCharSequencesChoices[i].toString();
        }

        mChoiceIndex = getChoiceIndex();
    }

    /**
     * Position of the current value among the entry values, or -1 when it is unset or not listed.
     */
    private int getChoiceIndex() {
        String valueString = getValue();
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i].equals(valueString) ) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        setParams();
        if(mValues == null || mChoices == null ) {
            throw new IllegalStateException("VoiceListPreference " +
            "requires an mValues Strings and an mChoices Strings.");
        } else if (mChoiceIndex < 0) {
            throw new IllegalStateException("VoiceListPreference " +
                    "requires an positive mChoiceIndex.");
        }
        mListView = new ListView(getContext());
        ArrayAdapter<String> arrayAdapter =
            new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_list_item_single_choice, mChoices);
        mListView.setAdapter(arrayAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(mChoiceIndex, true);
        builder.setView(mListView).create();
        // Null text leaves the dialog without an OK button, so tapping a row is the only way to
        // choose.
        builder.setPositiveButton(null, null);
    }

    public void onListItemClick(int position) {
        mChoiceIndex = position;

        // Records the positive button as clicked, so the dismissal that follows reports a positive
        // result to onDialogClosed; the value itself is saved just below.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();

        if (mChoiceIndex >= 0 && mValues != null) {
            String value = mValues[mChoiceIndex];
            // The new value is stored only if the change listener accepts it.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    /**
     * Left empty so closing the dialog stores nothing; storing happens only in onListItemClick.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    }

    @Override
    protected void showDialog(Bundle state) {
        // super.showDialog builds the dialog through onPrepareDialogBuilder, so mListView is set
        // once this call returns.
        super.showDialog(state);
        final AlertDialog dialog = (AlertDialog) getDialog();
        final ArrayList<View> views = new ArrayList<View>();
        views.add(mListView);
    }

    /**
     * Public entry point so other code can open the dialog, since showDialog is protected.
     */
    public void showAlertDialog(Bundle state) {
        showDialog(state);
    }
}
