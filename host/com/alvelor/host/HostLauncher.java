// The host launcher: Android's part is played by Robolectric and Unity's by a script. It starts the
// manifest's launcher activity (MyActivity), then runs a plain-text script of the static calls Unity's
// C# side makes, one a line, printing each return value; every message sent to Unity is printed by
// the Unity stand-in as it goes. The main looper runs between calls.
//
// Script lines (words split on blanks; 'single quotes' keep blanks inside one argument):
//   # a comment
//   <Class> <method> [arg ...]   a public static call; Class is simple (com.alvelor.mysdk or com.lanrato.sdk)
//                                or fully qualified; the word activity stands for the started activity,
//                                null for null; other words are converted to the parameter's type
//   wait <ms>                    lets the main looper and the app's threads run that long
//   player <method> [arg ...]    an engine call on the player view (any visibility, arguments as above), e.g.
//                                player showSoftInput '<text>' 100 false false false false '<hint>' 0 false false
//                                (type 100: the chat keyboard; other types: Unity's dialog), player hideSoftInput,
//                                player hidePreservedContent
//   type '<text>'                a user types into the focused field of the showing dialog (committed at the
//                                caret as a keyboard app does); prints the field's text
//   press emoji|send|ok|back     a user taps the chat keyboard's emoji or send button, the OK of Unity's
//                                dialog, or Back (cancels the dialog); a button not on screen is refused
//   answer <image-file>|cancel   plays the other program (gallery, camera, crop screen) the app last started
//                                for a result: a camera gets the file written into the output Uri the app
//                                passed, the others return the file's Uri; cancel returns RESULT_CANCELED
//   grant <permission>           the user grants a runtime permission (e.g. android.permission.CAMERA)
//   permission grant|deny        answers the last permission request the app made (the user's tap on
//                                the system dialog): grants or denies its permissions and hands the
//                                answer to the activity's onRequestPermissionsResult with its request code
// Activities of the app that the app starts (e.g. the picture cropper's proxy) are started as Android would.
package com.alvelor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class HostLauncher {
    private static final String[] PACKAGES = {"com.alvelor.mysdk.", "com.lanrato.sdk.", ""};
    private static final long SETTLE_MS = 300;

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: HostLauncher <script>");
            System.exit(2);
        }
        System.setProperty("host.script", args[0]);
        Result result = new JUnitCore().run(Request.aClass(Run.class));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // the app's worker threads are not daemons: the host ends the process as Android would
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private Activity activity;
        /** The app's activities started so far, oldest first. */
        private final List<Activity> started = new ArrayList<Activity>();

        @Test
        public void run() throws Exception {
            activity = Robolectric.buildActivity(Class.forName("com.alvelor.mysdk.MyActivity").asSubclass(Activity.class))
                    .setup().get();
            System.out.println("started " + activity.getClass().getName());
            started.add(activity);
            settle(SETTLE_MS);
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("host.script")), StandardCharsets.UTF_8);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                List<String> words = split(line);
                try {
                    if (words.get(0).equals("wait")) {
                        settle(Long.parseLong(words.get(1)));
                        continue;
                    }
                    if (words.get(0).equals("permission")) {
                        answerPermission(words.get(1).equals("grant"));
                        settle(SETTLE_MS);
                        continue;
                    }
                    if (words.get(0).equals("player") || words.get(0).equals("type") || words.get(0).equals("press")) {
                        keyboard(words);
                    } else if (words.get(0).equals("answer")) {
                        answer(words.get(1));
                    } else if (words.get(0).equals("grant")) {
                        shadowOf((Application) activity.getApplicationContext()).grantPermissions(words.get(1));
                    } else {
                        call(words);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle(SETTLE_MS);
                startOwnActivities();
            }
        }

        /** Starts the app's own activities the app asked for; prints what it asked other programs for. */
        private void startOwnActivities() throws Exception {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    started.add(Robolectric.buildActivity(type, intent).setup().get());
                    System.out.println("started " + type.getName());
                } else {
                    System.out.println("asked another program: " + intent.getAction());
                }
                settle(SETTLE_MS);
            }
        }

        /** Gives the answer of the other program last started for a result, to the newest activity still open. */
        private void answer(String file) throws Exception {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            if (request == null) {
                throw new IllegalStateException("no program waits for an answer");
            }
            Activity target = activity;
            for (Activity a : started) {
                if (!a.isFinishing()) {
                    target = a;
                }
            }
            Intent data = null;
            int code = Activity.RESULT_CANCELED;
            if (!file.equals("cancel")) {
                code = Activity.RESULT_OK;
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()) && output != null) {
                    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                        Files.copy(Paths.get(file), out);
                    }
                } else {
                    data = new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile()));
                }
            }
            shadowOf(target).receiveResult(request.intent, code, data);
        }

        private void call(List<String> words) throws Exception {
            Class<?> type = findClass(words.get(0));
            String name = words.get(1);
            List<String> args = words.subList(2, words.size());
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != args.size()) {
                    continue;
                }
                Object[] values = convert(method.getParameterTypes(), args);
                if (values == null) {
                    continue;
                }
                Object result = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + show(result));
                }
                return;
            }
            throw new NoSuchMethodException(type.getSimpleName() + "." + name + " with " + args.size() + " arguments");
        }

        /** The engine's calls on the player view, and a user's typing and taps on the showing dialog. */
        private void keyboard(List<String> words) throws Exception {
            if (words.get(0).equals("player")) {
                Object player = activity.getClass().getMethod("getUnityPlayer").invoke(activity);
                List<String> args = words.subList(2, words.size());
                for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
                    for (Method method : c.getDeclaredMethods()) {
                        Object[] values = method.getName().equals(words.get(1)) && method.getParameterCount() == args.size()
                                ? convert(method.getParameterTypes(), args) : null;
                        if (values != null) {
                            method.setAccessible(true);
                            Object result = method.invoke(player, values);
                            if (method.getReturnType() != void.class) {
                                System.out.println("= " + show(result));
                            }
                            return;
                        }
                    }
                }
                throw new NoSuchMethodException("player." + words.get(1) + " with " + args.size() + " arguments");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                throw new IllegalStateException("no dialog is showing");
            }
            String what = words.get(1);
            if (words.get(0).equals("type")) {
                View focus = dialog.getCurrentFocus();
                if (!(focus instanceof EditText)) {
                    throw new IllegalStateException("no field has the focus");
                }
                focus.onCreateInputConnection(new EditorInfo()).commitText(what, 1);
                System.out.println("= " + ((EditText) focus).getText());
            } else if (what.equals("back")) {
                dialog.onBackPressed();
            } else {
                int id = what.equals("ok") ? 0x3f050002
                        : activity.getResources().getIdentifier("keyboard_" + what, "id", activity.getPackageName());
                View button = id == 0 ? null : dialog.findViewById(id);
                if (button == null || !button.isShown()) {
                    throw new IllegalStateException("no " + what + " button on screen");
                }
                button.performClick();
            }
        }

        /** Plays the user's answer to the system permission dialog for the app's last request. */
        private void answerPermission(boolean grant) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) {
                System.out.println("! no permission request to answer");
                return;
            }
            String[] permissions = request.requestedPermissions;
            int[] results = new int[permissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
            }
            System.out.println((grant ? "granted " : "denied ") + Arrays.toString(permissions) + " (request " + request.requestCode + ")");
            // the dialog's answer comes back as Android delivers it: the activity result of the
            // permission request, which the activity hands to onRequestPermissionsResult
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(permissions),
                    Activity.RESULT_OK, answer);
        }

        private Object[] convert(Class<?>[] types, List<String> args) {
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                Class<?> t = types[i];
                try {
                    if (arg.equals("null") && !t.isPrimitive()) {
                        values[i] = null;
                    } else if (arg.equals("activity") && t.isInstance(activity)) {
                        values[i] = activity;
                    } else if (t == String.class) {
                        values[i] = arg;
                    } else if (t == int.class || t == Integer.class) {
                        values[i] = Integer.parseInt(arg);
                    } else if (t == long.class || t == Long.class) {
                        values[i] = Long.parseLong(arg);
                    } else if (t == float.class || t == Float.class) {
                        values[i] = Float.parseFloat(arg);
                    } else if (t == double.class || t == Double.class) {
                        values[i] = Double.parseDouble(arg);
                    } else if ((t == boolean.class || t == Boolean.class) && (arg.equals("true") || arg.equals("false"))) {
                        values[i] = Boolean.parseBoolean(arg);
                    } else {
                        return null;
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return values;
        }

        private static Class<?> findClass(String name) throws ClassNotFoundException {
            for (String prefix : PACKAGES) {
                try {
                    return Class.forName(prefix + name);
                } catch (ClassNotFoundException ignored) {
                }
            }
            throw new ClassNotFoundException(name);
        }

        private static String show(Object value) {
            if (value instanceof byte[]) {
                return "byte[" + ((byte[]) value).length + "]";
            } else if (value instanceof int[]) {
                return Arrays.toString((int[]) value);
            } else if (value instanceof float[]) {
                return Arrays.toString((float[]) value);
            } else if (value instanceof Object[]) {
                return Arrays.toString((Object[]) value);
            }
            return String.valueOf(value);
        }

        private static List<String> split(String line) {
            List<String> words = new ArrayList<String>();
            StringBuilder word = null;
            boolean quoted = false;
            for (char c : line.toCharArray()) {
                if (c == '\'') {
                    quoted = !quoted;
                    if (word == null) {
                        word = new StringBuilder();
                    }
                } else if (Character.isWhitespace(c) && !quoted) {
                    if (word != null) {
                        words.add(word.toString());
                        word = null;
                    }
                } else {
                    if (word == null) {
                        word = new StringBuilder();
                    }
                    word.append(c);
                }
            }
            if (word != null) {
                words.add(word.toString());
            }
            return words;
        }

        /** Runs the main looper for about ms milliseconds, so that posts from the app's threads land. */
        private static void settle(long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            do {
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            ShadowLooper.shadowMainLooper().idle();
        }
    }
}
