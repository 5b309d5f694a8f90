/*
 * A rounded button that shows blue with startText in the start state and red with stopText
 * otherwise. While a task is in progress, the text is replaced by a spinner. Setting any of the
 * four observable properties calls updateUI, and enabling and click handling go to the inner
 * button.
 */
package com.ralrevik.android.wink.core.ui.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ralrevik.android.wink.core.R

import kotlin.properties.Delegates
import kotlin.reflect.KProperty

class StartStopButton @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0)
            : RelativeLayout(context, set, defStyleAttr) {

    /**
     * Declared before the delegated properties because they capture it while being initialized.
     * Observable delegates do not call it for their initial values, so nothing is drawn until the
     * first assignment.
     */
    private val updateListener = { _: KProperty<*>, _: Comparable<*>, _: Comparable<*> ->
        updateUI()}

    var startText: String by Delegates.observable("", updateListener)
    var stopText: String by Delegates.observable("", updateListener)
    var isStartState: Boolean by Delegates.observable(true, updateListener)
    var isInProgress: Boolean by Delegates.observable(false, updateListener)
    val button: Button
    val buttonSpinner: ProgressBar

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_start_stop_button, this, true)
        button = findViewById(R.id.button) as Button
        buttonSpinner = findViewById(R.id.button_spinner) as ProgressBar
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the inner button is toggled; the layout itself stays enabled.
        button.isEnabled = enabled
    }

    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        button.setOnClickListener(onClickListener)
    }

    fun updateUI() {
        button.setBackgroundDrawable(resources.getDrawable(if (isStartState) R.drawable.blue_rounded_button_small else
            R.drawable.red_rounded_button_small))
        if (isInProgress) {
            button.text = ""
            buttonSpinner.visibility = View.VISIBLE
        } else {
            button.text = if (isStartState) startText else stopText
            // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the button
            // does not shift.
            buttonSpinner.visibility = View.INVISIBLE
        }
    }
}
