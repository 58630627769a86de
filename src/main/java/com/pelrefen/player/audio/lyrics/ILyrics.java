package com.pelrefen.player.audio.lyrics;

import com.valdalor.browser.player.AudioPlayerImpl;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;

import java.io.File;
import java.util.List;

/**
 * Source of timed lyric sentences for the playing song. Loading may finish on another thread, so
 * sentences are ready to read once the OnLyricsLoadedListener has been called.
 */
public interface ILyrics {

	/**
	 * 重置歌词数据到初始状态
	 */
    public void reset();
    
	/**
	 * 根据当前播放的歌曲来加载歌词。<br>
	 * 该方法会根据歌曲的标题和歌手到网络查找歌词，网络查找过程在子线程进行。<br>
	 * 加载结束后通过 OnLyricsLoadedListener 通知。
	 * @param mInfo 正在播放的歌曲
	 */
    public void buildLyrics(MusicInfo mInfo);
    
	/**
	 * 根据当前播放的歌曲来加载歌词。<br>
	 * @param lyricFile 指定的歌词文件
	 * @param offset 时间偏移量
	 * @param mInfo 正在播放的歌曲
	 */
    public void buildLyrics(File lyricFile, int offset, MusicInfo mInfo);
	
    
	/**
	 * 获取当前歌曲关联的歌词文件
	 */
	public File getLyricFile();
    /**
     * 获取所有歌词句子
     */
    public List<Sentence> getAllSentences();
    
	/**
	 * 根据指定的毫秒数返回它所位于哪个句子中
	 * @param msec 毫秒数
	 */
    public int getCurrSentenceIndex(long msec);

    /**
     * Register a callback to be invoked when the lyrics has been loaded.
     *
     * @param listener the callback that will be run
     */
    void setOnLyricsLoadedListener(AudioPlayerImpl.OnLyricsLoadedListener listener);
}
