package ui.map

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.MarkerType
import com.gardelio.R

/**
 * Label shown above a map marker, with the tab and background tinted by the marker type's color.
 */
class PointNamePopup(context: Context, val markerView: View, val pointName: String?, val pointType: MarkerType) : ConstraintLayout(context) {

    var pointNameTextView: TextView

    /**
     * -1 means no parent width has been seen yet.
     */
    var parentWidth = -1

    init {

        inflate(context, R.layout.map_point_name_popup, this)

        pointNameTextView = findViewById(R.id.textview_point_name_popup)
        pointNameTextView.text = pointName
        // Night-mode check, the same one MapPointInfoWindowAdapter uses for its text color.
        pointNameTextView.setTextColor(if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {Color.BLACK} else {Color.WHITE})
        pointNameTextView.background.setColorFilter(pointType.getColor(context), PorterDuff.Mode.SRC)

        findViewById<ImageView>(R.id.imageview_point_name_popup).apply {
            setImageDrawable(context.getDrawable(R.drawable.point_info_window_tab))
        }.apply {
            setColorFilter(pointType.getColor(context))
        }

    }

    fun updatePosition() {

        val params = this.layoutParams as LayoutParams

        (this.parent as? ConstraintLayout)?.width?.let { parentWidth ->

            // this is a hack to check if the width has not been set properly and re-run function after delay
            if (this.parentWidth != parentWidth) {

                this.parentWidth = parentWidth

                // Caps the popup at a fixed share of the parent width. The check runs again after
                // 10 ms, once layout has applied the new cap.
                params.matchConstraintMaxWidth = (parentWidth * MarkerType.infoWindowPercentageWidth).toInt()
                this.layoutParams = params

                this.handler.postDelayed({
                    updatePosition()
                }, 10)

                return

            }

        }

        // NOTE: If the old parentWidth has been updated, ensure width of the popup meets requirements
        if (this.parentWidth <= 0 || this.width <= params.matchConstraintMaxWidth) {

            // A parent width of zero or less skips the width check, so the popup still appears.
            this.visibility = VISIBLE

            // NOTE: reduce popupWindow width by half and shift the offset to line up the popup window and pin
            val pinOffset = ((markerView.layoutParams as LayoutParams).marginStart - measuredWidth / 2) + ((markerView).measuredWidth / 2)

            // Example: marker marginStart 100 and width 40 with popup width 120 gives 100 - 60 +
            // 20 = 60, centering the popup over the marker.
            params.marginStart = pinOffset
            // The popup's bottom edge sits at the marker's top.
            params.topMargin = (markerView.layoutParams as LayoutParams).topMargin - measuredHeight

            this.layoutParams = params

        } else {

            this.handler.postDelayed({
                updatePosition()
            }, 10)

        }

    }

}
