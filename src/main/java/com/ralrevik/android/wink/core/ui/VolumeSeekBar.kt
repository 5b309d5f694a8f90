/*
 * Wraps a SeekBar with minus and plus buttons and a percentage label that follows the thumb, and
 * reports the chosen volume to one VolumeListener. While the user drags, the bar switches to a
 * coarse 0..10 scale. When the drag ends, it switches back to 0..100 before the listener is told
 * the value. Every progress change redraws the thumb (a mute icon at zero, a volume icon
 * otherwise) and moves the label.
 */
package com.ralrevik.android.wink.core.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.ralrevik.android.wink.core.R
import com.ralrevik.android.wink.core.util.Utils

class VolumeSeekBar(context: Context, attrs: AttributeSet)
        : RelativeLayout(context, attrs) {

    /**
     * Called with the raw SeekBar progress after a drag ends or after a minus or plus click.
     */
    interface VolumeListener {
        fun onVolumeChange(volume: Int)
    }

    private var mMode = Mode.CONTINUOUS
    private var mSeekBar: SeekBar
    private var mMinusButton: View
    private var mPlusButton: View
    private var mDisplayText: TextView
    private var mVolumeListener: VolumeListener? = null
    /**
     * Assigned only by buildThumbDrawables, which must run before the first updateUI reads them.
     */
    private lateinit var mThumbOn: Drawable
    private lateinit var mThumbOff: Drawable
    /**
     * This property is declared above the init block, so it is initialized first, and inflating
     * with attach=true puts the child views into this layout before the findViewById calls.
     */
    private var mView: View = LayoutInflater.from(context).inflate(R.layout.ui_volume_seek_bar, this, true)

    init {
        mSeekBar = findViewById(R.id.seek_bar) as SeekBar
        mDisplayText = findViewById(R.id.display_text) as TextView
        mMinusButton = findViewById(R.id.minus)
        mPlusButton = findViewById(R.id.plus)

        // Must come before updateUI, because updateUI picks one of these two drawables.
        buildThumbDrawables()

        updateUI()

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateUI()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Dragging snaps to 11 steps: 0, 10, ..., 100.
                setMode(Mode.DISCRETE)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The mode is restored before notifying, so the listener gets progress on the
                // 0..100 scale, for example 6 becomes 60.
                setMode(Mode.CONTINUOUS)
                if (mVolumeListener != null) {
                    mVolumeListener!!.onVolumeChange(seekBar!!.progress)
                }
            }
        })

        mMinusButton.setOnClickListener {
            // One progress unit per click; SeekBar clamps the value to 0..max, and the listener is
            // called even when the clamp leaves it unchanged.
            mSeekBar.progress -= 1
            if (mVolumeListener != null) {
                mVolumeListener!!.onVolumeChange(mSeekBar.progress)
            }
        }

        mPlusButton.setOnClickListener {
            mSeekBar.progress += 1
            if (mVolumeListener != null) {
                mVolumeListener!!.onVolumeChange(mSeekBar.progress)
            }
        }
    }

    /**
     * Label value in percent: in DISCRETE mode progress 6 shows as 60; in CONTINUOUS mode progress
     * is shown as is.
     */
    private val volume: Int
        get() = if (mMode == Mode.DISCRETE) mSeekBar.progress * 10 else mSeekBar.progress

    // Renders the thumb with the volume / mute icon on top into the on and off drawables.
    fun buildThumbDrawables() {
        val thumb = ContextCompat.getDrawable(context, R.drawable.volume_thumb)
        val thumbSize = Utils.pixelsFromDP(context, 40f)
        thumb!!.setBounds(0, 0, thumbSize, thumbSize)
        val thumbBitmapOn = Bitmap.createBitmap(thumb.bounds.width(), thumb.bounds.height(), Bitmap.Config.ARGB_8888)
        val canvasOn = Canvas(thumbBitmapOn)
        val thumbBitmapOff = Bitmap.createBitmap(thumb.bounds.width(), thumb.bounds.height(), Bitmap.Config.ARGB_8888)
        val canvasOff = Canvas(thumbBitmapOff)
        // The off bitmap is drawn with the default state, before the state is set to active for
        // the on bitmap.
        thumb.draw(canvasOff)
        run {
            thumb.state = intArrayOf(android.R.attr.state_active)
            thumb.draw(canvasOn)
        }
        val volumeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_volume)
        run {
            val volume = DrawableCompat.wrap(volumeDrawable!!)
            val volumeMute = ContextCompat.getDrawable(context, R.drawable.ic_volume_mute)
            val mute = DrawableCompat.wrap(volumeMute!!)
            volume.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            mute.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            // Places a 22dp icon 9dp from the left and 8dp from the top inside the 40dp thumb.
            val dx = Utils.pixelsFromDP(context, 9f)
            val dy = Utils.pixelsFromDP(context, 8f)
            val px = Utils.pixelsFromDP(context, 22f)
            volume.setBounds(Rect(dx, dy, dx + px, px + dy))
            mute.setBounds(Rect(dx, dy, dx + px, px + dy))
            volume.draw(canvasOn)
            mute.draw(canvasOff)
        }

        mThumbOn = BitmapDrawable(getResources(), thumbBitmapOn)
        mThumbOff = BitmapDrawable(getResources(), thumbBitmapOff)
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the bar is disabled; the minus and plus buttons keep their click listeners.
        mSeekBar.isEnabled = enabled
    }

    fun setMode(mode: Mode) {
        if (mMode != mode) {
            mMode = mode
            val progress = mSeekBar.progress
            if (mMode == Mode.DISCRETE) {
                mSeekBar.max = 10
                // Progress was read before max changed, so clamping to 10 loses nothing: 57
                // becomes round(5.7) = 6, and switching back gives 60.
                mSeekBar.progress = Math.round(progress / 10.0).toInt()
            } else {
                mSeekBar.max = 100
                mSeekBar.progress = progress * 10
            }
        }
    }

    fun setVolume(volume: Int) {
        // Outside values are ignored while a drag is in DISCRETE mode, so the user's drag is not
        // overwritten.
        if (mMode != Mode.DISCRETE) {
            mSeekBar.progress = volume
            updateUI()
        }
    }

    fun setVolumeListener(volumeListener: VolumeListener) {
        mVolumeListener = volumeListener
    }

    fun updateUI() {
        mSeekBar.thumb = if (mSeekBar.progress == 0) mThumbOff else mThumbOn
        val text = getResources().getString(R.string.energy_percentage_format, volume)
        mDisplayText.text = text
        val bounds = mSeekBar.thumb.bounds
        // The label's left edge is aligned with the thumb's left edge, in this layout's
        // coordinates.
        mDisplayText.x = (mSeekBar.left + bounds.left).toFloat()
    }

    enum class Mode {
        DISCRETE,
        CONTINUOUS
    }

}
