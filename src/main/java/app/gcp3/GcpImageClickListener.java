/*
 * Handles a tap on a delete button by reporting the file bound to the row and the holder's
 * position. The file is fixed when the listener is created at bind time, while the position is
 * read at click time, so it reflects any moves since then.
 */
package app.gcp3;

import android.view.View;

import java.io.File;

public final class GcpImageClickListener implements View.OnClickListener {

    public final GcpImagesAdapter adapter;

    @Override
    public void onClick(View v) {
        adapter.listener.onDeleteClick(image, holder.getAdapterPosition());
    }

    public GcpImageClickListener(GcpImagesAdapter adapter, File file, GcpImagesAdapter.GcpImageViewHolder holder) {
        this.adapter = adapter;
        this.image = file;
        this.holder = holder;
    }

    public final File image;

    public final GcpImagesAdapter.GcpImageViewHolder holder;
}
