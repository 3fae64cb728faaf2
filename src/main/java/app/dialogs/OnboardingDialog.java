/*
 * Full-screen onboarding pager with four slides. loadSlides must run before the view is created:
 * it fills the slide list, which sizes both the indicator row and the pager, and stores the
 * context that later code casts to Activity. Each page change highlights the matching indicator
 * and shows the get-started button only on the last slide. Pressing that button clears the
 * showOnboarding preference and sends a UI event. Dismissal then brings the host activity's class
 * back to the front.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardelio.R;

import java.util.ArrayList;

import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import app.onboarding.OnboardingFragment;
import app.prefs.AppPreferences;
import util.WindowUtils;

public class OnboardingDialog extends DialogFragment implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    public ArrayList<Uri> imageUris = new ArrayList<>();
    public ArrayList<ImageView> indicatorViews = new ArrayList<>();
    public Button getStartedButton;
    public ArrayList<Fragment> slides = new ArrayList<>();
    public View pageView;
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Set by loadSlides. show casts it to Activity, and dismiss uses its class to relaunch the
     * host, so it must be an Activity instance.
     */
    public Context hostContext;

    /**
     * Loads slides content based on the strings and images to dialog.
     *
     * @param context reference to the context of the current application
     */
    public void loadSlides(Context context){

        hostContext = context;
        String title1   = context.getString(R.string.on_boarding_title_1);
        String title2   = context.getString(R.string.on_boarding_title_2);
        String title3   = context.getString(R.string.on_boarding_title_3);
        String title4   = context.getString(R.string.on_boarding_title_4);
        String detail1   = context.getString(R.string.on_boarding_detail_1);
        String detail2   = context.getString(R.string.on_boarding_detail_2);
        String detail3   = context.getString(R.string.on_boarding_detail_3);
        String detail4   = context.getString(R.string.on_boarding_detail_4);

        // The order of these calls is the page order in the pager. Each slide gets a title, detail
        // text and a raw resource.
        slides.add(OnboardingFragment.newInstance(title1, detail1, R.raw.onboarding_slide_1));
        slides.add(OnboardingFragment.newInstance(title2, detail2, R.raw.onboarding_slide_2));
        slides.add(OnboardingFragment.newInstance(title3, detail3, R.raw.onboarding_slide_3));
        slides.add(OnboardingFragment.newInstance(title4, detail4, R.raw.onboarding_slide_4));

        // Prefix for android.resource URIs that point into this app's own package.
        String packageName =  "android.resource://" + context.getPackageName() + "/";

        // Resource URIs built from numeric resource ids
        imageUris.add(
                Uri.parse(packageName + "2131951626"));

        imageUris.add(
                Uri.parse(packageName + "2131951627"));

        imageUris.add(
                Uri.parse(packageName + "2131951628"));

        imageUris.add(
                Uri.parse(packageName + "2131951629"));

    }

    /**
     * An inner class so that it reads the dialog's slides list directly.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible slide reach the resumed state.
     */
    public class SlidePagerAdapter extends FragmentPagerAdapter{

        public SlidePagerAdapter(FragmentManager fm){
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pageView = inflater.inflate(R.layout.activity_onboarding, container, false);
        return pageView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout indicatorView = pageView.findViewById(R.id.layout_indicator_container);
        // One indicator per slide, so four after loadSlides. Their indices match the page indices
        // used in onPageSelected.
        for (int i = 0; i < slides.size(); i++) {
            ImageView imageViewIndicator = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.view_indicator, indicatorView, false);
            indicatorViews.add(imageViewIndicator);
            indicatorView.addView(imageViewIndicator);
        }

        viewPager = pageView.findViewById(R.id.view_pager_container);

        getStartedButton = pageView.findViewById(R.id.button_get_started);
        getStartedButton.setOnClickListener(v -> {
            AppPreferences preferences = AppPreferences.INSTANCE;
            // Read before it is cleared. If it was true, onboarding was shown at app start and the
            // event is labelled APP_START; otherwise the screen is derived from the host context.
            boolean currentState = preferences.getBooleanPref(preferences.showOnboarding, hostContext);
            preferences.setBooleanPref(preferences.showOnboarding, false, hostContext);
            Context context = OnboardingDialog.this.hostContext;
            AppScreen currentContext;
            if (currentState) {
                currentContext = AppScreen.APP_START;
            } else {
                currentContext = AppScreen.getContext(context);
            }
            MixpanelEvents tracker = new MixpanelEvents();
            tracker.sendUiEvent(UserAction.ONBOARDING, currentContext, context);
            // Goes through the overridden dismiss below, so the host activity is brought back to
            // the front.
            OnboardingDialog.this.dismiss();
        });

        pagerAdapter = new SlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(0);
        // The page-change listener is not called for the item that is already current, so this
        // direct call sets up the button and first indicator. It needs getStartedButton and
        // pagerAdapter, which are assigned above.
        onPageSelected(0);

        // Hides the status and navigation bars and lets the layout extend behind them.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onPageScrolled(int a, float b, int c){

    }

    @Override
    public void onPageSelected(final int index) {
        // With four slides getCount() - 1 is 3. The button is visible on index 3 and INVISIBLE,
        // still taking its space, on indices 0 to 2.
        getStartedButton.setVisibility(index == pagerAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);

        for (int i = 0; i < indicatorViews.size(); i++) {
            // Exactly one indicator, the one at the selected index, is red; all the others are
            // gray.
            indicatorViews.get(i).setBackgroundResource(i == index ? R.drawable.square_red : R.drawable.square_gray);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int a){

    }

    @Override
    public void dismiss() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the host's class to the
        // front instead of creating another one. It is started before the fragment dismisses
        // itself.
        Intent intent = new Intent(getContext(), hostContext.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.dismiss();
    }

    /**
     * The host activity's window is kept non-focusable while the dialog appears and its system
     * bars are hidden, then focus is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag){
        ((Activity) (hostContext)).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show(manager, tag);
        WindowUtils.hideSystemBars((Activity) (hostContext));
        ((Activity) (hostContext)).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
