/*
 * Runs JavaContext's static calls against a MyActivity set up before each test. It checks their
 * return values, the view and window state they change, and the messages recorded in
 * UnityPlayer.sentMessages. startApp first calls newProcess, which nulls the singletons and clears
 * the shared maps and message list, so no state from an earlier test carries over. Work
 * JavaContext posts to the main thread runs when a test calls idle(). Results that come later are
 * polled for with awaitLoad and awaitMessage, each giving up after five seconds.
 */
package com.alvelor.mysdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayer1;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unity's calls into JavaContext, on the started MyActivity. */
@RunWith(RobolectricTestRunner.class)
public class JavaContextTest {
    /**
     * The asset's path inside the app assets and the exact text it must hold. Read and copied
     * bytes are compared with this text after UTF-8 decoding.
     */
    private static final String ASSET = "sample/hello.txt";
    private static final String ASSET_TEXT = "hello from the app assets\n";

    private ActivityController<MyActivity> controller;
    private MyActivity activity;

    @Before
    public void startApp() throws Exception {
        newProcess();
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        activity = controller.get();
        JavaContext.Init(activity);
        idle();
    }

    @Test
    public void navigationBarImmersiveModeAndSplash() {
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        JavaContext.Init(activity);
        idle();
        // With the property overridden to "0", a navigation bar is expected to be reported.
        assertTrue(JavaContext.checkDeviceHasNavigationBar());
        View decor = activity.getWindow().getDecorView();
        // assertEquals compares the whole int, so hideBottomUIMenu must leave exactly these two
        // flags and no others.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        JavaContext.hideBottomUIMenu();
        idle();
        assertEquals(immersive, decor.getSystemUiVisibility());
        // the bars come back: Init's listener hides them again
        decor.setSystemUiVisibility(0);
        // The change is dispatched explicitly so the visibility listener Init installed receives
        // it. idle then runs any main-thread work it queues.
        decor.dispatchSystemUiVisibilityChanged(0);
        idle();
        assertEquals(immersive, decor.getSystemUiVisibility());

        UnityPlayer1 player = activity.getUnityPlayer();
        assertEquals(2, player.getChildCount()); // the render surface and the splash cover
        JavaContext.HideSplash();
        idle();
        // HideSplash removes the cover and keeps the render surface, which is then the only child,
        // at index 0.
        assertEquals(1, player.getChildCount());
        assertTrue(player.getChildAt(0) instanceof SurfaceView);
    }

    @Test
    public void openUdidIsOneIdAcrossCallsAndRestarts() throws Exception {
        assertEquals("", JavaContext.GetOpenUDID());
        JavaContext.InitOpenUDID(activity);
        String id = JavaContext.GetOpenUDID();
        assertFalse(id.isEmpty());
        JavaContext.InitOpenUDID(activity);
        assertEquals(id, JavaContext.GetOpenUDID());

        // The activity is torn down and the statics are nulled. The id read after the restart can
        // therefore only come from what the first run stored, not from memory.
        controller.pause().stop().destroy();
        newProcess();
        MyActivity restarted = Robolectric.buildActivity(MyActivity.class).setup().get();
        JavaContext.InitOpenUDID(restarted);
        assertEquals(id, JavaContext.GetOpenUDID());
    }

    @Test
    public void deviceAndAppInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Worked values: 4L << 30 is 4294967296, 1L << 30 is 1073741824 and 256L << 20 is
        // 268435456. All are powers of two and so exact as floats, which lets the array be
        // compared with a delta of 0. lowMemory true is expected as 1f.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        memory.lowMemory = true;
        memory.threshold = 256L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertArrayEquals(new float[] {4L << 30, 1L << 30, 1f, 256L << 20}, JavaContext.GetMemoryThreshold(), 0f);
        assertEquals(2, JavaContext.GetPssInfo().length);
        assertEquals(1, JavaContext.GetVersionCode());
        assertEquals("com.alvelor.mysdk", JavaContext.getParentPackageName());
        assertEquals(0, JavaContext.GetNotchHeight());
        assertEquals(0, JavaContext.GetNotchWidth());

        // the display runs at 90 Hz: SetFrameRate asks for its 60 Hz mode at the same resolution
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(0, 320, 470, 90f),
                new Display.Mode(2, 320, 470, 60f), new Display.Mode(3, 640, 940, 60f));
        JavaContext.SetFrameRate(30);
        idle();
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void screenSizeOnRequestAndOnRotation() throws Exception {
        JavaContext.sendRealScreenSizeToUnity();
        JSONObject portrait = screenSize();
        assertTrue(portrait.getInt("height") > portrait.getInt("width"));

        // Adding the land qualifier and sending a configuration change rotates the activity. The
        // message that follows must carry the same two numbers swapped.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        JSONObject landscape = screenSize();
        assertEquals(portrait.getInt("height"), landscape.getInt("width"));
        assertEquals(portrait.getInt("width"), landscape.getInt("height"));

        // a change that leaves the screen as it is sends nothing
        RuntimeEnvironment.setQualifiers("+fr");
        controller.configurationChange();
        // screenSize() cleared the list after the landscape message, so anything found here was
        // sent for the locale change.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void assetIsReadCheckedAndCleared() throws Exception {
        // These are the load states as the tests read them. -2 means not read or cleared, 0 means
        // still reading (awaitLoad waits this out), 1 means the bytes are ready, and -1 means the
        // asset does not exist.
        assertEquals(-2, JavaContext.CheckAssetHasLoad(ASSET));
        JavaContext.StartReadAssetFile(ASSET);
        assertEquals(1, awaitLoad(ASSET));
        assertEquals(ASSET_TEXT, new String(JavaContext.GetAssetByte(ASSET), UTF_8));

        JavaContext.ClearOneAssetByte(ASSET);
        // Clearing one asset returns its state to -2 and its bytes to null, so the second read
        // below starts from scratch.
        assertEquals(-2, JavaContext.CheckAssetHasLoad(ASSET));
        assertNull(JavaContext.GetAssetByte(ASSET));
        JavaContext.StartReadAssetFile(ASSET);
        assertEquals(1, awaitLoad(ASSET));
        JavaContext.ClearAllAssetByte();
        assertEquals(-2, JavaContext.CheckAssetHasLoad(ASSET));
    }

    @Test
    public void writeFileResumesAPartialCopy() throws Exception {
        File target = new File(activity.getFilesDir(), "hello.txt");
        // The target already holds "hello ", the first six bytes of ASSET_TEXT. The finished file
        // must be the text once, not "hello " followed by the whole text.
        Files.write(target.toPath(), "hello ".getBytes(UTF_8));
        // The outcome arrives as a WriteFileByFileStream message with a JSON body, which is waited
        // for below.
        JavaContext.WriteFileByFileStream(ASSET, target.getPath(), 1);
        JSONObject answer = awaitMessage("WriteFileByFileStream");
        assertEquals("", answer.getString("errorMessage"));
        assertEquals(target.getPath(), answer.getString("targetFileName"));
        assertEquals(ASSET_TEXT, new String(Files.readAllBytes(target.toPath()), UTF_8));
        assertEquals(1f, JavaContext.GetWriteFileProgess(ASSET), 0f);
    }

    @Test
    public void assetsAndObbAreListed() throws Exception {
        assertEquals("hello.txt|", JavaContext.GetAllFileFromAssets("sample"));

        ShadowEnvironment.addExternalDir("shared-storage");
        // The OBB is named main.<version>.<package>.obb. The 7 in the name is the version later
        // passed to GetAllFileFromObb.
        File obb = new File(activity.getObbDir(), "main.7.com.alvelor.mysdk.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String name : new String[] {"assets/a.bin", "assets/sub/b.bin", "assets/sub/c.bin", "other.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
                zip.closeEntry();
            }
        }
        // Worked listing: under "assets" the direct children are a.bin and the folder sub, which
        // is named once for its two files, while other.txt lies outside. With "" the top level
        // gives assets and other.txt.
        assertEquals("a.bin|sub|", JavaContext.GetAllFileFromObb(7, "assets"));
        assertEquals("assets|other.txt|", JavaContext.GetAllFileFromObb(7, ""));
    }

    @Test
    public void unknownAssetAndObbGetTheErrorAnswers() throws Exception {
        JavaContext.StartReadAssetFile("no/such.bin");
        assertEquals(-1, awaitLoad("no/such.bin"));
        assertNull(JavaContext.GetAssetByte("no/such.bin"));

        File target = new File(activity.getFilesDir(), "copy.bin");
        JavaContext.WriteFileByFileStream("no/such.bin", target.getPath(), 1);
        // The answer carries a non-empty error, the progress is -1f, and no target file is
        // created.
        assertNotEquals("", awaitMessage("WriteFileByFileStream").getString("errorMessage"));
        assertEquals(-1f, JavaContext.GetWriteFileProgess("no/such.bin"), 0f);
        assertFalse(target.exists());

        assertEquals("", JavaContext.GetAllFileFromObb(1, "assets"));
    }

    @Test
    public void grantedNotificationPermissionIsReported() {
        assertTrue(JavaContext.CheckPushNotication());
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(JavaContext.CheckPushNotication());

        JavaContext.RequestPushNotication();
        idle();
        answerPermission(true);
        assertEquals("AndroidBright CustomEvent PUSHNOTICATION_true", lastMessage());
        // already granted: no new request, nothing sent
        UnityPlayer.sentMessages.clear();
        JavaContext.RequestPushNotication();
        idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedNotificationPermissionIsReported() {
        JavaContext.RequestPushNotication();
        idle();
        answerPermission(false);
        assertEquals("AndroidBright CustomEvent PUSHNOTICATION_false", lastMessage());
    }

    @Test
    public void doRestartFinishesTheActivityAndKillsTheProcess() {
        // Exit calls System.exit(0), which would end the test run: it is left to the host launcher
        JavaContext.DoRestart(0);
        // DoRestart is expected to finish the activity and kill the current process, both recorded
        // by the shadows.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Android starts the app in a new process: its singletons begin empty. */
    private static void newProcess() throws Exception {
        // Each named static is set to null through reflection, as a new process would have it. The
        // two maps and the message list are emptied instead.
        setStatic(UnitySplashSDK.class, "mInstance");
        setStatic(JavaContext.class, "_unityPlayer");
        setStatic(NotchScreenManager.class, "instance");
        setStatic(OpenUDID_manager.class, "openUDID");
        JavaContext._asssetdataMap.clear();
        JavaContext._progressMap.clear();
        UnityPlayer.sentMessages.clear();
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The user's answer on the system dialog, delivered as Android does: the dialog's result. */
    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The dialog request must use request code 8 and ask for POST_NOTIFICATIONS only.
        assertEquals(8, request.requestCode);
        assertArrayEquals(new String[] {JavaContext.POST_NOTIFICATIONS}, request.requestedPermissions);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The result is delivered to the intent the activity started, which is how the permission
        // answer reaches it. idle then runs the main-thread work that follows.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, answer);
        idle();
    }

    private static int awaitLoad(String name) throws InterruptedException {
        // Polls every 10 ms while the state is 0, for up to five seconds. It returns the state
        // after the loop, so a load still running shows up as 0 and fails the caller's check.
        long end = System.currentTimeMillis() + 5000;
        while (JavaContext.CheckAssetHasLoad(name) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return JavaContext.CheckAssetHasLoad(name);
    }

    private static JSONObject awaitMessage(String name) throws Exception {
        String prefix = "AndroidBright CustomEvent " + name + "_";
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The list's lock is held while scanning, since messages can be added while this
            // polls.
            synchronized (UnityPlayer.sentMessages) {
                for (String message : UnityPlayer.sentMessages) {
                    if (message.startsWith(prefix)) {
                        return new JSONObject(message.substring(prefix.length()));
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + name + " in " + UnityPlayer.sentMessages);
    }

    private static JSONObject screenSize() throws Exception {
        JSONObject size = awaitMessage("ScreenSize");
        // The list is cleared after reading, so the next screenSize() call cannot find the same
        // message again.
        UnityPlayer.sentMessages.clear();
        return size;
    }

    private static String lastMessage() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    private static void idle() {
        // Runs the main looper's queued tasks, so work JavaContext posts to the main thread is
        // done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
