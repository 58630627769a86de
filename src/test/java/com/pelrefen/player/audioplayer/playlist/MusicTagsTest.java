/*
 * Builds small audio files byte by byte in a temporary folder, with ID3v1 tags, ID3v2 tags or an
 * ASF header, and checks the title and artist that MusicInfoParser reads from them on disk, over
 * HTTP and over HTTPS. parse turns the parser's callback into a blocking call. file, le and the
 * two id3v2 builders supply the bytes each test writes. The HTTPS test replaces the JVM-wide
 * default SSL socket factory and puts the old one back in finally, so the swap and the restore
 * must stay paired.
 */
package com.pelrefen.player.audioplayer.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.x.tv.StaticFileServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/** Title and artist read from the tags of files made here, as the play list asks for them. */
@RunWith(RobolectricTestRunner.class)
public class MusicTagsTest {
	/**
	 * A fresh folder for each test, deleted by the rule afterwards; file writes into it and the
	 * HTTP tests serve its root.
	 */
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	/** What MusicInfoParser reports for the file or URL. */
	private MusicInfo parse(String path) throws Exception {
		// The callback may come on another thread, so its result goes through a one-slot array and
		// the latch makes the test wait for it.
		final MusicInfo[] parsed = new MusicInfo[1];
		final CountDownLatch done = new CountDownLatch(1);
		new MusicInfoParser().getMusicInfo(new MusicInfo(path), info -> {
			// A clone is kept, so the assertions read the values as they were when the callback
			// ran.
			parsed[0] = info.clone();
			done.countDown();
		});
		// The wait's result is ignored: if no callback comes within 20 seconds, parse returns null
		// and the caller's first assertion throws.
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

	/**
	 * Little-endian, lowest byte first, n bytes, with higher bytes dropped: le(0x1234, 2) gives
	 * {0x34, 0x12}.
	 */
	private static byte[] le(long value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (value >> (8 * i));
		return b;
	}

	/** An ID3v2.3 tag whose text frames hold GBK bytes marked ISO-8859-1, as Chinese taggers write them. */
	private static byte[] id3v2(String title, String artist) throws Exception {
		// Encoding byte 0 declares ISO-8859-1 while the bytes are GBK, so the parser must decode
		// them as GBK anyway.
		return id3v2("TIT2", 0, title.getBytes("GBK"), "TPE1", 0, artist.getBytes("GBK"));
	}

	/** An ID3v2.3 tag of text frames, each given as id, encoding byte (-1 for none) and text bytes. */
	private static byte[] id3v2(Object... frame) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		// Arguments come in threes (id, encoding, text bytes); a count that is not a multiple of
		// three runs past the array.
		for (int i = 0; i < frame.length; i += 3) {
			byte[] text = (byte[]) frame[i + 2];
			// The frame size counts the text plus the encoding byte when there is one, so an
			// encoding of -1 with empty text gives a frame of size 0.
			int encoding = (Integer) frame[i + 1], size = text.length + (encoding < 0 ? 0 : 1);
			frames.write(((String) frame[i]).getBytes());
			// The size is four big-endian bytes with only the lowest one set, so a frame must stay
			// under 256 bytes; the last two zeros are the frame flags.
			frames.write(new byte[] { 0, 0, 0, (byte) size, 0, 0 });
			if (encoding >= 0)
				frames.write(encoding);
			frames.write(text);
		}
		frames.write(new byte[32]);
		int size = frames.size();
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		// The tag size is a synchsafe integer with seven bits per byte, and it leaves out the
		// 10-byte header; only its two low bytes are set, which covers sizes up to 16383.
		// id3v2("Delta", "Dee") has frames of 16 and 14 bytes plus 32 bytes of padding, 62 in all,
		// written as {0, 62}; a size of 200 would be written as {1, 72}.
		tag.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (size >> 7), (byte) (size & 0x7f) });
		frames.writeTo(tag);
		return tag.toByteArray();
	}

	@Test
	public void id3v1TagGivesTitleAndArtist() throws Exception {
		// An ID3v1 tag is the file's last 128 bytes: "TAG", a 30-byte title from offset 3 and a
		// 30-byte artist from offset 33, all zero-filled.
		byte[] tag = new byte[128];
		System.arraycopy("TAGAlpha".getBytes(), 0, tag, 0, 8);
		System.arraycopy("Ann".getBytes(), 0, tag, 33, 3);
		// The name's '%' starts no escape.
		MusicInfo info = parse(file("100% a.mp3", new byte[300], tag).getPath());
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
	public void id3v2EmptyFramesAndUtf16TextDecode() throws Exception {
		// An empty album frame, a big-endian UTF-16 title without a byte-order mark, an artist with one.
		MusicInfo info = parse(file("e.mp3", id3v2("TALB", -1, new byte[0], "TIT2", 2, "Epsilon".getBytes("UTF-16BE"),
				"TPE1", 1, "Eve".getBytes("UTF-16")), new byte[300]).getPath());
		// The empty album frame must not stop the later frames from being read; Java's "UTF-16"
		// encoder puts a big-endian byte-order mark before the artist.
		assertEquals("Epsilon", info.getMusicTitle());
		assertEquals("Eve", info.getMusicArtist());
		// An empty UTF-16 title.
		info = parse(file("f.mp3", id3v2("TIT2", 1, new byte[0], "TPE1", 0, "Fay".getBytes()), new byte[300]).getPath());
		// That title frame holds only its encoding byte; only the artist is checked, so reading
		// must carry on past the empty frame.
		assertEquals("Fay", info.getMusicArtist());
	}

	@Test
	public void tracksParsedAtOnceKeepTheirOwnTags() throws Exception {
		// Each file's ID3v2 tag holds its title, and the ID3v1 tag at its end its artist.
		String[] tags = new String[16];
		// Sixteen parsers run at once, each on its own file, and each callback fills only its own
		// slot; the latch counts all sixteen.
		CountDownLatch done = new CountDownLatch(tags.length);
		for (int i = 0; i < tags.length; i++) {
			final int track = i;
			// Only "TAG" and the artist are set, so the ID3v1 title is empty and the title has to
			// come from the ID3v2 tag at the start of the file.
			byte[] tag = new byte[128], artist = ("Artist " + i).getBytes();
			System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
			System.arraycopy(artist, 0, tag, 33, artist.length);
			File file = file(i + ".mp3", id3v2("TIT2", 0, ("Track " + i).getBytes()), new byte[300], tag);
			new MusicInfoParser().getMusicInfo(new MusicInfo(file.getPath()), info -> {
				tags[track] = info.getMusicTitle() + " - " + info.getMusicArtist();
				done.countDown();
			});
		}
		done.await(20, TimeUnit.SECONDS);
		for (int i = 0; i < tags.length; i++)
			assertEquals("Track " + i + " - Artist " + i, tags[i]);
	}

	@Test
	public void asfHeaderGivesTitleAndAuthor() throws Exception {
		// Each string ends with a UTF-16LE NUL, which the assertions show is dropped; "Gamma\0" is
		// 12 bytes and "Cy\0" is 6.
		byte[] title = "Gamma\0".getBytes("UTF-16LE"), author = "Cy\0".getBytes("UTF-16LE");
		ByteArrayOutputStream description = new ByteArrayOutputStream();
		for (int b : AudioConstantDefine.StandardHead)
			description.write(b);
		// The description object's size covers its 34-byte fixed part and both strings: 34 + 12 +
		// 6 = 52.
		description.write(le(34 + title.length + author.length, 8));
		description.write(le(title.length, 2));
		description.write(le(author.length, 2));
		// Three more 2-byte lengths, all zero, so no further strings follow the author.
		description.write(new byte[6]);
		description.write(title);
		description.write(author);
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		for (int b : AudioConstantDefine.WMAHead)
			header.write(b);
		// The header object's size counts its 30-byte fixed part, the description object and the
		// 32 padding bytes: 30 + 52 + 32 = 114.
		header.write(le(30 + description.size() + 32, 8));
		// A little-endian count of one sub-object, followed by the two bytes that come after the
		// count.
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
			// Parameters added to the address keep the file's type.
			assertNotNull(new HttpRequester().sendGet(server.url("d.mp3"), Collections.singletonMap("v", "1")).getContent());
		}
	}

	@Test
	public void httpsFileReadsTags() throws Exception {
		file("g.mp3", id3v2("Gina", "Gus"), new byte[300]);
		File store = new File(mDir.getRoot(), "tls.p12");
		char[] pass = "secret".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
				"-storepass", "secret", "-alias", "tls", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
				.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance(store, pass);
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, pass);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store also serves as the trust store, so a client using this context trusts the
		// self-signed certificate.
		tm.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		// Port 0 lets the system pick a free port, which is read back later from getAddress.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// Kept so that finally can restore the JVM-wide default and later tests do not inherit
		// this context.
		SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
		try (StaticFileServer files = StaticFileServer.serve(mDir.getRoot())) {
			// Hands each request, with its byte range, to the plain server.
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath().substring(1);
				HttpURLConnection plain = (HttpURLConnection) new URL(files.url(path)).openConnection();
				// Forwarding Range keeps partial requests partial, and the plain server's status,
				// such as 206, is passed on below.
				if (exchange.getRequestHeaders().containsKey("Range"))
					plain.setRequestProperty("Range", exchange.getRequestHeaders().getFirst("Range"));
				byte[] body = plain.getInputStream().readAllBytes();
				// The body is read in full first, so its length can be sent as a fixed content
				// length.
				exchange.sendResponseHeaders(plain.getResponseCode(), body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			// HttpsURLConnections opened after this without a factory of their own trust the
			// generated certificate.
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			MusicInfo info = parse("https://127.0.0.1:" + server.getAddress().getPort() + "/g.mp3");
			assertEquals("Gina", info.getMusicTitle());
			assertEquals("Gus", info.getMusicArtist());
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(before);
			server.stop(0);
		}
	}
}
