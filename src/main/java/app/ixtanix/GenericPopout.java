/*
 * Builds a PopupWindow from a list of caller-supplied views and adds a thin gray separator after
 * every view except the last. It also offers a button row, PopupButtonView, configured from a
 * PopupButtonData. The constructor inflates the root layout, wraps it in a binding, appends views
 * and separators to the binding's container, and only then installs the root as content. Each
 * button view reads its data once when built, and on every press it runs the data's callback.
 */
package app.ixtanix;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import app.location.GenericPopoutBinding;

import kotlin.jvm.functions.Function0;
import ui.BackPressListener;
import ui.PressFadeListener;
import kotlin.Unit;

import java.util.List;
import java.util.Objects;

public final class GenericPopout extends PopupWindow {
    public final Context context;
    public final GenericPopoutBinding binding;
    /**
     * Same list object the caller passed (the cast copies nothing); it is read only for its size
     * when placing separators.
     */
    public final List<View> views;

    public GenericPopout(final Context context, List<? extends View> views) {
        super(context);
        this.context = context;
        this.views = (List<View>) views;

        final View inflate = LayoutInflater.from(context).inflate(R.layout.generic_popout_layout, (ViewGroup) null, false);
        // Fails at once with a NullPointerException labelled "rootView" if inflation yields null.
        Objects.requireNonNull(inflate, "rootView");
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout linearLayout = (LinearLayout) inflate;
        this.binding = new GenericPopoutBinding(linearLayout, linearLayout);
        // Index of the current view, so no separator follows the last one: three views give five
        // children (view, line, view, line, view), and an empty list adds nothing.
        int i = 0;
        for (final View view : views) {
            this.binding.container.addView(view);
            // Thin separator between consecutive entries
            if (i < this.views.size() - 1) {
                ConstraintLayout constraintLayout = new ConstraintLayout(this.context);
                // The height is 1 dp converted to pixels and truncated to int; on a 2.0-density
                // screen that gives 2 px.
                constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.context.getResources().getDisplayMetrics())));
                constraintLayout.setAlpha(0.5f);
                constraintLayout.setBackgroundColor(this.context.getColor(R.color.projectsGray));
                this.binding.container.addView(constraintLayout);
            }
            i++;
        }
        // Content is set only after all children are in place.
        setContentView(this.binding.root);
        // With no background drawable, only the inflated layout's own drawing shows.
        setBackgroundDrawable(null);
        // Lets the window receive touches that land outside it.
        setOutsideTouchable(true);
    }

    /**
     * One tappable row showing an icon and a title, both taken from its PopupButtonData.
     */
    public static final class PopupButtonView extends ConstraintLayout {
        public final PopupButtonData data;
        public final ImageView image;
        public final ConstraintLayout layout;
        public final TextView title;

        public PopupButtonView(Context context, PopupButtonData popupButtonData) {
            super(context);
            this.data = popupButtonData;
            // Inflates into this view itself, so the three lookups below find its own children;
            // each id must match the view type it is cast to.
            ViewGroup.inflate(context, R.layout.generic_popup_button, this);
            View titleView = findViewById(R.id.generic_popup_button_title);
            this.title = (TextView) titleView;
            View imageView = findViewById(R.id.generic_popup_button_image);
            this.image = (ImageView) imageView;
            View layoutView = findViewById(R.id.generic_popup_button_main_layout);
            this.layout = (ConstraintLayout) layoutView;
            // titleRes must name a string resource and imageRes a drawable, or these lookups fail.
            this.title.setText(context.getString(popupButtonData.titleRes));
            this.image.setImageResource(popupButtonData.imageRes);
            this.layout.setOnTouchListener(new PressFadeListener(new BackPressListener() {
                @Override
                public void onPress() {
                    // Runs the Kotlin callback on each press; a null onClick would throw here, at
                    // press time rather than at construction.
                    PopupButtonView.this.getData().onClick.invoke();
                }
            }));
        }

        public final PopupButtonData getData() {
            return data;
        }

        public final ImageView getImage() {
            return image;
        }

        public final ConstraintLayout getLayout() {
            return layout;
        }

        public final TextView getTitle() {
            return title;
        }
    }

    /**
     * Immutable settings for one button: title string resource, image resource and the click
     * action.
     */
    public static final class PopupButtonData {
        public final Function0<Unit> onClick;
        public final int titleRes;
        public final int imageRes;

        public PopupButtonData(int titleRes, int imageRes, Function0<Unit> onClick) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
            this.onClick = onClick;
        }
    }
}
