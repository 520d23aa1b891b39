/*
 * A single test used as an entry point rather than a check: it asserts nothing and passes whenever
 * setup, text collection and drawing complete.
 */
package com.veldenix.status;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.veldenix.status.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: builds MainActivity under Robolectric, prints the texts its screen shows and writes a
 * screenshot to target/main-screen.png. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Storage.settle();
        View screen = activity.getWindow().getDecorView();
        for (String text : Storage.texts(screen)) {
            System.out.println(text);
        }
        // The bitmap matches the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist; try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
