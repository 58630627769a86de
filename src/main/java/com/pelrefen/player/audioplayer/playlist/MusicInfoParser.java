/*
 * Reads song metadata for playlist entries on a background thread and hands the filled MusicInfo
 * to a callback. getMusicInfo wraps one entry in a list and starts a ParserThread. That thread
 * sorts each path into HTTP or local and fills one reused MusicInfo through a MusicInfoAnalyzer.
 * Remote content comes from an HttpRequester, and local MP3 or WMA files are read with
 * RandomAccessFile by the static ParseMp3Header. The audioType field is shared state: the thread
 * and parseAudioTypeByURL write it, and the buffer variant of ParseMp3Header reads it to choose
 * between ID3 and WMA parsing.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.util.Log;

import com.x.utils.XLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicInfoParser {

    private static final String fileTAG1 = "file://";
    private static final String fileTAG2 = "file:///";
    private static final String backslash = "/";

    public interface OnParseMusicComplete{
        void OnParseComplete(MusicInfo musicInfo);
    }

    private final String httpPattern = "https?://.*";
    // 20: mp3, 21: wma, 22: wmv, 23: aac, 24: ogg, 25: other
    private int audioType = 25;
    
	public MusicInfoParser(){
	}
	
	/**
	 * Returns at once. The callback fires later on the new thread, once for this entry, even when
	 * parsing throws an Exception.
	 */
	public void getMusicInfo(MusicInfo mInfo , OnParseMusicComplete onParseMusicComplete){
        XLog.d("getMusicInfo url " + mInfo.getFullPath());
        final ArrayList<MusicInfo> urls = new ArrayList<MusicInfo>();
        urls.add(mInfo);
		new ParserThread(urls,onParseMusicComplete).start();
	}
	
	/**
	 * Walks its list in order and reuses the single MusicInfo and analyzer built in the
	 * constructor, so the callback receives that same object for every entry.
	 */
	private class ParserThread extends Thread {
		private int index = 0;
		// 30: local source, 31: http source
		private int sourceType = 30;
		private MusicInfo musicInfo = null;
		private List<MusicInfo> mMusicUrls;
		private MusicInfoAnalyzer musicInfoAnalyzer = null;
		private HttpRequester request = null;
        private OnParseMusicComplete mOnParseMusicComplete = null;
		public ParserThread(List<MusicInfo> musicUrls , OnParseMusicComplete onParseMusicComplete) {
			mMusicUrls = musicUrls;
			request = new HttpRequester();
			musicInfo = new MusicInfo();
			musicInfoAnalyzer = new MusicInfoAnalyzer(musicInfo);
            mOnParseMusicComplete = onParseMusicComplete;
		}
		
		@Override
		public void run() {

            while (index < mMusicUrls.size()){
                try {
                    String urlString = mMusicUrls.get(index).getFullPath();
                    XLog.d("urlString is " + urlString);
                    // Null or empty paths fall through to the local branch.
                    if (urlString != null
                            && urlString.length() > 0 && urlString.matches(httpPattern))
                        sourceType = 31;
                    else
                        sourceType = 30;

                    // Called before each entry because the analyzer and its MusicInfo are reused
                    // across iterations.
                    musicInfoAnalyzer.clear();
                    if (musicInfo != null) {
                        musicInfo.setUrl(urlString);
                        musicInfo.setSongId(mMusicUrls.get(index).getSongId());
                    }
                    if (musicInfoAnalyzer == null)
                        break;
                    if (sourceType == 31) {
                        // Type, tag size and duration are read from the same requester after
                        // sendGet, so they describe this response. Nothing is parsed when the
                        // response or its content is null.
                        HttpRespons hr = request.sendGet(urlString);
                        if (hr != null && hr.getContent() != null) {
                            audioType = request.getAudioType();
                            if (audioType == 20) {
                                // 15: ID3v2, 14: ID3v1
                                if (request.getTagSize() > 0) {
                                    musicInfoAnalyzer.setID3Ver(15);
                                    musicInfoAnalyzer.setTagSize(request.getTagSize());
                                } else {
                                    musicInfoAnalyzer.setID3Ver(14);
                                }

                                ParseMp3Header(musicInfoAnalyzer, hr.getContent());
                            } else if (audioType == 21) {
                                ParseMp3Header(musicInfoAnalyzer, hr.getContent());
                            }

                            musicInfo.setDuration(request.getDuration());
                        }
                    } else {
                        // Local entries get their type from the extension, and only mp3 (20) and
                        // wma (21) files are read. Other types go to the callback unread.
                        parseAudioTypeByURL(urlString);
                        if (audioType == 20 ||
                                audioType == 21 ){

                            if(urlString.contains(fileTAG1)) {
                                if(urlString.contains(fileTAG2)) {
                                    urlString = urlString.replace(fileTAG2 , backslash);
                                }else{
                                    urlString = urlString.replace(fileTAG1 , backslash);
                                }
                            }
                            ParseMp3Header(musicInfoAnalyzer, new File(urlString), audioType);
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every entry, including ones whose parsing threw, so the caller hears
                // back once per entry.
                mOnParseMusicComplete.OnParseComplete(musicInfo);
                index++;
            }
            mMusicUrls = null;
			musicInfoAnalyzer = null;
			musicInfo = null;
			request = null;
		}
	}

	/**
	 * Reads tags straight from a local file. A null analyzer or file, or a type other than 20 or
	 * 21, makes it do nothing, and I/O errors are printed rather than thrown.
	 */
	protected static void ParseMp3Header(MusicInfoAnalyzer musicInfoAnalyzer, File file, int audioType) {

		if (musicInfoAnalyzer != null) {
			if (file != null) {
				if ((audioType == 20) || (audioType == 21)) {
					byte[] temp = null;
					// Each call opens its own file; the finally block closes it.
					RandomAccessFile randomAccessFile = null;
					try {

						randomAccessFile = new RandomAccessFile(file, "r");
						musicInfoAnalyzer.setMusicSize((int) file.length());
						if (audioType == 20) {
							boolean bReParse = false;
							// 14: ID3v1, 15: ID3v2, 16: ID3v2 that may also carry an ID3v1 tag
							int ID3Version = musicInfoAnalyzer.getID3Ver(file);
							if ((ID3Version == 15) || (ID3Version == 16)) {
								// The tag body after the 10-byte header is read, capped at what
								// the file holds. For example, tag size 5000 in a 3000-byte file
								// gives a 2990-byte buffer. Tag sizes of 20 or less skip this
								// read.
								if (musicInfoAnalyzer.getTagSize() > 20) {
									long available = Math.max(0L, randomAccessFile.length() - 10L);
									byte[] buffer = new byte[(int) Math.min(musicInfoAnalyzer.getTagSize(), available)];
									// skip the 10-byte ID3v2 header
									randomAccessFile.seek(10L);
									randomAccessFile.read(buffer);
									musicInfoAnalyzer.parseID3V2(buffer);
								}						

								// For version 16 the ID3v1 tag is read as well, but only when the
								// v2 tag left the title or artist null or empty.
								if (ID3Version == 16) {
									String title = musicInfoAnalyzer.getMusicTitle();
									String artist = musicInfoAnalyzer.getMusicArtist();
									if ((title == null) || (title.isEmpty()) || (artist == null) || (artist.isEmpty()) )
										bReParse = true;
								}

							}

							if ((ID3Version == 14) || (bReParse)) {
								// ID3v1 tag is the last 128 bytes of the file
								temp = new byte[128];
								// A file shorter than 128 bytes gives a negative offset, so seek
								// throws an IOException, which the catch below prints.
								randomAccessFile.seek(randomAccessFile.length() - 128L);
								randomAccessFile.read(temp);
								musicInfoAnalyzer.parseID3V1(temp);
							} 

						}

						else if (audioType == 21) {
							// Reads the first 30 bytes. The first 16 are compared with WMAHead,
							// and bytes 16 to 23 hold the header size.
							int[] sHead = null;
							temp = new byte[30];
							randomAccessFile.seek(0L);
							randomAccessFile.read(temp);
							sHead = new int[16];
							for (int i = 0; i < 16; i++) {
								sHead[i] = temp[i] & 0xFF;
							}
							int tagsize = 0;
							if ((sHead != null) && (Arrays.equals(sHead, AudioConstantDefine.WMAHead))) {
								// header object size, 64-bit little endian
								long head0 = temp[16] & 0xFF;
								long head1 = temp[17] & 0xFF;
								long head2 = temp[18] & 0xFF;
								long head3 = temp[19] & 0xFF;
								long head4 = temp[20] & 0xFF;
								long head5 = temp[21] & 0xFF;
								long head6 = temp[22] & 0xFF;
								long head7 = temp[23] & 0xFF;
								// For example, bytes 16 to 23 of 00 10 00 00 00 00 00 00 give
								// 0x1000 = 4096.
								long headerSize = head0 + (head1 << 8) + (head2 << 16) + (head3 << 24) + (head4 << 32) + (head5 << 40) + (head6 << 48) + (head7 << 56);
								// Clamped to the file length and the int range, then raised to at
								// least 30 so the read size below is never negative. For example,
								// 4096 in a 10000-byte file stays 4096.
								tagsize = (int) Math.min(headerSize, Math.min(randomAccessFile.length(), (long) Integer.MAX_VALUE));
                                XLog.d("============tagsize " + tagsize);
								tagsize = Math.max(30, tagsize);
							}							
							
							musicInfoAnalyzer.setTagSize(tagsize);

							// Without a matching header, tagsize stays 0 and nothing more is read.
							// Otherwise the file pointer already sits at byte 30, so tagsize - 30
							// bytes finish the header; 4096 gives 4066 bytes.
							if (tagsize > 0) {
								byte[] tmp = new byte[tagsize - 30];
								randomAccessFile.read(tmp);
								musicInfoAnalyzer.parseWmaInfoAndDuration(tmp);
							}

						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (randomAccessFile != null) {
							try {
								randomAccessFile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						randomAccessFile = null;
					}
				}
			}
		}
	}

	/**
	 * Parses an in-memory response. The branch depends on the instance audioType and, for MP3, on
	 * the version from setID3Ver, so both must be set before this call.
	 */
	protected void ParseMp3Header(MusicInfoAnalyzer musicInfoAnalyzer, byte[] buffer) {
        Log.d("dbg", "ParseMp3Header(buffer)");
		if (musicInfoAnalyzer != null) {
			if (buffer != null) {					
				if (audioType == 20) {
					if (musicInfoAnalyzer.getID3Ver() == 14) {
						musicInfoAnalyzer.parseID3V1(buffer);
					}
					else if (musicInfoAnalyzer.getID3Ver() == 15) {
						musicInfoAnalyzer.parseID3V2(buffer);
					}
				} 

				else if(audioType == 21) {
					musicInfoAnalyzer.parseWma(buffer);
				}
			}
		}
	}

	/**
	 * Takes the text from the last dot, dot included, and compares it case-insensitively.
	 * "Song.MP3" gives 20, while ".mp3" alone (dot at index 0) or "a.mp3?x=1" give 25.
	 */
	private void parseAudioTypeByURL(String url) {
		int pos = url.lastIndexOf('.');
		String tmp = null;
		if (pos > 0 && pos < url.length()) {
			tmp = url.substring(pos, url.length());
		}

		if (tmp == null || tmp.length() <= 0) {
			audioType = 25;
		} else if (tmp.equalsIgnoreCase(".mp3")) {
			audioType = 20;	
		} else if (tmp.equalsIgnoreCase(".wma")) {
			audioType = 21;
		} else if (tmp.equalsIgnoreCase(".wmv")) {
			audioType = 22;
		} else if (tmp.equalsIgnoreCase(".aac")) {
			audioType = 23;
		} else if (tmp.equalsIgnoreCase(".ogg")) {
			audioType = 24;
		} else {
			audioType = 25;
		}
	
	}

}
