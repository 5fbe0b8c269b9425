/*
 * Static audio helper: one MediaPlayer streams background music while a SoundPool plays short
 * effects. Paths starting with "/" are read from the file system, and any other path is opened
 * from the app's assets. Effects are cached by path. The first playSound call loads a sample and
 * the load-complete callback plays it, later calls replay it, and the last stream started from
 * each sample is kept so it can be stopped. The volume setters clamp to 0..1 and switch the
 * enabled flags that playMusic and playSound check first.
 */
package com.utils.video;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import com.zaltalin.allianceatwar.AppActivity;

import java.util.HashMap;

public class GpTouchSound
{
	private static final String		TAG					= GpTouchSound.class.getSimpleName();

	private static boolean			soundPoolEnabled	= true;
	private static boolean			musicEnabled		= true;
	private static boolean			soundEnabled		= true;
	private static float			maxVolume			= 100;

	private static boolean			muted				= false;

	private static float			silenceThreshold	= 0.01f;

	private static MediaPlayer		musicPlayer			= null;
	private static boolean			musicPaused			= false;
	private static float			effectVolume		= 1.0f;
	private static float			musicVolume			= 1.0f;

	private static SoundPool		soundPool;
	/**
	 * Maps a path to its SoundPool sample ID; the entry is added as soon as loading starts, before
	 * the sample is ready.
	 */
	private static HashMap<String, Integer>		soundIds;
	/**
	 * Sample IDs whose load callback has fired; playSound replays only samples found here.
	 */
	private static HashMap<Integer, Boolean>	loadedSounds;
	/** The stream last started from each sample, which stopSound and stopAllSounds stop. */
	private static HashMap<Integer, Integer>	streamIds;
	
	private static AudioAttributes audioAttributes;

	public static boolean isMusicPlaying()
	{
		return (musicPlayer == null) ? false : musicPlayer.isPlaying();
	}
	
	public static void stopAllSounds() 
	{
			// Only the last stream recorded per sample is stopped, so earlier overlapping plays of
			// the same sample keep playing.
			if(soundPool != null)
				for(int streamId : streamIds.values())
					soundPool.stop(streamId);
	}
	
	public static boolean playMusic(String filePath, boolean repeat)
	{
		if (!musicEnabled)
			return false;

		// Any current track is released first, so at most one music player exists at a time.
		stopMusic();

		boolean ret = false;

		try
		{
			// An absolute path goes through a Uri and MediaPlayer.create, which prepares it; an
			// asset path needs an explicit setDataSource and prepare.
			if (filePath.startsWith("/"))
			{
				Uri uri = Uri.parse(filePath);
				musicPlayer = MediaPlayer.create(AppActivity.instance.getApplicationContext(), uri);
			}
			else
			{
				musicPlayer = new MediaPlayer();
				AssetFileDescriptor assetInfo = AppActivity.instance.getAssets().openFd(filePath);
				musicPlayer.setDataSource(assetInfo.getFileDescriptor(), assetInfo.getStartOffset(), assetInfo.getLength());
				assetInfo.close();
				musicPlayer.prepare();
			}
			musicPlayer.setVolume(musicVolume, musicVolume);
			musicPlayer.setLooping(repeat);
			musicPlayer.start();

			ret = true;
		}
		catch (Exception e)
		{}

		return ret;
	}

	public synchronized static void  stopMusic() 
	{
		if (musicPlayer != null)
		{
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}
	
	public static void pauseMusic()
	{
		if (isMusicPlaying())
		{
			musicPlayer.pause();
			// The flag lets resumeMusic restart only a track that was paused here, not one that
			// was stopped.
			musicPaused = true;
		}
	}

	public static void resumeMusic()
	{
		if (musicPaused && musicPlayer != null)
		{
			musicPlayer.start();
			musicPaused = false;
		}
	}

	public static void initSoundPool(int maxChannels)
	{
		// Re-initialising drops the old pool and path cache, so every sound is loaded again on its
		// next use.
		if(soundPool != null)
		{
			soundPool.release();
			soundPool = null;
		}
		
		if(soundIds != null)
		{
			soundIds.clear();
			soundIds = null;
		}
		
	    // Lollipop and later use the builder with game-usage attributes; older releases use the
	    // legacy constructor on the music stream.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
	    {

	        audioAttributes = new AudioAttributes.Builder()
	                .setUsage(AudioAttributes.USAGE_GAME)
	                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	                .build();
	        
	        soundPool = new SoundPool.Builder()
	                            .setAudioAttributes(audioAttributes)
	                            .setMaxStreams(maxChannels)
	                            .build();
	        
	    } 
	    else
	    {
	    	soundPool = new SoundPool(maxChannels, AudioManager.STREAM_MUSIC, 0);
	    }
	    
	    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	    	
	    	@Override 
	    	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
	    		
	    		// Each completed load is played at once at the current effect volume, which is how
	    		// the first playSound call for a path becomes audible.
	    		loadedSounds.put(sampleId, true);
	    		streamIds.put(sampleId, pool.play(sampleId, effectVolume, effectVolume, 1, 0, 1.0f));
	    	}
	    });
	    
	    soundIds = new HashMap<String,Integer>();
		loadedSounds = new HashMap<Integer,Boolean>();
		streamIds = new HashMap<Integer,Integer>();
	}
	
	public static int playSound(String filePath)
	{
		if (!soundEnabled)
			return -1;

		int soundID = -1;
		
		// Lazy setup with 15 streams when no pool exists yet.
		if(soundIds == null)
			initSoundPool(15);
		
		if(soundIds != null)
		{
			try
			{		
				Integer cachedId = soundIds.get(filePath);
		
				// Example: the first call for "a.ogg" starts loading and returns the new sample
				// ID, and playback follows from the load callback. A second call finds the cached
				// ID and plays again only if loading has finished; otherwise it returns the ID
				// without sound.
				if(cachedId == null)
				{					
					if (filePath.startsWith("/"))
					{
						soundID = soundPool.load(filePath, 1);
					}
					else
					{
						AssetFileDescriptor assetInfo = AppActivity.instance.getAssets().openFd(filePath);	
						soundID = soundPool.load(assetInfo, 1);
						assetInfo.close();
					}			
					soundIds.put(filePath, soundID);
				}
				else
				{
					soundID = cachedId;
				
					Boolean isLoaded = loadedSounds.get(soundID);
				
					if(Boolean.TRUE.equals(isLoaded))
						streamIds.put(soundID, soundPool.play(soundID, effectVolume, effectVolume, 1, 0, 1.0f));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// On failure the caller gets -1, the same value returned when effects are
				// disabled, which stopSound ignores.
				soundID = -1;
			}
		}
	
		return soundID;
	}
	
	/**
	 * Expects an ID from playSound and stops the stream last started from it. -1 and IDs never
	 * marked loaded are ignored.
	 */
	public static void stopSound(int soundID)
	{
		if (soundID == -1)
			return;

		if (loadedSounds == null)
			return;

		Boolean isLoaded = loadedSounds.get(soundID);

		if (isLoaded == null)
			return;

		soundPool.stop(streamIds.get(soundID));
	}

	public static void setMusicVolume(float volume)
	{
		// Example: 1.5 enables music and clamps the volume to 1.0; 0.005 disables music, stores 0
		// and stops any playing track.
		musicEnabled = (volume > silenceThreshold);

		if (volume < silenceThreshold)
			volume = 0.0f;

		musicVolume = (volume > 1.0f) ? 1.0f : volume;
		if (musicPlayer != null && musicVolume == 0.0f)
			stopMusic();
		else if (musicPlayer != null)
			musicPlayer.setVolume(musicVolume, musicVolume);
	}

	public static float getMusicVolume()
	{
		return musicVolume;
	}

	public static void setEffectVolume(float volume)
	{
		// Same clamping as setMusicVolume, but streams already playing keep their volume; only
		// later plays use the new value.
		soundEnabled = (volume > silenceThreshold);

		if (volume < silenceThreshold)
			volume = 0.0f;

		effectVolume = (volume > 1.0f) ? 1.0f : volume;
	}

	public static float getEffectVolume()
	{
		return effectVolume;
	}
}
