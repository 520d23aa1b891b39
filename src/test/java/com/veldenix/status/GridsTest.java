/*
 * Drives MainActivity, BWAActivity and GWAActivity against files written into fixed folders, then
 * reads each grid back by tapping every cell and collecting the ImageViewerActivity intents.
 * Expected orders come from the same File.listFiles call the test makes, reversed for grids that
 * list in reverse, so no test depends on the file system's listing order. Most tests open an
 * activity, call Storage.settle, find the fragment in the support fragment manager and compare the
 * path, type and atype extras. The storage field is cleared after every test, so files never carry
 * over from one test to the next.
 */
package com.veldenix.status;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.statussaver.BusinessSavedStatusFragment;
import app.statussaver.BusinessStatusPicsFragment;
import app.statussaver.BusinessStatusVideosFragment;
import app.statussaver.DualSavedStatusFragment;
import app.statussaver.DualStatusPicsFragment;
import app.statussaver.DualStatusVideosFragment;
import app.statussaver.StatusFragment;

import com.facebook.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.veldenix.status.activities.BWAActivity;
import com.veldenix.status.activities.GWAActivity;
import com.veldenix.status.activities.ImageViewerActivity;
import com.veldenix.status.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the Business and Dual Space screens, and their status grids. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {
    /**
     * The saved-status folder that the main screen's StatusFragment grid lists; the other
     * constants are the live Business folder and the two other saved folders.
     */
    static final String SAVED = "/storage/emulated/0/Status saver/Media/WhatsApp/";
    static final String BUSINESS = "/storage/emulated/0/WhatsApp Business/Media/.Statuses/";
    static final String BUSINESS_SAVED = "/storage/emulated/0/Status saver/Media/WhatsApp Business/";
    static final String DUAL_SAVED = "/storage/emulated/0/Status saver/Media/Dual WhatsApp/";
    /**
     * The exact text the empty-state TextView must show, including the space-padded line break.
     */
    static final String NO_STATUS = "No Status Available \n Check Out some Status & come back again...";

    private final Storage storage = new Storage();

    @After
    public void clear() {
        storage.clear();
    }

    /**
     * Each file gets one byte of content; only names and endings matter to the grids.
     */
    private void put(String folder, String... names) throws Exception {
        for (String name : names) {
            storage.put(folder + name, new byte[] {1});
        }
    }

    /** The paths in the folder whose names end with one of the endings, in listing order. */
    private static List<String> listed(String folder, String... endings) {
        List<String> paths = new ArrayList<>();
        // listFiles returns null for a missing or non-directory path, so this is only used after
        // put has created the folder.
        for (File file : new File(folder).listFiles()) {
            for (String ending : endings) {
                // Endings are matched with plain endsWith, so "gif" without a dot matches any name
                // ending in gif; a file is added once for each ending it matches.
                if (file.getName().endsWith(ending)) {
                    paths.add(folder + file.getName());
                }
            }
        }
        return paths;
    }

    private static List<String> reversed(List<String> paths) {
        // Reverses in place and returns the same list, so the argument is changed.
        Collections.reverse(paths);
        return paths;
    }

    private static <T extends AppCompatActivity> T open(Class<T> type) throws Exception {
        // setup takes the activity through create, start and resume, and Storage.settle is called
        // before the caller asserts anything.
        T activity = Robolectric.buildActivity(type).setup().get();
        Storage.settle();
        return activity;
    }

    private static Fragment fragment(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Only fragments the manager already holds are found, so a ViewPager page must have been
        // created, for example by selecting it, before it can be looked up.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type + " is not shown");
    }

    private static RecyclerView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_status);
    }

    /** Asserts that the grid shows the paths, in order, and that a tap opens each with type and atype. */
    private static void assertGrid(AppCompatActivity activity, Fragment fragment, List<String> paths,
                                   String type, String actionType) {
        List<String> shown = new ArrayList<>();
        // Every cell is tapped in adapter order, so shown ends up in display order and the final
        // equality also checks the count.
        for (Intent intent : Storage.taps(activity, grid(fragment))) {
            assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getStringExtra("type"));
            assertEquals(actionType, intent.getStringExtra("atype"));
            shown.add(intent.getStringExtra("image"));
        }
        assertEquals(paths, shown);
    }

    private static void assertEmpty(Fragment fragment) {
        TextView emptyText = fragment.getView().findViewById(R.id.textView);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        assertEquals(NO_STATUS, emptyText.getText().toString());
    }

    private static void assertSnackbar(AppCompatActivity activity, String text) {
        assertTrue(Storage.texts(activity.findViewById(android.R.id.content)).contains(text));
    }

    private static void assertScreen(AppCompatActivity activity, String title, Class<?>... pages) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(title, toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        int[] icons = {R.drawable.ic_photo_camera_black_24dp, R.drawable.ic_videocam_black_24dp,
                R.drawable.ic_file_download_black_24dp};
        // Each of the three tabs must carry its icon, and the pager adapter must map position i to
        // pages[i]; getItem builds a fresh fragment, so only classes are compared.
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 3; i++) {
            assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            assertEquals(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // A positive height shows the pager was laid out with room on screen.
        assertTrue(pager.getHeight() > 0);
        // Clicking every ImageButton in the toolbar covers the navigation button, which must
        // finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenShowsSavedStatusesAndOpensTheOtherScreens() throws Exception {
        MainActivity activity = open(MainActivity.class);
        // The fragment sits in R.id.container, where MainActivity adds it on first creation.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StatusFragment);
        activity.findViewById(R.id.business_button).performClick();
        // getNextStartedActivity pops the intent, so the second assertion sees only what the dual
        // button started.
        assertEquals(BWAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.dual_button).performClick();
        assertEquals(GWAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedStatusesListImagesAndVideosInReverseAndReloadOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Storage.settle();
        Fragment fragment = fragment(controller.get(), StatusFragment.class);
        // Before any file is written, the saved grid must fall back to the empty text.
        assertEmpty(fragment);

        put(SAVED, "a.jpg", "b.gif", "c.mp4", "notes.txt");
        // Pausing and resuming must trigger a reload, so the files written after setup appear
        // without recreating the activity.
        controller.pause().resume();
        Storage.settle();
        // notes.txt is filtered out; the grid shows the listing reversed, and every tap carries
        // type "0" and atype "0".
        assertGrid(controller.get(), fragment, reversed(listed(SAVED, ".jpg", "gif", ".mp4")), "0", "0");
    }

    @Test
    public void businessScreenHasThreeTabsAndABanner() throws Exception {
        assertScreen(open(BWAActivity.class), "WhatsApp Business Status", BusinessStatusPicsFragment.class,
                BusinessStatusVideosFragment.class, BusinessSavedStatusFragment.class);
    }

    @Test
    public void businessPicturesListImagesInReverse() throws Exception {
        // First open with no Business folder: the pictures page is empty and a snackbar reports
        // the app as not installed.
        BWAActivity missing = open(BWAActivity.class);
        assertEmpty(fragment(missing, BusinessStatusPicsFragment.class));
        assertSnackbar(missing, "WhatsApp Business Not Installed");

        put(BUSINESS, "a.jpg", "b.gif", "c.mp4");
        // A fresh activity is opened once the files exist, instead of reloading the first one.
        BWAActivity activity = open(BWAActivity.class);
        // c.mp4 must be absent from the pictures page, since only ".jpg" and "gif" endings are
        // expected.
        assertGrid(activity, fragment(activity, BusinessStatusPicsFragment.class),
                reversed(listed(BUSINESS, ".jpg", "gif")), "2", "1");
    }

    @Test
    public void businessVideosListVideosInReverse() throws Exception {
        put(BUSINESS, "a.jpg", "b.mp4", "c.mp4");
        BWAActivity activity = open(BWAActivity.class);
        assertGrid(activity, fragment(activity, BusinessStatusVideosFragment.class),
                reversed(listed(BUSINESS, ".mp4")), "2", "1");
    }

    @Test
    public void businessSavedListsAllKindsInListingOrder() throws Exception {
        put(BUSINESS_SAVED, "a.jpg", "b.gif", "c.mp4", "d.txt");
        // By default ViewPager keeps only neighbouring pages, so the saved page at index 2 exists
        // only after it is selected.
        BWAActivity activity = open(BWAActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        Storage.settle();
        // Saved grids keep the listing order, unlike the live grids, and use atype "0".
        assertGrid(activity, fragment(activity, BusinessSavedStatusFragment.class),
                listed(BUSINESS_SAVED, ".jpg", "gif", ".mp4"), "2", "0");
    }

    @Test
    public void dualScreenHasThreeTabsAndABanner() throws Exception {
        assertScreen(open(GWAActivity.class), "Dual Space Status", DualStatusPicsFragment.class,
                DualStatusVideosFragment.class, DualSavedStatusFragment.class);
    }

    @Test
    public void dualPicturesFollowTheManufacturer() throws Exception {
        GWAActivity missing = open(GWAActivity.class);
        assertEmpty(fragment(missing, DualStatusPicsFragment.class));
        assertSnackbar(missing, "Dual Space WhatsApp Not Installed");

        // With the default manufacturer, the dual statuses are expected under the user-999 folder.
        String other = "/storage/emulated/999/WhatsApp/Media/.Statuses/";
        put(other, "a.jpg", "b.gif", "c.mp4");
        GWAActivity activity = open(GWAActivity.class);
        assertGrid(activity, fragment(activity, DualStatusPicsFragment.class), reversed(listed(other, ".jpg", "gif")), "1", "1");

        // Changing the manufacturer switches the folder: the user-999 files still exist, but only
        // d.jpg from the DualApp folder is expected.
        ShadowBuild.setManufacturer("samsung");
        String samsung = "/storage/emulated/0/DualApp/WhatsApp/Media/.Statuses/";
        put(samsung, "d.jpg");
        activity = open(GWAActivity.class);
        assertGrid(activity, fragment(activity, DualStatusPicsFragment.class), Arrays.asList(samsung + "d.jpg"), "1", "1");
    }

    @Test
    public void dualVideosListVideosInReverse() throws Exception {
        String folder = "/storage/emulated/999/WhatsApp/Media/.Statuses/";
        put(folder, "a.jpg", "b.mp4", "c.mp4");
        GWAActivity activity = open(GWAActivity.class);
        assertGrid(activity, fragment(activity, DualStatusVideosFragment.class), reversed(listed(folder, ".mp4")), "1", "1");
    }

    @Test
    public void dualSavedListsAllKindsAndReloadsOnResume() throws Exception {
        put(DUAL_SAVED, "a.jpg");
        ActivityController<GWAActivity> controller = Robolectric.buildActivity(GWAActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        Storage.settle();
        Fragment fragment = fragment(controller.get(), DualSavedStatusFragment.class);
        assertGrid(controller.get(), fragment, listed(DUAL_SAVED, ".jpg"), "1", "0");

        put(DUAL_SAVED, "b.gif", "c.mp4", "d.txt");
        controller.pause().resume();
        Storage.settle();
        assertGrid(controller.get(), fragment, listed(DUAL_SAVED, ".jpg", "gif", ".mp4"), "1", "0");
    }

    @Test
    public void unreadableFoldersShowNoStatus() throws Exception {
        // Writing a file at the folder's own path, with the trailing slash dropped, makes it a
        // regular file, so listing it yields nothing and every page must fall back to the empty
        // text.
        storage.put(BUSINESS.substring(0, BUSINESS.length() - 1), new byte[] {1});
        storage.put(BUSINESS_SAVED.substring(0, BUSINESS_SAVED.length() - 1), new byte[] {1});
        BWAActivity business = open(BWAActivity.class);
        ((ViewPager) business.findViewById(R.id.viewPager)).setCurrentItem(2);
        Storage.settle();
        assertEmpty(fragment(business, BusinessStatusPicsFragment.class));
        assertEmpty(fragment(business, BusinessStatusVideosFragment.class));
        assertEmpty(fragment(business, BusinessSavedStatusFragment.class));

        // The same is done for the Dual screen, covering both its live folder and its saved
        // folder.
        storage.put("/storage/emulated/999/WhatsApp/Media/.Statuses", new byte[] {1});
        storage.put(DUAL_SAVED.substring(0, DUAL_SAVED.length() - 1), new byte[] {1});
        GWAActivity dual = open(GWAActivity.class);
        ((ViewPager) dual.findViewById(R.id.viewPager)).setCurrentItem(2);
        Storage.settle();
        assertEmpty(fragment(dual, DualStatusPicsFragment.class));
        assertEmpty(fragment(dual, DualStatusVideosFragment.class));
        assertEmpty(fragment(dual, DualSavedStatusFragment.class));
    }

    @Test
    public void overlappingLoadsListEachStatusOnce() throws Exception {
        put(SAVED, "a.jpg", "b.mp4");
        put(DUAL_SAVED, "c.jpg");
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask is captured instead of run, so the loads of the main screen and of the
        // dual screen are both pending before either starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GWAActivity dual = Robolectric.buildActivity(GWAActivity.class).setup().get();
        ((ViewPager) dual.findViewById(R.id.viewPager)).setCurrentItem(2);
        // They run back to back on this thread, and the main looper is then idled to deliver their
        // results; exact list equality fails if one load's files leak into or repeat in the other
        // grid.
        for (Runnable task : tasks) {
            task.run();
        }
        shadowOf(getMainLooper()).idle();
        // Only a.jpg and b.mp4 were written to SAVED, so the expected list has exactly two
        // entries.
        assertGrid(main, fragment(main, StatusFragment.class), reversed(listed(SAVED, ".jpg", ".mp4")), "0", "0");
        assertGrid(dual, fragment(dual, DualSavedStatusFragment.class), listed(DUAL_SAVED, ".jpg"), "1", "0");
    }

    @Test
    public void pullToRefreshHidesTheGridThenReloadsIt() throws Exception {
        BWAActivity activity = open(BWAActivity.class);
        BusinessStatusPicsFragment fragment = (BusinessStatusPicsFragment) fragment(activity, BusinessStatusPicsFragment.class);
        assertEmpty(fragment);

        // Calling onRefresh directly must hide the grid at once, before any reload.
        fragment.onRefresh();
        assertEquals(View.GONE, grid(fragment).getVisibility());
        // The files appear only after the grid is hidden, so they can show up only through the
        // delayed reload.
        put(BUSINESS, "a.jpg", "b.jpg");
        // Advances the main looper's clock by 1200 ms, so the posted refresh work runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        Storage.settle();
        assertEquals(View.VISIBLE, grid(fragment).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.textView).getVisibility());
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        assertGrid(activity, fragment, reversed(listed(BUSINESS, ".jpg")), "2", "1");
    }

    @Test
    public void leavingDuringTheRefreshDelayDoesNotCrash() throws Exception {
        ActivityController<BWAActivity> controller = Robolectric.buildActivity(BWAActivity.class).setup();
        Storage.settle();
        ((BusinessStatusVideosFragment) fragment(controller.get(), BusinessStatusVideosFragment.class)).onRefresh();
        // The activity is destroyed while the refresh started on the videos page is still pending;
        // the test passes if the later callbacks throw nothing.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        Storage.settle();
    }

    @Test
    public void tappingACellOpensTheViewer() throws Exception {
        put(SAVED, "a.jpg");
        MainActivity activity = open(MainActivity.class);
        RecyclerView grid = grid(fragment(activity, StatusFragment.class));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SAVED + "a.jpg", intent.getStringExtra("image"));
        assertEquals("0", intent.getStringExtra("type"));
        assertEquals("0", intent.getStringExtra("atype"));
        // Null here proves that the single tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
