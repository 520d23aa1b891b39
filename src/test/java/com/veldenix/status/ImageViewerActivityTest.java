/*
 * Opens ImageViewerActivity with the same image, type and atype extras the grids send, and checks
 * display, close, save, delete and both share buttons. Files are written through the storage field
 * and removed after each test. Native graphics mode lets jpeg() produce a real, decodable picture.
 * shared() unwraps the chooser intent, and install() registers packages with the shadow package
 * manager so the targeted share can be checked.
 */
package com.veldenix.status;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.veldenix.status.activities.ImageViewerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The status viewer, opened the way the grids open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {
    /**
     * The live Business statuses folder; the viewer still receives the full path and the type as
     * separate extras.
     */
    static final String STATUSES = "/storage/emulated/0/WhatsApp Business/Media/.Statuses/";

    private final Storage storage = new Storage();

    @After
    public void clear() {
        storage.clear();
    }

    private static ImageViewerActivity open(String path, String type, String actionType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("image", path).putExtra("type", type).putExtra("atype", actionType);
        // setup takes the activity all the way to resumed, so its buttons can be clicked straight
        // away.
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    private static byte[] jpeg() {
        // An 8×8 solid red bitmap compressed at quality 90 gives a small but valid JPEG, unlike
        // the one-byte files used elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The ACTION_SEND intent inside the "Share via" chooser that the activity started. */
    private static Intent shared(ImageViewerActivity activity) {
        // Pops the next started intent, so each call consumes one start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The real send intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Makes the package visible to the package manager for the rest of this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void showsThePictureAndCloses() throws Exception {
        File file = storage.put(STATUSES + "a.jpg", jpeg());
        ImageViewerActivity activity = open(file.getPath(), "2", "1");
        ImageView picture = activity.findViewById(R.id.video_view);
        // The picture loads asynchronously, so this polls up to 500 times at 10 ms each, about 5 s
        // in all, idling the main looper each time until a drawable appears.
        for (int i = 0; i < 500 && picture.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(picture.getDrawable());

        // The close button must finish the activity right away, with no confirmation.
        activity.findViewById(R.id.im_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveCopiesIntoTheFolderForTheType() throws Exception {
        // The index equals the type: 0, 1 and 2 map to these folders under Status saver/Media.
        String[] folders = {"WhatsApp", "Dual WhatsApp", "WhatsApp Business"};
        File file = storage.put(STATUSES + "a.jpg", jpeg());
        for (int type = 0; type < folders.length; type++) {
            // The same source file is opened once per type, each time in a new activity, with
            // atype "1" so that fab3 saves.
            ImageViewerActivity activity = open(file.getPath(), String.valueOf(type), "1");
            activity.findViewById(R.id.fab3).performClick();
            File copy = new File("/storage/emulated/0/Status saver/Media/" + folders[type] + "/a.jpg");
            // The copy must hold exactly the source bytes.
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
            assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deleteAsksThenDeletesOnYesOnly() throws Exception {
        File file = storage.put("/storage/emulated/0/Status saver/Media/WhatsApp/a.jpg", jpeg());
        ImageViewerActivity activity = open(file.getPath(), "0", "0");

        // With atype "0", the same fab3 button asks for confirmation instead of saving.
        activity.findViewById(R.id.fab3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Storage.texts(dialog.getWindow().getDecorView()).contains("Are you sure you want delete this Status?"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative answer, the file stays and the viewer stays open.
        shadowOf(getMainLooper()).idle();
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.fab3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive answer, the file is deleted, "Deleted" is shown and the viewer
        // finishes.
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        File picture = storage.put(STATUSES + "a.jpg", jpeg());
        ImageViewerActivity activity = open(picture.getPath(), "2", "1");
        activity.findViewById(R.id.fab2).performClick();
        Intent send = shared(activity);
        // The MIME type follows the extension: a .jpg gives image/jpg, and the .mp4 below gives
        // video/mp4.
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI from the app's provider, not as a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.example.status.provider", stream.getAuthority());

        File video = storage.put("/storage/emulated/999/WhatsApp/Media/.Statuses/b.mp4", new byte[] {1});
        // A second activity opens a video from the dual folder with type "1".
        activity = open(video.getPath(), "1", "1");
        activity.findViewById(R.id.fab2).performClick();
        send = shared(activity);
        assertEquals("video/mp4", send.getType());
        stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.example.status.provider", stream.getAuthority());
    }

    @Test
    public void shareToWhatsAppAimsAtThePackageForTheType() throws Exception {
        File file = storage.put(STATUSES + "a.mp4", new byte[] {1});
        // Only a package other than the one for type 2 is installed, so the first click must show
        // a toast and start nothing.
        install("com.whatsapp");
        ImageViewerActivity activity = open(file.getPath(), "2", "1");
        activity.findViewById(R.id.fab1).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the type-2 package is installed, the same activity's click sends through a chooser
        // whose inner intent is pinned to that package.
        install("com.whatsapp.w4b");
        activity.findViewById(R.id.fab1).performClick();
        Intent send = shared(activity);
        assertEquals("com.whatsapp.w4b", send.getPackage());
        assertEquals("video/mp4", send.getType());
        assertEquals("com.example.status.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }
}
