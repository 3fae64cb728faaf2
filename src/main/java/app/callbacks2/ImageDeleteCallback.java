package app.callbacks2;

import com.gardelio.activities.ImageActivity;

import app.actions.ItemCache;
import app.actions.StoreEntry;
import app.actions.StoreState;
import app.gcp.ui.DeleteProjectDialog.ResultCallback;
import app.rentelix.MarkingStore;
import app.messages.RequestKey;
import app.storage2.ProjectFiles;
import delivery.SyncRequest;
import functions.ActionListener;
import functions.ItemTransform;
import items.Item;
import protobuf.ProtoMap;
import sync.SyncGuard.TaskCallable;

import java.io.File;
import java.util.Objects;

/**
 * Owner and data are cast to different types in each entry point.
 */
public final class ImageDeleteCallback implements TaskCallable, ActionListener, ItemTransform, ResultCallback {
    public final Object owner;
    public final Object data;

    public ImageDeleteCallback(Object owner, Object data) {
        this.owner = owner; this.data = data;
    }

    @Override
    public void onDeleteConfirmed(boolean confirmed) {
        final ImageActivity activity = (ImageActivity) owner;
        final File projectDirectory = (File) data;

        if (confirmed == false) {
            return;
        }

        // The name is read before removal; after removal, currentPosition refers to the following
        // image.
        final String imageName = activity.imageNames.get(activity.currentPosition);
        activity.imageNames.remove(activity.currentPosition);
        final File imageDir = new File(activity.projectPath + "/" + imageName);
        ProjectFiles.deleteRecursively(imageDir);
        final boolean isSelected = activity.selectedImages.contains(imageName);
        if (isSelected) {
            activity.selectedImages.remove(imageName);
            activity.updateSelectedCount();
        }

        // With no images left, the screen is closed through the back button.
        if (activity.imageNames.size() == 0) {
            activity.backButton.performClick();
        } else {
            // Shows the previous image, or index 0 when the first was deleted. Deleting index 3 of
            // 5 shows index 2.
            if (activity.currentPosition == 0) {
                activity.showImage(0);
            } else {
                activity.showImage(activity.currentPosition - 1);
            }

            // Markings are loaded and written back only when images remain and the project has
            // marks.
            final boolean hasMarks = ProjectFiles.hasMarks(projectDirectory);
            if (hasMarks) {
                final var store = new MarkingStore();
                final var marksFile = ProjectFiles.resolveMarksFile(projectDirectory);
                final var marks = store.loadMarkings(projectDirectory);
                store.saveMarkings(marksFile, marks);
            }
        }
    }

    @Override
    public Object apply(Object o) {
        final var self = (StoreState)owner;
        final var key = (RequestKey)data;
        var entry = (StoreEntry)o;
        var builder = StoreEntry.toBuilder(entry);
        builder.copyOnWrite();
        StoreEntry.clearCounter((StoreEntry) builder.instance);
        // The counter rises by one, so 4 becomes 5. Self is not changed; a new StoreState is
        // returned.
        final var nextValue = entry.getCounter() + 1L;
        builder.copyOnWrite();
        StoreEntry.setCounter((StoreEntry) builder.instance, nextValue);
        entry = (StoreEntry) builder.build();
        var stateBuilder = StoreState.toBuilder(self);
        var mapKey = key.getKey();
        // A null key throws here, before the entries map is written.
        Objects.requireNonNull(mapKey);
        stateBuilder.copyOnWrite();
        var entries = (ProtoMap) StoreState.getEntries((StoreState) stateBuilder.instance);
        entries.put(mapKey, entry);
        return (StoreState) stateBuilder.build();
    }

    @Override
    public Object call() {
        final var self = (SyncCoordinator)owner;
        final var key = (SyncRequest)data;
        return self.store.submit(key);
    }

    @Override
    public void run() {
        var itemCache = (ItemCache)owner;
        var item = (Item)data;
        itemCache.setItem(item);
    }
}
