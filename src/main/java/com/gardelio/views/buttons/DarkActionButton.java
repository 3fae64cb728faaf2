/*
 * Dark-theme variant of the action button that inflates dark_action_button into itself. It reads
 * the same ActionButton styleable attributes for its initial text and icon. disable and enable are
 * mirror images: each sets the inner layout's enabled flag, tints the text and icon with one
 * color, and swaps the border drawable. Only the inner layout's enabled state changes, never this
 * outer view's.
 */
package com.gardelio.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardelio.R;


public class DarkActionButton extends LinearLayout {
    
    public TextView textView;
    public ImageView imageView;
    public LinearLayout buttonLayout;
    /**
     * Kept so disable and enable can resolve theme colors through ContextCompat after
     * construction.
     */
    public Context context;
    
    public DarkActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.dark_action_button, this);
        this.context = context;
        textView = (TextView) findViewById(R.id.textview_dark_action_button);
        imageView = (ImageView) findViewById(R.id.imageview_dark_action_button);
        buttonLayout = (LinearLayout) findViewById(R.id.linearlayout_dark_action_button);
        // Shares the ActionButton styleable, so XML for either button uses the same attribute
        // names.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ActionButton,
                0,
                0
        );
        String text = array.getString(R.styleable.ActionButton_actionButtonText);
        Drawable drawable = array.getDrawable(R.styleable.ActionButton_actionButtonIcon);
        array.recycle();
        setText(text);
        if (drawable != null) {
            setImage(drawable);
        }
    }
    
    /**
     * Gray text, icon tint and border mark the disabled look; enable reverses each of these three
     * changes.
     */
    public void disable() {
        buttonLayout.setEnabled(false);
        TextView textView = this.textView;
        Context context = this.context;
        textView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.darkThemeDisabled
            )
        );
        ImageView imageView = this.imageView;
        Context context2 = this.context;
        imageView.setColorFilter(
            ContextCompat.getColor(
                context2,
                R.color.darkThemeDisabled
            )
        );
        buttonLayout.setBackgroundResource(R.drawable.ic_import_button_border_gray);
    }
    
    /**
     * Restores the primary color on text and icon and the normal border drawable.
     */
    public void enable() {
        buttonLayout.setEnabled(true);
        TextView textView = this.textView;
        Context context = this.context;
        textView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorPrimary
            )
        );
        ImageView imageView = this.imageView;
        Context context2 = this.context;
        imageView.setColorFilter(
            ContextCompat.getColor(
                context2,
                R.color.colorPrimary
            )
        );
        buttonLayout.setBackgroundResource(R.drawable.ic_import_button_border);
    }
    
    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
    
    public void setText(String text) {
        textView.setText(text);
    }
    
}
