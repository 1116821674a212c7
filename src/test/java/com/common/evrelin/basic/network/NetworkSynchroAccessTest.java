/*
 * Tests synchronous form requests on every transport type against EchoPeer. Each request sends a
 * single field and compares the peer's echo of the method and the encoded form. Errors are checked
 * through the response's status code, error code and traffic flag.
 */
package com.common.evrelin.basic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkSynchroAccessTest {
	@Rule
	public EchoPeer peer = new EchoPeer();

	private SynchroResp send(int type, String url) {
		// The default field holds a non-ASCII value, so the test checks the charset as well as the
		// encoding.
		return send(type, url, "name", "中文");
	}

	private SynchroResp send(int type, String url, String key, String value) {
		NetworkSynchroAccess access = new NetworkSynchroAccess(type);
		access.setCommandUrl(url);
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put(key, value);
		access.setCntEntity(fields);
		return access.synchroresp();
	}

	@Test
	public void eachTransportSendsTheFieldsInGb2312() {
		// 中文 in GB2312 is D6 D0 CE C4; every transport URL-encodes it once
		for (int type = AccessType.INTURLGET; type <= AccessType.INTHTTPGET; type++) {
			String method = type == AccessType.INTURLGET || type == AccessType.INTHTTPGET ? "GET " : "POST ";
			assertEquals(method + "name=%D6%D0%CE%C4", send(type, peer.url("/echo")).getResult());
		}
		// a form value holding & and + stays one field on both POST transports
		assertEquals("POST note=a%26b%2Bc", send(AccessType.INTURLPOST, peer.url("/echo"), "note", "a&b+c").getResult());
		assertEquals("POST note=a%26b%2Bc", send(AccessType.INTHTTPPOST, peer.url("/echo"), "note", "a&b+c").getResult());
		// no fields: the URLConnection POST sends an empty body
		NetworkSynchroAccess bare = new NetworkSynchroAccess(AccessType.INTURLPOST);
		bare.setCommandUrl(peer.url("/echo"));
		assertEquals("POST ", bare.synchroresp().getResult());
	}

	@Test
	public void nonOkAndUnreachableGiveTheirCodes() throws Exception {
		for (int type = AccessType.INTURLGET; type <= AccessType.INTHTTPGET; type++) {
			SynchroResp resp = send(type, peer.url("/missing"));
			assertNull(resp.getResult());
			// For a non-OK answer, the status code and the error code are both 404, the result is
			// null and the traffic flag is false.
			assertEquals(404, resp.getResponse().getStatusCode());
			assertEquals(404, resp.getResponse().getErrorCode());
			assertFalse(resp.getResponse().isTrafficSuccess());
		}
		String down = EchoPeer.unreachable();
		// An unreachable port gives 3005 through INTURLGET and 3004 through INTHTTPGET.
		assertEquals(3005, send(AccessType.INTURLGET, down).getResponse().getErrorCode());
		assertEquals(3004, send(AccessType.INTHTTPGET, down).getResponse().getErrorCode());
	}
}
