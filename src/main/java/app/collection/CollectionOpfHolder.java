/*
 * Bundles the Android asset manager and resources with a GcpCollection, an optional file and an
 * optional list of GcpPoint records into one mutable value object. Equality, hashing and the
 * string form all cover the same five fields in the same order, so two holders are equal only when
 * every field matches through Preconditions2.areEqual.
 */
package app.collection;

import android.content.res.AssetManager;
import android.content.res.Resources;

import gcp.GcpPoint;

import app.gcp2.GcpCollection;

import java.io.File;
import java.util.ArrayList;

import checks.Preconditions2;

public final class CollectionOpfHolder {
    public ArrayList<GcpPoint> gcpRecords;
    public AssetManager assetManager;
    public File opfFile;
    public Resources resources;
    public GcpCollection collection;

    /**
     * The asset manager, resources and collection are null-checked; opfFile and gcpRecords are
     * stored as given and may be null.
     */
    public CollectionOpfHolder(AssetManager assetManager, Resources resources, GcpCollection collection, File opfFile, ArrayList<GcpPoint> gcpRecords) {
        Preconditions2.checkNotNullParameter(assetManager, "assetManager");
        Preconditions2.checkNotNullParameter(resources, "resources");
        Preconditions2.checkNotNullParameter(collection, "collection");
        this.assetManager = assetManager;
        this.resources = resources;
        this.collection = collection;
        this.opfFile = opfFile;
        this.gcpRecords = gcpRecords;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CollectionOpfHolder)) return false;
        CollectionOpfHolder that = (CollectionOpfHolder) other;
        if (!Preconditions2.areEqual(this.assetManager, that.assetManager)) return false;
        if (!Preconditions2.areEqual(this.resources, that.resources)) return false;
        if (!Preconditions2.areEqual(this.collection, that.collection)) return false;
        if (!Preconditions2.areEqual(this.opfFile, that.opfFile)) return false;
        if (!Preconditions2.areEqual(this.gcpRecords, that.gcpRecords)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The first three fields are hashed without a null test, relying on the constructor's
        // checks. The public fields must stay non-null afterwards, or this throws
        // NullPointerException.
        int result = this.assetManager.hashCode();
        result = 31 * result + this.resources.hashCode();
        result = 31 * result + this.collection.hashCode();
        // A null file or list contributes 0. For example, with both null the result is
        // (((a*31+r)*31+c)*31+0)*31+0.
        result = 31 * result + (this.opfFile == null ? 0 : this.opfFile.hashCode());
        result = 31 * result + (this.gcpRecords == null ? 0 : this.gcpRecords.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CollectionOpfHolder(assetManager=");
        sb.append(this.assetManager);
        sb.append(", resources=");
        sb.append(this.resources);
        sb.append(", collection=");
        sb.append(this.collection);
        sb.append(", opfFile=");
        sb.append(this.opfFile);
        sb.append(", gcpRecords=");
        sb.append(this.gcpRecords);
        sb.append(')');
        return sb.toString();
    }
}
