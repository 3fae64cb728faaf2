/*
 * Styles an ActionButton as a small tag label by setting text size 12 and all caps after the
 * superclass constructor.
 */
package com.gardelio.views.tags;

import android.content.Context;
import android.util.AttributeSet;

import com.gardelio.views.buttons.ActionButton;

public final class LabelTagView extends ActionButton {
    public LabelTagView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTextSize(12.0f);
        setAllCaps(true);
    }
}
