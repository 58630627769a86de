/*
 * Audio player contract built on IBasePlayer. It adds position and duration queries, the current
 * URL, the lyrics manager, registration of AudioPlayerImpl's UI listener types and switching to a
 * play-list position.
 */
package com.valdalor.browser.player;

import com.pelrefen.player.audio.lyrics.ILyrics;

public interface IAudioPlayer extends IBasePlayer {
    void start();
    int getDuration();
    int getCurrentPosition();
    String getAudioUrl();
    ILyrics getLyricsManager();

    void setUpdatePausePlayListener(AudioPlayerImpl.UpdatePausePlayListener listener);

    void setOnLyricsSeekCompleteListener(AudioPlayerImpl.OnLyricsSeekCompleteListener listener);
    void setOnLyricsScrollListener(AudioPlayerImpl.OnLyricsScrollListener listener);
    void setOnLyricsSwitchListener(AudioPlayerImpl.OnLyricsSwitchListener listener);
    void setOnCoverInfoChangeListener(AudioPlayerImpl.OnCoverInfoChangeListener listener);
    void setOnBottomBarSeekCompleteListener(AudioPlayerImpl.OnBottomBarSeekCompleteListener listener);
    void switchMusic(int toPlayIndex);
}
