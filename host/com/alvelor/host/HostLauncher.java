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
//   permission grant|deny        answers the last permission request the app made (the user's tap on
//                                the system dialog): grants or denies its permissions and hands the
//                                answer to the activity's onRequestPermissionsResult with its request code
package com.alvelor.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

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
    public static class Run {
        private Activity activity;

        @Test
        public void run() throws Exception {
            activity = Robolectric.buildActivity(Class.forName("com.alvelor.mysdk.MyActivity").asSubclass(Activity.class))
                    .setup().get();
            System.out.println("started " + activity.getClass().getName());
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
                    call(words);
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle(SETTLE_MS);
            }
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
