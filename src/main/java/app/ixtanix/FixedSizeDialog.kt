/*
 * Shows a dialog that fills the window with a transparent background and keeps its content in a
 * centered box sized as a fraction of the window's width and height. Showing the dialog runs
 * onCreate, which sets the template layout and finds the main container and four guidelines, so
 * inflateContent works only after that. Fractions set through either setter are stored and turned
 * into guideline percentages by updateGuidelines. That method does nothing before the guidelines
 * exist and runs again at the end of show, so fractions set earlier still take effect.
 */
package app.ixtanix

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.gardelio.R
import util.WindowUtils

open class FixedSizeDialog : Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, cancelable: Boolean) : super(context, cancelable, null as android.content.DialogInterface.OnCancelListener?)

    lateinit var mainConstraintLayout: ConstraintLayout
    lateinit var guidelineLeft: Guideline
    lateinit var guidelineRight: Guideline
    lateinit var guidelineTop: Guideline
    lateinit var guidelineBottom: Guideline

    /**
     * A value of 1.0f makes the content span the whole container; each value is a share of the
     * container's size.
     */
    var widthFraction = 1.0f
    var heightFraction = 1.0f

    fun inflateContent(layoutId: Int) {
        layoutInflater.inflate(layoutId, mainConstraintLayout)
    }

    fun updateGuidelines() {

        // Returns quietly before onCreate has assigned all four guidelines; the stored fractions
        // are applied later from show.
        if (!::guidelineLeft.isInitialized || !::guidelineRight.isInitialized || !::guidelineTop.isInitialized || !::guidelineBottom.isInitialized) return

        val paramsLeft = guidelineLeft.layoutParams as ConstraintLayout.LayoutParams
        val paramsRight = guidelineRight.layoutParams as ConstraintLayout.LayoutParams
        val paramsTop = guidelineTop.layoutParams as ConstraintLayout.LayoutParams
        val paramsBottom = guidelineBottom.layoutParams as ConstraintLayout.LayoutParams

        // guidelines are placed symmetrically so the content is centered and takes the given fraction
        paramsLeft.guidePercent = (1.0f - widthFraction) / 2.0f
        // For a widthFraction of 0.8, the left guideline sits at 0.1 and the right at 0.9.
        paramsRight.guidePercent = 1.0f - paramsLeft.guidePercent

        paramsTop.guidePercent = (1.0f - heightFraction) / 2.0f
        paramsBottom.guidePercent = 1.0f - paramsTop.guidePercent

        // Assigning the params back asks for a new layout, so the changed percentages take effect.
        guidelineLeft.layoutParams = paramsLeft
        guidelineRight.layoutParams = paramsRight
        guidelineTop.layoutParams = paramsTop
        guidelineBottom.layoutParams = paramsBottom

    }

    fun setFractions(widthFraction: Float? = null, heightFraction: Float? = null) {

        // A null argument keeps the current value, so one dimension can change on its own.
        widthFraction?.let { this.widthFraction = it }
        heightFraction?.let { this.heightFraction = it }

        updateGuidelines()

    }

    fun setFractionsFromResources(widthId: Int, heightId: Int) {

        // With both bases set to 1, a resource of 80% or 80%p both come back as 0.8.
        widthFraction = context.resources.getFraction(widthId, 1, 1)
        heightFraction = context.resources.getFraction(heightId, 1, 1)

        updateGuidelines()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_template)

        // These lookups work only after setContentView; updateGuidelines depends on all four
        // guidelines found below.
        mainConstraintLayout = findViewById(R.id.template_dialog_fixed_size_main_layout)

        guidelineLeft = findViewById(R.id.guideline_left)
        guidelineRight = findViewById(R.id.guideline_right)
        guidelineTop = findViewById(R.id.guideline_top)
        guidelineBottom = findViewById(R.id.guideline_bottom)

    }

    override fun show() {

        // The window is non-focusable while it is shown and the system UI flags are applied to
        // its decor view; it becomes focusable afterwards.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        super.show()

        // The flags are applied while the window still can't take focus, and focus is allowed
        // again right after.
        WindowUtils.setSystemUiFlags(window!!.decorView, true)

        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        window?.setFlags(
            0,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // Stretching the window to full size makes the percentages shares of the whole window
        // rather than of a wrap-content dialog.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Applies fractions that were set before onCreate, when updateGuidelines had returned
        // early.
        updateGuidelines()

    }
}
