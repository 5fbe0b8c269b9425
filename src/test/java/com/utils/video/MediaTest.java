/*
 * Exercises the media helpers under Robolectric. GpTouchSound handles one music track plus pooled
 * effects, SoundPlayer handles named effects in its own SoundPool, and MoviePlayer shows
 * full-screen video over the game view. Pool adds a shared static log of stop, volume, unload and
 * release calls, and keeps the newest pool so tests can fire load-complete events on it. reset()
 * gives every MediaPlayer a 1000 ms duration, collects each created player and returns
 * GpTouchSound to a stopped state with full volumes and a 15-stream pool.
 */
package com.utils.video;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zaltalin.allianceatwar.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering Pool for the whole class puts it in place of ShadowSoundPool for every SoundPool
 * these tests create.
 */
@Config(shadows = MediaTest.Pool.class)
public class MediaTest extends StartedApp {
	/**
	 * Also records stop, setVolume, unload and release, which ShadowSoundPool leaves out, and
	 * numbers streams from 1 up as a pool does.
	 */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Tests reach the pool that GpTouchSound or SoundPlayer made through this field, and
		 * compare the reference to tell whether a new pool was built.
		 */
		static Pool last;
		/**
		 * The log is one list for all pool instances, so its entries run across pools until
		 * reset() or a test clears it.
		 */
		static final List<String> log = new ArrayList<String>();
		/**
		 * This counter belongs to each pool, so a new pool starts counting plays from zero again.
		 */
		private int streams;

		@Override
		protected int _play(int id, float left, float right, int priority, int loop, float rate) {
			// The count of earlier plays on this pool is added to the id the library shadow
			// returns.
			return super._play(id, left, right, priority, loop, rate) + streams++;
		}

		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
			super.setOnLoadCompleteListener(l);
			// Any pool that gets a load listener becomes last.
			last = this;
		}

		@Implementation
		protected void stop(int id) {
			log.add("stop " + id);
		}

		@Implementation
		protected void setVolume(int id, float left, float right) {
			log.add("volume " + id + " " + left);
		}

		@Implementation
		protected boolean unload(int id) {
			// List.add returns true, so unload reports success.
			return log.add("unload " + id);
		}

		@Implementation
		protected void native_release() {
			log.add("release");
		}
	}

	/**
	 * Players are kept in creation order through the create listener, so index 0 is the first
	 * player made in a test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private String path;

	@Before
	public void reset() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// GpTouchSound state is static and outlives each test, so it is stopped and its volumes
		// and pool are set again here.
		GpTouchSound.stopMusic();
		GpTouchSound.setMusicVolume(1);
		GpTouchSound.setEffectVolume(1);
		GpTouchSound.initSoundPool(15);
		// The log is cleared after the setup calls so that only the test's own pool calls are
		// counted.
		Pool.log.clear();
		// The file only has to exist. Its content is never decoded, because the duration comes
		// from the media info provider.
		File file = new File(activity.getFilesDir(), "a.ogg");
		file.createNewFile();
		path = file.getPath();
	}

	@Test
	public void gpTouchSoundPlaysMusicAndEffects() {
		assertTrue(GpTouchSound.playMusic(path, true));
		assertEquals(DataSource.toDataSource(path), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(0).isLooping());
		GpTouchSound.pauseMusic();
		assertFalse(GpTouchSound.isMusicPlaying());
		GpTouchSound.resumeMusic();
		assertTrue(GpTouchSound.isMusicPlaying());
		GpTouchSound.stopMusic();
		assertFalse(GpTouchSound.isMusicPlaying());

		// Before the load completes, a repeat play of the same path returns the same id and
		// nothing has played yet.
		int id = GpTouchSound.playSound(path);
		assertEquals(id, GpTouchSound.playSound(path));
		assertFalse(Pool.last.wasPathPlayed(path));
		Pool.last.notifyPathLoaded(path, true);
		assertEquals(id, GpTouchSound.playSound(path));
		// By the time the load has been notified and the path played again, two playbacks are
		// recorded.
		assertEquals(2, Pool.last.getPathPlaybacks(path).size());
		// Stopping by the returned id logs stream 2, the second stream started on this pool.
		GpTouchSound.stopSound(id);
		assertEquals("[stop 2]", Pool.log.toString());
		Pool.log.clear();
		// Fifteen more plays fill the 15-stream pool. stopAllSounds then logs a single stop, for
		// stream 17 (2 + 15).
		for (int i = 0; i < 15; i++)
			GpTouchSound.playSound(path);
		GpTouchSound.stopAllSounds();
		assertEquals("[stop 17]", Pool.log.toString());
	}

	@Test
	public void gpTouchSoundVolumesAndFailures() {
		// The music volume cases run as follows. 0.5 and 0.3 reach the player directly. At 0.01
		// the current track keeps playing but a new playMusic is refused. At 0.005 the music
		// stops. A volume of 3 is capped at 1.
		GpTouchSound.setMusicVolume(0.5f);
		assertTrue(GpTouchSound.playMusic(path, false));
		assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);
		assertFalse(players.get(0).isLooping());
		GpTouchSound.setMusicVolume(0.3f);
		assertEquals(0.3f, shadowOf(players.get(0)).getLeftVolume(), 0);
		GpTouchSound.setMusicVolume(0.01f);
		assertTrue(GpTouchSound.isMusicPlaying());
		assertFalse(GpTouchSound.playMusic(path, false));
		GpTouchSound.setMusicVolume(0.005f);
		assertFalse(GpTouchSound.isMusicPlaying());
		GpTouchSound.setMusicVolume(3);
		assertTrue(GpTouchSound.playMusic(path, false));
		assertEquals(1f, shadowOf(players.get(players.size() - 1)).getLeftVolume(), 0);
		// The relative name "gamedata.zip" is refused.
		assertFalse(GpTouchSound.playMusic("gamedata.zip", false));

		// Effects follow the same limits: at 0.01 a play is refused with -1, and at 2 it plays at
		// 1.
		GpTouchSound.setEffectVolume(0.01f);
		assertEquals(-1, GpTouchSound.playSound(path));
		GpTouchSound.setEffectVolume(2);
		int id = GpTouchSound.playSound(path);
		Pool.last.notifyPathLoaded(path, true);
		assertEquals(1f, Pool.last.getPathPlaybacks(path).get(0).leftVolume, 0);
		// A missing file gives -1. Stopping -1, or an id that was never returned, logs nothing.
		assertEquals(-1, GpTouchSound.playSound("missing.ogg"));
		GpTouchSound.stopSound(-1);
		GpTouchSound.stopSound(id + 1);
		assertEquals("[]", Pool.log.toString());
	}

	@Test
	public void soundPlayerPlaysLoopsAndStops() {
		SoundPlayer player = new SoundPlayer(activity);
		// Before the load completes, the first play returns an id and a second play of the same
		// path gives -1.
		int id = player.playByName(path, true);
		assertEquals(-1, player.playByName(path, false));
		Pool.last.notifyPathLoaded(path, true);
		assertEquals(id, player.playByName(path, true));
		List<ShadowSoundPool.Playback> plays = Pool.last.getPathPlaybacks(path);
		// The recorded playbacks show loop 0 and then -1, at the player's starting volume of 0.5.
		assertEquals(0, plays.get(0).loop);
		assertEquals(-1, plays.get(1).loop);
		assertEquals(0.5f, plays.get(1).leftVolume, 0);
		// Volumes are capped to the range 0 to 1 and applied to every stream the player started:
		// 1.5 gives 1.0 and -0.2 gives 0.0 on streams 1 and 2. stopSoundId then stops both
		// streams.
		player.setVolume(1.5f);
		player.setVolume(-0.2f);
		player.stopSoundId(id);
		assertEquals("[volume 1 1.0, volume 2 1.0, volume 1 0.0, volume 2 0.0, stop 1, stop 2]", Pool.log.toString());
	}

	@Test
	public void soundPlayerForgetsOnUnloadClearResetAndDestroy() {
		SoundPlayer player = new SoundPlayer(activity);
		int id = player.playByName(path, false);
		// A failed load plays nothing.
		Pool.last.notifyPathLoaded(path, false);
		assertFalse(Pool.last.wasPathPlayed(path));
		player.playByName(path, false);
		// Unloading stops the path's stream and unloads its sound once. The repeated unload adds
		// nothing to the log.
		player.unloadSound(path);
		player.unloadSound(path);
		assertEquals("[stop 1, unload " + id + "]", Pool.log.toString());
		// After an unload, the path loads again under a new id.
		int again = player.playByName(path, false);
		assertNotEquals(id, again);
		Pool.last.notifyPathLoaded(path, true);
		Pool.log.clear();
		// clearAll stops the running stream and forgets the loaded ids, so the next play gets
		// another id.
		player.clearAll();
		assertEquals("[stop 2]", Pool.log.toString());
		assertNotEquals(again, player.playByName(path, false));
		Pool first = Pool.last;
		// reset() builds a new pool, whose first id is 1. destroy() ends with a release of the
		// pool.
		player.reset();
		assertNotSame(first, Pool.last);
		assertEquals(1, player.playByName(path, false));
		player.destroy();
		assertEquals("release", Pool.log.get(Pool.log.size() - 1));
	}

	@Test
	public void moviePlayerShowsVideoWithSkipButton() {
		MoviePlayer movie = new MoviePlayer(activity);
		// Playing with a skip button adds a VideoView and then the button as the last two children
		// of the root. It also hides the game view and sets MovieEngine.isPlaying.
		movie.play("/sdcard/intro.mp4", true);
		RelativeLayout root = activity.getRootLayout();
		VideoView video = (VideoView) root.getChildAt(root.getChildCount() - 2);
		ImageButton skip = (ImageButton) root.getChildAt(root.getChildCount() - 1);
		assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
		assertEquals(View.INVISIBLE, activity.gameView.getVisibility());
		assertTrue(MovieEngine.isPlaying);
		// While skipping is allowed, touches on the video are consumed.
		assertTrue(video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, skip.getLayoutParams().width);
		assertNotNull(skip.getAnimation());
		// Clicking skip removes both views and restores the game view and the flag.
		skip.performClick();
		assertNull(video.getParent());
		assertNull(skip.getParent());
		assertEquals(View.VISIBLE, activity.gameView.getVisibility());
		assertFalse(MovieEngine.isPlaying);
	}

	@Test
	public void movieWithoutSkipEndsOnCompletion() {
		MoviePlayer movie = new MoviePlayer(activity);
		movie.play("/sdcard/a.mp4", true);
		RelativeLayout root = activity.getRootLayout();
		View skip = root.getChildAt(root.getChildCount() - 1);
		// A second play replaces the first: its skip button is removed, and without skip the new
		// video is the last child and does not consume touches.
		movie.play("/sdcard/b.mp4", false);
		assertNull(skip.getParent());
		VideoView video = (VideoView) root.getChildAt(root.getChildCount() - 1);
		assertEquals("/sdcard/b.mp4", shadowOf(video).getVideoPath());
		assertFalse(video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		// Completion ends the movie the same way a skip click does.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, activity.gameView.getVisibility());
		assertFalse(MovieEngine.isPlaying);
	}
}
