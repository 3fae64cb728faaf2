/*
 * Supplies ViewPager2 with the three project pages, creating a new fragment each time a position
 * is requested.
 */
package app.project3d;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.misc.BaseActivity;
public final class TabPagerAdapter extends FragmentStateAdapter {

  public TabPagerAdapter(BaseActivity activity) {
    super(activity);
  }

  @Override
  public int getItemCount() {
    // Must agree with createFragment: position 2 reaches the default branch, which also catches
    // any larger index.
    return 3;
  }

  @Override
  public Fragment createFragment(int position) {
    // The project's pages in tab order: details, 3D view, images.
    switch (position) {
      case 0:
        return new ProjectDetailFragment();
      case 1:
        return new BrasaRo3dFragment();
      default:
        return new ProjectImagesFragment();
    }
  }
}
