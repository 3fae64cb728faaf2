/*
 * Compound view that inflates the folder button layout into itself and keeps a reference to its
 * folder icon and to the context it was built with.
 */
package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

public class ProjectButton extends ConstraintLayout {

    public ImageView folderIcon;
    public Context context;

    public ProjectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Passing this as the root attaches the inflated views as children of this layout.
        ViewGroup.inflate(context, R.layout.folder_button_layout, this);

        this.folderIcon = this.findViewById(R.id.imageview_folder);
    }
}
