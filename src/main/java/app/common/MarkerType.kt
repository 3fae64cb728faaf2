/*
 * Turns each kind of map marker into a color, a drawable and then a bitmap that the Google Maps
 * marker API accepts. getMarkerBitmapDescriptor calls getMarkerDrawable, which either loads a
 * fixed image or tints a shared point shape with the color from getColor. The result is then drawn
 * onto a new ARGB bitmap. Colors follow the night-mode setting at the moment of each call. The
 * companion picks a point kind from three flags.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.content.res.Configuration
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.gardelio.R

enum class MarkerType {
    USER_LOCATION,
    GLOBAL_POINT,
    LINKED_POINT,
    OUTLIER_POINT,
    LOCAL_POINT,
    IMAGE_DETAIL,
    IMAGE_MARKED,
    IMAGE_UNMARKED,
    GCP_MARKED,
    GCP_UNMARKED;

    fun getColor(context: Context?): Int {
        // Night mode is read from the context's current configuration on every call, so a theme
        // change shows up the next time a marker is built; a null context throws here.
        val isNightMode = ((context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)

        // The GCP and image kinds reuse the outlier colors when unmarked and the linked colors
        // when marked.
        return when (this) {
            GLOBAL_POINT -> {
                val color = if (isNightMode) R.color.marker_global_night_mode else R.color.marker_global_light_mode
                ContextCompat.getColor(context, color)
            }
            LINKED_POINT -> {
                val color = if (isNightMode) R.color.marker_linked_night_mode else R.color.marker_linked_light_mode
                ContextCompat.getColor(context, color)
            }
            OUTLIER_POINT -> {
                val color = if (isNightMode) R.color.marker_outlier_night_mode else R.color.marker_outlier_light_mode
                ContextCompat.getColor(context, color)
            }
            LOCAL_POINT -> {
                val color = if (isNightMode) R.color.marker_local_night_mode else R.color.marker_local_light_mode
                ContextCompat.getColor(context, color)
            }
            GCP_UNMARKED -> {
                val color = if (isNightMode) R.color.marker_outlier_night_mode else R.color.marker_outlier_light_mode
                ContextCompat.getColor(context, color)
            }
            GCP_MARKED -> {
                val color = if (isNightMode) R.color.marker_linked_night_mode else R.color.marker_linked_light_mode
                ContextCompat.getColor(context, color)
            }
            IMAGE_UNMARKED -> {
                val color = if (isNightMode) R.color.marker_outlier_night_mode else R.color.marker_outlier_light_mode
                ContextCompat.getColor(context, color)
            }
            IMAGE_MARKED -> {
                val color = if (isNightMode) R.color.marker_linked_night_mode else R.color.marker_linked_light_mode
                ContextCompat.getColor(context, color)
            }
            // USER_LOCATION and IMAGE_DETAIL have no tint color
            else -> 0
        }
    }

    fun getMarkerDrawable(context: Context?): Drawable? {
        return when {
            // The location and image kinds get their own drawables and no tint; every other kind
            // shares one point shape that differs only by tint.
            this == USER_LOCATION -> AppCompatResources.getDrawable(context!!, R.drawable.ic_gps_marker)
            this == IMAGE_MARKED -> AppCompatResources.getDrawable(context!!, R.drawable.ic_image_marked_8)
            this == IMAGE_UNMARKED || this == IMAGE_DETAIL -> AppCompatResources.getDrawable(context!!, R.drawable.ic_image_unmarked_8)
            else -> {
                // The 0 that getColor gives for USER_LOCATION and IMAGE_DETAIL never reaches this
                // branch, since both kinds are handled above.
                val colorResolver = getColor(context)
                AppCompatResources.getDrawable(context!!, R.drawable.point_marker)?.apply {
                    DrawableCompat.setTint(this, colorResolver)
                }
            }
        }
    }

    /**
     * A call with only a context resolves to this overload, because Kotlin prefers a candidate
     * that needs no default arguments.
     */
    fun getMarkerBitmapDescriptor(context: Context): BitmapDescriptor? {
        val drawable = getMarkerDrawable(context) ?: return null
        // A drawable paints only inside its bounds, so they must be set before draw; matching them
        // to the bitmap fills it at natural size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))

        // Any exception from the factory becomes null, so callers see the same null as when no
        // drawable could be loaded.
        return try {
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } catch (e: Exception) {
            null
        }
    }

    fun getMarkerBitmapDescriptor(context: Context, scale: Float = 1.0f): BitmapDescriptor? {
        val drawable = getMarkerDrawable(context) ?: return null
        // Size is scaled then truncated: a 24 by 24 drawable at scale 1.5 gives 36 by 36, and at
        // 0.7 gives 16 by 16.
        val width = (drawable.intrinsicWidth * scale).toInt()
        val height = (drawable.intrinsicHeight * scale).toInt()
        drawable.setBounds(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))

        return try {
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        const val infoWindowPercentageWidth = 0.75f

        // Outlier takes precedence over linked, linked over local
        fun typeFor(isLocal: Boolean, isLinked: Boolean, isOutlier: Boolean): MarkerType {
            // For example, isLocal and isLinked true with isOutlier false yields LINKED_POINT, and
            // all three false yields GLOBAL_POINT.
            return when {
                isOutlier -> OUTLIER_POINT
                isLinked -> LINKED_POINT
                isLocal -> LOCAL_POINT
                else -> GLOBAL_POINT
            }
        }
    }
}
