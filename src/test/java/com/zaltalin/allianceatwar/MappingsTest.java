/*
 * Checks value mappings. ThreeTuple prints as "(a, b, c)". PaymentChannel's int lookup round-trips
 * its five members and gives null outside them. The two HTTP enums round-trip too, but fall back
 * to EXT_HTTP_MODE_NORMAL and EXT_HTTP_UNKNOWN for unknown ints.
 */
package com.zaltalin.allianceatwar;

import com.utils.network.ExtHttpContentType;
import com.utils.network.ExtHttpMode;
import com.utils.tuple.ThreeTuple;

import org.junit.Test;

import static org.junit.Assert.*;

public class MappingsTest extends StartedApp {
	@Test
	public void tuplesChannelsAndHttpCodesMap() {
		assertEquals("(1, b, null)", new ThreeTuple<Integer, String, Object>(1, "b", null).toString());
		for (PaymentChannel channel : PaymentChannel.values()) {
			assertSame(channel, PaymentChannel.valueOf(channel.value()));
		}
		assertEquals(5, PaymentChannel.values().length);
		// This int overload returns null for 5 and -1 instead of throwing as Enum.valueOf(String)
		// would.
		assertNull(PaymentChannel.valueOf(5));
		assertNull(PaymentChannel.valueOf(-1));
		for (ExtHttpMode mode : ExtHttpMode.values()) {
			assertSame(mode, ExtHttpMode.fromValue(mode.getValue()));
		}
		assertSame(ExtHttpMode.EXT_HTTP_MODE_NORMAL, ExtHttpMode.fromValue(7));
		for (ExtHttpContentType type : ExtHttpContentType.values()) {
			assertSame(type, ExtHttpContentType.fromValue(type.getValue()));
		}
		assertSame(ExtHttpContentType.EXT_HTTP_UNKNOWN, ExtHttpContentType.fromValue(-1));
	}
}
