package com.mob.pushsdk.protocol;

/**
 * Packets of the push connection: a type byte, then for some a two-byte big-endian length and a
 * body that starts at 3. Types: 1 login, 2 login ack, 3 ping, 4 ping ack, 5 message.
 */
public class PushProtocol {
	public static int readType(byte type) {
		return type & 0xff;
	}

	/** The two bytes after the type at offset, big-endian; 0 when the packet is shorter. */
	public static int readLength(byte[] packet, int offset) {
		if (packet == null || packet.length < offset + 3) {
			return 0;
		}
		return ((packet[offset + 1] & 0xff) << 8) | (packet[offset + 2] & 0xff);
	}
}
