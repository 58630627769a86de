/*
 * Keeps the player's playlist as an ordered list of MusicInfo plus a current index curPos, where
 * -1 means no track is current. Adding, removing and switching update both and report to the
 * player through listeners: code 41 asks it to play an index, and code 40 reports a list change.
 * When a track becomes current, getCurParsedMusicInfo either requests lyrics at once or starts a
 * MusicInfoParser. That parser's callback, on the parser thread, requests lyrics and copies parsed
 * details into the list entry with the same path. setMode ignores its argument, and getPlayMode
 * always returns ordered looping.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.content.Context;

import com.valdalor.browser.player.AudioPlayerImpl;

import java.util.ArrayList;
import java.util.Arrays;

public class XLargePlayListManagerImpl implements IPlayListManager {
    protected Context mContext;
    protected AudioPlayerImpl.OnPlayListChangeListener mOnPlayListChangeListener;
    protected AudioPlayerImpl.OnPlayRequestListener mOnPlayRequestListener;
    protected AudioPlayerImpl.OnLyricsRequestListener mOnLyricsRequestListener;
    protected AudioPlayerImpl.OnCoverInfoChangeListener mOnCoverInfoChangeListener;

    protected int curPos = -1;
    protected ArrayList<MusicInfo> curMusicList = new ArrayList<MusicInfo>(12);

    public XLargePlayListManagerImpl(Context context) {
        mContext = context;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }


    /**
     * Matches by exact, case-sensitive path and updates only the first match. Lyrics are requested
     * even when no entry matches.
     */
    private MusicInfoParser.OnParseMusicComplete parsedRequestCallback = new MusicInfoParser.OnParseMusicComplete() {
        @Override
        public void OnParseComplete(MusicInfo musicInfo) {
            if (musicInfo != null) {
                if (mOnLyricsRequestListener != null)
                    mOnLyricsRequestListener.OnLyricsRequest(musicInfo);
                for (int i = 0; i < curMusicList.size(); i++) {
                    if (curMusicList.get(i).getFullPath().equals(musicInfo.getFullPath())) {
                        curMusicList.get(i).setMusicTitle(musicInfo.getMusicTitle());
                        curMusicList.get(i).setMusicArtist(musicInfo.getMusicArtist());
                        curMusicList.get(i).update(musicInfo);
                        break;
                    }
                }
            }
        }
    };

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Clears each entry and empties the list, then drops every listener and the context. The list
     * object itself is kept.
     */
    @Override
    public void destory() {
        if (curMusicList != null) {
            for (MusicInfo mInfo : curMusicList) {
                mInfo.clear();
            }
            curMusicList.clear();
        }

        mOnCoverInfoChangeListener = null;
        mOnLyricsRequestListener = null;
        mOnPlayListChangeListener = null;
        mOnPlayRequestListener = null;
        mContext = null;
    }

    @Override
    public void setMode(PlayListMode mode) {

    }

    @Override
    public PlayListMode getPlayMode() {
        return PlayListMode.PLAYMODE_PLAYLIST_ORDER_LOOP;
    }

    /**
     * An out-of-range position, including any position on an empty list, falls back to 0, and the
     * play request is sent either way.
     */
    @Override
    public void setCurPos(int pos) {
        if (pos >= 0 && pos < curMusicList.size()) {
            curPos = pos;
        } else {
            curPos = 0;
        }
        notifyPlayer(41, curPos);
    }

    @Override
    public int getCurPos() {
        return curPos;
    }

    @Override
    public MusicInfo getMusicInfo(int pos) {
        return (pos < 0 || pos >= curMusicList.size()) ? null : curMusicList.get(pos);
    }

    /**
     * Entries with an empty path are ignored. An unparsed entry gets a fresh parser on each call,
     * while a parsed one goes straight to the lyrics listener.
     */
    public void getCurParsedMusicInfo(MusicInfo mInfo) {
        if (mInfo == null || mInfo.getFullPath().isEmpty()) {
            return;
        }
        if (!mInfo.isParsed()) {
            MusicInfoParser musicInfoParser = new MusicInfoParser();
            musicInfoParser.getMusicInfo(mInfo, parsedRequestCallback);
        } else {
            if (mOnLyricsRequestListener != null) mOnLyricsRequestListener.OnLyricsRequest(mInfo);
        }
    }

    @Override
    public MusicInfo getCurMusicInfo() {
        return (curPos < 0 || curPos > curMusicList.size() - 1 || curMusicList == null) ? null
                : curMusicList.get(curPos);
    }

    @Override
    public String getCurUrl() {
        String url = null;
        MusicInfo mInfo = getCurMusicInfo();
        if (mInfo != null) url = mInfo.getFullPath();
        return url;
    }

    /**
     * Examples with three tracks: from curPos 2, next gives 3, which wraps to 0; from curPos 0,
     * previous gives -1, which wraps to 2; an absolute 7 wraps to 0. From curPos -1, next selects
     * 0. Returns null on an empty list and sends no player notice.
     */
    @Override
    public String switchMusic(int order) {
        String url = null;
        if (curMusicList != null && curMusicList.size() > 0) {
            int pos = curPos;
            int musicLen = curMusicList.size();
            // -3: next, -4: previous, otherwise an absolute position
            if (order == AudioPlayerImpl.AUDIO_NEXT_TRACK) {
                pos++;
            } else if (order == AudioPlayerImpl.AUDIO_PREVIOUS_TRACK) {
                pos--;
            } else {
                pos = order;
            }

            if (pos >= musicLen) {
                pos = 0;
            } else if (pos < 0) {
                pos = Math.max(0, musicLen - 1);
            }
            curPos = pos;
            MusicInfo mInfo = curMusicList.get(curPos);
            getCurParsedMusicInfo(mInfo);
            url = getCurUrl();
        }
        return url;
    }

    /**
     * Values other than 40 and 41 are ignored, and a missing listener drops the notice.
     */
    private void notifyPlayer(int what, int toPlayIndex) {
        switch (what) {
            // play list changed
            case 40:
                if (mOnPlayListChangeListener != null) {
                    mOnPlayListChangeListener.onPlayListChange(toPlayIndex);
                }
                break;
            // play request
            case 41:
                if (mOnPlayRequestListener != null) {
                    mOnPlayRequestListener.OnPlayRequest(toPlayIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With toPlay, the items are appended and the current index, or 0 if there is none, is sent as
     * a play request. Without it, curPos becomes -1 after the items are appended.
     */
    private void enqueue(MusicInfo[] mInfos, boolean toPlay) {
        synchronized (this) {
            if (toPlay) {
                add2PlayList(mInfos);
                if (curPos < 0) {
                    curPos = 0;
                }
                notifyPlayer(41, curPos);
            } else {
                curPos = -1;
                add2PlayList(mInfos);
            }
        }
    }

    /**
     * Inserting at count + i appends the items in their given order. The only caller passes a
     * non-empty array.
     */
    protected void add2PlayList(MusicInfo[] mInfos) {
        int addlen = mInfos.length;
        if (addlen > 0) {
            int count = getListCount();
            for (int i = 0; i < addlen; i++) {
                curMusicList.add(count + i, mInfos[i]);
            }
        }

    }

    /**
     * curPos first becomes the position of the first incoming path, or -1, before duplicates are
     * removed. Example: list [A, B] plus [B, C] with toPlay gives curPos 1, appends C and requests
     * index 1, while [C] alone gives -1, which enqueue turns into 0. If every item is already
     * listed and toPlay is set, nothing is added, an unlisted first path falls back to the
     * previous valid index or 0, and play is requested.
     */
    @Override
    public void add2Playlist(MusicInfo[] mInfos, boolean toPlay) {
        if (mInfos == null || mInfos.length == 0)
            return;
        int pos = curPos;
        curPos = getPosInList(mInfos[0].getFullPath());
        if (curMusicList != null && curMusicList.size() > 0) {
            // Only compared against entries already listed, so duplicates within the incoming
            // array stay.
            mInfos = filterRepeatMusic(mInfos);
            if (toPlay && (mInfos == null || mInfos.length == 0)) {
                if (curPos < 0) {
                    curPos = (pos < 0 || pos >= curMusicList.size()) ? 0 : pos;
                }
                notifyPlayer(41, curPos);
                return;
            }
        }
        if (mInfos != null && mInfos.length > 0) {
            enqueue(mInfos, toPlay);
        }
    }


    @Override
    public void clearPlayList() {
        removeMusics(Integer.MAX_VALUE);
    }

    @Override
    public void removeMusics(int pos) {
        if (curMusicList == null || curMusicList.size() == 0 || pos < 0)
            return;
        boolean isNotifyPlayer = false;
        synchronized (this) {
            // an out-of-range position clears the whole list
            if (pos >= curMusicList.size() || (curMusicList.size() == 1 && pos == 0)) {
                curPos = -1;
                curMusicList.clear();
                isNotifyPlayer = true;
            } else {
                // Removing at or before the current index shifts it down by one. Removing the
                // current track itself also notifies the player. Example: [A, B, C] with curPos 0
                // and remove 0 gives -1, which wraps to the new last index 1.
                if (pos <= curPos) {
                    if (pos == curPos) {
                        isNotifyPlayer = true;
                    }
                    curPos--;
                }

                curMusicList.remove(pos);

                if (curPos < 0) {
                    curPos = curMusicList.size() - 1;
                }
            }
            if (isNotifyPlayer)
                notifyPlayer(40, curPos);
        }

    }

    /**
     * 返回url在播放列表中的位置，不存在则返回-1
     */
    @Override
    public int getPosInList(String url) {
        int pos = -1;
        if (curMusicList == null || curMusicList.isEmpty()) {
            return pos;
        }
        // Compares case-insensitively and stops at the first match, unlike the parse callback,
        // which compares paths case-sensitively.
        for (MusicInfo mInfo : curMusicList) {
            if (mInfo.getFullPath().equalsIgnoreCase(url)) {
                pos = curMusicList.indexOf(mInfo);
                break;
            }
        }
        return pos;
    }

    /**
     * 把要添加到播放列表中的项过滤掉重复的项
     */
    private MusicInfo[] filterRepeatMusic(MusicInfo[] musicInfos) {
        ArrayList<MusicInfo> mInfos = new ArrayList<MusicInfo>(Arrays.asList(musicInfos));
        // Walks backwards so remove(i) never shifts an element not yet visited. Returns null, not
        // an empty array, when every item is already listed.
        for (int i = mInfos.size() - 1; i >= 0; i--) {
            for (MusicInfo musicInfo : curMusicList) {
                if (mInfos.get(i).getFullPath().equalsIgnoreCase(musicInfo.getFullPath())) {
                    mInfos.remove(i);
                    break;
                }
            }
        }
        if (mInfos.size() > 0) {
            return mInfos.toArray(new MusicInfo[mInfos.size()]);
        }
        return null;
    }

    @Override
    public int getListCount() {
        return (curMusicList != null) ? curMusicList.size() : 0;
    }

    @Override
    public ArrayList<MusicInfo> getCurPlayList() {
        return curMusicList;
    }

    @Override
    public void setOnPlayListChangeListener(AudioPlayerImpl.OnPlayListChangeListener listener) {
        mOnPlayListChangeListener = listener;
    }

    @Override
    public void setOnPlayRequestListener(AudioPlayerImpl.OnPlayRequestListener listener) {
        mOnPlayRequestListener = listener;
    }

    @Override
    public void setOnLyricsRequestListener(AudioPlayerImpl.OnLyricsRequestListener listener) {
        mOnLyricsRequestListener = listener;
    }

    @Override
    public void setOnCoverInfoChangeListener(AudioPlayerImpl.OnCoverInfoChangeListener listener) {
        mOnCoverInfoChangeListener = listener;
    }
}
