/*
 * Stand-in for xUtils3's entry point (org.xutils.x), which no package registry here serves:
 * hands out the HTTP manager. Needs no init (it calls back through the main looper).
 */
package org.xutils;

public final class x {
	private static final HttpManager httpManager = new HttpManager();

	private x() {
	}

	public static HttpManager http() {
		return httpManager;
	}
}
