/*
 * Writes test files into the app's storage folders, reads back what the screens show, and removes
 * the folders it made. put() records only the highest folder each call had to create, so clear()
 * can delete it with everything below. settle() waits for queued AsyncTasks and then runs the
 * main-thread work they posted. A test should call it before using taps() or texts(), which read
 * the grid and the view tree.
 */
package com.veldenix.status;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test files in the folders the app reads, under /storage/emulated/, and ways to read the screens.
 * Each test calls clear() afterwards, which removes every folder that put() had to make.
 */
class Storage {
    /**
     * Holds the highest folders put() created. Files written into folders that already existed are
     * never listed here, so clear() leaves them.
     */
    private final List<File> made = new ArrayList<>();

    File put(String path, byte[] content) throws IOException {
        File file = new File(path);
        File top = file.getParentFile();
        // Climbs until the parent exists. For example, if only /storage/emulated/0 exists, putting
        // /storage/emulated/0/A/B/x stops with top at .../A.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // If the file's own folder already existed, top is that folder and nothing is recorded.
        if (!top.exists()) {
            made.add(top);
        }
        file.getParentFile().mkdirs();
        // Overwrites any file already at that path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    void clear() {
        for (File file : made) {
            delete(file);
        }
        // Emptied so a second clear() does nothing.
        made.clear();
    }

    private static void delete(File file) {
        // A plain file lists as null, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // earlier tasks finish.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    /** The intents that a tap on each cell of the grid starts, in grid order. */
    static List<Intent> taps(Activity activity, RecyclerView grid) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<Intent> intents = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each cell gets a fresh holder, so this works even if the grid was never laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holder.itemView.performClick();
            // Gives null when the click started nothing, which keeps the list aligned with the
            // cells.
            intents.add(shadowOf(activity).getNextStartedActivity());
        }
        return intents;
    }

    /** The texts of the visible text views in the tree, in drawing order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or gone subtrees are skipped, and so are empty texts.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
