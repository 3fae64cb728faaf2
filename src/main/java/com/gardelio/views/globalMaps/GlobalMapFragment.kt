/*
 * Shows named markers and a separate GPS location marker on a Google Map held in a child
 * SupportMapFragment. The map is delivered later through onMapReady. Before that, addMarker and
 * centerOn return early and the other calls do nothing through null-safe access. Named markers are
 * kept by name in googleMarkers, and boundsBuilder gathers their positions so zoomToMarkers can
 * fit all of them on screen. A click on a typed marker shows its info window; in landscape the
 * window closes on its own after a delay posted to the handler.
 */
package com.gardelio.views.globalMaps

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.common.MapPointInfoWindowAdapter
import app.common.MarkerType

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker as GoogleMarker
import com.google.android.gms.maps.model.MarkerOptions
import com.gardelio.R

import com.google.android.gms.maps.model.BitmapDescriptorFactory

import java.util.HashMap

/**
 * Main Global Map view
 */
class GlobalMapFragment : Fragment(),
    MapController,
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {

    private var googleMap: GoogleMap? = null
    private lateinit var infoWindowAdapter: MapPointInfoWindowAdapter

    private var selectedMarker: GoogleMarker? = null
    /**
     * Handler() attaches to the looper of the thread that creates the fragment, which is where the
     * delayed close of the info window runs.
     */
    private val handler = Handler()
    /**
     * Hides whichever marker is selected at the moment it runs, not the one that was selected when
     * it was posted.
     */
    private val deselectRunnable = Runnable { selectedMarker?.hideInfoWindow() }

    private var locationMarker: GoogleMarker? = null

    /**
     * Keyed by marker name. updatePointMarker can move an entry to a new key.
     */
    private val googleMarkers = HashMap<String, GoogleMarker>()

    /**
     * A LatLngBounds.Builder can only add points, so it is replaced and refilled whenever a marker
     * moves or all markers are removed.
     */
    private var boundsBuilder = LatLngBounds.Builder()


    companion object {
        private const val INITIAL_PADDING = 0
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map

        // To be used by the info view window
        infoWindowAdapter = MapPointInfoWindowAdapter(requireContext())

        // Applies the night map style only when the system is in dark mode.
        if ((requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            val style = MapStyleOptions.loadRawResourceStyle(
                requireContext(),
                R.raw.mapstyle_night
            )
            googleMap?.setMapStyle(style)
        }

        // The one UiSettings switch turned off here is taken as the map toolbar (the buttons a
        // marker click would show).
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        googleMap?.setOnMarkerClickListener(this)
        googleMap?.setInfoWindowAdapter(infoWindowAdapter)
    }

    /**
     * Inflates the view and requests the map.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.global_map_google_view, container, false)

        val fragment = childFragmentManager
            .findFragmentById(R.id.google_map) as SupportMapFragment
        // onMapReady is called back later, so googleMap stays null until then.
        fragment.getMapAsync(this)

        return root
    }

    /**
     * Moves the camera to the only marker, or to the bounds of all markers.
     */
    override fun zoomToMarkers() {
        try {
            // A single marker gives bounds of zero size, so the camera goes straight to it at zoom
            // 18 instead.
            if (googleMarkers.size == 1) {
                val marker = googleMarkers.values.elementAt(0)
                val position = marker.position
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18f))
                return
            }
            // With no markers, build() throws IllegalStateException, and so does moveCamera with
            // bounds before the map view has been laid out; the catch below covers both.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100))
        } catch (e: IllegalStateException) {
            // Camera cannot be moved yet
        }
    }

    override fun updatePointMarker(
        id: String,
        newId: String?,
        pos: MapController.MapPosition?,
        type: MarkerType?
    ) {
        // Looked up under the old id before any rename, so the position and type changes below
        // still reach the same marker.
        val target = googleMarkers[id]
        // A rename sets the marker title to the new id and moves the entry, so "A" renamed to "B"
        // is then found only under "B". If id is missing, nothing is added.
        newId?.let {
            googleMarkers[id]?.let { marker ->
                marker.title = it
            }
            googleMarkers[id]?.let { t ->
                googleMarkers[newId] = t
            }
            googleMarkers.remove(id)
        }

        pos?.let {
            target?.setPosition(it.toLatLng())

            // The bounds are rebuilt from every tracked marker so that the old position no longer
            // widens them.
            boundsBuilder = LatLngBounds.Builder()
            googleMarkers.forEach { (_, m) ->
                boundsBuilder.include(m.position)
            }

        }

        type?.let {
            // The tag is what onMarkerClick checks to decide whether a marker can be selected.
            target?.setTag(it)
            context?.let {ctx ->
                target?.setIcon(it.getMarkerBitmapDescriptor(ctx))
            }
        }
    }

    /**
     * Clears only the named markers; the GPS location marker is held apart and stays on the map.
     */
    override fun removeAllMarkers() {
        googleMarkers.forEach {
            it.value.remove()
        }
        boundsBuilder = LatLngBounds.Builder()
        googleMarkers.clear()
    }

    /**
     * Shows or moves the GPS location marker.
     */
    override fun centerOn(pos: MapController.MapPosition?) {
        if (googleMap == null) return

        // A null position removes the GPS marker, and the next non-null call creates it again.
        if (pos == null) {
            locationMarker?.remove()
            locationMarker = null
            return
        }

        val current = locationMarker
        // Only the first position creates the marker and animates the camera to zoom 20; later
        // calls move the marker without moving the camera.
        if (current == null) {
            // Create new marker
            val options = MarkerOptions()
            options.icon(context?.let {
                ContextCompat.getDrawable(it, R.drawable.ic_gps_marker)
                    ?.let { drawable ->
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())

                        val bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        drawable.draw(canvas)

                        // If making the descriptor throws, the icon is null, just as it is when
                        // the drawable cannot be loaded.
                        try {
                            BitmapDescriptorFactory.fromBitmap(
                                bitmap
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
            })
            options.position(pos.toLatLng())
            options.anchor(0.5f, 0.5f)
            locationMarker = googleMap?.addMarker(options)
            googleMap?.let { map ->
                val update = CameraUpdateFactory.newLatLngZoom(pos.toLatLng(), 20f)
                map.animateCamera(update)
            }
        } else {
            // Only update marker location on the map
            current.setPosition(pos.toLatLng())
        }
    }

    override fun addMarker(m: MapController.Marker) {
        if (googleMap == null) return

        // The GPS position is drawn only through centerOn.
        if (m.type == MarkerType.USER_LOCATION) {
            // We're not marking user location
            return
        }

        // The position goes into the bounds before the map adds the marker, so it counts for
        // zoomToMarkers even if addMarker returns null.
        boundsBuilder.include(m.location.toLatLng())

        val options = MarkerOptions()
        options.position(m.location.toLatLng())
        options.anchor(0.5f, 0.5f)
        m.type.getMarkerDrawable(context)
            ?.let {
                it.setBounds(0,0,it.intrinsicWidth,it.intrinsicHeight)

                val bitmap = Bitmap.createBitmap(it.intrinsicWidth,it.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                it.draw(canvas)

                options.icon(try{
                    BitmapDescriptorFactory.fromBitmap(bitmap)
                } catch (e:Exception) {
                    null
                })
            }
        options.title(m.name)

        val marker = googleMap?.addMarker(options)
        if (marker != null) {
            marker.setTag(m.type)
            // A marker with a name already in use replaces that entry.
            googleMarkers[m.name] = marker
        }
    }

    override fun onMarkerClick(marker: GoogleMarker): Boolean {
        // Do nothing if there is no google map
        if (googleMap == null) return false

        view?.let {
            // The info window adapter is sized to the width of this fragment's view before any
            // window opens.
            infoWindowAdapter.popupWidth = it.width
        }

        // We don't allow selection of untyped, user location or image detail markers
        return if (marker.tag == null ||
            marker.tag == MarkerType.USER_LOCATION ||
            marker.tag == MarkerType.IMAGE_DETAIL) {
            // Returning true consumes the click, so the map neither opens an info window nor moves
            // the camera for these markers.
            true
        } else {
            // Deselect previously selected
            selectedMarker?.let {
                // The pending timed close is cancelled and run at once, so the previous window
                // closes now and its old timer cannot close the new one.
                handler.removeCallbacks(deselectRunnable)
                deselectRunnable.run()
            }

            marker.showInfoWindow()

            selectedMarker = marker

            // Set a delay and close the popup window
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handler.postDelayed(deselectRunnable, 2000)
            }

            // Returning false lets the map do its default click behaviour, which moves the camera
            // to the marker.
            return false
        }
    }
}
