package com.pelrefen.player.audioplayer.playlist;

import static org.junit.Assert.assertEquals;

import com.x.tv.StaticFileServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Title and artist read from the tags of files made here, as the play list asks for them. */
@RunWith(RobolectricTestRunner.class)
public class MusicTagsTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	/** What MusicInfoParser reports for the file or URL. */
	private MusicInfo parse(String path) throws Exception {
		final MusicInfo[] parsed = new MusicInfo[1];
		final CountDownLatch done = new CountDownLatch(1);
		new MusicInfoParser().getMusicInfo(new MusicInfo(path), info -> {
			parsed[0] = info.clone();
			done.countDown();
		});
		done.await(20, TimeUnit.SECONDS);
		return parsed[0];
	}

	private File file(String name, byte[]... parts) throws Exception {
		File file = new File(mDir.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (byte[] part : parts)
				out.write(part);
		}
		return file;
	}

	private static byte[] le(long value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (value >> (8 * i));
		return b;
	}

	/** An ID3v2.3 tag whose text frames hold GBK bytes marked ISO-8859-1, as Chinese taggers write them. */
	private static byte[] id3v2(String title, String artist) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (String[] frame : new String[][] { { "TIT2", title }, { "TPE1", artist } }) {
			byte[] text = frame[1].getBytes("GBK");
			frames.write(frame[0].getBytes());
			frames.write(new byte[] { 0, 0, 0, (byte) (text.length + 1), 0, 0, 0 });
			frames.write(text);
		}
		frames.write(new byte[32]);
		int size = frames.size();
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		tag.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f) });
		frames.writeTo(tag);
		return tag.toByteArray();
	}

	@Test
	public void id3v1TagGivesTitleAndArtist() throws Exception {
		byte[] tag = new byte[128];
		System.arraycopy("TAGAlpha".getBytes(), 0, tag, 0, 8);
		System.arraycopy("Ann".getBytes(), 0, tag, 33, 3);
		MusicInfo info = parse(file("a.mp3", new byte[300], tag).getPath());
		assertEquals("Alpha", info.getMusicTitle());
		assertEquals("Ann", info.getMusicArtist());
	}

	@Test
	public void id3v2GbkTextDecodes() throws Exception {
		MusicInfo info = parse(file("b.mp3", id3v2("月亮代表我的心", "邓丽君"), new byte[300]).getPath());
		assertEquals("月亮代表我的心", info.getMusicTitle());
		assertEquals("邓丽君", info.getMusicArtist());
	}

	@Test
	public void asfHeaderGivesTitleAndAuthor() throws Exception {
		byte[] title = "Gamma\0".getBytes("UTF-16LE"), author = "Cy\0".getBytes("UTF-16LE");
		ByteArrayOutputStream description = new ByteArrayOutputStream();
		for (int b : AudioConstantDefine.StandardHead)
			description.write(b);
		description.write(le(34 + title.length + author.length, 8));
		description.write(le(title.length, 2));
		description.write(le(author.length, 2));
		description.write(new byte[6]);
		description.write(title);
		description.write(author);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		for (int b : AudioConstantDefine.WMAHead)
			header.write(b);
		header.write(le(30 + description.size() + 32, 8));
		header.write(new byte[] { 1, 0, 0, 0, 1, 2 });
		description.writeTo(header);
		header.write(new byte[32]);
		MusicInfo info = parse(file("c.wma", header.toByteArray(), new byte[300]).getPath());
		assertEquals("Gamma", info.getMusicTitle());
		assertEquals("Cy", info.getMusicArtist());
	}

	@Test
	public void httpFileReadsTagsByRanges() throws Exception {
		file("d.mp3", id3v2("Delta", "Dee"), new byte[300]);
		try (StaticFileServer server = StaticFileServer.serve(mDir.getRoot())) {
			MusicInfo info = parse(server.url("d.mp3"));
			assertEquals("Delta", info.getMusicTitle());
			assertEquals("Dee", info.getMusicArtist());
		}
	}
}
