/*
 * Declares the calls a map implementation must accept: centring, zooming to markers, clearing,
 * adding and updating markers. It also holds two value types: MapPosition, a latitude and
 * longitude pair that converts to a Google Maps LatLng, and Marker, which bundles a name,
 * position, type and optional click callback. Both types build equals, hashCode and toString from
 * their fields, so they can serve as set or map keys. Their fields are public and mutable, so
 * changing one after a value is stored in a hashed collection stops it from being found. GlobalMap
 * supplies GlobalMapFragment as the implementation.
 */
package com.gardelio.views.globalMaps;

import android.location.Location;

import app.common.MarkerType;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MapController {

    public final class MapPosition {
        public double latitude;
        public double longitude;

        public MapPosition(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public final LatLng toLatLng() {
            return new LatLng(this.latitude, this.longitude);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof MapPosition)) {
                return false;
            }
            MapPosition mapPosition = (MapPosition) other;
            // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from
            // -0.0, which keeps equals in line with hashCode.
            return Double.compare(this.latitude, mapPosition.latitude) == 0 && Double.compare(this.longitude, mapPosition.longitude) == 0;
        }

        @Override
        public int hashCode() {
            // Equals 31 * hash(latitude) + hash(longitude), so positions that are equal under
            // Double.compare always hash alike.
            return Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) * 31);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("MapPosition(latitude=");
            sb.append(this.latitude);
            sb.append(", longitude=");
            sb.append(this.longitude);
            sb.append(')');
            return sb.toString();
        }

        /**
         * Copies the two coordinates once; a null location throws NullPointerException.
         */
        public MapPosition(Location location) {
            this(location.getLatitude(), location.getLongitude());
        }
    }

    public final class Marker {
        public String name;
        public MapPosition location;
        public MarkerType type;
        public Function0<Unit> onClickCallback;

        // the callback argument becomes the marker's click callback and may be null
        public Marker(String name, MapPosition location, MarkerType type, Function0<Unit> callback, int flags) {
            this.name = name;
            this.location = location;
            this.type = type;
            this.onClickCallback = callback;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Marker)) {
                return false;
            }
            Marker marker = (Marker) other;
            // The type is compared by reference and the callback with Objects.equals, so two
            // markers with separately created callbacks usually differ.
            if (!Objects.equals(this.name, marker.name) || !Objects.equals(this.location, marker.location) || this.type != marker.type || !Objects.equals(this.onClickCallback, marker.onClickCallback)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Builds ((31 * name + location) * 31 + type) * 31 + callback; name, location and type
            // must be non-null or this throws, and only the callback may be null.
            int hashCode = (this.type.hashCode() + ((this.location.hashCode() + (this.name.hashCode() * 31)) * 31)) * 31;
            Function0<Unit> callback = this.onClickCallback;
            return hashCode + (callback == null ? 0 : callback.hashCode());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("GenericMarker(name=");
            sb.append(this.name);
            sb.append(", location=");
            sb.append(this.location);
            sb.append(", type=");
            sb.append(this.type);
            sb.append(", onClickCallback=");
            sb.append(this.onClickCallback);
            sb.append(')');
            return sb.toString();
        }
    }

    void updatePointMarker(String title, String pointName, MapPosition location, MarkerType pointType);

    void centerOn(MapPosition mapPosition);

    /**
     * GlobalMap calls this from updateMarkers on the UI thread.
     */
    void zoomToMarkers();

    void removeAllMarkers();

    void addMarker(Marker marker);
}
