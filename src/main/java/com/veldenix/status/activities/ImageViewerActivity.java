/*
 * Shows one status image from a path passed in the intent and offers three buttons: an action
 * button that deletes or saves the file, a general share, and a share aimed at a WhatsApp package.
 * onCreate reads the "image", "type" and "atype" extras into fields that the click handlers later
 * read. "type" picks the save folder and target package, and "atype" picks the action button's
 * behaviour and icon. Saving goes through copyRecursively and copyFile, while both share paths
 * wrap the file in a FileProvider content URI with a read grant.
 */
package com.veldenix.status.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldenix.status.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ImageViewerActivity extends AppCompatActivity {

    ImageView imageView, closeButton;
    FloatingActionButton actionButton, shareButton, whatsappButton;

    /**
     * The defaults point at the WhatsApp folder and package; onCreate replaces them for types 1
     * and 2.
     */
    String imagePath = "", saveDirectory = "/storage/emulated/0/Status saver/Media/WhatsApp/", actionType = "", whatsappPackage = "com.whatsapp",
            mediaType = "";
    /**
     * Set only when the path contains one of the two storage prefixes; otherwise whatever an
     * earlier share left, or null, is sent.
     */
    Uri shareUri;

    /**
     * Creates missing parent folders and the target file, then copies the whole source through
     * channels, overwriting existing content. Errors go to the caller, and both channels are
     * closed in finally.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel destination = null;
        FileChannel source = null;
        if (!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }
        if (!destFile.exists()){
            destFile.createNewFile();
        }
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source,0,source.size());
            Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();

        } finally {
            if (source != null){
                source.close();
            }
            if (destination != null){
                destination  .close();
            }
        }
    }

    public void copyRecursively(String sourcePath, String destDirectory) {
        try {
            File source = new File(sourcePath);
            // The copy keeps the source name under the target folder: "/a/b/x.jpg" with
            // ".../WhatsApp/" becomes ".../WhatsApp/x.jpg", and a directory's children go under
            // ".../WhatsApp/b/".
            File dest = new File(destDirectory, source.getName());
            if (source.isDirectory()) {
                for (String childName : source.list()) {
                    copyRecursively(new File(source, childName).getPath(), dest.getPath());
                }
            } else
                copyFile(source, dest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Can't Save", Toast.LENGTH_SHORT).show();
        }

    }

    public void shareToWhatsApp(String type, String path, String pack) {
        PackageManager pm = getPackageManager();
        try {
            // Throws NameNotFoundException when the package is absent, which doubles as the
            // install check before building the intent.
            pm.getPackageInfo(pack, PackageManager.GET_META_DATA);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            File mediaFile = new File(path);
            if (path.contains("/storage/emulated/0/")) {
                shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.status.provider", mediaFile);
            } else if (path.contains("/storage/emulated/999/")) {
                shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.status.provider", mediaFile);
            }
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            // The grant lets the receiving app open the content URI without file permissions of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Limits the intent to the chosen WhatsApp package, unlike shareFile, which lets any
            // app receive it.
            intent.setPackage(pack);
            startActivity(Intent.createChooser(intent, "Share via"));


        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();

        }

    }

    public void shareFile(String type, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        File mediaFile = new File(path);
        if (path.contains("/storage/emulated/0/")) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.status.provider", mediaFile);
        } else if (path.contains("/storage/emulated/999/")) {
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.status.provider", mediaFile);
        }
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        closeButton = findViewById(R.id.im_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageView = findViewById(R.id.video_view);
        Intent i = getIntent();
        if (i != null) {
            // The extras may be missing; the string comparisons below expect "type" and "atype" to
            // be present.
            imagePath = i.getStringExtra("image");
            mediaType = i.getStringExtra("type");
            actionType = i.getStringExtra("atype");

            if (imagePath != null) {
                Glide.with(this).load(imagePath).into(imageView);
            }
        }
        // "0" is WhatsApp, "1" is the dual folder with the same package, "2" is WhatsApp Business
        // with its own package; any other value keeps the defaults.
        if (mediaType.equals("0")) {
            saveDirectory = "/storage/emulated/0/Status saver/Media/WhatsApp/";
            whatsappPackage = "com.whatsapp";
        } else if (mediaType.equals("1")) {
            saveDirectory = "/storage/emulated/0/Status saver/Media/Dual WhatsApp/";
            whatsappPackage = "com.whatsapp";
        } else if (mediaType.equals("2")) {
            saveDirectory = "/storage/emulated/0/Status saver/Media/WhatsApp Business/";
            whatsappPackage = "com.whatsapp.w4b";
        }

        // "atype" 0 makes the action button delete the status, 1 saves a copy of it
        actionButton = findViewById(R.id.fab3);
        if (actionType.equals("0")) {

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete happens only after confirmation; "No" just cancels the dialog.
                    AlertDialog.Builder adb = new AlertDialog.Builder(ImageViewerActivity.this);
                    adb.setTitle("Are you sure you want delete this Status?");
                    adb.setIcon(R.drawable.ic_delete_black_24dp);
                    adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(imagePath);
                            if (file.exists()) {
                                if (file.delete()) {
                                    Toast.makeText(ImageViewerActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ImageViewerActivity.this, "Can't Delete", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // The activity closes after "Yes" whether the file was deleted, could
                            // not be deleted, or was already gone.
                            finish();

                        }

                    });
                    adb.show();
                }
            });
        } else if (actionType.equals("1")) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves into the folder chosen by "type".
                    copyRecursively(imagePath, saveDirectory);
                }
            });

        }

        shareButton = findViewById(R.id.fab2);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only .jpg and .mp4 paths are shared; any other extension makes the tap do
                // nothing.
                if (imagePath.endsWith(".jpg")) {
                    shareFile("image/jpg", imagePath);
                } else if (imagePath.endsWith(".mp4")) {
                    shareFile("video/mp4", imagePath);
                }

            }
        });

        whatsappButton = findViewById(R.id.fab1);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imagePath.endsWith(".jpg")) {
                    // The package comes from the "type" extra, so business statuses go to the
                    // business app.
                    shareToWhatsApp("image/jpg", imagePath, whatsappPackage);
                } else if (imagePath.endsWith(".mp4")) {
                    shareToWhatsApp("video/mp4", imagePath, whatsappPackage);
                }

            }
        });

        // The icon follows the same "atype" values as the click behaviour set above.
        if (actionType.equals("0")) {
            Glide.with(this).load(getDrawable(R.drawable.ic_delete_black_24dp)).into(actionButton);
        } else if (actionType.equals("1")) {
            Glide.with(this).load(getDrawable(R.drawable.ic_file_download_black_24dp)).into(actionButton);
        }


    }

}
