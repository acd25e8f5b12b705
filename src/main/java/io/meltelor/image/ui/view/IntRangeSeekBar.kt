/*
 * Shows a seek bar over 0 to 200 with 100 as its neutral centre. Each change is reported as a
 * signed offset text and as an integer scaled into a range read from layout attributes. Init reads
 * that range, routes touches through a gesture detector, installs the change listener, then sets
 * progress and max. A double tap returns the thumb to 100 after 100 ms.
 */
package io.meltelor.image.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.meltelor.image.AttrIds
import java.util.Locale
import java.util.concurrent.TimeUnit

class IntRangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : AppCompatSeekBar(context, attrs) {

    /**
     * Progress 0 maps to rangeStart and 200 to rangeEnd, and the reported value is truncated to
     * Int.
     */
    var rangeStart = -1F
    var rangeEnd = 1F
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true

        // A double tap moves the bar back to its neutral centre after a short delay.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            Completable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Both paths trigger onProgressChanged. The animated setProgress exists only
                    // from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setProgress(100, true)
                    } else {
                        progress = 100
                    }
                }
                .subscribe()
            return true
        }
    })

    /**
     * Holds a single listener: each set replaces the previous one, and changes made before any set
     * go unreported.
     */
    private var onValueChangeListener: OnValueChangeListener? = null

    fun setOnValueChangeListener(listener: OnValueChangeListener) {
        onValueChangeListener = listener
    }

    init {
        context.obtainStyledAttributes(attrs, AttrIds.IntRangeSeekBar, 0, 0).apply {
            rangeStart = getFloat(AttrIds.IntRangeSeekBar_rangeStart, -1f)
            rangeEnd = getFloat(AttrIds.IntRangeSeekBar_rangeEnd, 1f)
            recycle()
        }
        // Returning the detector's result consumes taps, so in a scrolling parent single taps do
        // not jump the thumb; elsewhere the touch-down has pressed the bar, and a pressed bar
        // gets its touch-up.
        setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event) && !isPressed
        }
        setOnSeekBarChangeListener(object : SimpleSeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This is the distance from the centre: 130 and 70 both give 30, shown as +30 and
                // -30.
                val resultProgress = if (progress >= 100) progress - 100 else 100 - progress
                val sign = when {
                    progress > 100 -> "+"
                    progress < 100 -> "-"
                    else -> ""
                }
                val displayText = String.format(Locale.US, "%s%d", sign, resultProgress)
                // Progress is halved with integer division before scaling. With a range of -100 to
                // 100, progress 150 gives 75 and the value 50. Progress 51 gives 25 and the value
                // -50, while its text reads -49.
                onValueChangeListener?.onValueChanged(scaleValue(progress / 2, rangeStart, rangeEnd).toInt(), displayText)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                onValueChangeListener?.onStartTracking()
            }
        })
        // Progress is set while max is still the default and only then widened to 200. The change
        // listener already runs here, but no value listener is set yet.
        progress = 100
        max = 200
    }

    /**
     * Maps 0 to 100 linearly onto rangeStart to rangeEnd.
     */
    private fun scaleValue(progress: Int, rangeStart: Float, rangeEnd: Float): Float =
        ((rangeEnd - rangeStart) * progress / 100f) + rangeStart

    /**
     * Stop-tracking is a no-op, so subclasses implement only the other two callbacks.
     */
    private abstract class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
    }

    interface OnValueChangeListener {
        fun onValueChanged(value: Int, displayText: String)
        fun onStartTracking()
    }
}
