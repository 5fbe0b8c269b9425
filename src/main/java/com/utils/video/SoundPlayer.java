/*
 * Plays short samples through one SoundPool and caches each path's sample id, so a file is loaded
 * only once. playByName plays a loaded sample at once. A path seen for the first time starts an
 * asynchronous load and is marked pending, and the load-complete listener plays it once loading
 * succeeds. Every play records its stream id under its sample id, which is how the stop, unload,
 * clear and volume methods reach live streams. One lock guards the maps shared with the listener.
 * reset rebuilds everything through init, while destroy nulls the fields and so must be the last
 * call.
 */
package com.utils.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.utils.tools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundPlayer {
	private static final String TAG = "SoundPlayer";
	private static final int MAX_STREAMS = 32;
	private static final int PRIORITY = 1;
	private static final int LOOP_FOREVER = -1;
	private static final float MAX_VOLUME = 1.0f;
	private static final int SRC_QUALITY = 5;
	private static final int INVALID_ID = -1;
	private SoundPool soundPool = null;
	/**
	 * Maps a sample id to the stream ids started for it, oldest first, with at most MAX_STREAMS
	 * per sample.
	 */
	private HashMap<Integer, ArrayList<Integer>> streamIds = null;
	private HashMap<String, Integer> soundIds = null;
	/**
	 * Holds the sample ids whose load has finished, whatever its status; playByName will not play
	 * a known path until its id is here.
	 */
	private HashMap<Integer, Boolean> loadedIds = null;
	/**
	 * Holds sample ids requested before their load finished; the load listener plays only ids
	 * found here.
	 */
	private ArrayList<Integer> pendingIds = null;
	private Context context = null;
	private int lastStreamId = INVALID_ID;
	private float leftVolume;
	private float rightVolume;

	private String lock = "";

	public SoundPlayer(Context context) {
		this.context = context;
		init();
	}
	/**
	 * Returns the cached id, or loads the path and caches the result. A failed load is cached as
	 * INVALID_ID, so that path is not retried until it is unloaded or the maps are cleared.
	 */
	public int getSoundId(String path){

		Integer soundId = soundIds.get(path);
		if(soundId == null){
			soundId = loadSound(path);
			synchronized (lock) {
				soundIds.put(path, soundId);
			}
		}

		return soundId;
	}

	/**
	 * Every stream of the sample is stopped before the sample is unloaded, so none keeps playing
	 * on a freed sample. A path that is not loaded is ignored.
	 */
	public void unloadSound(String path){
		Integer soundId = soundIds.get(path);
		if (soundId == null){
			return;
		}
		synchronized (lock){
			ArrayList<Integer> streams = streamIds.get(soundId);

			if (streams != null && !streams.isEmpty()){
				for (Integer streamId : streams){
					soundPool.stop(streamId);
				}
				streams.clear();
			}
			streamIds.remove(soundId);
			soundPool.unload(soundId);
			soundIds.remove(path);
			loadedIds.remove(soundId);
			pendingIds.remove(soundId);
		}
	}

	/**
	 * Stops every recorded stream and forgets all paths, load states and pending requests; the
	 * samples themselves are not unloaded from the pool.
	 */
	public void clearAll(){
		synchronized (lock){
			try{
				if (!streamIds.isEmpty()){
					for (ArrayList<Integer> streams : streamIds.values()){
						for (int streamId : streams){
							soundPool.stop(streamId);
						}
						streams.clear();
					}
				}
				streamIds.clear();
				soundIds.clear();
				loadedIds.clear();
				pendingIds.clear();
			}
			catch (Exception e) {
				LogUtils.error(TAG, e);
			}
		}
	}

	/**
	 * Returns the sample id, not a stream id. While a known path is still loading it returns
	 * INVALID_ID and drops the request instead of queuing it.
	 */
	public int playByName(String path, boolean isLoop) {
		synchronized (lock){
			Integer mapped = soundIds.get(path);

			if (mapped != null){
				if (loadedIds.get(mapped) == null){
					return INVALID_ID;
				}
				playById(mapped, isLoop);
			}
			else{
				// On the first request for this path the sample is only now loading, so it is
				// marked pending for the load listener to play.
				mapped = getSoundId(path);
				this.pendingIds.add(mapped);
			}

			return mapped;
		}
	}

	/**
	 * Takes a sample id; stops its recorded streams and forgets them, but keeps the sample loaded
	 * and cached.
	 */
	public void stopSoundId(int soundId){
		synchronized (lock){
			ArrayList<Integer> streams = streamIds.get(soundId);
			if (streams != null && !streams.isEmpty()){
				for (int streamId : streams){
					soundPool.stop(streamId);
				}
				streams.clear();
				streamIds.remove(soundId);
			}
		}
	}

	/**
	 * Takes a SoundPool stream id, not the sample id that playByName returns.
	 */
	public void pause(int streamId){
		soundPool.pause(streamId);
	}

	public void resume(int streamId){
		soundPool.resume(streamId);
	}

	/**
	 * Pauses every active stream in the pool; autoResume resumes only the streams paused this way.
	 */
	public void autoPause(){
		soundPool.autoPause();
	}

	public void autoResume(){
		soundPool.autoResume();
	}

	/**
	 * Unlike clearAll, this keeps the path cache and load state, so later plays need no reload.
	 */
	public void stopAllStreams(){
		synchronized (lock){
			try{
				if (!streamIds.isEmpty()){
					for (ArrayList<Integer> streams : streamIds.values()){
						for (int streamId : streams){
							soundPool.stop(streamId);
						}
					}
				}
			}
			catch (Exception e) {
				LogUtils.error(TAG, e);
				lock.notify();
			}
			streamIds.clear();
		}
	}

	public float getVolume(){
		return (leftVolume + rightVolume)/2;
	}

	/**
	 * Clamps to 0..1 (1.7 becomes 1.0, -0.2 becomes 0) and applies the value to both channels of
	 * every recorded stream; later plays read it from leftVolume and rightVolume.
	 */
	public void setVolume(float volume){
		if (volume < 0){
			volume = 0;
		}
		if (volume > MAX_VOLUME){
			volume = MAX_VOLUME;
		}
		
		rightVolume = volume;
		leftVolume = volume;

		synchronized (lock){
			if (!streamIds.isEmpty()){
				for (ArrayList<Integer> streams : streamIds.values()){
					for (int streamId : streams){
						soundPool.setVolume(streamId, leftVolume, rightVolume);
					}
				}
			}
		}
	}

	/**
	 * Releases the pool, then init builds a new pool and listener and restores the volume to 0.5.
	 */
	public void reset(){
		synchronized (lock){
			soundPool.release();
			streamIds.clear();
			soundIds.clear();
			loadedIds.clear();
			pendingIds.clear();
		}
		init();
	}


	public void destroy(){
		soundPool.release();
		synchronized (lock){
			streamIds.clear();
			soundIds.clear();
			loadedIds.clear();
			pendingIds.clear();
			streamIds = null;
			soundIds = null;
			loadedIds = null;
			pendingIds = null;
			soundPool = null;
			context = null;
		}
	}

	/**
	 * Paths starting with "/" load from the file system and all others load as app assets; any
	 * failure is logged and gives INVALID_ID. Loading is asynchronous, so the returned id cannot
	 * be played yet.
	 */
	public int loadSound(String path){
		int soundId = INVALID_ID;
		try {
			if(path.startsWith("/")) {
				soundId = soundPool.load(path, PRIORITY);
			}
			else{
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				soundId = soundPool.load(afd, PRIORITY);
				afd.close();
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e);
		}

		return soundId;
	}
	private void init(){
		streamIds = new HashMap<Integer, ArrayList<Integer>>();
		soundIds = new HashMap<String, Integer>();
		loadedIds = new HashMap<Integer, Boolean>();
		pendingIds = new ArrayList<Integer>();

		this.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, SRC_QUALITY);
		this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundpool, int sampleId, int status) {
				synchronized (lock) {
					loadedIds.put(sampleId, true);

					boolean isPendingSound = pendingIds.contains(sampleId);

					// A pending sample is started once, without looping, whatever isLoop was
					// passed to playByName.
					if (status == 0 && isPendingSound) { // No error
						playById(sampleId, false);
					}
				}				
			}
		});
		leftVolume = 0.5f;
		rightVolume = 0.5f;
	}

	/**
	 * Both callers hold the lock while calling this, because it changes streamIds.
	 */
	private int playById(int soundId, boolean isLoop){
		int streamId = soundPool.play(soundId, leftVolume, rightVolume, PRIORITY, isLoop ? LOOP_FOREVER : 0, 1.0f);
		ArrayList<Integer> streams = streamIds.get(soundId);

		if (streams == null){
			streams = new ArrayList<Integer>();
			streamIds.put(soundId, streams);
		}

		// A sample keeps at most MAX_STREAMS ids, so its 33rd play drops the oldest recorded id.
		if (streams.size() >= MAX_STREAMS){
			streams.remove(0);
		}

		streams.add(streamId);

		return streamId;
	}
}
