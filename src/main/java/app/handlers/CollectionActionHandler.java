package app.handlers;

import com.gardelio.activities.GCPActivity;

import app.dialogs.GcpCollectionSheet;

/**
 * Sheet callback of the GCP collection sheet. It holds the GCP screen that opened the sheet, so
 * the sheet's actions can reach it through {@code owner}.
 */
public final class CollectionActionHandler implements GcpCollectionSheet.SheetCallback {

    public final GCPActivity owner;

    public CollectionActionHandler(GCPActivity owner) {
        this.owner = owner;
    }
}
