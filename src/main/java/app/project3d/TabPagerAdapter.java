package app.project3d;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import compat.BaseActivity;

public final class TabPagerAdapter extends FragmentStateAdapter {

  public TabPagerAdapter(BaseActivity activity) {
    super(activity);
  }

  @Override
  public int getItemCount() {
    // Fixed at three pages, whatever the content.
    return 3;
  }
}
