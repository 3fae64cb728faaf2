/*
 * Compound button that inflates the action_button layout into itself. It takes its initial text
 * and icon from the ActionButton styleable attributes. Its setters then change the inner text,
 * icon and background.
 */
package com.gardelio.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;


public class ActionButton extends LinearLayout {
    
    public TextView textView;
    public ImageView imageView;
    public LinearLayout buttonLayout;
    
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.action_button, this);
        this.textView = findViewById(R.id.textview_action_button);
        this.imageView = findViewById(R.id.imageview_action_button);
        this.buttonLayout = findViewById(R.id.linearlayout_action_button);
        // Reads the text and icon set in XML; both may be absent.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ActionButton,
                0,
                0
        );
        String text = array.getString(R.styleable.ActionButton_actionButtonText);
        Drawable drawable = array.getDrawable(R.styleable.ActionButton_actionButtonIcon);
        // Recycled only after both values are read, since a recycled TypedArray must not be
        // accessed.
        array.recycle();
        setText(text);
        // Without an icon attribute, the layout's own image is kept.
        if (drawable != null) {
            setImage(drawable);
        }
    }
    
    public void hideImage() {
        imageView.setVisibility(GONE);
    }
    
    public void setAllCaps(boolean allCaps) {
        textView.setAllCaps(allCaps);
    }
    
    /**
     * Swaps in the light-blue background and re-enables the outer view, not the inner layout.
     */
    public void highlight() {
        buttonLayout.setBackgroundResource(R.drawable.round_corners_light_blue_button);
        setEnabled(true);
    }
    
    public void setBackgroundLayout(int drawableId) {
        buttonLayout.setBackgroundResource(drawableId);
    }
    
    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
    
    /**
     * Here color is a color resource id resolved against the theme, unlike setTextColor, which
     * expects a ready color value.
     */
    public void setImageWithTint(Drawable drawable, int color) {
        imageView.setImageDrawable(drawable);
        imageView.setColorFilter(getResources().getColor(color, getContext().getTheme()));
    }
    
    public void setText(String text) {
        textView.setText(text);
    }
    
    public void setTextColor(int colorId) {
        textView.setTextColor(colorId);
    }
    
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
    
}
