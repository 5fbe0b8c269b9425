package com.zaltalin.allianceatwar;

public final class BuildConfig {
}
