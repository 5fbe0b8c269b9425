/*
 * Plays a full-screen video over the game. Each play call attaches a new VideoView, and optionally
 * a skip button, to the activity's root layout and hides the game view. The player handles the
 * video's touches, errors and completion, as well as the skip button's clicks and fade animation.
 * Completion, a skip click or stop restore the game view and detach the video.
 * MovieEngine.isPlaying is true while a view is attached and false once it is removed.
 */
package com.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zaltalin.allianceatwar.AppActivity;
import com.zaltalin.allianceatwar.R;
import com.utils.tools.DebugTools;
import com.utils.tools.DeviceInfo;

public class MoviePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnClickListener, View.OnTouchListener, Animation.AnimationListener
{
	private VideoView				videoView		= null;
	private ImageButton				skipButton		= null;
	private Context					context			= null;
	/**
	 * removeVideoView reads this to decide whether a skip button was attached, so it must still
	 * hold the previous play's value when the old view is removed.
	 */
	private boolean					showSkip		= false;
	private Animation				skipFadeOut		= null;
	private RelativeLayout.LayoutParams	videoLayoutParams = null;
	private RelativeLayout.LayoutParams	skipLayoutParams = null;
	/**
	 * True while the fade-out runs; set and cleared by the animation callbacks.
	 */
	private boolean					animating		= false;

	public MoviePlayer(Context context)
	{
		this.context = context;

		videoLayoutParams = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidthPx(), DeviceInfo.getScreenHeightPx());
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The button starts at zero size, so it stays hidden until a touch shows it.
		skipLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Example: on a 1120 px wide screen the right margin is 80 px.
		skipLayoutParams.rightMargin = DeviceInfo.getScreenWidthPx() / 14;
		skipLayoutParams.bottomMargin = 15;

		skipFadeOut = AnimationUtils.loadAnimation(this.context, R.anim.skip_fadeout_anim);
		// Keeps the faded look after the animation ends; onAnimationEnd then collapses the button.
		skipFadeOut.setFillAfter(true);
		skipFadeOut.setAnimationListener(this);
		skipButton = new ImageButton(this.context);
		skipButton.setImageResource(R.drawable.skip);
		skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		skipButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.movie_skip_btn_shape));

		skipButton.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean handled = true;

		int action = event.getAction();
		int maskAction = event.getActionMasked();
		// Both raw and masked actions are checked so a first or an extra finger down counts;
		// touches with no skip button return false and pass through.
		if (showSkip && (action == MotionEvent.ACTION_DOWN || maskAction == MotionEvent.ACTION_DOWN || maskAction == MotionEvent.ACTION_POINTER_DOWN))
		{
			// A touch during the fade hides the button at once; otherwise the button appears and
			// starts fading out.
			if (animating)
			{
				skipButton.clearAnimation();
				setSkipButtonVisible(false);
			}
			else
			{
				setSkipButtonVisible(true);
				skipButton.startAnimation(skipFadeOut);
			}

		}
		else
		{
			handled = false;
		}

		return handled;
	}

	@Override
	public void onClick(View view)
	{
		skipButton.clearAnimation();
		setSkipButtonVisible(false);
		stop();
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		animating = false;
		setSkipButtonVisible(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{}

	public void play(String file, boolean showSkip)
	{
		// The old view is removed before showSkip is replaced (see the showSkip field).
		removeVideoView();

		this.showSkip = showSkip;

		addVideoView();

		videoView.setVideoPath(file);
		videoView.requestFocus();
		videoView.start();
		AppActivity.instance.gameView.setVisibility(View.INVISIBLE);
	}

	private void removeVideoView()
	{
		if (videoView != null)
		{
			if (showSkip)
				AppActivity.instance.getRootLayout().removeView(skipButton);
			videoView.stopPlayback();
			AppActivity.instance.getRootLayout().removeView(videoView);
			videoView = null;
			MovieEngine.isPlaying = false;
			System.gc();
		}
	}

	private void addVideoView()
	{
		videoView = new VideoView(context);
		AppActivity.instance.getRootLayout().addView(videoView, videoLayoutParams);
		MovieEngine.isPlaying = true;

		videoView.setOnTouchListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);

		if (showSkip)
			AppActivity.instance.getRootLayout().addView(skipButton, skipLayoutParams);
	}

	private void setSkipButtonVisible(boolean visible)
	{
		// Shows and hides the button by resizing it between wrap-content and zero and toggling
		// enabled, not by View visibility. The button must already be attached to the layout so
		// its layout params exist.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
		if (visible)
		{
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			layoutParams.width = 0;
			layoutParams.height = 0;
		}
		skipButton.setLayoutParams(layoutParams);
		skipButton.setEnabled(visible);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		AppActivity.instance.gameView.setVisibility(View.VISIBLE);
		removeVideoView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		switch (what)
		{
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			DebugTools.logInfo("MoviePlayer", "MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			DebugTools.logInfo("MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			DebugTools.logInfo("MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		}

		// After logging, returning false leaves the error to VideoView's default handling.
		return false;
	}

	public boolean isIdle()
	{
		// Idle means no video view is attached, whether a movie finished, was stopped or never
		// started.
		return videoView == null;
	}

	public void pause()
	{
		if (videoView != null)
			videoView.pause();
	}

	public void resume()
	{
		if (videoView != null)
			videoView.start();
	}

	public void stop()
	{
		if (videoView != null)
		{
			videoView.stopPlayback();
			AppActivity.instance.gameView.setVisibility(View.VISIBLE);
			removeVideoView();
		}
	}

	public void destroy()
	{
		removeVideoView();
		context = null;
	}
}
