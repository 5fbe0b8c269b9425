/*
 * The store channels that AppState compares against. GooglePlay is the only one.
 */
package com.zaltalin.allianceatwar;

public enum PlatformChannel {
	GooglePlay
}
