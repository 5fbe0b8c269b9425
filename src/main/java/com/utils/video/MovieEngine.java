package com.utils.video;

public class MovieEngine {
	/** True while MoviePlayer shows a video. */
	public static volatile boolean isPlaying = false;
}
