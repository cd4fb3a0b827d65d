/*
 * Plays a video into this SurfaceView through a MediaPlayer and tracks two integer states:
 * currentState, what the player has reached, and targetState, what the client last asked for.
 * setVideoURI stores the source and calls openVideo, which returns until both a URI and a surface
 * holder are set, then builds a fresh player, attaches the internal listeners and prepares it
 * asynchronously. Requests made before preparation are kept rather than dropped: start and pause
 * record targetState, seekTo records seekWhenPrepared, and the static helpers applyStartState and
 * applySeekState carry them out later.
 */
package com.solraren.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

public class NVideoView extends SurfaceView {
	String TAG = "NVideoView";
	
	// all possible internal states
	int currentState = 0;
	int targetState = 0;
	
	// settable by the client
	private Uri videoUri;
	private Map headers;
	
	// all the stuff we need for playing and showing a video
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnPreparedListener onPreparedListener;
	int bufferPercent;
	MediaPlayer.OnErrorListener onErrorListener;
	boolean canSeekBackward;
	boolean canSeekForward;

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
	private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
	private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingListener(this);
	boolean isPrepared;
	// A seek asked for before the player is prepared, applied once it is.
	int seekWhenPrepared;
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	private Context context;

	public NVideoView(final Context context) {
		super(context);
		initVideoView();
		this.context = context;
	}

	public NVideoView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
	}

	public NVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	/**
	 * release the media player in any state
	 */
	private void releaseMediaPlayer(boolean cleartargetstate) {
		// Does nothing when there is no player, so a true cleartargetstate then leaves targetState
		// untouched; reset runs before release on the same instance.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			isPrepared = false;
			if (cleartargetstate) {
				targetState = 0;
			}
		}
	}

	private void openVideo() {
		if ((videoUri == null) || (surfaceHolder == null)) {
			// not ready for playback just yet, will try again later
			return;
		}

		// Tell the music playback service to pause
		Intent onepstopIntent = new Intent("com.android.music.musicservicecommand");
		onepstopIntent.putExtra("command", "pause");
		context.sendBroadcast(onepstopIntent);

		// we shouldn't clear the target state if the user has previously pressed play
		releaseMediaPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

			bufferPercent = 0;
			mediaPlayer.setDataSource(context, videoUri, headers);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// prepareAsync returns at once and completion arrives later through preparedListener,
			// so 1 only marks that preparation was started.
			mediaPlayer.prepareAsync();
			currentState = 1;
			// we don't set the target state here either, but preserve the
			// target state that was there before
		} catch (IOException ex) {
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			// Both states become -1 so isInPlaybackState stays false and no pending start runs;
			// the failure goes to the same errorListener the player would call, with
			// MEDIA_ERROR_UNKNOWN and extra 0.
			currentState = -1;
			targetState = -1;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			currentState = -1;
			targetState = -1;
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Static entry points that take the view explicitly; releaseMediaPlayer(view) also clears
	 * targetState, unlike the release inside openVideo.
	 */
	static void openVideo(NVideoView view) {
		view.openVideo();
	}

	static void releaseMediaPlayer(NVideoView view) {
		view.releaseMediaPlayer(true);
	}

	/**
	 * Prepared: seeking is possible, and a start asked for while preparing is carried out.
	 */
	static void applyStartState(NVideoView view) {
		view.isPrepared = true;
		view.canSeekBackward = true;
		view.canSeekForward = true;
		// Only a start recorded by start() triggers playback here; after pause() targetState is 4,
		// so the video stays stopped once prepared.
		if (view.targetState == 3) {
			view.start();
		}
	}

	static void applyVideoSize(NVideoView view) {
		view.videoWidth = view.mediaPlayer.getVideoWidth();
		view.videoHeight = view.mediaPlayer.getVideoHeight();
		// A width or height of 0 leaves the holder size as it was and requests no layout.
		if (view.videoWidth != 0 && view.videoHeight != 0) {
			view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
			view.requestLayout();
		}
	}

	static void applySeekState(NVideoView view) {
		// 0 doubles as no pending seek, so a seekTo(0) asked for before preparation is not
		// replayed.
		if (view.seekWhenPrepared != 0) {
			view.seekTo(view.seekWhenPrepared);
		}
	}

	@SuppressWarnings("javadoc")
	private boolean isInPlaybackState() {
		// True only with a player and a state other than -1, 0 and 1; every query and control
		// below checks this first.
		return (mediaPlayer != null) && (currentState != -1) && (currentState != 0) && (currentState != 1);
	}

	@SuppressWarnings("javadoc")
	public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	@SuppressWarnings("javadoc")
	public final void setOnErrorListener(final MediaPlayer.OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	@SuppressWarnings("javadoc")
	public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	/**
	 * Sets video URI using specific headers.
	 * 
	 * @param uri
	 *            the URI of the video.
	 * @param headers
	 *            the headers for the URI request.
	 */
	public void setVideoURI(final Uri uri, final Map headers) {
		videoUri = uri;
		this.headers = headers;
		openVideo();
		requestLayout();
		invalidate();
	}

	@SuppressWarnings("javadoc")
	public void setVideoPath(final String path) {
		setVideoURI(Uri.parse(path), null);
	}

	@SuppressWarnings("javadoc")
	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		return -1;
	}

	@SuppressWarnings("javadoc")
	public void seekTo(final int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			// A direct seek clears any pending one so applySeekState does not repeat it.
			seekWhenPrepared = 0;
		} else {
			// A later call overwrites an earlier pending position.
			seekWhenPrepared = msec;
		}
	}

	@SuppressWarnings("javadoc")
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public final void stopPlayback() {
		if (mediaPlayer != null) {
			// Unlike releaseMediaPlayer, this stops rather than resets the player and always
			// clears targetState, so no pending start survives.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			targetState = 0;
			isPrepared = false;
		}
	}

	public final void start() {
		// Outside a playback state only targetState is recorded, for applyStartState to act on.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}

	public final void pause() {
		if (isInPlaybackState()) {
			// A pause while not playing leaves currentState as it is, but targetState still
			// becomes 4, cancelling a pending start.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = 4;
			}
		}
		targetState = 4;
	}

	public final boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public final boolean getCanSeekForward() {
		return canSeekForward;
	}

	public final boolean getCanSeekBackward() {
		return canSeekBackward;
	}
}
