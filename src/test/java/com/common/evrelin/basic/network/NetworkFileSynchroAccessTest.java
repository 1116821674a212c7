/*
 * Tests synchronous multipart upload over the two POST transports against EchoPeer. Two small
 * files go up, and the body the peer saw is split by parts() into a sorted map from filename to
 * content, which is compared with the expected map. Failures are checked by the error codes the
 * response carries for a 404 and for an unreachable port.
 */
package com.common.evrelin.basic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.network.access.NetworkFileSynchroAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkFileSynchroAccessTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public EchoPeer peer = new EchoPeer();

	/** Splits a multipart body as RFC 2046 does: each delimiter is CRLF "--" boundary. */
	static Map<String, String> parts(byte[] body, String boundary) throws Exception {
		// ISO-8859-1 maps every byte to exactly one char, so the body survives as text. The
		// leading CRLF lets the first delimiter match the same pattern as the others.
		String text = "\r\n" + new String(body, "ISO-8859-1");
		// A limit of -1 keeps trailing pieces. pieces[0] is the preamble, and the last piece is
		// whatever follows the closing delimiter.
		String[] pieces = text.split("\r\n--" + boundary, -1);
		Map<String, String> parts = new TreeMap<String, String>();
		// The first and last pieces are skipped, because only the pieces between them are parts.
		for (int i = 1; i < pieces.length - 1; i++) {
			String piece = pieces[i];
			int blank = piece.indexOf("\r\n\r\n");
			// The map key is the filename attribute. If a piece has none, replaceAll leaves the
			// whole piece as the key.
			String name = piece.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
			// The content starts after the blank line that ends the part headers. Its closing CRLF
			// belongs to the next delimiter, so it is not included.
			parts.put(name, piece.substring(blank + 4));
		}
		// After the closing delimiter "--boundary--" only its final "--" and CRLF may remain.
		assertEquals("--\r\n", pieces[pieces.length - 1]);
		return parts;
	}

	private SynchroResp upload(int type, String url) throws Exception {
		HashMap<String, File> files = new HashMap<String, File>();
		File dir = tmp.newFolder();
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			File f = new File(dir, name);
			Files.write(f.toPath(), ("bytes of " + name).getBytes("ISO-8859-1"));
			files.put(name, f);
		}
		NetworkFileSynchroAccess access = new NetworkFileSynchroAccess(type);
		access.setCommandUrl(url);
		access.setCntEntity(files);
		return access.synchroresp();
	}

	@Test
	public void twoFilesArriveAsTwoParts() throws Exception {
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("a.jpg", "bytes of a.jpg");
		expected.put("b.jpg", "bytes of b.jpg");

		assertEquals("POST ", upload(AccessType.INTURLPOST, peer.url("/echo")).getResult().substring(0, 5));
		// The boundary is everything after "boundary=", which is 9 characters long.
		String boundary = peer.lastContentType.substring(peer.lastContentType.indexOf("boundary=") + 9);
		assertEquals(expected, parts(peer.lastBody, boundary));

		// HttpClient sends no Content-Type: the boundary is read from the first line
		upload(AccessType.INTHTTPPOST, peer.url("/echo"));
		String first = new String(peer.lastBody, "ISO-8859-1").split("\r\n")[0];
		// The first line is "--" followed by the boundary, so substring(2) yields the boundary
		// itself.
		assertEquals(expected, parts(peer.lastBody, first.substring(2)));
	}

	@Test
	public void failedUploadsGiveTheirCodes() throws Exception {
		SynchroResp resp = upload(AccessType.INTURLPOST, peer.url("/missing"));
		assertNull(resp.getResult());
		assertEquals(404, resp.getResponse().getErrorCode());
		assertEquals(404, upload(AccessType.INTHTTPPOST, peer.url("/missing")).getResponse().getErrorCode());
		// The two transports report an unreachable peer with different codes: 3005 for INTURLPOST
		// and 3004 for INTHTTPPOST.
		assertEquals(3005, upload(AccessType.INTURLPOST, EchoPeer.unreachable()).getResponse().getErrorCode());
		assertEquals(3004, upload(AccessType.INTHTTPPOST, EchoPeer.unreachable()).getResponse().getErrorCode());
	}
}
