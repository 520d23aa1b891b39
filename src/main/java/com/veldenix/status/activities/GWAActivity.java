/*
 * Shows a Dual Space status screen with three pages for pictures, videos and saved items, each
 * with a tab icon, plus a banner ad at the bottom. onCreate builds it in a fixed order: layout, ad
 * SDK, toolbar, pager and adapter, tab link, tab icons, then the banner. onDestroy releases the
 * banner before the activity is torn down.
 */
package com.veldenix.status.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.statussaver.DualStatusPicsFragment;
import app.statussaver.DualStatusVideosFragment;
import app.statussaver.DualSavedStatusFragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.tabs.TabLayout;
import com.veldenix.status.R;

import java.util.ArrayList;
import java.util.List;

public class GWAActivity extends AppCompatActivity {
  /**
   * Package-private banner reference, created in onCreate and destroyed in onDestroy.
   */
  AdView adView;
  
  private TabLayout tabLayout;
  
  private ViewPager viewPager;
  
  /**
   * Depends on exactly three tabs existing; getTabAt returns null past the end, so this must
   * follow setupWithViewPager.
   */
  private void setupTabIcons() {
    this.tabLayout.getTabAt(0).setIcon(R.drawable.ic_photo_camera_black_24dp);
    this.tabLayout.getTabAt(1).setIcon(R.drawable.ic_videocam_black_24dp);
    this.tabLayout.getTabAt(2).setIcon(R.drawable.ic_file_download_black_24dp);
  }
  
  private void setupViewPager(ViewPager pager) {
    GWAPagerAdapter gWAPagerAdapter = new GWAPagerAdapter(this, getSupportFragmentManager());
    // Insertion order sets positions 0 to 2 and must match the icon order; titles are left null.
    gWAPagerAdapter.addFragment(new DualStatusPicsFragment(), null);
    gWAPagerAdapter.addFragment(new DualStatusVideosFragment(), null);
    gWAPagerAdapter.addFragment(new DualSavedStatusFragment(), null);
    pager.setAdapter(gWAPagerAdapter);
    pager.setCurrentItem(0);
  }
  
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Reuses the same layout ids as the business screen: toolbar, viewPager, tabs and
    // banner_container.
    setContentView(R.layout.activity_gb);
    AudienceNetworkAds.initialize(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            // Back navigation goes straight to the superclass handler.
            GWAActivity.super.onBackPressed();
          }
        });
    toolbar.setTitle("Dual Space Status");
    this.viewPager = findViewById(R.id.viewPager);
    // Values under 1 are raised by ViewPager to 1, so one page on each side is still retained.
    this.viewPager.setOffscreenPageLimit(0);
    setupViewPager(this.viewPager);
    this.tabLayout = findViewById(R.id.tabs);
    // The tabs are recreated from the adapter here, so icons set earlier would be lost.
    this.tabLayout.setupWithViewPager(this.viewPager);
    setupTabIcons();
    // The view is added to its container first, then loadAd fetches the 50dp banner.
    this.adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
    ((LinearLayout)findViewById(R.id.banner_container)).addView(this.adView);
    this.adView.loadAd();
  }
  
  protected void onDestroy() {
    // Null if onCreate stopped before creating the banner.
    if (this.adView != null)
      this.adView.destroy(); 
    super.onDestroy();
  }
  
  /**
   * Parallel fragment and title lists; addFragment appends to both, keeping their indexes aligned.
   */
  class GWAPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    
    private final List<String> pageTitles = new ArrayList<String>();
    
    public GWAPagerAdapter(Context context, FragmentManager fragmentManager) {
      super(fragmentManager);
    }
    
    public void addFragment(Fragment fragment, String title) {
      this.fragments.add(fragment);
      this.pageTitles.add(title);
    }
    
    @Override
    public int getCount() {
      return this.fragments.size();
    }
    
    @Override
    public Fragment getItem(int position) {
      // Called only for positions the fragment manager does not already hold, and returns the
      // stored instance.
      return this.fragments.get(position);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
      // Null for every page added by setupViewPager.
      return this.pageTitles.get(position);
    }
  }
}
