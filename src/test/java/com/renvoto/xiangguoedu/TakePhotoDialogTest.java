/*
 * Checks how TakePhotoDialog turns a picked or photographed image into a file path and sends it in
 * a "refresh" broadcast. tap shows the dialog on a new plain host activity, clicks one of its
 * buttons and returns the activity request it started; the test then feeds a result back through
 * the host. sentPath waits for the dialog to dismiss and reads the path from the last heard
 * broadcast. sent keeps every such broadcast for the length of the test.
 */
package com.renvoto.xiangguoedu;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoDialogTest {
    private Activity host;
    private TakePhotoDialog dialog;
    /**
     * Collected for the whole test, across both taps in the last test, so its size counts every
     * broadcast sent.
     */
    private final List<Intent> sent = Rows.heard("refresh");

    /** Shows the dialog as MeDetailActivity does, taps the view and returns the started request. */
    private ShadowActivity.IntentForResult tap(int id) {
        // A new host on each call, so the returned request and the dialog field belong to the
        // latest tap.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new TakePhotoDialog();
        dialog.show(host.getFragmentManager(), "zhuce");
        // Idling lets the dialog's show transaction run, so getView is non-null before the click.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing, as in the camera test, which ignores the return.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** The path of the "refresh" broadcast, once the dialog has closed. */
    private String sentPath() {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog dismisses itself after sending, so it must no longer be added.
        assertFalse(dialog.isAdded());
        return sent.get(sent.size() - 1).getStringExtra("path");
    }

    @Test
    public void aPickedImageIsSentAsItsPath() {
        ShadowActivity.IntentForResult request = tap(R.id.select);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        // The row is inserted into Robolectric's media store; the returned uri must resolve to a
        // file under Pictures named from a.jpg.
        Uri picked = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));

        String path = sentPath();
        assertTrue(path, path.matches(".*/Pictures/a.*\\.jpg"));
    }

    @Test
    public void aCameraPhotoIsTurnedAsItsExifSaysAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the camera is not started here: MediaStore refuses the row (MIME type image/jpg, a file path)
        tap(R.id.take);
        // The tap created the camera file in the xiangguo folder of external storage; the test
        // takes the first file there.
        File photo = new File(Environment.getExternalStorageDirectory(), "xiangguo").listFiles()[0];
        // the camera writes a 4x2 picture taken sideways
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Orientation rotate 90 on an image 4 wide and 2 high, so an upright copy is 2 wide and 4
        // high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        // Request code 201 is passed by hand, since the camera was never started through the host.
        dialog.onActivityResult(201, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), sentPath());
        Bitmap upright = BitmapFactory.decodeStream(new FileInputStream(photo));
        // The file was rewritten in place, turned by 90 degrees: width and height swap from 4 by 2
        // to 2 by 4.
        assertEquals(2, upright.getWidth());
        assertEquals(4, upright.getHeight());
    }

    @Test
    public void aCameraPhotoBelowAndroid6IsSentAndAPickWithoutAPathSendsNothing() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 is set only around the tap, so the dialog takes its pre-Android-6 path and starts
        // the capture intent; the real value is restored right after.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult request = tap(R.id.take);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(sentPath().endsWith(".jpg"));

        request = tap(R.id.select);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // Only the camera broadcast was sent: the failed pick closes the dialog without sending.
        assertEquals(1, sent.size());
    }
}
