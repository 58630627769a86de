/*
 * Loads timed lyrics for the song being played and answers which line covers a playback time.
 * buildLyrics picks a source: a lyrics file that exists is read at once on the caller's thread
 * with its charset detected, otherwise a web search and download run on a new thread whose result
 * comes back through takeNetLyrics. Either way the text goes through parseContents, which turns
 * each time tag into a Sentence, sorts them by start and sets each end time before the listener is
 * told. musicUrl ties results to the current song, and parseOver marks that loading for it has
 * ended, so a repeated request only notifies again.
 */
package com.pelrefen.player.audio.lyrics;

import android.content.Context;

import com.valdalor.browser.player.AudioPlayerImpl;
import com.pelrefen.player.audioplayer.playlist.MusicInfo;
import com.x.tv.R;
import com.x.utils.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class LyricsImpl implements ILyrics {
	/**
	 * 匹配方括号内的内容（不含方括号本身），如时间标签 [02:05.56] 中的 02:05.56
	 */
	private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
	
	/**
	 * Base of the search request; the system property com.x.tv.lyric_search_url overrides it, and
	 * the encoded key is appended.
	 */
	private static final String LYRIC_SEARCH_URL = "http://music.baidu.com/search/lrc?key=";
	/**
	 * Prefix joined to the relative link scraped from the search page; the property
	 * com.x.tv.lyric_download_url overrides it.
	 */
	private static final String LYRIC_DOWNLOAD_URL = "http://music.baidu.com";
	
	/**
	 * Milliseconds added to every parsed time; offset tags in the text and adjustOffset change it,
	 * and buildLyrics sets it to the caller's value.
	 */
	private int mOffset = 0;
	private File sourceFile;
	/**
	 * Full path of the song whose lyrics are wanted; web results for any other path are dropped,
	 * and it is passed to the listener.
	 */
	private String musicUrl;
	/**
	 * True once loading for musicUrl has ended, with or without lyrics.
	 */
	private Boolean parseOver = false;
	/**
	 * Kept sorted by start time after parsing; emptied before each new load and filled by
	 * parseLine.
	 */
	private List<Sentence> mSentences;
	private Context mContext;
        private AudioPlayerImpl.OnLyricsLoadedListener mOnLyricsLoadedListener;

    public LyricsImpl(Context context) {
        this.mContext = context;
        mSentences = new ArrayList<Sentence>();
        mSentences.clear();
        mOffset = 0;
        sourceFile = null;
        musicUrl = null;
    }
	/**
	 * 重置歌词数据到初始状态
	 */
    @Override
	public synchronized void reset() {
		mSentences.clear();
		mOffset = 0;
		sourceFile = null;
		musicUrl = null;
	}
	
	/**
	 * 根据当前播放的歌曲来加载歌词。<br>
	 * 该方法会根据歌曲的标题和歌手到网络查找歌词，网络查找过程在子线程进行。<br>
	 * 加载结束后通过 OnLyricsLoadedListener 通知。
	 * @param mInfo 正在播放的歌曲
	 */
    @Override
	public synchronized void buildLyrics(MusicInfo mInfo) {
		buildLyrics(null, 0, mInfo);
	}
	
	/**
	 * 根据当前播放的歌曲来加载歌词。<br>
	 * 如果指定的歌词文件存在则解析该文件，否则尝试到网络查找，网络查找过程在子线程进行。<br>
	 * 加载结束后通过 OnLyricsLoadedListener 通知。
	 * @param lyricFile 指定的歌词文件，如果为null或不存在，那么该方法会根据歌曲信息到网络查找歌词
	 * @param offset 时间偏移量； positive值表示歌词延时； negative值表示歌词提前。
	 * @param mInfo 正在播放的歌曲，如果为null，表示不需要到网络查找歌词
	 */
    @Override
	public synchronized void buildLyrics(File lyricFile, int offset, MusicInfo mInfo) {
        // Same song path, compared ignoring case, already finished: the parsed sentences are kept
        // and the listener is just called again.
        if (isParseOver(mInfo)) {
            callLyricLoadedListener();
        } else {
            parseOver = false;
            mOffset = offset;
            sourceFile = null;

            // With a null mInfo, musicUrl keeps its earlier value, so the listener gets the
            // earlier path.
            if (mInfo != null) {
                musicUrl = mInfo.getFullPath();
            }
            searchLyrics(lyricFile, mInfo);
        }
	}

	/*
	 * 加载解析歌词的入口函数
	 */
	private void searchLyrics(final File file, final MusicInfo mInfo) {
		// parseLine appends, so the list must be emptied before any source is read.
		mSentences.clear();
		// A file that exists wins over the web search, even when mInfo is given.
		if (file != null && file.exists()) {
			sourceFile = file;
			parseFile(sourceFile);
		} else if (mInfo == null) {
			// 没有歌词文件，并且没有指定用到网络去查找
			prepareForNoLyricsHints();
		} else { // 没有歌词文件，到网络查找
		    searchNetLyricFile(mInfo);
		}
	}

	/**
	 * 到网络查找歌词文件
	 */
    private void searchNetLyricFile(final MusicInfo mInfo) {

        final String title = mInfo.getMusicTitle();
        final String artist = mInfo.getMusicArtist();

        // No title means no search key, so loading ends at once with no lyrics.
        if (title == null || title.isEmpty()) {
            prepareForNoLyricsHints();
            return;
        }

        // 请求线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread, outside the object lock while it waits on the network.
                // Its result goes through takeNetLyrics, under the lock, and the listener is
                // called from this thread.
                try {
                    // 第一步：用歌曲名和歌手搜索歌词链接
                    String key = URLEncoder.encode(title, "utf-8");
                    // Artist is optional; with it the key is title, an encoded space, then artist,
                    // e.g. title Rain and artist Sky give "Rain%20Sky".
                    if (artist != null && !artist.isEmpty()) {
                        key += "%20" + URLEncoder.encode(artist, "UTF-8");
                    }
                    String url = System.getProperty("com.x.tv.lyric_search_url", LYRIC_SEARCH_URL) + key;

                    // 接收搜索结果字符串
                    String searchResultHtmlStr = LyricsDownloader.recvPageHtmlByGet(url);
                    // A null or empty page counts as not found.
                    if (searchResultHtmlStr != null && !searchResultHtmlStr.isEmpty()) {
                        // 从搜索结果的html里抓取歌词链接，下载时前置 LYRIC_DOWNLOAD_URL
                        String whichContentsBegin = "down-lrc-btn";
                        String linkBegin = "{ 'href':'";
                        String linkEnd = "' }\" href=\"#\">下载LRC歌词";

                        // The button marker and link start together locate the first download
                        // link, which runs up to linkEnd, searched from that point.
                        int ibegin = searchResultHtmlStr.indexOf(whichContentsBegin + " " + linkBegin);
                        int iend = searchResultHtmlStr.indexOf(linkEnd, ibegin);

                        String lyricRealUrl = "";
                        // The link is taken only when both markers are found in order; otherwise
                        // lyricRealUrl stays empty and the load ends with no lyrics.
                        if (ibegin > -1 && ibegin < iend && iend < searchResultHtmlStr.length()) {
                            lyricRealUrl = searchResultHtmlStr.substring(ibegin + (whichContentsBegin + " " + linkBegin).length(), iend);

                            // first match --- fuzzy match

                            // 抓取搜索结果里的歌曲名和已知的歌曲名进行比较，验证结果
                            String songName = "";

                            // (1). 抓取歌曲名
                            String titleContentsBegin = "<span class=\"song-title\"";
                            String refContentsBegin = " title=\"";
                            String refContentsEnd = "\">";

                            // The first result's title sits in the title attribute after the first
                            // song-title span.
                            int titleBegin = searchResultHtmlStr.indexOf(titleContentsBegin);
                            titleBegin = searchResultHtmlStr.indexOf(refContentsBegin, titleBegin);
                            int titleEnd = searchResultHtmlStr.indexOf(refContentsEnd, titleBegin);
                            if (titleBegin > -1 && titleBegin < titleEnd && titleEnd < searchResultHtmlStr.length()) {
                                songName = searchResultHtmlStr.substring(titleBegin + refContentsBegin.length(), titleEnd);
                            }

                            // (2). 判断
                            if (songName != null && !songName.isEmpty()) {
                                // When that title differs, ignoring case, the next download link
                                // is used if one follows; if none is found, or no title was read,
                                // the first link is kept.
                                if (!title.equalsIgnoreCase(songName)) {
                                    // 歌曲名不符，取下一个歌词链接
                                    ibegin = searchResultHtmlStr.indexOf(whichContentsBegin + " " + linkBegin, iend);
                                    iend = searchResultHtmlStr.indexOf(linkEnd, ibegin);

                                    if (ibegin > -1 && ibegin < iend && iend < searchResultHtmlStr.length()) {
                                        lyricRealUrl = searchResultHtmlStr.substring(ibegin + (whichContentsBegin + " " + linkBegin).length(), iend);
                                    }
                                }
                            }
                        }

                        if (lyricRealUrl.isEmpty()) {
                            takeNetLyrics(mInfo, null);
                        } else {
                            // 第二步：从歌词链接下载歌词文本
                            url = System.getProperty("com.x.tv.lyric_download_url", LYRIC_DOWNLOAD_URL) + lyricRealUrl;
                            // 接收歌词字符串
                            String downloadedLyricStr = LyricsDownloader.recvLyricStringByGet(url);

                            // A failed or empty download ends with no lyrics, as a missing link
                            // does.
                            if (downloadedLyricStr != null && !downloadedLyricStr.isEmpty()) {
                                takeNetLyrics(mInfo, downloadedLyricStr);
                            } else {
                                takeNetLyrics(mInfo, null);
                            }
                        }
                    } else {
                        takeNetLyrics(mInfo, null);
                    }
                } catch (UnsupportedEncodingException f) {
                    // Still ends the load through takeNetLyrics with no lyrics.
                    f.printStackTrace();
                    takeNetLyrics(mInfo, null);
                }
            }
        }).start();
    }

    /**
     * A web search's result for mInfo, or null for none. It is dropped once another song has taken
     * over, or once this song's lyrics have loaded by another way.
     */
    private synchronized void takeNetLyrics(MusicInfo mInfo, String lyrics) {
        // mInfo is the song the thread searched for, so it is never null here.
        if (parseOver || !mInfo.getFullPath().equalsIgnoreCase(musicUrl)) {
            return;
        }
        if (lyrics == null) {
            prepareForNoLyricsHints();
        } else {
            parseContents(lyrics);

            // Set after parseContents, which has already called the listener.
            parseOver = true;
        }
    }

	/*
	 * 查找到固定的歌词文件，准备解析
	 */
	private void parseFile(File file) {
		FileInputStream mFileInputStream = null;
		InputStreamReader mInputStreamReader = null;
		BufferedReader br = null;
		try {
			String encodingName = detectEncoding(file); // 若用UTF-8的解析方法解析GBK编码的歌词会出现乱码
			// An empty result from detectEncoding means detection failed, and UTF-8 is then
			// assumed.
			if (encodingName == null || encodingName.isEmpty()) encodingName = "utf-8";
			mFileInputStream = new FileInputStream(file);
			mInputStreamReader = new InputStreamReader(mFileInputStream, encodingName);
			br = new BufferedReader(mInputStreamReader);
			
			StringBuilder sb = new StringBuilder();
			String temp = null;
			// readLine drops line ends, so each line gets "\n" back and parseContents sees the
			// same line breaks.
			while ((temp = br.readLine()) != null) {
				sb.append(temp).append("\n");
			}
			parseContents(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Read or decode errors end the load with no lyrics.
			prepareForNoLyricsHints();
		} finally {
			try {
				if (mFileInputStream != null) mFileInputStream.close();
				if (mInputStreamReader != null) mInputStreamReader.close();
				if (br != null) br.close();
			} catch (Exception e) {
				e.printStackTrace();
				prepareForNoLyricsHints();
			}
			// Set in finally, so parseOver is true however reading and parsing ended.
			parseOver = true;
		}
	}
	
	/*
	 * 分析每行歌词内容
	 */
	private void parseContents(String contents) {
		// Blank text counts as no lyrics.
		if (contents == null || contents.trim().isEmpty()) {
			prepareForNoLyricsHints();
			return;
		}
		StringReader mStringReader = null;
		BufferedReader mBufferedReader = null;
		try {
			mStringReader = new StringReader(contents);
			mBufferedReader = new BufferedReader(mStringReader);
			
			String temp = null;
			while ((temp = mBufferedReader.readLine()) != null) {
				parseLine(temp.trim());
			}
			
			if (mStringReader != null) {
				mStringReader.close();
				mStringReader = null;
			}
			if (mBufferedReader != null) {
				mBufferedReader.close();
				mBufferedReader = null;
			}
			
			// Tags can come in any order and one line can give several sentences, so sorting by
			// start must come before end times are taken from neighbours.
			Collections.sort(mSentences, new Comparator<Sentence>() {
				@Override
				public int compare(Sentence object1, Sentence object2) {
					// 返回一个基本类型的整型，返回负数表示：lhs &lt; rhs；返回0表示：lhs = rhs；返回正数表示：lhs &gt; rhs。
					return (int) (object1.getStartTime() - object2.getStartTime());
				}
			});
			
			// Text with no usable time tag, such as only header tags like [ti:Name] whose parts
			// are not numbers, gives no sentences.
			if (mSentences.size() <= 0) {
				prepareForNoLyricsHints();
				return;
			}
			
			int size = mSentences.size();
			// Each sentence ends 800 ms before the next begins: a next start of 5000 gives an end
			// of 4200, and 4200 to 5000 matches no sentence. The last one runs to
			// Integer.MAX_VALUE so it stays current until the song ends.
			for (int i = 0; i < size; i++) {
				Sentence cur = mSentences.get(i);
				Sentence next = null;
				if (i + 1 < size) {
					next = mSentences.get(i + 1);
				} else { // in case the current is the last sentence.
					cur.setEndTime(Integer.MAX_VALUE);
				}
				if (next != null) cur.setEndTime(next.getStartTime() - 800);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mStringReader != null) mStringReader.close();
			if (mBufferedReader != null) {
				try {
					mBufferedReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Reached after success and after a caught error alike, so the listener hears of whatever
		// sentences were built.
		callLyricLoadedListener();
	}
	
	/**
	 * 没有找到歌词，结束解析并通知监听器
	 */
	private void prepareForNoLyricsHints() {
		parseOver = true;
        callLyricLoadedListener();
    }

    private void callLyricLoadedListener() {
        if (mOnLyricsLoadedListener != null) {
            // The first argument is true on every path, including those with no lyrics; the
            // listener gets this object to read the sentences.
            mOnLyricsLoadedListener.onLoaded(true, musicUrl, this);
        }
    }
	
	/*
	 * 分析固定格式的歌词内容，有些格式只能在网上找到
	 */
	private void parseLine(String line) {
		if (line == null || line.isEmpty()) return;
		
		// 以第一个例子分析
		// "[00:00.91][00:10.18][00:15.16]三原色外婆 [00:18.53][00:23.53]
		// 小时后婆[00:24.16][00:28.13][00:31.99]"
		Matcher matcher = pattern.matcher(line);
		// Tags seen since the last stretch of text; all of them share the text that follows them.
		List<String> temp = new ArrayList<String>();
		int lastIndex = -1;
		int lastLength = -1;
		while (matcher.find()) {
			String str = matcher.group();
			// 得到[]里的具体字符串后还需要在原始的line字符串 手工复原该字符串(因为[](方括号)在正则对象里是匹配外)
			int currIndex = line.indexOf("[" + str + "]");
			
			// The gap exceeds the previous tag length plus 2 brackets only when text lies between
			// the two tags. In "[00:01.00][00:05.00]Hi[00:09.00]" the third tag is at 22, the
			// second at 10, and 12 > 8 + 2, so "Hi" gets sentences at 1000 and 5000 ms and the
			// list restarts with the third tag.
			if (lastIndex != -1 && currIndex - lastIndex > lastLength + 2) {
				// 上一个时间标签和当前时间标签中间有文字
				
				String content = line.substring(lastIndex + lastLength + 2, currIndex);
				for (String t : temp) {
					long time = parseTime(t);
					// 把解析出来的多个时间点，分别与同一段内容封装成新句子
					if (time != -1 && content != null && !content.isEmpty()) {
						XLog.d("content = " + content + ",t = " + time);
						mSentences.add(new Sentence(content, time));
					}
				}
				
				temp.clear();
			}
			// 收集连续的时间标签
			temp.add(str);
			
			lastIndex = currIndex;
			lastLength = str.length();
		}
		
		if (!temp.isEmpty()) {
			// 最后一个时间标签之后的内容
			try {
				// Text after the last tag; in the example above it is empty, so 00:09.00 makes no
				// sentence.
				int contentStart = lastIndex + lastLength + 2;
				if (contentStart > line.length()) contentStart = line.length();
				String content = line.substring(contentStart);
				for (String d : temp) {
					long time = parseTime(d);
					
					if (time != -1 && content != null && !content.isEmpty()) {
						mSentences.add(new Sentence(content, time));
						XLog.d("content = " + content + ";   duration: " + time);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 把时间标签解析为毫秒数，无效时返回-1；offset标签会累加到整体偏移量
	 */
	private long parseTime(String time) {
		// -1 marks an unusable tag, which parseLine skips.
		long ret = -1;
		if (time != null && !time.isEmpty()) {
			// Splits on ':' and '.', so "02:05.56" gives three parts and "02:05" two; any other
			// count returns -1.
			String[] s = time.split("\\:|\\.");

			if (s.length >= 2) {
				if (s.length == 2) { // example: [02:05],s[0,1]
					try {
						// An [offset:500] tag adds 500 ms to mOffset and is not a time itself; it
						// shifts only tags parsed after it.
						if (s[0].equalsIgnoreCase("offset")) {
							mOffset += Integer.parseInt(s[1]);
							XLog.d("整体的偏移量：" + mOffset);
						} else {
							int min = Integer.parseInt(s[0]);
							int sec = Integer.parseInt(s[1]);
							if (min >= 0 && sec >= 0 && sec < 60) {
								// Example: [02:05] gives 1000 × 125 = 125000 ms plus mOffset.
								ret = 1000L * (min * 60 + sec) + mOffset;
							} else {
								// Caught just below and only logged, so the result stays -1.
								throw new RuntimeException(mContext.getResources().getString(R.string.lyrics_time_invalid));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (s.length == 3) { // example: [02:05.56],s[0,1,2]
					try {
						int min = Integer.parseInt(s[0]);
						int sec = Integer.parseInt(s[1]);
						int mm = Integer.parseInt(s[2]);
						if (min >= 0 && sec >= 0 && sec < 60 && mm >= 0 && mm <= 99) {
							// The third part is hundredths: [02:05.56] gives 125000 + 560 = 125560
							// ms plus mOffset.
							ret = 1000L * (min * 60 + sec) + 10 * mm + mOffset;
						} else {
							throw new RuntimeException(mContext.getResources().getString(R.string.lyrics_time_invalid));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 根据指定的毫秒数返回它所位于哪个句子中
	 * @param msec 毫秒数
	 */
    @Override
	public synchronized int getCurrSentenceIndex(long msec) {
		// Linear scan taking the first match; -1 when msec lies before the first sentence, in a
		// gap between two, or there are no lyrics.
		int index = -1;
		for (Sentence sentence : mSentences) {
			if (sentence.isInSentence(msec)) {
				index = mSentences.indexOf(sentence);
				break;
			}
		}
		return index;
	}
	
	/**
	 * 根据指定偏移量修改歌词的偏移时间
	 * @param offset 偏移量
	 */
	public synchronized void adjustOffset(int offset) {
		// mOffset applies to tags parsed later; the sentences already built move by offset too.
		if (mSentences.size() > 1) {
			// With one sentence or none nothing changes, mOffset included. Example: offset 500
			// moves a sentence at 1000 to 4200 to 1500 to 4700.
			mOffset += offset;
			for (Sentence sentence : mSentences) {
				sentence.setStartTime(sentence.getStartTime() + offset);
				sentence.setEndTime(sentence.getEndTime() + offset);
			}
		}
	}
	
	/**
	 * 判断给定文件编码类型
	 * @param file 给定歌词文件
	 * @return 检测到的编码名，检测失败时为空字符串
	 */
	private String detectEncoding(File file) {
		byte[] buf = new byte[4096];
		FileInputStream fis = null;
		UniversalDetector detector = null;
		String encoding = null;
		try {
			fis = new FileInputStream(file);
			detector = new UniversalDetector(null);
			int nread;
			// Reads 4096-byte chunks until the file ends or the detector has decided.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, nread);
			}
			// 通知数据传送完毕
			detector.dataEnd();
			// 获取检测编码结果
			encoding = detector.getDetectedCharset();
			// Callers take the empty string as a failed detection.
			if (encoding == null) encoding = "";
		} catch (FileNotFoundException e) {
			encoding = "";
		} catch (IOException e) {
			encoding = "";
		} finally { // 最后记得关闭文件,释放系统资源
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (detector != null) detector.reset();
		}
		return encoding;
	}
	
	/**
	 * 获取当前歌曲关联的歌词文件
	 */
    @Override
	public File getLyricFile() {
		return sourceFile;
	}

	/**
	 * 获取所有歌词句子
	 */
    @Override
	public synchronized List<Sentence> getAllSentences() {
		// Returns the internal list itself, so a later load clears and refills what the caller
		// holds.
		return mSentences;
	}

    private boolean isParseOver(MusicInfo mInfo) {
        // Only the same song path, ignoring case, can count as finished; a null mInfo never does,
        // so it always loads again.
        if (mInfo != null && mInfo.getFullPath().equalsIgnoreCase(musicUrl)) {
            return parseOver;
        }
        return false;
    }

	public String minusExtension(String name) {
		if (name == null) return "";
		
		// "song.mp3" gives "song", a name without a dot comes back whole, and null gives "".
		int extIndex = name.lastIndexOf(".");
		if (extIndex < 0) extIndex = name.length();
		return name.substring(0, extIndex);
	}
	
	public String getMusicUrl() {
		return musicUrl == null ? "" : musicUrl;
	}
    @Override
    public void setOnLyricsLoadedListener(AudioPlayerImpl.OnLyricsLoadedListener listener) {
        mOnLyricsLoadedListener = listener;
    }
}
