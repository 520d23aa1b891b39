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
    static class Delegate implements n.b_2 {
        final int[] state = {android.R.attr.state_pressed};
        int changes;
        int[] changedTo;

        @Override
        public int[] getState() {
            return state;
        }

        @Override
        public void a() {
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
        float width = helper.a("status");
        assertEquals(helper.b().measureText("status"), width, 0);
        assertEquals(width, helper.a("saved statuses"), 0);

        helper.a(true);
        assertEquals(helper.b().measureText("saved statuses"), helper.a("saved statuses"), 0);
    }

    @Test
    public void newTextAppearanceUpdatesThePaintAndTellsTheDelegate() {
        Context context = RuntimeEnvironment.getApplication();
        Delegate delegate = new Delegate();
        n helper = new n(delegate);
        float width = helper.a("status");
        TextAppearance appearance = new TextAppearance(context, com.google.android.material.R.style.TextAppearance_MaterialComponents_Headline3);
        assertNotEquals(appearance.textSize, helper.b().getTextSize(), 0);

        helper.a(appearance, context);
        assertSame(appearance, helper.a());
        assertEquals(appearance.textSize, helper.b().getTextSize(), 0);
        assertArrayEquals(delegate.state, helper.b().drawableState);
        assertEquals(1, delegate.changes);
        assertArrayEquals(delegate.state, delegate.changedTo);
        assertNotEquals(width, helper.a("status"), 0);
    }
}
