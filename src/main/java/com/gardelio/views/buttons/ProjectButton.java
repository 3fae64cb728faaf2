/*
 * Inflates folder_button_layout into itself and keeps the folder image and context, so callers can
 * change the image after construction.
 */
package com.gardelio.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

/**
 * A layout containing a "folder" image.
 */
public class ProjectButton extends ConstraintLayout {
    
    public Context context;
    public ImageView folderImage;
    
    public ProjectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With this view as the root, the inflated children are attached directly to this
        // ConstraintLayout.
        ViewGroup.inflate(context, R.layout.folder_button_layout, this);
        this.folderImage = findViewById(R.id.imageview_folder);
    }
    
}
