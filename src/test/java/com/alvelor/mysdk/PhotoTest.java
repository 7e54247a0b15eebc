/*
 * OpenPhoto and OpenCamera start PicProxyActivity. Each test builds that proxy from the started
 * intent, feeds it a result, and checks the saved image's size through the path in the OpenPhotoV2
 * or OpenCameraV2 message. OpenAlbum runs its picker and crop screen from MyActivity itself and
 * ends in a GetImagePath message. Failures leave no Unity message and are counted in the onFail
 * lines logged under JavaContext.TAG. Native graphics mode makes the test bitmaps real JPEGs that
 * decode back to their sizes.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.river.piccropper.ui.PicProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The gallery, the camera and the crop screen are other programs: the tests give their answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    private MyActivity activity;

    @Before
    public void start() throws Exception {
        // Messages from earlier tests are dropped, since savedPath reads the first message in the
        // list.
        UnityPlayer.sentMessages.clear();
        // FileProvider keeps each authority's folders for the process; each test has a new data folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        JavaContext.Init(activity);
    }

    @Test
    public void galleryWithoutCropSendsTheSavedPath() throws Exception {
        JavaContext.OpenPhoto("{}");
        Activity proxy = proxy();
        // Empty options mean no crop, so the 40x30 picture is expected to be saved at its own
        // width.
        Intent pick = answer(proxy, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(40, 30))));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(40, size(savedPath("OpenPhotoV2"))[0]);
    }

    @Test
    public void galleryWithCropSavesTheAskedSize() throws Exception {
        JavaContext.OpenPhoto("{\"cut\":true,\"width\":64,\"height\":48}");
        answer(proxy(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(200, 100))));
        // The 200x100 picture must come out exactly 64x48, the width and height from the options,
        // even though its own ratio is 2:1.
        int[] size = size(savedPath("OpenPhotoV2"));
        assertEquals(64, size[0]);
        assertEquals(48, size[1]);
    }

    @Test
    public void cameraSendsOpenCameraV2() throws Exception {
        // With CAMERA already granted, the proxy opens the camera at once instead of asking for
        // the permission.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        JavaContext.OpenCamera("{}");
        Activity proxy = proxy();
        ShadowActivity.IntentForResult capture = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera writes its photo into the Uri the app passed
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent. The proxy takes the photo from the file behind the Uri it
        // passed, so a saved width of 30 shows that file was used.
        shadowOf(proxy).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(30, size(savedPath("OpenCameraV2"))[0]);
    }

    @Test
    public void oldAlbumAndZoomFlowEndsInGetImagePath() throws Exception {
        File picked = image(20, 20);
        JavaContext.OpenAlbum();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        // OpenAlbum starts the picker from MyActivity itself with request code 1. The crop screen
        // that follows uses code 2.
        assertEquals(1, album.requestCode);
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult zoom = shadow.getNextStartedActivityForResult();
        assertEquals(2, zoom.requestCode);
        assertEquals("com.android.camera.action.CROP", zoom.intent.getAction());
        // The crop screen answers with an empty intent, and the path sent is the picked file's own
        // absolute path.
        shadow.receiveResult(zoom.intent, Activity.RESULT_OK, new Intent());
        assertEquals("AndroidBright CustomEvent GetImagePath_" + picked.getAbsolutePath(), UnityPlayer.sentMessages.get(0));

        // a picked content address whose provider gives no file path still crops, and ends with no path
        UnityPlayer.sentMessages.clear();
        // The picture is moved under the cache's piccropper folder and handed over as a
        // FileProvider content Uri instead of a file Uri.
        File shared = new File(activity.getCacheDir(), "piccropper/" + picked.getName());
        shared.getParentFile().mkdirs();
        assertTrue(picked.renameTo(shared));
        JavaContext.OpenAlbum();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.alvelor.mysdk.fileprovider", shared)));
        zoom = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", zoom.intent.getAction());
        shadow.receiveResult(zoom.intent, Activity.RESULT_OK, new Intent());
        assertEquals("AndroidBright CustomEvent GetImagePath_null", UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void cancelledOrRefusedFailsWithoutMessage() {
        JavaContext.OpenPhoto("{\"cut\":true}");
        answer(proxy(), Activity.RESULT_CANCELED, null);
        // camera permission refused
        JavaContext.OpenCamera("{}");
        // The test plays the refused permission dialog itself, using the proxy's request code 3.
        proxy().onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Both failures, the cancel and the refusal, take the proxy's FAIL_CANCELLED path and are
        // expected to log as code 1.
        assertFails(1, 2);
    }

    @Test
    public void unreadableImageFailsWithoutMessage() throws Exception {
        File bad = new File(activity.getFilesDir(), "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not an image".getBytes());
        }
        JavaContext.OpenPhoto("{}");
        // The picked file holds text, not an image, so decoding fails once, expected as code 2.
        answer(proxy(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        assertFails(2, 1);
    }

    private static void assertFails(int code, int times) {
        // Counts the onFail lines under JavaContext.TAG for this code. No message may reach Unity
        // on any failure.
        long fails = ShadowLog.getLogsForTag(JavaContext.TAG).stream()
                .filter(log -> log.msg.startsWith("onFail: code " + code)).count();
        assertEquals(times, fails);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    /** Android starts the proxy the app asked for; Robolectric leaves that to the test. */
    private Activity proxy() {
        // The next started activity must be the proxy. Building it with that intent runs onCreate,
        // which takes the pending request and opens the picker or the camera.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicProxyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PicProxyActivity.class, intent).setup().get();
    }

    private static Intent answer(Activity proxy, int resultCode, Intent data) {
        // Answers the proxy's last started-for-result call and returns that call's intent, so
        // tests can check its action.
        ShadowActivity.IntentForResult request = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(request.intent, resultCode, data);
        return request.intent;
    }

    private File image(int width, int height) {
        File file = new File(activity.getFilesDir(), "picked_" + width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** HandlerUri saves on a thread of its own: waits for its message and returns the saved path. */
    private static String savedPath(String name) throws InterruptedException {
        String prefix = "AndroidBright CustomEvent " + name + "_";
        // Runs up to 250 rounds of the main looper plus a 20 ms sleep, about five seconds. If no
        // message arrives, get(0) throws.
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String message = UnityPlayer.sentMessages.get(0);
        // The first message must be the one named. The part after the prefix is the saved file's
        // path.
        assertTrue(message, message.startsWith(prefix));
        return message.substring(prefix.length());
    }

    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }
}
