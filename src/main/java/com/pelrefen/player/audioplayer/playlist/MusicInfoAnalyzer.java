/*
 * Pulls song metadata and playing time out of raw audio bytes and writes them into the MusicInfo
 * given to the constructor. getID3Ver(File) checks a file's first ten bytes and its final 128-byte
 * region, sets ID3Ver and, for ID3v2, tagSize. parseID3V2 uses tagSize as its loop bound, so that
 * check or setTagSize must run first. parseID3V1 and parseID3V2 fill title and artist from tag
 * buffers. The two WMA parsers walk header objects, each made of a 16-byte GUID and an 8-byte
 * size, to get title, artist and album. parseMp3Duration estimates seconds from the first frame
 * header and the byte count stored through setMusicSize.
 */
package com.pelrefen.player.audioplayer.playlist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * One instance holds parse state for one MusicInfo. ID3Ver, tagSize and the cached size, genre and
 * year carry over between calls until clear() or getID3Ver(File) resets them.
 */
public class MusicInfoAnalyzer {

    /**
     * Compared case-insensitively against the first three bytes of a buffer to tell the two tag
     * kinds apart.
     */
    private final String ID3V1TAG = "TAG";
    private final String ID3V2TAG = "ID3";

    /**
     * Four-character ID3v2 frame identifiers matched against each frame header. Only the title and
     * artist frames lead to a stored value; albumTAG2 is the descriptor name searched for in WMA
     * extended headers.
     */
    private final String titleTAG = "TIT2";
    private final String singerTAG = "TPE1";
    private final String albumTAG1 = "TALB";
    private final String albumTAG2 = "WM/AlbumTitle";
    private final String yearTAG = "YER";
    private final String genreTAG = "TCON";
    private final String picTAG = "APIC";

    /**
     * Charset names passed to String constructors and compared with detector results.
     */
    private final String encodeUNICODE = "UNICODE";
    private final String encodeUTF16LE = "UTF-16LE";
    private final String encodeUTF16BE = "UTF-16BE";
    private final String encodeISO8859 = "ISO-8859-1";
    private final String encodeUTF16 = "UTF-16";
    private final String encodeUTF8 = "UTF-8";

    private MusicInfo musicInfo;
    private int music_size;
    private String music_genre;
    private String music_year;
    /**
     * Size in bytes of the ID3v2 tag body as read from its header. parseID3V2 stops its frame walk
     * here; 0 means no ID3v2 tag was found.
     */
    private int tagSize;
    /**
     * Version codes used throughout: -2 no tag recognised, -1 null file, 14 ID3v1 only, 15 ID3v2
     * only, 16 both.
     */
    private int ID3Ver;

    /**
     * The given MusicInfo may be null. The tag and WMA parsers then return without doing anything.
     */
    protected MusicInfoAnalyzer(MusicInfo mInfo) {
        super();
        musicInfo = null;
        music_size = 0;
        music_genre = null;
        music_year = null;
        tagSize = 0;
        ID3Ver = -2;

        musicInfo = mInfo;
    }

    /**
     * Resets the MusicInfo and cached values but keeps ID3Ver. getID3Ver(File) resets that itself.
     */
    public void clear() {
        if(null != musicInfo) {
            musicInfo.clear();
        }
        music_size = 0;
        music_genre = null;
        music_year = null;
        tagSize = 0;
    }

    protected void setID3Ver(int id) {
        ID3Ver = id;
    }

    /**
     * Zero or negative sizes are ignored, so the previous tagSize stays in force.
     */
    protected void setTagSize(int size) {
        if(size > 0) {
            tagSize = size;
        }
    }

    protected int getID3Ver() {
        return ID3Ver;
    }

    /**
     * Reads the 10-byte head of the file for an ID3v2 header, then the start of the last 128 bytes
     * for an ID3v1 marker, and combines both into one code. Read or open failures are printed and
     * swallowed. The buffer then keeps whatever it held before, so a failed read simply leads to
     * no match.
     */
    protected int getID3Ver(File file) {
        tagSize = 0;
        ID3Ver = -2;

        if(null == file) {
            ID3Ver = -1;
            return ID3Ver;
        }

        // Ten bytes is the ID3v2 header length. The same buffer is reused for the tail read, where
        // only its first three bytes matter.
        byte[] data = new byte[10];
        FileInputStream in = null;
        try {
            in = new FileInputStream(
                    file);
            // A short read leaves the remaining bytes zero, and a missing file leaves all of them
            // zero, so neither can match a tag marker.
            in.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String str = new String(data, 0, 3);
        if (str.equalsIgnoreCase(ID3V2TAG)) {
            // Example: size bytes 00 00 02 01 give (2 << 7) + 1 = 257. This count excludes the
            // 10-byte tag header, which is why parseID3V2 expects data starting after it.
            ID3Ver = 15;
            // ID3v2 tag size is a synchsafe integer (7 bits per byte)
            tagSize = (data[9] & 0x7f)
                    + ((data[8] & 0x7f) << 7)
                    + ((data[7] & 0x7f) << 14)
                    + ((data[6] & 0x7f) << 21);
        }
        // A second, separate open with random access, because the ID3v1 trailer sits at the very
        // end of the file.
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file,
                    "r");
            // an ID3v1 tag occupies the last 128 bytes of the file
            raf.seek(raf.length() - 128);
            // Only ten bytes of the trailer are read, since only its three-byte marker is checked
            // here.
            raf.read(data);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        String str1 = new String(data, 0, 3);
        if (str1.equalsIgnoreCase(ID3V1TAG)) {
            // A file carrying both tag kinds gets 16; one with only the trailer gets 14.
            if (ID3Ver == 15) {
                ID3Ver = 16;
            } else {
                ID3Ver = 14;
            }
        }
        return ID3Ver;
    }

    /**
     * Classifies an already-read buffer by its first three bytes only. Unlike the File overload it
     * leaves tagSize alone, and a buffer with neither marker resets the code to -2.
     */
    protected int getID3Ver(byte[] data) {
        String str = new String(data, 0, 3);
        if (str.equalsIgnoreCase(ID3V1TAG)) {
            ID3Ver = 14;
        } else if (str.equalsIgnoreCase(ID3V2TAG)) {
            ID3Ver = 15;
        } else {
            ID3Ver = -2;
        }
        return ID3Ver;
    }

    /**
     * Decodes len bytes from start and trims the result. A UTF-16 byte order mark, if present,
     * decides the charset. Otherwise the result of BytesEncodingDetect can replace the declared
     * charset. Returns null for a null array or when the chosen charset is not supported.
     */
    private String  getEncodingString(byte[] b, String encoding, int start, int len){
        if (b == null)
            return null;
        String r = null;
        int offset = start;
        int length = len;
        boolean useStremCode = false;

        // BOM handling. FF FE selects little-endian and FE FF big-endian, and FF FF is also
        // treated as little-endian. The two mark bytes are then skipped. Example: bytes FF FE 41
        // 00 decode as UTF-16LE from offset+2, giving "A".
        if (encoding.equals("UTF-16") && length >= 2) {
            if ((b[offset] & 0xff) == 0xff && (b[offset+1] & 0xff) == 0xfe) {
                encoding = "UTF-16LE";
                offset += 2;
                length -= 2;
                useStremCode = true;
            }
            else if ((b[offset] & 0xff) == 0xfe && (b[offset+1] & 0xff) == 0xff) {
                encoding = "UTF-16BE";
                offset += 2;
                length -= 2;
                useStremCode = true;
            }
            else if ((b[offset] & 0xff) == 0xff && (b[offset+1] & 0xff) == 0xff) {
                encoding = "UTF-16LE";
                offset += 2;
                length -= 2;
                useStremCode = true;
            }
        }

        BytesEncodingDetect bytesEncodingDetect = new BytesEncodingDetect();
        // The detector is given a copy holding only the text region, so the encoding byte and the
        // BOM do not sway its guess.
        byte[] tmpBuf = new byte[length];
        System.arraycopy(b, offset, tmpBuf, 0, length);
        try {
            int index = bytesEncodingDetect.detectEncoding(tmpBuf);

            // A BOM was found, so its byte order is used and the detector result is ignored.
            if (useStremCode) {
                r = new String(tmpBuf, encoding).trim();
            } else if (Encoding.EnumValidEncodingType.isValidType(index) && !BytesEncodingDetect.nicename[index].equalsIgnoreCase(encoding)) {
                if(encoding.equalsIgnoreCase(encodeISO8859)) {
                    r = new String(tmpBuf, BytesEncodingDetect.nicename[2]).trim();
                } else {
                    r = new String(tmpBuf, BytesEncodingDetect.nicename[index]).trim();
                }

            } else {
                // A declared ISO-8859-1 is never decoded as such; nicename[2] is used instead in
                // this branch too.
                if(encoding.equalsIgnoreCase(encodeISO8859)) {
                    encoding = BytesEncodingDetect.nicename[2];
                }
                // Decodes from the source array at the same offset and length, the same bytes as
                // tmpBuf.
                r = new String(b, offset, length, encoding).trim();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Reads an ID3v1 block that starts with TAG. Title is bytes 3 to 32 and artist bytes 33 to 62,
     * 30 bytes each, decoded as GBK and trimmed. At least 63 bytes are required. A field that
     * trims to empty does not overwrite the existing value.
     */
    protected void parseID3V1(byte[] data) {
        if(null == musicInfo) {
            return;
        }

        String str = new String(data, 0, 3);
        if (str.equalsIgnoreCase(ID3V1TAG)) {

            byte[] tmpByte = new byte[30];
            System.arraycopy(data, 3, tmpByte, 0, 30);
            String musicInfoStr;
            try {
                musicInfoStr = new String(tmpByte, "GBK").trim();
                if(null != musicInfoStr && !musicInfoStr.isEmpty()) {
                    musicInfo.setMusicTitle(musicInfoStr);
                }

                System.arraycopy(data, 33, tmpByte, 0, 30);
                musicInfoStr = new String(tmpByte, "GBK").trim();
                if(null != musicInfoStr && !musicInfoStr.isEmpty()) {
                    musicInfo.setMusicArtist(musicInfoStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A buffer without the TAG marker marks the version as unrecognised.
            ID3Ver = -2;
        }
    }

    /**
     * Walks ID3v2 frames from offset 0 of data, which must start at the first frame after the tag
     * header. Each frame has a 4-byte id, a 4-byte size, two flag bytes and a body. The walk stops
     * at padding (a zero first byte), at a size that overruns the tag or the buffer, or once both
     * title and artist are stored.
     */
    protected void parseID3V2(byte[] data) {
        if(null == musicInfo) {
            return;
        }

        boolean parseTitleOver = false;
        boolean parseArtistOver = false;
        for (int i = 0; i < tagSize;) {

            byte[] flagByte = new byte[10];
            int length = 0;
            if (data.length < i + 10) {
                return;
            } else {
                System.arraycopy(data, i, flagByte, 0, 10);
            }

            if (flagByte[0] == 0) {
                return;
            }
            String frameType = new String(flagByte, 0, 4);
            // Plain big-endian size, not synchsafe. Example: 00 00 01 0A gives 266. When the top
            // byte is 0x80 or more, the int cast comes out negative, and the check below stops the
            // walk.
            length = (int) (((long)(flagByte[4] & 0xff) << 24)
                    + ((flagByte[5] & 0xff) << 16)
                    + ((flagByte[6] & 0xff) << 8) + (flagByte[7] & 0xff));
            // The frame body must fit in what remains of the tag after this frame's 10-byte
            // header.
            if (length > tagSize - i - 10 || length < 0) {
                return;
            }
            if (length == 0) { // an empty frame holds no encoding byte and no text
                i += 10;
                continue;
            }
            byte[] frametext = new byte[length];
            if (data.length < i + 10 + length) {
                return;
            } else {
                System.arraycopy(data, i + 10, frametext, 0, length);
            }

            // The first body byte selects the text encoding, so the text itself starts at index 1.
            String encodingStr = encoding(frametext[0]);
            if (frameType.equalsIgnoreCase(titleTAG)) {

                String musicInfoStr = getEncodingString(frametext, encodingStr, 1, frametext.length - 1);

                musicInfo.setMusicTitle(musicInfoStr);
                parseTitleOver = true;

            } else if (frameType.equalsIgnoreCase(singerTAG)) {

                String musicInfoStr = getEncodingString(frametext, encodingStr, 1, frametext.length - 1);
                musicInfo.setMusicArtist(musicInfoStr);
                parseArtistOver = true;

            } else if (frameType.equalsIgnoreCase(albumTAG1)) {

            } else if (frameType.equalsIgnoreCase(yearTAG)) {

            } else if (frameType.equalsIgnoreCase(genreTAG)) {

            } else if (frameType.equalsIgnoreCase(picTAG)) {

            }
            // Moves to the next frame header: body length plus the 10 header bytes.
            i = i + length + 10;

            if(parseTitleOver && parseArtistOver) {
                break;
            }
        }
    }

    /**
     * Walks header objects from offset 0 for the objects matching StandardHead and ExtendHead in
     * AudioConstantDefine. Each object begins with a 16-byte GUID and an 8-byte little-endian size
     * covering the whole object. The walk jumps by that size and stops once both objects are
     * handled or on a size that cannot be followed.
     */
    protected void parseWma(byte[] data) {
        if(null == musicInfo || null == data || data.length <= 0) {
            return;
        }

        // Bytes are held as unsigned ints so Arrays.equals can compare them with the int GUID
        // tables.
        int[] guid = new int[16];
        int index = 0;
        for(int i = 0;i < 16;i++){
            guid[i] = data[i] & 0xff;
        }

        boolean parseStandard = false;
        boolean parseExtend = false;
        // Requires more than 24 bytes from index, so the GUID and size fields of the current
        // object can be read.
        while(index + 24 < data.length && (!parseStandard || !parseExtend)) {
            if(!parseStandard && (null != guid) && Arrays.equals(guid, AudioConstantDefine.StandardHead)) {
                parseStandard = true;
                int pos_StandardHead = index;
                // The 64-bit little-endian size is truncated to int. Example: bytes 16 to 23 of 5A
                // 00 00 00 00 00 00 00 give 90.
                int size_StandardHead = (int) ((data[pos_StandardHead+16] & 0xff) + ((data[pos_StandardHead+17] & 0xff) << 8) + ((data[pos_StandardHead+18] & 0xff) << 16) + (((long) (data[pos_StandardHead+19] & 0xff)) << 24) + (((long) (data[pos_StandardHead+20] & 0xff)) << 32) + (((long) (data[pos_StandardHead+21] & 0xff)) << 40) + (((long) (data[pos_StandardHead+22] & 0xff)) << 48) + (((long) (data[pos_StandardHead+23] & 0xff)) << 56));
                // The header is followed by five 2-byte little-endian lengths. Title and artist
                // are read and the other three skipped, so text begins at pos+34.
                int music_title_offset = pos_StandardHead + 24;

                int title_length = 0;
                int artist_length = 0;

                if (music_title_offset + 2 < data.length)
                    title_length = (data[music_title_offset] & 0xff) + ((data[music_title_offset+1] & 0xff) << 8);

                music_title_offset += 2;
                if (music_title_offset + 2 < data.length)
                    artist_length = (data[music_title_offset] & 0xff) + ((data[music_title_offset+1] & 0xff) << 8);

                // skip the remaining length fields; the title text follows them
                music_title_offset += 8;

                try {
                    // Both strings are UTF-16LE and the artist bytes directly follow the title.
                    // Example: title_length 10 gives five characters and an artist from pos+44.
                    if(title_length > 0 && music_title_offset + title_length < data.length) {
                        String musicInfoStr = new String(data, music_title_offset, title_length, encodeUTF16LE).trim();
                        musicInfo.setMusicTitle(musicInfoStr);
                    }

                    if(artist_length > 0 && music_title_offset + title_length + artist_length < data.length) {
                        String musicInfoStr = new String(data, music_title_offset + title_length, artist_length, encodeUTF16LE).trim();
                        musicInfo.setMusicArtist(musicInfoStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without this check, a zero size would repeat the same object forever, and an
                // oversized one would jump past the buffer.
                if (size_StandardHead <= 0 || size_StandardHead > data.length - pos_StandardHead) {
                    break;
                }
                index = pos_StandardHead + size_StandardHead;
            } else if(!parseExtend && (null != guid) && Arrays.equals(guid, AudioConstantDefine.ExtendHead)) {
                parseExtend = true;
                int pos_ExtendHead = index;
                int size_ExtendHead = (int) ((data[pos_ExtendHead+16] & 0xff) + ((data[pos_ExtendHead+17] & 0xff) << 8) + ((data[pos_ExtendHead+18] & 0xff) << 16) + (((long) (data[pos_ExtendHead+19] & 0xff)) << 24) + (((long) (data[pos_ExtendHead+20] & 0xff)) << 32) + (((long) (data[pos_ExtendHead+21] & 0xff)) << 40) + (((long) (data[pos_ExtendHead+22] & 0xff)) << 48) + (((long) (data[pos_ExtendHead+23] & 0xff)) << 56));

                int index_optional = pos_ExtendHead + 24;
                if(index_optional + 1 >= data.length) {
                    break;
                }
                // Descriptor count, 2 bytes little-endian, at pos+24.
                int info_count = (data[index_optional] & 0xff) + ((data[index_optional+1] & 0xff) << 8);
                // points at the last byte read; the fields below are read at +1 and +2
                index_optional += 1;

                // Example of the offsets: with index_optional at pos+25, the name length is read
                // at pos+26 and pos+27, index_optional becomes pos+27 and the name starts at
                // pos+28.
                int info_idx = 1;
                String info_id = null;
                boolean parseAlbumTitle = false;
                // Ends once the album is stored, the count runs out, or fewer than nine bytes
                // remain past index_optional.
                while (!parseAlbumTitle && (info_idx < info_count) && (index_optional + 8 < data.length)) {
                    int info_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                    index_optional += 2;
                    if(index_optional + info_length < data.length) {
                        try {
                            info_id = new String(data, index_optional + 1, info_length, encodeUTF16LE).trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On a match, the name and two more bytes are skipped, then the value
                        // length is read the same way and the value decoded as UTF-16LE.
                        if (info_id.equalsIgnoreCase(albumTAG2)) {
                            parseAlbumTitle = true;
                            ++info_idx;
                            index_optional += info_length;
                            index_optional += 2;
                            if(index_optional + 2 < data.length) {
                                int info_content_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                                index_optional += 2;
                                if (index_optional + info_content_length < data.length) {
                                    try {
                                        String musicInfoStr = new String(data, index_optional + 1, info_content_length, encodeUTF16LE).trim();
                                        musicInfo.setMusicAlbum(musicInfoStr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    index_optional += info_content_length;
                                } else {
                                    index_optional += info_content_length;
                                }
                            } else {
                                index_optional += 2;
                            }
                        } else {
                            // Not the album: the whole descriptor is stepped over using the same
                            // name, two-byte and value-length layout.
                            ++info_idx;
                            index_optional += info_length;
                            index_optional += 2;
                            if(index_optional + 2 < data.length) {
                                int info_content_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                                index_optional += 2;
                                index_optional += info_content_length;
                            } else {
                                index_optional += 2;
                            }
                        }
                    } else {
                        // A name that overruns the buffer only advances the cursor. The loop's
                        // length test then ends the walk.
                        index_optional += info_length;
                    }
                }
                if (size_ExtendHead <= 0 || size_ExtendHead > data.length - pos_ExtendHead) {
                    break;
                }
                index = pos_ExtendHead + size_ExtendHead;
            } else {
                // Objects with any other GUID are stepped over by their declared size, checked
                // like the others.
                int size = (int) ((data[index+16] & 0xff) + ((data[index+17] & 0xff) << 8) + ((data[index+18] & 0xff) << 16) + (((long) (data[index+19] & 0xff)) << 24) + (((long) (data[index+20] & 0xff)) << 32) + (((long) (data[index+21] & 0xff)) << 40) + (((long) (data[index+22] & 0xff)) << 48) + (((long) (data[index+23] & 0xff)) << 56));
                if (size <= 0 || size > data.length - index) {
                    break;
                }
                index += size;
            }

            // Loads the GUID at the new index. Near the end of the buffer, fewer than 16 bytes are
            // copied, but the loop test then fails anyway.
            for(int i = index;i < index + 16 && i < data.length;i++) {
                guid[i-index] = data[i] & 0xff;
            }
        }
    }

    /**
     * version is 1 to 3 and layer is 4 to 6 as decoded in parseMp3Duration. Version 1 uses row 0
     * and versions 2 and 3 share row 1; the column is layer minus 4. An index outside the table
     * throws, which is caught and turned into -1.
     */
    private int queryBitRate(int bitRateIndex, int version, int layer) {
        int bitRate = -1;
        if(version > 3 || version < 1 || layer > 6 || layer < 4) {
            return bitRate;
        }

        try {
            int index_ver = version == 1 ? 0 : 1;
            index_ver = Math.max(0, index_ver);

            int index_layer = Math.max(0, (layer - 4));

            bitRate = AudioConstantDefine.BitrateTable[index_ver][index_layer][Math.max(0, bitRateIndex)];
        } catch (Exception e) {
            return bitRate;
        }

        return bitRate;
    }

    /**
     * The row is version minus 1 and the column is the 2-bit sample-rate index. An index outside
     * the table yields -1 through the caught exception.
     */
    private int querySampleRate(int sampleRateIndex, int version) {
        int sampleRate = -1;
        if(version > 3 || version < 1) {
            return sampleRate;
        }

        try {
            int index_ver = version - 1;
            index_ver = Math.max(0, index_ver);

            sampleRate = AudioConstantDefine.SamplerateTable[index_ver][Math.max(0, sampleRateIndex)];
        } catch (Exception e) {
            return sampleRate;
        }

        return sampleRate;
    }

    /**
     * Expects data to start at an MPEG audio frame header with at least 54 bytes. Decodes version,
     * layer, bitrate, sample rate and channel mode, then takes the frame count from a Xing or VBRI
     * header if present. Otherwise it estimates from music_size at a constant bitrate. The result
     * in seconds is stored with setDuration.
     */
    protected void parseMp3Duration(byte[] data){
        int num = data.length;

        int version = -1;
        int layer = -1;
        int crc_protect = 1;
        int bitRate = -1;
        int sampleRate = -1;
        int frame_size = 0;
        int channel_mode = 0;

        // Frame sync: eleven set bits across the first two bytes.
        if(num>=54 && (0xff&data[0])==0xff && (0xe0&data[1])==0xe0){
            int tmp =0;
            // Example byte 1 = 0xFB: (0xFB >> 3) & 3 = 3 gives version 1, (0xFB >> 1) & 3 = 1
            // gives layer 6 (Layer III), and the low bit 1 means no CRC.
            tmp = (data[1]>>3) & 0x3;
            if(tmp==0x3){
                version = 1;
            }else if(tmp==0x2){
                version = 2;
            }else if(tmp==0x0){
                version = 3;
            }else{
                version = -1;
            }

            tmp = (data[1]>>1) & 0x3;
            if(tmp==0x1){
                layer = 6;
            }else if(tmp==0x2){
                layer = 5;
            }else if(tmp==0x3){
                layer = 4;
            }else{
                layer = -1;
            }

            if(version > 3 || version < 1 || layer > 6 || layer < 4) {
                musicInfo.setDuration(0);
                return;
            }

            // Samples per frame: 384 for Layer I, 576 for Layer III when the version is not 1, and
            // 1152 otherwise.
            frame_size = 1152;
            if (layer == 4) {
                frame_size = 384;
            } else if (layer == 6) {
                if (version != 1) {
                    frame_size = 576;
                }
            }

            // A protection bit of 0 means a 16-bit CRC follows the 4-byte header, so the VBRI
            // offset below shifts by two bytes.
            crc_protect = data[1]&0x1;
            // Upper four bits of byte 2 are the bitrate index, bits 3 to 2 the sample-rate index,
            // and bits 7 to 6 of byte 3 the channel mode.
            tmp = (data[2]>>4) & 0xf;

            bitRate = queryBitRate(tmp, version, layer);

            tmp = (data[2]>>2) & 0x3;
            sampleRate = querySampleRate(tmp, version);

            tmp = (data[3]>>6) & 0x3;
            if(tmp==0x0){
                channel_mode = 7;//Stereo
            }else if(tmp==0x1){
                channel_mode = 8;//Joint stereo (Stereo)
            }else if(tmp==0x2){
                channel_mode = 9;//Dual channel (Stereo)
            }else{
                channel_mode = 10;//Single channel (Mono)
            }
        }

        // Layer II in version 1 allows the low bitrates only in mono and the high ones only
        // outside mono. Any other pairing is taken as a bad header, and duration becomes 0.
        if (version == 1 && layer == 5) {
            if (32 == bitRate || 48 == bitRate || 56 == bitRate || 80 == bitRate) {
                if (channel_mode != 10) {
                    musicInfo.setDuration(0);
                    return;
                }
            } else if (224 == bitRate || 256 == bitRate || 320 == bitRate || 384 == bitRate) {
                if (10 == channel_mode) {
                    musicInfo.setDuration(0);
                    return;
                }
            }
        }

        // Layer III side-info length: 32 or 17 bytes for version 1 (stereo or mono), 17 or 9
        // otherwise. Example: version 1 stereo puts the Xing marker at 4 + 32 = 36.
        int byteToSideInfo = 0;
        if (layer == 6) {
            if (version == 1) {
                if (channel_mode != 10) {
                    byteToSideInfo = 32;
                } else {
                    byteToSideInfo = 17;
                }
            } else {
                byteToSideInfo = channel_mode != 10 ? 17 : 9;
            }
        }
        int frame_header_size = 4;
        if (crc_protect == 0) {
            frame_header_size = 6;
        }

        // a Xing header follows the side info, a VBRI header sits at a fixed offset
        String strType = new String(data, 4+byteToSideInfo, 4);

        if(strType.equalsIgnoreCase("XING")) {
            // Four-byte big-endian frame count 8 bytes after the Xing marker. Example: 10000
            // frames × 1152 / 44100 = 261.2, rounded up to 262 seconds.
            int frame_count = (int) ((data[byteToSideInfo + 15] & 0xff) + ((data[byteToSideInfo + 14] & 0xff) << 8) + ((data[byteToSideInfo + 13] & 0xff) << 16) + (((long) (data[byteToSideInfo + 12] & 0xff)) << 24));
            musicInfo.setDuration((int)Math.ceil((frame_count * 1.0 * frame_size) / sampleRate));
        } else if(new String(data, frame_header_size+32, 4).equalsIgnoreCase("VBRI")){
            int frame_count = (int) ((data[frame_header_size+49] & 0xff) + ((data[frame_header_size+48] & 0xff) << 8) + ((data[frame_header_size+47] & 0xff) << 16) + (((long) (data[frame_header_size+46] & 0xff)) << 24));
            musicInfo.setDuration((int)Math.ceil((frame_count * 1.0 * frame_size) / sampleRate));
        } else {
            // Constant-bitrate estimate. One frame lasts frame_size/sampleRate seconds and takes
            // that × bitRate × 1000 / 8 bytes plus 4. Example: 1152/44100 at 128 kbps is about
            // 417.96 + 4 = 421.96 bytes, so 4219600 bytes is 10000 frames, or 262 seconds. With
            // music_size unset the result is 0.
            musicInfo.setDuration((int)Math.ceil(music_size / (((frame_size * 1.0) / sampleRate) * bitRate * 1000 / 8 + 4.0) * ((frame_size * 1.0) / sampleRate)));
        }
    }

    /**
     * Same object walk as parseWma, filling title, artist and album. It also finds the object
     * matching PropertyHead, recording its position and size before jumping past it. The loop runs
     * until all three objects are seen.
     */
    protected void parseWmaInfoAndDuration(byte[] data) {
        if(null == musicInfo) {
            return;
        }

        int[] guid = new int[16];
        for(int i = 0;i < 16;i++){
            guid[i] = data[i] & 0xff;
        }
        boolean findPropertyHead = false;
        boolean findStandardHead = false;
        boolean findExtendHead = false;
        int size = 0;
        int size_PropertyHead = 0;
        int size_StandardHead = 0;
        int size_ExtendHead = 0;
        int pos_PropertyHead = 0;
        int pos_StandardHead = 0;
        int pos_ExtendHead = 0;

        int index = 0;
        int num = data.length;
        while(index + 24 < num && (!findStandardHead || !findExtendHead || !findPropertyHead)) {

            if(!findPropertyHead && (null != guid) && Arrays.equals(guid, AudioConstantDefine.PropertyHead)) {
                findPropertyHead = true;
                pos_PropertyHead = index;
                size_PropertyHead = (int) ((data[pos_PropertyHead+16] & 0xff) + ((data[pos_PropertyHead+17] & 0xff) << 8) + ((data[pos_PropertyHead+18] & 0xff) << 16) + (((long) (data[pos_PropertyHead+19] & 0xff)) << 24) + (((long) (data[pos_PropertyHead+20] & 0xff)) << 32) + (((long) (data[pos_PropertyHead+21] & 0xff)) << 40) + (((long) (data[pos_PropertyHead+22] & 0xff)) << 48) + (((long) (data[pos_PropertyHead+23] & 0xff)) << 56));
                size = size_PropertyHead;
                if (size <= 0 || size > num - pos_PropertyHead) {
                    break;
                }
                index = pos_PropertyHead + size;
            } else if(!findStandardHead && (null != guid) && Arrays.equals(guid, AudioConstantDefine.StandardHead)) {
                findStandardHead = true;
                pos_StandardHead = index;
                size_StandardHead = (int) ((data[pos_StandardHead+16] & 0xff) + ((data[pos_StandardHead+17] & 0xff) << 8) + ((data[pos_StandardHead+18] & 0xff) << 16) + (((long) (data[pos_StandardHead+19] & 0xff)) << 24) + (((long) (data[pos_StandardHead+20] & 0xff)) << 32) + (((long) (data[pos_StandardHead+21] & 0xff)) << 40) + (((long) (data[pos_StandardHead+22] & 0xff)) << 48) + (((long) (data[pos_StandardHead+23] & 0xff)) << 56));
                size = size_StandardHead;
                int music_title_offset = pos_StandardHead + 24;

                int title_length = 0;
                int artist_length = 0;

                if(music_title_offset + 2 < data.length) {
                    title_length = (data[music_title_offset] & 0xff) + ((data[music_title_offset+1] & 0xff) << 8);
                }

                music_title_offset += 2;
                if(music_title_offset + 2 < data.length) {
                    artist_length = (data[music_title_offset] & 0xff) + ((data[music_title_offset+1] & 0xff) << 8);
                }

                // skip the remaining length fields; the title text follows them
                music_title_offset += 8;

                try {
                    if(title_length > 0 && music_title_offset + title_length < data.length) {
                        String musicInfoStr = new String(data, music_title_offset, title_length, encodeUTF16LE).trim();
                        musicInfo.setMusicTitle(musicInfoStr);
                    }

                    if(artist_length > 0 && music_title_offset + title_length + artist_length < data.length) {
                        String musicInfoStr = new String(data, music_title_offset + title_length, artist_length, encodeUTF16LE).trim();
                        musicInfo.setMusicArtist(musicInfoStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (size <= 0 || size > num - pos_StandardHead) {
                    break;
                }
                index = pos_StandardHead + size;
            } else if(!findExtendHead && (null != guid) && Arrays.equals(guid, AudioConstantDefine.ExtendHead)) {
                findExtendHead = true;
                pos_ExtendHead = index;
                size_ExtendHead = (int) ((data[pos_ExtendHead+16] & 0xff) + ((data[pos_ExtendHead+17] & 0xff) << 8) + ((data[pos_ExtendHead+18] & 0xff) << 16) + (((long) (data[pos_ExtendHead+19] & 0xff)) << 24) + (((long) (data[pos_ExtendHead+20] & 0xff)) << 32) + (((long) (data[pos_ExtendHead+21] & 0xff)) << 40) + (((long) (data[pos_ExtendHead+22] & 0xff)) << 48) + (((long) (data[pos_ExtendHead+23] & 0xff)) << 56));
                size = size_ExtendHead;

                int index_optional = pos_ExtendHead + 24;
                // Unlike parseWma, a buffer too short for the descriptor count skips only the
                // descriptor walk. The object is still stepped over by its size.
                if(index_optional + 1 < data.length) {
                    int info_count = (data[index_optional] & 0xff) + ((data[index_optional+1] & 0xff) << 8);
                    // points at the last byte read; the fields below are read at +1 and +2
                    index_optional += 1;

                    int info_idx = 1;
                    String info_id = null;
                    boolean parseAlbumTitle = false;
                    while (!parseAlbumTitle && (info_idx < info_count) && (index_optional + 8 < data.length)) {
                        int info_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                        index_optional += 2;
                        if(index_optional + info_length < data.length) {
                            try {
                                info_id = new String(data, index_optional + 1, info_length, encodeUTF16LE).trim();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (info_id.equalsIgnoreCase(albumTAG2)) {
                                parseAlbumTitle = true;
                                ++info_idx;
                                index_optional += info_length;
                                index_optional += 2;
                                if(index_optional + 2 < data.length) {
                                    int info_content_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                                    index_optional += 2;
                                    if (index_optional + info_content_length < data.length) {
                                        try {
                                            String musicInfoStr = new String(data, index_optional + 1, info_content_length, encodeUTF16LE).trim();
                                            musicInfo.setMusicAlbum(musicInfoStr);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        index_optional += info_content_length;
                                    } else {
                                        index_optional += info_content_length;
                                    }
                                } else {
                                    index_optional += 2;
                                }
                            } else {
                                ++info_idx;
                                index_optional += info_length;
                                index_optional += 2;
                                if(index_optional + 2 < data.length) {
                                    int info_content_length = (data[index_optional+1] & 0xff) + ((data[index_optional+2] & 0xff) << 8);
                                    index_optional += 2;
                                    index_optional += info_content_length;
                                } else {
                                    index_optional += 2;
                                }
                            }
                        } else {
                            index_optional += info_length;
                        }
                    }
                }
                if (size <= 0 || size > num - pos_ExtendHead) {
                    break;
                }
                index = pos_ExtendHead + size;
            } else {
                size = (int) ((data[index+16] & 0xff) + ((data[index+17] & 0xff) << 8) + ((data[index+18] & 0xff) << 16) + (((long) (data[index+19] & 0xff)) << 24) + (((long) (data[index+20] & 0xff)) << 32) + (((long) (data[index+21] & 0xff)) << 40) + (((long) (data[index+22] & 0xff)) << 48) + (((long) (data[index+23] & 0xff)) << 56));
                if (size <= 0 || size > num - index) {
                    break;
                }
                index += size;
            }

            for(int i = index;i < index + 16 && i < num;i++) {
                guid[i-index] = data[i] & 0xff;
            }
        }
    }

    /**
     * Maps the ID3v2 encoding byte: 0 ISO-8859-1, 1 UTF-16 with a byte order mark, 2 UTF-16BE, 3
     * UTF-8. Any other value falls back to ISO-8859-1.
     */
    private String encoding(byte data) {
        String encoding;

        switch (data) {
            case 0x00:
                encoding = encodeISO8859;
                break;
            case 0x01:
                encoding = encodeUTF16;
                break;
            case 0x02:
                encoding = encodeUTF16BE;
                break;
            case 0x03:
                encoding = encodeUTF8;
                break;
            default:
                encoding = encodeISO8859;
                break;
        }

        return encoding;
    }

    protected int getTagSize() {
        return tagSize;
    }

    /**
     * Total byte count used by the constant-bitrate estimate in parseMp3Duration; 0 until
     * setMusicSize is called.
     */
    protected int getMusicSize() {
        return music_size;
    }

    protected void setMusicSize(int size) {
        music_size = size;
    }

    protected String getMusicGenre() {
        return music_genre;
    }

    protected void setMusicGenre(String genre) {
        music_genre = genre;
    }

    protected String getMusicYear() {
        return music_year;
    }

    protected void setMusicYear(String year) {
        music_year = year;
    }

    /**
     * Reads straight from the shared MusicInfo, so it requires the constructor to have been given
     * a non-null one.
     */
    public String getMusicTitle() {
        return musicInfo.getMusicTitle();
    }

    public String getMusicArtist() {
        return musicInfo.getMusicArtist();
    }

}
