/*
 * Wraps a platform VideoView and the player_* views that the activity's layout must already
 * contain, since all of them are looked up during construction. play sets the source and starts
 * playback, and the play button, seek bar and fullscreen button drive it from there. VideoView
 * callbacks update the spinner and play icon and are passed on to PlayerListener. A main-thread
 * Handler refreshes the seek bar and time every 500 ms while playing. The activity has to forward
 * its lifecycle, configuration and back calls for resume, rotation and back handling to work.
 */
package cn.lanvavik.adatafintech.ui.videoplay.view

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import cn.lanvavik.adatafintech.R

import com.joanzapata.iconify.widget.IconTextView

import org.jetbrains.anko.onClick

/**
 * The player of the video screen, on the platform VideoView. It finds its views in the activity's
 * layout (player_*), streams the url given to play, shows the title and its own controls, hides
 * seeking for a live stream, turns the activity to landscape for fullscreen and follows the
 * activity's lifecycle through the calls the activity forwards.
 */
class LiveneeqPlayer(val activity: Activity, val listener: PlayerListener) {

    /**
     * Receives the raw what and extra codes of the VideoView info and error callbacks, plus
     * completion.
     */
    interface PlayerListener {
        fun onError(status: Int, extra: Int)
        fun onComplete()
        fun onInfo(status: Int, extra: Int)
    }

    private val layoutPlayer = activity.findViewById(R.id.player_layout) as ViewGroup
    private val videoView = activity.findViewById(R.id.player_video) as VideoView
    private val progressLoading = activity.findViewById(R.id.player_loading) as ProgressBar
    private val tvTitle = activity.findViewById(R.id.player_title) as TextView
    private val layoutControls = activity.findViewById(R.id.player_controls) as View
    private val btnPlay = activity.findViewById(R.id.player_play) as IconTextView
    private val seekBar = activity.findViewById(R.id.player_seek) as SeekBar
    private val tvTime = activity.findViewById(R.id.player_time) as TextView
    private val btnFullscreen = activity.findViewById(R.id.player_fullscreen) as IconTextView

    /**
     * Read from the layout at construction, before any fullscreen change overwrites it, and
     * restored when fullscreen ends.
     */
    private val portraitHeight = layoutPlayer.layoutParams.height
    private val handler = Handler(Looper.getMainLooper())

    private var url: String? = null
    private var isLive = false
    private var isFullscreen = false
    /**
     * wasPlaying and position are set by onPause and consumed by onResume: whether to restart
     * playback and, for recorded video, where to seek back to.
     */
    private var wasPlaying = false
    private var position = 0

    /**
     * Reschedules itself only while the video plays, so it stops on its own after pause or
     * completion. start removes any pending copy before posting, so two loops never run.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
            if (videoView.isPlaying) {
                handler.postDelayed(this, 500)
            }
        }
    }

    init {
        progressLoading.visibility = View.GONE

        videoView.setOnPreparedListener {
            progressLoading.visibility = View.GONE
            updateProgress()
        }
        videoView.setOnInfoListener { _, what, extra ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> progressLoading.visibility = View.VISIBLE
                MediaPlayer.MEDIA_INFO_BUFFERING_END,
                MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> progressLoading.visibility = View.GONE
            }
            listener.onInfo(what, extra)
            true
        }
        videoView.setOnErrorListener { _, what, extra ->
            progressLoading.visibility = View.GONE
            showPlayState(false)
            listener.onError(what, extra)
            // Returning true reports the error as handled, so the completion listener is not
            // called as well.
            true
        }
        videoView.setOnCompletionListener {
            showPlayState(false)
            updateProgress()
            listener.onComplete()
        }

        videoView.onClick {
            // The title follows the controls, so both toggle together.
            val visibility = if (layoutControls.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            layoutControls.visibility = visibility
            tvTitle.visibility = visibility
        }
        btnPlay.onClick {
            if (videoView.isPlaying) {
                pause()
            } else {
                start()
            }
        }
        btnFullscreen.onClick {
            setFullscreen(!isFullscreen)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags seek. Progress set by updateProgress has fromUser false and
                    // does not come back here.
                    videoView.seekTo(progress)
                    updateProgress()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    fun play(url: String) {
        this.url = url
        // A new url starts at 0, so a position saved for an earlier video is not reused.
        position = 0
        progressLoading.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(url))
        start()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setIslive(isLive: Boolean) {
        this.isLive = isLive
        val visibility = if (isLive) View.GONE else View.VISIBLE
        seekBar.visibility = visibility
        tvTime.visibility = visibility
    }

    fun onResume() {
        if (wasPlaying && url != null) {
            if (isLive) {
                // A live stream is reopened from its url rather than seeked. Recorded video
                // resumes at the position saved in onPause.
                videoView.setVideoURI(Uri.parse(url))
            } else {
                videoView.seekTo(position)
            }
            start()
        }
        // Cleared in every case, so a later resume without a pause in between does not restart
        // playback.
        wasPlaying = false
    }

    fun onPause() {
        // Saved before pause(), so it records the state the user left.
        wasPlaying = videoView.isPlaying
        position = videoView.currentPosition
        pause()
    }

    fun onDestroy() {
        handler.removeCallbacks(progressUpdater)
        videoView.stopPlayback()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // Keeps the layout in step with the real orientation, including rotations not started by
        // the fullscreen button.
        showFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * True when the press is used to leave fullscreen, so the activity stays open.
     */
    fun onBackPressed(): Boolean {
        if (isFullscreen) {
            setFullscreen(false)
            return true
        }
        return false
    }

    private fun start() {
        videoView.start()
        showPlayState(true)
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)
    }

    private fun pause() {
        videoView.pause()
        showPlayState(false)
        handler.removeCallbacks(progressUpdater)
    }

    private fun setFullscreen(fullscreen: Boolean) {
        // Requests the orientation and applies the layout right away rather than waiting for
        // onConfigurationChanged.
        activity.requestedOrientation = if (fullscreen) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        showFullscreen(fullscreen)
    }

    private fun showFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        if (fullscreen) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            layoutPlayer.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            btnFullscreen.text = "{fa-compress}"
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            layoutPlayer.layoutParams.height = portraitHeight
            btnFullscreen.text = "{fa-expand}"
        }
        layoutPlayer.requestLayout()
    }

    private fun showPlayState(playing: Boolean) {
        btnPlay.text = if (playing) "{fa-pause}" else "{fa-play}"
    }

    private fun updateProgress() {
        // Live streams skip this, since setIslive hides their seek bar and time.
        if (isLive) {
            return
        }
        // Clamped at 0, so a negative value reported before the video is prepared never reaches
        // the seek bar.
        val duration = Math.max(videoView.duration, 0)
        val current = Math.max(videoView.currentPosition, 0)
        seekBar.max = duration
        seekBar.progress = current
        tvTime.text = "${formatTime(current)}/${formatTime(duration)}"
    }

    private fun formatTime(ms: Int): String {
        // Fractions of a second are dropped, so 125500 ms gives "02:05". Minutes are not capped:
        // one hour shows "60:00".
        val seconds = ms / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
