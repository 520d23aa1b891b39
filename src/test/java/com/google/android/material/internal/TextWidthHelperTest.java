/*
 * Runs n under native graphics mode, so paint measurements give real values that differ between
 * strings and text sizes. A recording Delegate goes into n's constructor. The tests compare the
 * widths n reports with measurements taken from its own paint, then read back what the delegate
 * received.
 */
package com.google.android.material.internal;

import android.content.Context;

import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

/** The text-width helper n, measuring with real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWidthHelperTest {

    /** Records what n tells it. */
    static class Delegate implements TextDrawableHelper.TextDrawableDelegate {
        /**
         * A fixed pressed state returned by getState; the second test expects this same array on
         * the paint and in onStateChange.
         */
        final int[] state = {android.R.attr.state_pressed};
        /**
         * Counts onTextSizeChange calls; one setTextAppearance is expected to add exactly one.
         */
        int changes;
        int[] changedTo;

        @Override
        public int[] getState() {
            return state;
        }

        @Override
        public void onTextSizeChange() {
            changes++;
        }

        @Override
        public boolean onStateChange(int[] state) {
            changedTo = state;
            return true;
        }
    }

    @Test
    public void keepsTheMeasuredWidthUntilMarkedDirty() {
        n helper = new n(new Delegate());
        float width = helper.getTextWidth("status");
        assertEquals(helper.getTextPaint().measureText("status"), width, 0);
        // A different, longer string must still report the first width, so this fails if the width
        // is measured again before setTextWidthDirty is called.
        assertEquals(width, helper.getTextWidth("saved statuses"), 0);

        helper.setTextWidthDirty(true);
        assertEquals(helper.getTextPaint().measureText("saved statuses"), helper.getTextWidth("saved statuses"), 0);
    }

    @Test
    public void newTextAppearanceUpdatesThePaintAndTellsTheDelegate() {
        Context context = RuntimeEnvironment.getApplication();
        Delegate delegate = new Delegate();
        n helper = new n(delegate);
        float width = helper.getTextWidth("status");
        TextAppearance appearance = new TextAppearance(context, com.google.android.material.R.style.TextAppearance_MaterialComponents_Headline3);
        // Precondition: Headline3's size must differ from the paint's starting size, or the later
        // size assertion would pass without any change.
        assertNotEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0);

        helper.setTextAppearance(appearance, context);
        assertSame(appearance, helper.getTextAppearance());
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0);
        assertArrayEquals(delegate.state, helper.getTextPaint().drawableState);
        assertEquals(1, delegate.changes);
        assertArrayEquals(delegate.state, delegate.changedTo);
        // The larger size must change the width of the same string, which fails if the earlier
        // width were still returned.
        assertNotEquals(width, helper.getTextWidth("status"), 0);
    }
}
