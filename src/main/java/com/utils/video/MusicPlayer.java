/*
 * Wraps a MediaPlayer with pause state, source path and per-channel volumes; the constructor
 * resets these to half volume and no player. restart stops the player, prepares it again, seeks to
 * the start and plays, and logs any failure.
 */
package com.utils.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.utils.tools.DebugTools;

public class MusicPlayer 
{
	private Context context;
	private MediaPlayer mediaPlayer;
	private boolean paused;
	private String dataSource;
	private float leftVolume;
	private float rightVolume;
	
	public MusicPlayer(Context context) 
	{
		
		this.context = context;
		resetState();
	}
	
	public void restart()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			
			try
			{
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				paused = false;
			}
			catch(Exception e)
			{
				DebugTools.logException("MusicPlayer", e);
			}
		}
	}
	
	private void resetState()
	{
		leftVolume = 0.5f;
		rightVolume = 0.5f;
		mediaPlayer = null;
		paused = false;
		dataSource = null;
	}
}
