package com.common.evrelin.basic.rfid.view;

/**
 * Collects the bytes received from the R900 reader and cuts them into packets. A packet is one
 * line ended by CR LF (or a lone CR); the prompt "$>" comes without a line end and is a packet of
 * its own. An unfinished line stays buffered until the rest arrives.
 */
public class R900RecvPacketParser {

	private static final String PROMPT = "$>";
	private final StringBuilder buffer = new StringBuilder();

	public synchronized void putData(byte[] buf, int len) {
		for (int i = 0; i < len; i++) {
			buffer.append((char) (buf[i] & 0xFF));
		}
	}

	/**
	 * @return the next complete packet, or null when none is buffered
	 */
	public synchronized String popPacket() {
		int start = 0;
		while (start < buffer.length() && (buffer.charAt(start) == '\r' || buffer.charAt(start) == '\n')) {
			start++;
		}
		buffer.delete(0, start);
		if (buffer.indexOf(PROMPT) == 0) {
			buffer.delete(0, PROMPT.length());
			return PROMPT;
		}
		for (int i = 0; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (c == '\r' || c == '\n') {
				String packet = buffer.substring(0, i);
				buffer.delete(0, i + 1);
				return packet;
			}
		}
		return null;
	}

	public synchronized void reset() {
		buffer.setLength(0);
	}
}
