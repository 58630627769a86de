/*
 * Fetches the header or tag bytes of a remote MP3 or WMA file over HTTP with byte-range requests
 * and wraps them in an HttpRespons. send classifies the URL by its extension, encodes it into the
 * url field and probes Content-Length into fileLength. It then reads the tag or header size into
 * tagSize and issues a final ranged request whose body makeContent reads: the ID3v2 tag body or
 * the last 128 bytes for MP3, or the StandardHead and ExtendHead objects for WMA. These fields
 * must be set in that order, and every send overwrites them. Separate helpers find the first MPEG
 * frame and derive the play duration from its header.
 */
package com.pelrefen.player.audioplayer.playlist;

import android.util.Log;

import com.x.utils.XLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class HttpRequester {

	/**
	 * Byte count of the leading tag or header found by parseMp3TagSize or parseWmaTagSize, with 0
	 * meaning none was found; makeContent and findFirstFrame size their reads from it.
	 */
	private int tagSize = 0;
	/**
	 * Set only by parseURL and read by every later request, so parseURL must succeed before
	 * getFileLength or any parse method opens a connection.
	 */
	private URL url = null;
	
	/**
	 * Decoded from the first frame header by parseMp3Duration; queryBitRate and querySampleRate
	 * return -1 unless version and layer lie in these ranges.
	 */
	private int version = -1;         //1:Mpeg 1, 2:Mpeg 2, 3:Mpeg 2.5
	private int layer = -1;           //4:Layer I, 5:Layer II, 6:Layer III

	private int protectBit = 1;       //1 means that there's no crc, otherwise there is crc.
	private int bitRate = -1;         //bit rate of this frame (kbps)
	private int sampleRate = -1;      //sample rate of this frame (Hz)

	/**
	 * Samples per frame (384, 576 or 1152), used with sampleRate to turn a frame count into
	 * seconds.
	 */
	private int sampleSize = 0;       //frame size (number of smples)
	private int channelMode = 0;      //7:stereo, 8:joint stereo, 9:dual channel, 10:mono
	private int sideInfoLenth = 0;
	private int frameHeaderLenth = 0;

	/**
	 * Content-Length from getFileLength, or 0 or negative when the server gave none; it bounds the
	 * scan in filterZeroPadding, the ID3v1 range in send and the constant-bit-rate estimate.
	 */
	private int fileLength = 0;       //file length
	private int duration = 0;         //play duration (seconds)
	/**
	 * Chosen by parseAudioType from the URL path; send continues only for 20 (mp3) and 21 (wma)
	 * and returns null for every other value.
	 */
	private int audioType = 25;       //20:mp3, 21:wma, 22:wmv, 23:aac, 24:ogg, 25:unknown
	
    private String defaultContentEncoding;
    
    protected int getTagSize() {
    	return tagSize;
    }

    /**
     * Set to 0 at the start of each send and written only by parseMp3Duration or parseWmaDuration.
     */
    protected int getDuration() {
    	return duration;
    }
    
    protected int getAudioType() {
    	return audioType;
    }

    /**
     * construction function
     * 
     */
    protected HttpRequester() {
    	// Used by makeContent only when the response carries no Content-Encoding header.
    	this.defaultContentEncoding = "utf-8";
    }

    /**
     * setting timeout and readout value (unit: ms)
     * 
     * @param urlConnection
     * @param TimeOut
     */
    private void setTimeOut(HttpURLConnection urlConnection, int TimeOut) {
    	// Both timeouts get the same value, and every caller here passes 20000 ms; a negative
    	// value throws IllegalArgumentException, which is logged, and the connection keeps its
    	// previous timeouts.
    	try {
            urlConnection.setConnectTimeout(TimeOut);
            urlConnection.setReadTimeout(TimeOut);
    	}
        catch(IllegalArgumentException e) {
    		XLog.w("setTimeOut excetion! " + Log.getStackTraceString(e));
    	}
    }

    /**
     * delay wait
     * 
     */
	private void timeDelay() {
		// Pauses one second between retries after a failed request; an interrupt is logged and the
		// method returns early.
		try {
			Thread.sleep(1000);
		}
	    catch(InterruptedException e) {
	    	XLog.w("timeDelay excetion! " + Log.getStackTraceString(e));
	    }
	}

	/**
	 * disable http keep-alive connection reuse
	 * 
	 */
	private void disableConnectionReuseIfNecessary() {
	        // Sets a process-wide system property on every call, so it affects every
	        // HttpURLConnection in the process, not only this class's connections.
	        System.setProperty("http.keepAlive", "false");
	}
	
	/**
     * send GET request
     * 
     * @param urlString
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendGet(String urlString) throws IOException {
        // Each sendGet and sendPost overload forwards to send, with null standing for no
        // parameters or no extra request headers.
        return this.send(urlString, "GET", null, null);
    }

    /**
     * send GET request with parametes
     * 
     * @param urlString
     * @param params
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendGet(String urlString, Map<String, String> params) throws IOException {
        return this.send(urlString, "GET", params, null);
    }

    /**
     * send GET request with parametes and properties
     * 
     * @param urlString
     * @param params
     * @param propertys
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendGet(String urlString, Map<String, String> params,
            Map<String, String> propertys) throws IOException {
        return this.send(urlString, "GET", params, propertys);
    }

    /**
     * send POST request
     * 
     * @param urlString
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendPost(String urlString) throws IOException {
        return this.send(urlString, "POST", null, null);
    }

    /**
     * send POST request with parametes
     * 
     * @param urlString
     * @param params
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendPost(String urlString, Map<String, String> params)
            throws IOException {
        return this.send(urlString, "POST", params, null);
    }

    /**
     * send POST request with parametes and properties
     * 
     * @param urlString
     * @param params
     * @param propertys
     * @return HttpRespons
     * @throws IOException
     */
    protected HttpRespons sendPost(String urlString, Map<String, String> params,
            Map<String, String> propertys) throws IOException {
        return this.send(urlString, "POST", params, propertys);
    }

    /**
     * UTF-8 encode
     *
     * @param String szValue             
     * @return String                  
     */
    private String Utf8URLencode(String szValue) {
    	// Characters 0 to 255 are copied unchanged, and any higher character is replaced by its
    	// UTF-8 bytes, each written as %XX; for example '€' becomes "%E2%82%AC".
    	StringBuffer sb = new StringBuffer();
    	for(int i = 0; i < szValue.length(); i++) {
    	    char c = szValue.charAt(i);
    	    // Characters above 255 always encode to bytes of 0x80 or more, so toHexString below
    	    // always yields two hex digits.
    	    if(c >= 0 && c <= 255) {
    	        sb.append(c);
    	    }
    	    else {
    	        byte[] b = new byte[0];
    	        try {  
    	            b = Character.toString(c).getBytes("utf-8");
    	        } catch(Exception ex) {
    	        }
    	        for(int j = 0; j < b.length; j++) {
    	        	int k = b[j];
    	        	// Java bytes are signed, so a byte such as -30 is shifted to 226 (hex E2)
    	        	// before it is formatted.
    	        	if(k < 0) {
    	        		k += 256;
    	        	}
    	            sb.append("%" + Integer.toHexString(k).toUpperCase());
    	        }
    	    }
    	}
    	return sb.toString();
    }
    
    
    /**
     * parse audio type, now support mp3, wma, other
     *
     * @param String szValue             
     * @return
     */
    private void parseAudioType(String szValue) {
    	if(szValue == null || szValue.length() <= 0) {
    		audioType = 25;
    		return;
    	}
    	String tmp = null;
    	int pos2 = szValue.lastIndexOf('.');
    	// pos2 is always below length when it is not -1, so this test in effect requires a dot
    	// after index 0.
    	if(pos2 > 0 && pos2 < szValue.length()) {
    		tmp = szValue.substring(pos2, szValue.length());
    	}
    	if(tmp == null || tmp.length() <= 0) {
    		audioType = 25;
    		return;
    	}
    	if(tmp.equalsIgnoreCase(".mp3")) {
    		audioType = 20;
    	}
    	else if(tmp.equalsIgnoreCase(".wma")) {
    		audioType = 21;
    	}
    	else if(tmp.equalsIgnoreCase(".wmv")) {
    		audioType = 22;
    	}
    	else if(tmp.equalsIgnoreCase(".aac")) {
    		audioType = 23;
    	}
    	else if(tmp.equalsIgnoreCase(".ogg")) {
    		audioType = 24;
    	}
    	else {
    		audioType = 25;
    	}
    }

    /**
     * parse the input url, and set this url to url member
     *
     * @param String urlString             
     * @return URL                  
     */
    private URL parseURL(String urlString) {
    	// Returns null for a null or empty string or a malformed result, and stores the same value
    	// in the url field so that the later requests use it.
    	URL url = null;
    	if(urlString == null || urlString.length() <= 0) {
    		return url;
    	}
        // Spaces become %20 after the encoding step, because Utf8URLencode leaves every character
        // up to 255, the space included, unchanged.
        String strUrl = Utf8URLencode(urlString).replaceAll(" ", "%20");
        try {
            this.url = new URL(strUrl);
        }
        catch(MalformedURLException e) {
        	this.url = null;
        	XLog.w("parseURL::MalformedURLException! " + Log.getStackTraceString(e));
        }
        url = this.url;
        return url;
    }

    /**
     * get file length in byte
     *
     */
    private void getFileLength() {
    	// Tries up to three times to get a positive Content-Length with plain GET requests and
    	// stops at the first positive value.
    	HttpURLConnection urlconnection = null;
    	int count = 0;
        disableConnectionReuseIfNecessary();
    	fileLength = 0;
    	// count grows both when the server reports no length (getContentLength gives -1) and on an
    	// IOException, but only the exception path waits a second before the next try.
    	while(fileLength <= 0 && count < 3) {
        	try {
                urlconnection = (HttpURLConnection)this.url.openConnection();
                if(urlconnection == null) {
                	return;
                }
                urlconnection.setRequestMethod("GET");
                urlconnection.setRequestProperty("Connection", "close");
                setTimeOut(urlconnection, 20000);
            	// Only the headers are needed here: the connection is closed without reading the
            	// body.
            	fileLength = urlconnection.getContentLength();
            	XLog.d("fileLength is " + fileLength);
            	if(fileLength <= 0) {
            		++count;
            	}
                urlconnection.disconnect();
                urlconnection = null;
        	}
        	catch(IOException e) {
        		++count;
        		XLog.d("getFileLength::openConnection IOException! " + Log.getStackTraceString(e));
                if(urlconnection != null) {
                    urlconnection.disconnect();
                    urlconnection = null;
                }
                timeDelay();
        	}
    	}
    }

    
    
    
    /**
     * parse mp3 tag size, and set this tag size to tagSize member
     *
     */
    private void parseMp3TagSize() {
        // Reads the first 10 bytes of the file and, when they begin with "ID3", sets tagSize to
        // the ID3v2 tag length including its header; otherwise tagSize is 0.
        HttpURLConnection urlconnection = null;
        InputStream in = null;
    	BufferedInputStream bufferedInputStream = null;
		byte[] temp = null;
		int num = 0;
        disableConnectionReuseIfNecessary();
        try {
            urlconnection = (HttpURLConnection)this.url.openConnection();
            if(urlconnection == null) {
            	return;
            }
            // HTTP ranges are inclusive, so bytes 0 to 9 request exactly the 10-byte ID3v2 header.
            urlconnection.setRequestProperty("Range", "bytes=" + 0 + "-" + 9);
            urlconnection.setRequestMethod("GET");
            urlconnection.setRequestProperty("Connection", "close");
			urlconnection.setDoInput(true);
			urlconnection.setUseCaches(false);
			setTimeOut(urlconnection, 20000);
        	in = urlconnection.getInputStream();
    		bufferedInputStream = new BufferedInputStream(in);
			temp = new byte[10];
			// A single read can return fewer bytes than requested; the num >= 10 check below then
			// treats the file as having no tag.
			num = bufferedInputStream.read(temp);
			bufferedInputStream.close();
			bufferedInputStream = null;
			in.close();
			in = null;
            urlconnection.disconnect();
        }
        catch(IOException e) {
        	XLog.w("parseMp3TagSize::IOException! " + Log.getStackTraceString(e));
			if(urlconnection != null) {
				if(in != null) {
					if(bufferedInputStream != null) {
						try {
							bufferedInputStream.close();
						}
						catch(IOException eClose) {
				        	XLog.w("parseMp3TagSize::BufferedInputStream close IOException! " +
				        			Log.getStackTraceString(eClose));
						}
					}
					try {
						in.close();
					}
					catch(IOException eClose) {
			        	XLog.w("parseMp3TagSize::InputStream close IOException! " +
			        			Log.getStackTraceString(eClose));
					}
				}
				urlconnection.disconnect();
			}
        }
        // Each of the four size bytes holds 7 bits; for example bytes 6 to 9 of 00 00 02 01 give 1
        // + (2 << 7) = 257, plus 10 for the header, so tagSize is 267.
        if(num >= 10 && (new String(temp, 0, 3)).equalsIgnoreCase("ID3")) {
        	// ID3v2 size: four 7-bit bytes, plus the 10 byte header
        	tagSize = (((temp[9] & 0x7F) + ((temp[8] & 0x7F) << 7) +
            		((temp[7] & 0x7F) << 14) + ((temp[6] & 0x7F) << 21)) + 10);
        	XLog.d("============tagsize " + tagSize);
        	// The 10-byte header is always counted, so a detected tag never yields a size below
        	// 10.
        	tagSize = Math.max(10, tagSize);
        }
        else {
        	tagSize = 0;
        }
    }

    
    
    /**
     * parse wma tag size, and set this tag size to tagSize member
     *
     */
    private void parseWmaTagSize() {
        // Reads the first 30 bytes; when the first 16 match AudioConstantDefine.WMAHead, tagSize
        // becomes the 64-bit size stored in bytes 16 to 23.
        HttpURLConnection urlconnection = null;
        InputStream in = null;
    	BufferedInputStream bufferedInputStream = null;
		byte[] temp = null;
		int num = 0;
        disableConnectionReuseIfNecessary();
        try {
            urlconnection = (HttpURLConnection)url.openConnection();
            if(urlconnection == null) {
            	return;
            }
            // The inclusive range 0 to 29 covers the 16-byte identifier, the 8-byte size and six
            // more bytes that send later skips by starting its range at 30.
            urlconnection.setRequestProperty("Range", "bytes=" + 0 + "-" + 29);
            urlconnection.setRequestMethod("GET");
            urlconnection.setRequestProperty("Connection", "close");
			urlconnection.setDoInput(true);
			urlconnection.setUseCaches(false);
			setTimeOut(urlconnection, 20000);
        	in = urlconnection.getInputStream();
    		bufferedInputStream = new BufferedInputStream(in);
			temp = new byte[30];
			num = bufferedInputStream.read(temp);
			bufferedInputStream.close();
			bufferedInputStream = null;
			in.close();
			in = null;
            urlconnection.disconnect();
        }
        catch(IOException e) {
        	XLog.w("parseWmaTagSize::IOException! " + Log.getStackTraceString(e));
			if(urlconnection != null) {
				if(in != null) {
					if(bufferedInputStream != null) {
						try {
							bufferedInputStream.close();
						}
						catch(IOException eClose) {
				        	XLog.w("parseWmaTagSize::BufferedInputStream close IOException! " +
				        			Log.getStackTraceString(eClose));
						}
					}
					try {
						in.close();
					}
					catch(IOException eClose) {
			        	XLog.w("parseWmaTagSize::InputStream close IOException! " +
			        			Log.getStackTraceString(eClose));
					}
				}
				urlconnection.disconnect();
			}
        }
        if(num >= 30) {
        	int[] tmp = new int[16];
        	for(int i = 0; i < 16; ++i) {
        		tmp[i] = (temp[i] & 0xFF);
        	}
			// The size that follows is little-endian, so byte 16 is the lowest; the long value is
			// cast to int, which keeps only its low 32 bits.
			if(tmp == null || !Arrays.equals(tmp, AudioConstantDefine.WMAHead)) {
	        	tagSize = 0;
				return;
			}
			// header object size, 64-bit little endian
			tagSize = (int)((temp[16] & 0xFF) + ((temp[17] & 0xFF) << 8) + ((temp[18] & 0xFF) << 16) + (((long)(temp[19] & 0xFF)) << 24) +
					(((long)(temp[20] & 0xFF)) << 32) + (((long)(temp[21] & 0xFF)) << 40) +
					(((long)(temp[22] & 0xFF)) << 48) + (((long)(temp[23] & 0xFF)) << 56));
        	XLog.d("============tagsize " + tagSize);
        	// makeContent reads tagSize - 30 bytes, so this floor keeps that count from going
        	// negative.
        	tagSize = Math.max(30, tagSize);
        }
        else {
        	tagSize = 0;
        }
    }


	/**
	 * Looks up kbps for the 4-bit bitrate index from the frame header and leaves -1 when version
	 * or layer is out of range.
	 */
	private void queryBitRate(int value) {
		bitRate = -1;
	    if(version > 3 || version < 1 || layer > 6 || layer < 4) {
	        return;
	    }
	    // MPEG 2 and 2.5 share one table row, so only version 1 selects row 0; the layer codes 4
	    // to 6 map to columns 0 to 2.
	    int index1 = Math.max(0, (version == 1 ? 0 : 1));
	    int index2 = Math.max(0, layer - 4);
	    value = Math.max(0, value);
	    bitRate = AudioConstantDefine.BitrateTable[index1][index2][value];
	}

	/**
	 * Looks up Hz for the 2-bit sampling-rate index, with one table row per version: 1 is row 0, 2
	 * is row 1 and 3 (MPEG 2.5) is row 2.
	 */
	private void querySampleRate(int value) {
		sampleRate = -1;
	    if(version > 3 || version < 1) {
	        return;
	    }
	    int index1 = Math.max(0, version - 1);
	    value = Math.max(0, value);
	    sampleRate = AudioConstantDefine.SamplerateTable[index1][value];
	}
	
	/**
	 * skip padding bytes and search the next frame sync from startPos
	 *
	 * @param startPos
	 * @return frame pos, 0 if not found
	 */
	private int filterZeroPadding(int startPos) {
		// Scans the file in fixed-size windows for a frame sync, a 0xFF byte followed by a byte of
		// 0xE0 or more, and returns its absolute offset, or 0 when the end of the file is reached
		// without a match.
		boolean bSucceed = true;
		int firstFramePos = 0;
		int i = 0;
		HttpURLConnection urlconnection = null;
		InputStream in = null;
    	BufferedInputStream bufferedInputStream = null;
    	// The first window at the start of the file is 500 bytes and later windows are 50 bytes;
    	// the buffer keeps its first size even when the last window is trimmed.
    	int count = 500;
    	if(startPos > 0) {
    		count = 50;
    	}
		byte[] temp = new byte[count];
		int num = 0;
		int loopCount = 0;
        disableConnectionReuseIfNecessary();
		// Only failed requests count against the three attempts: a successful read without a match
		// moves to the next window and loops again, so the scan runs until a sync is found or
		// fileLength is passed.
		while(bSucceed && loopCount < 3) {
	        try {
	            urlconnection = (HttpURLConnection)url.openConnection();
	            if(urlconnection == null) {
	            	continue;
	            }
	            // The inclusive range asks for count + 1 bytes, but read fills at most the
	            // count-byte buffer.
	            urlconnection.setRequestProperty("Range", "bytes=" + startPos + "-" + (startPos + count));
	            urlconnection.setRequestMethod("GET");
	            urlconnection.setRequestProperty("Connection", "close");
				urlconnection.setDoInput(true);
				urlconnection.setUseCaches(false);
				setTimeOut(urlconnection, 20000);
	        	in = urlconnection.getInputStream();
	    		bufferedInputStream = new BufferedInputStream(in);
	    		num = bufferedInputStream.read(temp);
				bufferedInputStream.close();
				bufferedInputStream = null;
				in.close();
				in = null;
	            urlconnection.disconnect();
	            urlconnection = null;
				i = 0;
	        }
	        catch(Exception e) {
	        	// The window position is not advanced on failure, so the same range is requested
	        	// again after a one-second delay.
	        	++loopCount;
	        	XLog.w("filterZeroPadding Exception! " + Log.getStackTraceString(e));
				if(urlconnection != null) {
					if(in != null) {
						if(bufferedInputStream != null) {
							try {
								bufferedInputStream.close();
							}
							catch(Exception eClose) {
					        	XLog.w("filterZeroPadding BufferedInputStream close Exception! " +
					        			Log.getStackTraceString(eClose));
							}
							bufferedInputStream = null;
						}
						try {
							in.close();
						}
						catch(Exception eClose) {
				        	XLog.w("filterZeroPadding InputStream close Exception! " +
				        			Log.getStackTraceString(eClose));
						}
						in = null;
					}
					urlconnection.disconnect();
					urlconnection = null;
				}
                timeDelay();
                continue;
	        }
	        // The scan runs only when the whole window arrived; a short read skips it and the
	        // window is passed over.
	        while(num >= count && i < num - 1) {
	        	if((temp[i] & 0xff) != 0xff) {
	        		++i;
	        		continue;
	        	}
	        	// A byte of 0xE0 or more has its top three bits set, which completes the 11 set
	        	// bits of a frame sync together with the 0xFF before it.
	        	if((temp[i + 1] & 0xff) >= 0xe0) {
	        		firstFramePos = startPos + i;
	        		bSucceed = false;
	        		break;
	        	}
	        	// A 0xFF not followed by a sync byte is skipped together with the byte after it.
	        	i += 2;
	        }
        	// Windows advance by count; for example, with fileLength 1200 the windows start at 0,
        	// 500 and 1000, and the last one is trimmed to 200 bytes.
        	startPos += count;
        	if(startPos >= fileLength) {
        		break;
        	}
        	if((startPos + count) > fileLength) {
        		count = (fileLength - startPos);
        	}
		}
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return firstFramePos;
	}
	
	
    /**
     * find first frame pos
     *
     * @return pos                  
     */
    private int findFirstFrame() {
        int firstFramePos;
        // Without a known tag the scan starts at byte 0; otherwise it starts right after the tag
        // and first skips any further ID3 tags that follow it.
        if(tagSize <= 0) {
        	firstFramePos = filterZeroPadding(0);
        }
        else {
        	boolean bSucceed = true;
        	firstFramePos = tagSize;
    		HttpURLConnection urlconnection = null;
    		InputStream in = null;
        	BufferedInputStream bufferedInputStream = null;
    		byte[] temp = new byte[10];
    		int count = 0;
    		int num = 0;
    		int pos = -1;
            disableConnectionReuseIfNecessary();
    		// count increases only on exceptions; a successful read either ends the loop with
    		// break or, after another ID3 header, moves firstFramePos past that tag and loops
    		// again.
    		while(bSucceed && count < 3) {
		        try {
		            urlconnection = (HttpURLConnection)url.openConnection();
		            if(urlconnection == null) {
		            	continue;
		            }
		            // Reads 10 bytes at the current position, enough for an ID3v2 header or the
		            // start of a frame header.
		            urlconnection.setRequestProperty("Range", "bytes=" + firstFramePos + "-" + (firstFramePos + 10));
		            urlconnection.setRequestMethod("GET");
		            urlconnection.setRequestProperty("Connection", "close");
					urlconnection.setDoInput(true);
					urlconnection.setUseCaches(false);
					setTimeOut(urlconnection, 20000);
		        	in = urlconnection.getInputStream();
		    		bufferedInputStream = new BufferedInputStream(in);
					num = bufferedInputStream.read(temp);
					bufferedInputStream.close();
					bufferedInputStream = null;
					in.close();
					in = null;
		            urlconnection.disconnect();
		            urlconnection = null;
		            // The loop ends at the first position that does not start with "ID3", leaving
		            // those bytes in temp for the sync search below.
		            if(num < 10 || !(new String(temp, 0, 3)).equalsIgnoreCase("ID3")) {
		            	break;
		            }
		            // skip another ID3 tag
		        	firstFramePos += (((temp[9] & 0x7F) + ((temp[8] & 0x7F) << 7) +
		            		((temp[7] & 0x7F) << 14) + ((temp[6] & 0x7F) << 21)) + 10);
		        	XLog.d("============firstFramePos " + firstFramePos);
		        }
		        catch(Exception e) {
		        	++count;
		        	XLog.w("findFirstFrame Exception! " + Log.getStackTraceString(e));
					if(urlconnection != null) {
						if(in != null && bufferedInputStream != null) {
							try {
								bufferedInputStream.close();
							}
							catch(Exception eClose) {
					        	XLog.w("findFirstFrame BufferedInputStream close Exception! " +
					        			Log.getStackTraceString(eClose));
							}
							bufferedInputStream = null;
						}
						urlconnection.disconnect();
						urlconnection = null;
					}
                    timeDelay();
		        }
    		}
    		// Searches the last 10 bytes read for a sync and, on a match, adds its index to
    		// firstFramePos.
    		int i = 0;
            while(num >= 10 && i < num - 1) {
            	if((temp[i] & 0xff) != 0xff) {
            		++i;
            		continue;
            	}
            	if((temp[i + 1] & 0xff) >= 0xe0) {
            		pos = i;
            		firstFramePos += pos;
            		break;
            	}
            	i += 2;
            }
            // With no sync in those bytes, the search moves 10 bytes on and hands the rest to
            // filterZeroPadding, whose 0 result for "not found" then becomes the return value.
            if(pos < 0) {
            	firstFramePos += 10;
            	firstFramePos = filterZeroPadding(firstFramePos);
            }
	        if(in != null) {
				try {
					in.close();
				}
				catch(IOException eClose) {
		        	eClose.printStackTrace();
				}
			}
        }
        return firstFramePos;
    }

    
    
    /**
     * parse mp3 duration, and set this value to duration member
     *
     */
    private void parseMp3Duration() {
        HttpURLConnection urlconnection = null;
        // findFirstFrame uses tagSize and fileLength, so parseMp3TagSize and getFileLength must
        // already have run.
        int firstFramePos = findFirstFrame();
        InputStream in = null;
    	BufferedInputStream bufferedInputStream = null;
		byte[] temp = null;
		int num = 0;
        disableConnectionReuseIfNecessary();
        try {
            urlconnection = (HttpURLConnection)url.openConnection();
            if(urlconnection == null) {
            	return;
            }
            // 54 bytes cover the 4-byte header, at most 32 bytes of side information and the Xing
            // or VBRI frame-count fields read below.
            urlconnection.setRequestProperty("Range", "bytes=" + firstFramePos + "-" + (firstFramePos + 54));
            urlconnection.setRequestMethod("GET");
            urlconnection.setRequestProperty("Connection", "close");
			urlconnection.setDoInput(true);
			urlconnection.setUseCaches(false);
			setTimeOut(urlconnection, 20000);
        	in = urlconnection.getInputStream();
    		bufferedInputStream = new BufferedInputStream(in);
			temp = new byte[54];
			num = bufferedInputStream.read(temp);
			bufferedInputStream.close();
			bufferedInputStream = null;
			in.close();
			in = null;
            urlconnection.disconnect();
        }
        catch(Exception e) {
        	XLog.w("findFirstFrame Exception! " + Log.getStackTraceString(e));
			if(urlconnection != null) {
				if(in != null) {
					if(bufferedInputStream != null) {
						try {
							bufferedInputStream.close();
						}
						catch(Exception eClose) {
				        	XLog.w("findFirstFrame BufferedInputStream close Exception! " +
				        			Log.getStackTraceString(eClose));
						}
					}
					try {
						in.close();
					}
					catch(Exception eClose) {
			        	XLog.w("findFirstFrame InputStream close Exception! " +
			        			Log.getStackTraceString(eClose));
					}
				}
				urlconnection.disconnect();
			}
        }
        // Decoding only starts when the first two bytes hold the sync pattern; otherwise version,
        // layer and the other fields keep their earlier values.
        if(num >= 54 && (temp[0] & 0xff) == 0xff && (temp[1] & 0xe0) == 0xe0) {
	        // Bits 4 and 3 of the second byte give the version: 3 means MPEG 1, 2 means MPEG 2, 0
	        // means MPEG 2.5 and 1 is reserved.
	        int tmp = ((temp[1] >> 3) & 0x03);
	        if(tmp == 3) {
	        	version = 1;
	        }
	        else if(tmp == 2) {
	        	version = 2;
	        }
	        else if(tmp == 0) {
	        	version = 3;
	        }
	        else {
	        	version = -1;
	        }
	        // Bits 2 and 1 give the layer: 1 means Layer III (6), 2 means Layer II (5) and 3 means
	        // Layer I (4), with 0 reserved.
	        tmp = ((temp[1] >> 1) & 0x03);
	        if(tmp == 1) {
	        	layer = 6;
	        }
	        else if(tmp == 2) {
	        	layer = 5;
	        }
	        else if(tmp == 3) {
	        	layer = 4;
	        }
	        else {
	        	layer = -1;
	        }
	        if(version > 3 || version < 1 || layer > 6 || layer < 4) {
	        	duration = 0;
	        	return;
	        }
	        
	        sampleSize = 1152;
	        if(layer == 4) {
		        sampleSize = 384;
	        }
	        else if(layer == 6 && version != 1) {
		        sampleSize = 576;
	        }
	        // A protection bit of 0 means a 2-byte CRC follows the header, which makes
	        // frameHeaderLenth 6 further on.
	        protectBit = temp[1] & 0x01;
	        // The upper four bits of the third byte index the bitrate table and the next two index
	        // the sample-rate table.
	        tmp = ((temp[2] >> 4) & 0x0f);
	        queryBitRate(tmp);
	        tmp = ((temp[2] >> 2) & 0x03);
	        querySampleRate(tmp);
	        // padding bit
	        int i = ((temp[2] >> 1) & 0x01);
	        // The top two bits of the fourth byte give the channel mode, stored as the codes 7 to
	        // 10 listed on channelMode.
	        tmp = ((temp[3] >> 6) & 0x03);
	        if(tmp == 0) {
	        	channelMode = 7;
	        }
	        else if(tmp == 1) {
	        	channelMode = 8;
	        }
	        else if(tmp == 2) {
	        	channelMode = 9;
	        }
	        else {
	        	channelMode = 10;
	        }
        }
        
        // MPEG 1 Layer II: some bitrates are only allowed for mono, others not for mono
        if(version == 1 && layer == 5) {
			// A frame that breaks either rule is rejected with duration 0.
			if(32 == bitRate || 48 == bitRate || 56 == bitRate || 80 == bitRate ) {
				if( channelMode != 10 ) {
					duration = 0;
					return;
				}
			}
			else if((224 == bitRate || 256 == bitRate || 320 == bitRate || 384 == bitRate ) && 10 == channelMode ) {
				duration = 0;
				return;
			}
        }
        
        // In Layer III the side information is 32 or 17 bytes for MPEG 1 and 17 or 9 bytes for
        // MPEG 2 and 2.5, the smaller size being for mono.
        sideInfoLenth = 0;
        if(layer == 6) {
	        if (version == 1) {
	        	if(channelMode != 10)
	        		sideInfoLenth = 32;
	        	else 
	        		sideInfoLenth = 17;
	        }
	        else {
	            if (channelMode != 10)
	            	sideInfoLenth = 17;
	            else
	            	sideInfoLenth = 9;
	        }
        }
    	frameHeaderLenth = 4;
    	if(protectBit == 0) {
    		frameHeaderLenth = 6;
    	}
        // A "Xing" tag right after the side information or a "VBRI" tag 32 bytes after the header
        // gives a total frame count in big-endian order; duration is then frames × samples per
        // frame ÷ sample rate, rounded up.
        if((new String(temp, 4 + sideInfoLenth, 4)).equalsIgnoreCase("XING")) {
        	int frameNum = (int)((temp[sideInfoLenth + 15] & 0xFF) + ((temp[sideInfoLenth + 14] & 0xFF) << 8) +
        			((temp[sideInfoLenth + 13] & 0xFF) << 16) + (((long)(temp[sideInfoLenth + 12] & 0xFF)) << 24));
            duration = (int)Math.ceil(frameNum * 1.0 * sampleSize / sampleRate);
        }
        else if((new String(temp, frameHeaderLenth + 32, 4)).equalsIgnoreCase("VBRI")) {
        	int frameNum = (int)((temp[frameHeaderLenth + 49] & 0xFF) + ((temp[frameHeaderLenth + 48] & 0xFF) << 8) +
        			((temp[frameHeaderLenth + 47] & 0xFF) << 16) + (((long)(temp[frameHeaderLenth + 46] & 0xFF)) << 24));
            duration = (int)Math.ceil(frameNum * 1.0 * sampleSize / sampleRate);
        }
        else
        {
            // constant bit rate: file length / frame length * frame duration
            duration = (int)Math.ceil(1.0 * fileLength / (4.0 + sampleSize * 1.0 / sampleRate * bitRate * 1000.0 / 8.0) *
	        		(sampleSize * 1.0 / sampleRate));
        }

        // The constant-bit-rate branch takes the frame length as 4 + sampleSize ÷ sampleRate ×
        // kbps × 1000 ÷ 8 bytes; at 128 kbps and 44100 Hz that is about 421.96 bytes, so a
        // 4,000,000-byte file gives about 9479.6 frames × 0.02612 s ≈ 247.6, which rounds up to
        // 248 seconds.
        XLog.d("duration is " + duration);
    }

    
    /**
     * parse wma duration, and set this value to duration member
     *
     * @param byte[] data
     * @param start
     */
    private void parseWmaDuration(byte[] data, int start) {
    	// Reads two little-endian 64-bit values at offsets 40 and 56 from start; the check covers
    	// start itself, but the reads need start + 63 to lie inside data.
    	if(data == null || data.length <= 0 || start < 0 || start >= data.length) {
    		duration = 0;
    		return;
    	}
        long total_duration = (data[start + 40] & 0xFF) + ((data[start + 41] & 0xFF) << 8) +
        		((data[start + 42] & 0xFF) << 16) + (((long)(data[start + 43] & 0xFF)) << 24) +
        		(((long)(data[start + 44] & 0xFF)) << 32) + (((long)(data[start + 45] & 0xFF)) << 40) +
        		(((long)(data[start + 46] & 0xFF)) << 48) + (((long)(data[start + 47] & 0xFF)) << 56);
        long preroll = (data[start + 56] & 0xFF) + ((data[start + 57] & 0xFF) << 8) +
        		((data[start + 58] & 0xFF) << 16) + (((long)(data[start + 59] & 0xFF)) << 24) +
        		(((long)(data[start + 60] & 0xFF)) << 32) + (((long)(data[start + 61] & 0xFF)) << 40) +
        		((data[start + 62] & 0xFF) << 48) + (((long)(data[start + 63] & 0xFF)) << 56);
        XLog.d("total_duration " + total_duration + ", preroll " + preroll);
        // The value is multiplied by 100 and divided by 10^9, then rounded with mode 4
        // (BigDecimal.ROUND_HALF_UP) to whole seconds, and 2 is subtracted; for example, a
        // difference of 2,000,000,000 gives 200 - 2 = 198.
        duration = (new BigDecimal("" + 100.0 * (total_duration - preroll) / 1000000000).setScale(0, 4).intValue()) - 2;
        XLog.d("duration is " + duration);
    }

    
    /**
     * send request
     * 
     * @param urlString
     * @param method
     * @param parameters
     * @param propertys     
     * @return HttpRespons object
     */
    private HttpRespons send(String urlString, String method,
            Map<String, String> parameters, Map<String, String> propertys) {
        HttpURLConnection urlConnection = null;
        HttpRespons respons = null;
        // duration is reset here, so it keeps no value from an earlier URL.
        duration = 0;
        // The type comes from the path, before any parameters are added.
        parseAudioType(urlString);
        // Parameters go into the query string only for GET, in the map's key order, after the type
        // has been taken from the path.
        if (method.equalsIgnoreCase("GET") && parameters != null) {
            StringBuffer param = new StringBuffer();
            int i = 0;
            for (String key : parameters.keySet()) {
                if (i == 0)
                    param.append("?");
                else
                    param.append("&");
                param.append(key).append("=").append(parameters.get(key));
                i++;
            }
            urlString += param;
        }
        // Only mp3 and wma continue; every other type returns null before any network access.
        if(audioType != 20 && audioType != 21) {
        	return respons;
        }
        // parseURL also stores the result in the url field, which the later helpers read.
        URL url = parseURL(urlString);
        if(url == null) {
            return respons;
        }
        else {
        	XLog.d("url is " + url);
        }
        // fileLength must be known before the MP3 branch, which uses it to place the ID3v1 range
        // when there is no ID3v2 tag.
        getFileLength();
        try {
            if(audioType == 20) {
	    		parseMp3TagSize();// read the tag header first
	            disableConnectionReuseIfNecessary();
	            urlConnection = (HttpURLConnection) url.openConnection();
	            if(urlConnection == null) {
	            	return respons;
	            }
	            // Starting at byte 10 skips the ID3v2 header that parseMp3TagSize already read and
	            // asks for the tag body.
	            if(tagSize > 10) {
	            	urlConnection.setRequestProperty("Range", "bytes=" + 10 + "-" + tagSize);
	            }
	            else {
	            	// no ID3v2 tag, read the last 128 bytes (ID3v1)
	            	int count = 128;
	            	// With no tag, the inclusive open range from fileLength - 128 returns the last
	            	// 128 bytes; for example, a 5000-byte file gives bytes=4872-.
	            	int start = fileLength - count;
	            	urlConnection.setRequestProperty("Range", "bytes=" + start + "-");
	            }
            }
            else {
	    		parseWmaTagSize();// read the header object size first
	            disableConnectionReuseIfNecessary();
	            // Without a WMA header object larger than the 30 bytes already read, there is
	            // nothing to fetch and null is returned.
	            if (tagSize > 30) {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    if (urlConnection == null) {
                        return respons;
                    }
                    urlConnection.setRequestProperty("Range", "bytes=" + 30 + "-" + tagSize);
                } else {
                    return null;
                }
            }
            // The caller's extra headers are added after these defaults, so addRequestProperty
            // adds to them rather than replacing them.
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			setTimeOut(urlConnection, 20000);
            if (propertys != null)
                for (String key : propertys.keySet()) {
                    urlConnection.addRequestProperty(key, propertys.get(key));
                }
        } catch (IOException e) {
            XLog.w("send::IOException! " + Log.getStackTraceString(e));
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
        	return null;
        }
        // The connection is returned unopened; makeContent opens it with getInputStream and is
        // responsible for disconnecting it.
        return makeContent(urlString, urlConnection);
    }

    
    /**
     * get content of the input urlconnection
     * 
     * @param urlString
     * @param urlConnection
     * @return HttpRespons
     */
    private HttpRespons makeContent(String urlString, HttpURLConnection urlConnection) {
        // Reads the ranged body into memory and fills an HttpRespons; null is returned when
        // reading fails, and content stays null when a WMA header lacks either object.
        HttpRespons httpResponser = new HttpRespons();
        InputStream in = null;
    	BufferedInputStream bufferedInputStream = null;
		byte[] data = null;
        try {
        	in = urlConnection.getInputStream();
    		bufferedInputStream = new BufferedInputStream(in);
    		// The expected length is tagSize (or 128 for an ID3v1 read) for MP3 and tagSize - 30
    		// for WMA; for example, a WMA tagSize of 5030 means 5000 bytes.
    		int size = 1;
    		if(audioType == 20) {
    			if(tagSize > 0) {
    				size = tagSize;
    			}
    			else {
    				size = 128;
    			}
    		}
    		else if(audioType == 21) {
    			size = tagSize - 30;
    		}
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
    		int num = 0;
    		int perRead = 0;
    		// Reads up to 8192 bytes at a time until size bytes arrive or read returns -1, so a
    		// shorter response simply yields fewer bytes.
    		while(num < size && perRead >= 0)
    		{
    			perRead = bufferedInputStream.read(chunk, 0, Math.min(chunk.length, size - num));
    			if(perRead > 0) {
    				received.write(chunk, 0, perRead);
    				num += perRead;
    			}
    		}
    		byte[] buffer = received.toByteArray();
    		XLog.d("has read " + num + " bytes");
            // For MP3 the bytes are returned as read, with no parsing.
            if(audioType == 20) {
				data = new byte[buffer.length];
				System.arraycopy(buffer, 0, data, 0, buffer.length);
            }
            else if(audioType == 21) {
            	// For WMA the buffer is walked as a chain of objects, each a 16-byte identifier
            	// followed by a 64-bit little-endian size that includes those 24 bytes.
            	int pos_StandardHead = 0;
            	int pos_ExtendHead = 0;
            	int size_StandardHead = 0;
            	int size_ExtendHead = 0;
            	int index = 0;
            	int[] guid = new int[16];
            	// The identifier of the first object is loaded before the loop; each pass then
            	// loads the next one at the new index.
            	for(int i = 0; i < 16 && i < num; ++i) {
            		guid[i] = (buffer[i] & 0xFF);
            	}
    			boolean findPropertyHead = false;
    			boolean findStandardHead = false;
    			boolean findExtendHead = false;
    			// walk the header objects: 16 byte guid followed by 64-bit object size
    			while (index + 24 < num && !(findStandardHead && findExtendHead && findPropertyHead)) {
    				int size_PropertyHead = 0;
    				// Each object type is taken only once; a second object with the same
    				// identifier falls through to the generic skip.
    				if(!findPropertyHead && guid != null && Arrays.equals(guid, AudioConstantDefine.PropertyHead)) {
    					size_PropertyHead = (int)((buffer[index + 16] & 0xFF) + ((buffer[index + 17] & 0xFF) << 8) +
    							((buffer[index + 18] & 0xFF) << 16) + (((long)(buffer[index + 19] & 0xFF)) << 24) +
    							(((long)(buffer[index + 20] & 0xFF)) << 32) + (((long)(buffer[index + 21] & 0xFF)) << 40) +
    							(((long)(buffer[index + 22] & 0xFF)) << 48) + (((long)(buffer[index + 23] & 0xFF)) << 56));
    					// A size below 24 or past the end of the buffer stops the walk, which
    					// prevents a zero-size loop and reads past the buffer end.
    					if(size_PropertyHead < 24 || size_PropertyHead > num - index) {
    						break;
    					}
    					findPropertyHead = true;
    					index += size_PropertyHead;
    				}
    				else if(!findStandardHead && guid != null && Arrays.equals(guid, AudioConstantDefine.StandardHead)) {
    					size_StandardHead = (int)((buffer[index + 16] & 0xFF) + ((buffer[index + 17] & 0xFF) << 8) +
    							((buffer[index + 18] & 0xFF) << 16) + (((long)(buffer[index + 19] & 0xFF)) << 24) +
    							(((long)(buffer[index + 20] & 0xFF)) << 32) + (((long)(buffer[index + 21] & 0xFF)) << 40) +
    							(((long)(buffer[index + 22] & 0xFF)) << 48) + (((long)(buffer[index + 23] & 0xFF)) << 56));
    					if(size_StandardHead < 24 || size_StandardHead > num - index) {
    						break;
    					}
    					findStandardHead = true;
    					pos_StandardHead = index;
    					index += size_StandardHead;
    				}
    				else if(!findExtendHead && guid != null && Arrays.equals(guid, AudioConstantDefine.ExtendHead)) {
    					size_ExtendHead = (int)((buffer[index + 16] & 0xFF) + ((buffer[index + 17] & 0xFF) << 8) +
    							((buffer[index + 18] & 0xFF) << 16) + (((long)(buffer[index + 19] & 0xFF)) << 24) +
    							(((long)(buffer[index + 20] & 0xFF)) << 32) + (((long)(buffer[index + 21] & 0xFF)) << 40) +
    							(((long)(buffer[index + 22] & 0xFF)) << 48) + (((long)(buffer[index + 23] & 0xFF)) << 56));
    					if(size_ExtendHead < 24 || size_ExtendHead > num - index) {
    						break;
    					}
    					findExtendHead = true;
    					pos_ExtendHead = index;
    					index += size_ExtendHead;
    				}
    				else {
    					// Objects that match none of the three identifiers are skipped by their
    					// size; for example, an unrecognised object of size 104 at index 0 moves
    					// the walk to index 104.
    					size_PropertyHead = (int)((buffer[index + 16] & 0xFF) + ((buffer[index + 17] & 0xFF) << 8) +
    							((buffer[index + 18] & 0xFF) << 16) + (((long)(buffer[index + 19] & 0xFF)) << 24) +
    							(((long)(buffer[index + 20] & 0xFF)) << 32) + (((long)(buffer[index + 21] & 0xFF)) << 40) +
    							(((long)(buffer[index + 22] & 0xFF)) << 48) + (((long)(buffer[index + 23] & 0xFF)) << 56));
    					if(size_PropertyHead < 24 || size_PropertyHead > num - index) {
    						break;
    					}
    					index += size_PropertyHead;
    				}
    				// Near the end of the buffer fewer than 16 bytes are copied, so the high part
    				// of guid keeps bytes from the previous object.
    				for(int i = index; i < (index + 16) && i < num; ++i) {
    					guid[i - index] = (buffer[i] & 0xFF);
    				}
    			}
            	// Both objects are required; data then holds the StandardHead object followed by
            	// the ExtendHead object, each with its own 24-byte prefix.
            	if(findStandardHead && findExtendHead) {
    				data = new byte[size_StandardHead + size_ExtendHead];
    				System.arraycopy(buffer, pos_StandardHead, data, 0, size_StandardHead);
    				System.arraycopy(buffer, pos_ExtendHead, data, size_StandardHead, size_ExtendHead);
            	}
            }
			bufferedInputStream.close();
			bufferedInputStream = null;
			in.close();
			in = null;
            // The encoding falls back to defaultContentEncoding when the response has no
            // Content-Encoding header.
            String ecod = urlConnection.getContentEncoding();
            if (ecod == null)
                ecod = this.defaultContentEncoding;

            httpResponser.urlString = urlString;
            httpResponser.content = data;
            // The method and timeouts are copied from the connection, so they reflect what was set
            // in send, including the 20000 ms timeouts.
            httpResponser.method = urlConnection.getRequestMethod();
            httpResponser.connectTimeout = urlConnection.getConnectTimeout();
            httpResponser.readTimeout = urlConnection.getReadTimeout();
            urlConnection.disconnect();
        } catch (IOException e) {
            XLog.w("makeContent::IOException! " + Log.getStackTraceString(e));
			if(urlConnection != null) {
				if(in != null && bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					}
					catch(IOException eClose) {
			        	XLog.w("makeContent::BufferedInputStream close IOException! " +
			        			Log.getStackTraceString(eClose));
					}
				}
				urlConnection.disconnect();
			}
			// On failure the caller gets null instead of a partly filled response.
			httpResponser = null;
        }
	    // The stream is closed here as well because the catch path closes only the buffered
	    // wrapper.
	    if (in != null) {
	        try {
	            in.close();
	        }
	        catch(IOException eClose) {
	        	XLog.w("makeContent::InputStream close IOException! " +
	        			Log.getStackTraceString(eClose));
	        }
	    }
        return httpResponser;
    }

    /**
     * default encoding
     * 
     * @return
     */
    protected String getDefaultContentEncoding() {
        return defaultContentEncoding;
    }

    protected void setDefaultContentEncoding(String defaultContentEncoding) {  
        // The new value applies to later makeContent calls that receive no Content-Encoding
        // header.
        this.defaultContentEncoding = defaultContentEncoding;  
    }
}
