/*
 * Turns lists of speech-recognition candidates into browser commands. Each public method walks the
 * candidates in order and strips their spaces. It narrows the text with regex patterns from string
 * resources and hands it to a private method of the same name, stopping at the first candidate
 * that parses. Results are kept in shared fields: mCmdType holds the command kind, mCmdObj a
 * zero-based item index, and mVoiceCmdString the text last worked on, so callers read the getters
 * right after a call returns true. Nothing resets these fields, so a failed parse can leave values
 * from an earlier or partial attempt.
 */
package com.x.tv.voice;

import android.content.Context;
import android.util.Log;

import com.x.tv.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceKeyMap {

    // constants for orders
    public static final int ORDER_BOOKMARK = 700;
    /**
     * Command kinds that have no menu id; mCmdType is compared against them alongside the R.id
     * menu ids stored in ARRAY_ORDER.
     */
    public static final int ORDER_HISTORY = 701;
    public static final int ORDER_SAVED = 702;
    public static final int ORDER_UP = 703;
    public static final int ORDER_DOWN = 704;
    private Context mContext = null;
    /**
     * Stays -1 until a parse sets it; afterwards holds either an ORDER_ constant or an R.id menu
     * id.
     */
    private int mCmdType = -1;

    /**
     * Spoken item number minus 101, so "101" gives 0 and "105" gives 4; a number below 101 leaves
     * it negative and the parse reports false.
     */
    private int mCmdObj = -1;
    private String mVoiceCmdString = "";

    public int getCmdType() {
        return mCmdType;
    }

    public int getCmdObj() {
        return mCmdObj;
    }

    public String getVoiceCmdString() {
        return mVoiceCmdString;
    }

    public void setVoiceCmdString(String voiceCmdString) {
        mVoiceCmdString = voiceCmdString;
    }

    public VoiceKeyMap(Context con) {
        mContext = con;

    }

    // command types, index-aligned with R.array.combo_voice_orders_key
    private final int[] ARRAY_ORDER = new int[] {

    ORDER_BOOKMARK,
            ORDER_HISTORY,
            ORDER_UP,
            ORDER_UP,
            ORDER_DOWN,
            ORDER_DOWN,
            R.id.delete_all_context_menu_id,
            R.id.open_context_menu_id,
            R.id.edit_context_menu_id,
            R.id.save_to_bookmarks_menu_id,
            R.id.copy_url_context_menu_id,
            R.id.delete_context_menu_id,
            R.id.homepage_context_menu_id
    };

    public boolean systemVoiceOperate(ArrayList<String> results) {
        boolean isValidOperation = false;

        // A null or empty list returns false without touching any field.
        if (results != null && results.size() != 0) {
            for (int i = 0; i < results.size() && !isValidOperation; i++) {
                mVoiceCmdString = results.get(i).replaceAll(" ", "");
                // Keeps the spoken text because the private systemVoiceOperate overwrites
                // mVoiceCmdString with CworldController.mMateString; on a hit this saved text goes
                // to CworldController.voiceHitString.
                String tmpString = mVoiceCmdString;
                if (mVoiceCmdString.length() > 0) {
                    tmpString = new String(mVoiceCmdString.toCharArray());
                }
                isValidOperation = systemVoiceOperate(mVoiceCmdString);
                if (isValidOperation) {
                    CworldController.voiceHitString = tmpString;
                    break;
                }
            }
        }

        return isValidOperation;
    }

    public boolean parseVoiceID(ArrayList<String> results) {
        boolean isValidOperation = false;

        // mCmdObj keeps the value from the last candidate tried, even when that candidate failed.
        for (int i = 0; i < results.size() && !isValidOperation; i++) {
            mVoiceCmdString = results.get(i).replaceAll(" ", "");
            String pattern_id = mContext.getString(R.string.voice_pattern_id);
            Pattern p = Pattern.compile(pattern_id);
            Matcher m = p.matcher(mVoiceCmdString);
            // When the id pattern matches, only its first match is parsed; otherwise the whole
            // spaceless text is tried as a number.
            if (m.find()) {
                mVoiceCmdString = m.group();
            }
            isValidOperation = parseVoiceID(mVoiceCmdString);
        }

        return isValidOperation;
    }

    public boolean parseComboKeys(ArrayList<String> results) {
        boolean isValidOperation = false;

        for (int i = 0; i < results.size() && !isValidOperation; i++) {
            mVoiceCmdString = results.get(i).replaceAll(" ", "");
            boolean matched = false;

            Pattern p = Pattern.compile(mContext.getString(R.string.voice_pattern_single));
            Matcher m = p.matcher(mVoiceCmdString);
            // The single-command pattern is tried before the double one; a match that also fits
            // the save-bookmark pattern is rewritten to the bookmark text so it lands on that
            // entry of the orders array.
            if (m.find()) {
                if (m.group().matches(mContext.getString(R.string.voice_pattern_save_bookmark))) {
                    mVoiceCmdString = mContext.getString(R.string.voice_pattern_bookmark);
                } else {
                    mVoiceCmdString = m.group();
                }
                matched = true;
            }

            if (!matched) {
                Pattern p1 = Pattern.compile(mContext.getString(R.string.voice_pattern_double));
                Matcher m1 = p1.matcher(mVoiceCmdString);
                if (m1.find()) {
                    // The text is replaced by the two groups joined only when the second group
                    // took part; otherwise the spaceless text is parsed unchanged.
                    if (m1.group(2) != null) {
                        mVoiceCmdString = m1.group(1) + m1.group(2);
                    }
                }
            }

            isValidOperation = parseComboKeys(mVoiceCmdString);
        }

        return isValidOperation;
    }

    private boolean parseComboKeys(String str) {
        boolean ret = false;

        if (str != null && !str.isEmpty()) {
            String[] orders = mContext.getResources().getStringArray(R.array.combo_voice_orders_key);
            if (orders == null || orders.length == 0) {
                return ret;
            }
            try {
                // A bare number such as "103" means opening item 2.
                int id = Integer.parseInt(str);
                // spoken ids start at 101
                mCmdObj = id - 101;
                if (mCmdObj >= 0) {
                    ret = true;
                    // id cmd
                    mCmdType = R.id.open_context_menu_id;
                }
            } catch (NumberFormatException e) {
                Log.v("Exception", " 1 NumberFormatException: " + e.getMessage());
                // The first order that is a prefix of str wins, so an entry that is also the start
                // of a later entry shadows it; entry i maps to ARRAY_ORDER[i].
                for (int i = 0; i < orders.length; i++) {
                    int index = str.indexOf(orders[i]);
                    if (index == 0) {
                        // ordered cmd
                        mCmdType = ARRAY_ORDER[i];
                        String tmp = str.substring(orders[i].length()).trim();

                        // With nothing after the order text, only list-wide commands succeed, with
                        // item 0; other orders move on to the next entry, though mCmdType already
                        // holds their type.
                        if (tmp == null || tmp.isEmpty()) {
                            if ((mCmdType == R.id.delete_all_context_menu_id)
                                    || (mCmdType == ORDER_BOOKMARK)
                                    || (mCmdType == ORDER_HISTORY)
                                    || (mCmdType == ORDER_SAVED)
                                    || (mCmdType == ORDER_UP)
                                    || (mCmdType == ORDER_DOWN)) {
                                mCmdObj = 0;
                                ret = true;
                                break;
                            }
                            continue;
                        }
                        // Order text followed by "104" gives item 3; any prefix match with
                        // trailing text ends the search, whether or not the number parses.
                        try {
                            int id = Integer.parseInt(tmp);
                            mCmdObj = id - 101;
                            if (mCmdObj >= 0) {
                                ret = true;
                            }

                        } catch (NumberFormatException e1) {

                            Log.v("Exception", "2 NumberFormatException: " + e1.getMessage());
                        }
                        break;
                    }
                }
            }
        }

        return ret;
    }

    private boolean systemVoiceOperate(String str) {
        // Checks run in the order search, open-web-page, return; after each of the first two,
        // mVoiceCmdString is copied from CworldController.mMateString whatever the result.
        boolean ret = CworldController.isSearchOrders(str);
        mVoiceCmdString = CworldController.mMateString;
        if (!ret) {
            ret = CworldController.isOpenWebPageOrders(str);
            mVoiceCmdString = CworldController.mMateString;
            if (!ret) {
                String matchString = mContext.getResources().getString(
                        R.string.voice_pattern_single_return);
                // The result then depends on whether the return-pattern resource text equals the
                // return-main text, ignoring case, and not on str beyond the match.
                if (str.matches(matchString)) {// return
                    ret = matchString.equalsIgnoreCase(mContext.getResources().getString(
                            R.string.voice_system_return_main));
                    mVoiceCmdString = mContext.getResources().getString(
                            R.string.voice_system_return_main);
                }
            }
        }
        return ret;
    }

    /**
     * Accepts only a plain decimal number, with the same 101 offset as parseComboKeys, but never
     * sets mCmdType.
     */
    private boolean parseVoiceID(String str) {
        boolean ret = false;
        if (str == null || str.isEmpty()) {
            return ret;
        }
        try {
            int id = Integer.parseInt(str);
            mCmdObj = id - 101;
            if (mCmdObj >= 0) {
                ret = true;
            }

        } catch (NumberFormatException e) {
            Log.v("Exception", "NumberFormatException: " + e.getMessage());
        }
        return ret;

    }
}
