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
//   sdk <method> [arg ...]       a public call on the started River SDK object (SqUtil.riverSDKApi, else the SDK API
//                                behind it, getSdkApi()); the word
//                                activity is the top activity, callback an SDKCallback printing the code and
//                                map it receives; a JSON object is taken for a Bundle or Map, a JSON array
//                                for a List, a constant's name for an enum
//   wait <ms>                    lets the main looper and the app's threads run that long, and the app's clock
//                                (SystemClock) move on by that time, as on a device (so do the settles between lines)
//   player <method> [arg ...]    an engine call on the player view (any visibility, arguments as above), e.g.
//                                player showSoftInput '<text>' 100 false false false false '<hint>' 0 false false
//                                (type 100: the chat keyboard; other types: Unity's dialog), player hideSoftInput,
//                                player hidePreservedContent
// The user's lines act on the top window: the newest activity of the app still open, or a dialog or
// popup over it.
//   screen                       prints the top window's visible views: id name, class, text (or hint)
//   tap <text|id name>           a user taps the view on screen showing that text (or hint, or description)
//                                or with that id name: a button, text link, check box, field (it takes the
//                                focus), list row; a view not on screen is refused
//   type [<id name>] '<text>'    a user types into the focused field of the top window (committed at the caret
//                                as a keyboard app does), or over the text of the field of that id name (selected
//                                first, as a user does); prints its text
//   press emoji|send|ok|back     a user taps the chat keyboard's emoji or send button, the OK of Unity's
//                                dialog, or Back (to the top window); a button not on screen is refused
//   answer <image-file>|cancel   plays the other program (gallery, camera, crop screen) the app last started
//                                for a result: a camera gets the file written into the output Uri the app
//                                passed, the others return the file's Uri; cancel returns RESULT_CANCELED
//   grant <permission>           the user grants a runtime permission (e.g. android.permission.CAMERA)
//   permission grant|deny        answers the newest permission request of any of the app's activities (the
//                                user's tap on the system dialog): grants or denies its permissions and hands
//                                the answer to that activity's onRequestPermissionsResult with its request code
// Activities of the app that the app starts (e.g. the picture cropper's proxy, the sign-in stand-ins) are started as
// Android would (one started for a result that answers at once hands its result to the activity that asked);
// a toast the app shows is printed (toast <text>).
package com.alvelor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.sdk.SqUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        /** The permission requests of the app's activities, oldest first, with the activity that made each. */
        private final Map<ShadowActivity.PermissionsRequest, Activity> permissionRequests =
                new LinkedHashMap<ShadowActivity.PermissionsRequest, Activity>();
        /** The toasts shown so far. */
        private int toasts;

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
                    if (Arrays.asList("player", "type", "press", "tap", "screen").contains(words.get(0))) {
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
                noteRequests();
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                }
            }
        }

        /** Starts the app's own activities the app asked for; prints what it asked other programs for. */
        private void startOwnActivities() throws Exception {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity requester = top();
                    Activity own = Robolectric.buildActivity(type, intent).setup().get();
                    started.add(own);
                    System.out.println("started " + type.getName());
                    ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
                    if (request != null && request.intent.filterEquals(intent)) {
                        // started for a result: one answered at once goes back to the activity that asked
                        shadowOf(activity).getNextStartedActivityForResult();
                        if (own.isFinishing()) {
                            shadowOf(requester).receiveResult(request.intent, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
                        }
                    }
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

        /** A static call of the game, or (sdk) a call on the started River SDK object with the top activity. */
        private void call(List<String> words) throws Exception {
            boolean sdk = words.get(0).equals("sdk");
            if (sdk && SqUtil.riverSDKApi == null) {
                throw new IllegalStateException("the River SDK is not started (SqUtil Init)");
            }
            // the SDK object's own calls first, then those of the SDK API behind it (getSdkApi)
            Object[] targets = sdk ? new Object[] {SqUtil.riverSDKApi, SqUtil.riverSDKApi.getSdkApi()} : new Object[] {null};
            String name = words.get(1);
            List<String> args = words.subList(2, words.size());
            for (Object target : targets) {
                Class<?> type = sdk ? target.getClass() : findClass(words.get(0));
                for (Method method : type.getMethods()) {
                    if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) == sdk
                            || method.getParameterCount() != args.size()) {
                        continue;
                    }
                    Object[] values = convert(method.getParameterTypes(), args, sdk ? top() : activity);
                    if (values == null) {
                        continue;
                    }
                    Object result = method.invoke(target, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + show(result));
                    }
                    return;
                }
            }
            throw new NoSuchMethodException(words.get(0) + "." + name + " with " + args.size() + " arguments");
        }

        /** The engine's calls on the player view, and a user's look, typing and taps on the top window. */
        private void keyboard(List<String> words) throws Exception {
            if (words.get(0).equals("player")) {
                Object player = activity.getClass().getMethod("getUnityPlayer").invoke(activity);
                List<String> args = words.subList(2, words.size());
                for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
                    for (Method method : c.getDeclaredMethods()) {
                        Object[] values = method.getName().equals(words.get(1)) && method.getParameterCount() == args.size()
                                ? convert(method.getParameterTypes(), args, activity) : null;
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
            View root = topWindow();
            if (words.get(0).equals("screen")) {
                screen(root);
                return;
            }
            String what = words.get(1);
            if (words.get(0).equals("type")) {
                View field = words.size() > 2 ? find(root, what) : root.findFocus();
                if (!(field instanceof EditText)) {
                    throw new IllegalStateException(words.size() > 2 ? "no field " + what + " on screen" : "no field has the focus");
                }
                field.requestFocus();
                if (words.size() > 2) {
                    ((EditText) field).selectAll();
                }
                field.onCreateInputConnection(new EditorInfo()).commitText(words.get(words.size() - 1), 1);
                System.out.println("= " + ((EditText) field).getText());
            } else if (words.get(0).equals("tap")) {
                tap(root, what);
            } else if (what.equals("back")) {
                back(root);
            } else {
                int id = what.equals("ok") ? 0x3f050002
                        : activity.getResources().getIdentifier("keyboard_" + what, "id", activity.getPackageName());
                View button = id == 0 ? null : root.findViewById(id);
                if (button == null || !button.isShown()) {
                    throw new IllegalStateException("no " + what + " button on screen");
                }
                button.performClick();
            }
        }

        /** The newest of the app's activities still open. */
        private Activity top() {
            Activity top = activity;
            for (Activity a : started) {
                if (!a.isFinishing() && !a.isDestroyed()) {
                    top = a;
                }
            }
            return top;
        }

        /** The root view of the top window: the newest window shown over the top activity (dialog, popup) or its own. */
        private View topWindow() {
            Activity top = top();
            List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                Context context = root.getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (root.isShown() && (root == top.getWindow().getDecorView() || context == top)) {
                    return root;
                }
            }
            return top.getWindow().getDecorView();
        }

        /** Back goes to the top window: its activity or dialog, or (a popup) the window's own key handling. */
        private void back(View root) {
            if (root == top().getWindow().getDecorView()) {
                top().onBackPressed();
                return;
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getWindow().getDecorView() == root) {
                    dialog.onBackPressed();
                    return;
                }
            }
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        /** A tap lands on the view and goes to the first of it and its parents that takes clicks, or to its list row. */
        private void tap(View root, String what) {
            View view = find(root, what);
            if (view == null) {
                throw new IllegalStateException("no view on screen shows or is named " + what);
            }
            View target = view;
            while (target != root && !target.isClickable() && !(target.getParent() instanceof AdapterView)) {
                target = (View) target.getParent();
            }
            if (!target.isEnabled()) {
                throw new IllegalStateException(what + " is disabled");
            }
            System.out.println("tapped " + describe(view));
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else if (target != root) {
                if (target.isFocusableInTouchMode()) {
                    target.requestFocus();
                }
                target.performClick();
            }
        }

        /** The first view on screen (depth first) with that id name or showing that text, or null. */
        private static View find(View view, String what) {
            if (!onScreen(view)) {
                return null;
            }
            if (what.equals(idName(view)) || what.equals(text(view))) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** Prints the views on screen that a script can name: those with an id name of the app, a text or a click. */
        private static void screen(View view) {
            if (!onScreen(view)) {
                return;
            }
            if (!idName(view).isEmpty() || !text(view).isEmpty() || view.isClickable()) {
                System.out.println("  " + describe(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i));
            }
        }

        private static boolean onScreen(View view) {
            return view.isShown() && view.getGlobalVisibleRect(new Rect());
        }

        /** The view's id name ("" for none or a framework id). */
        private static String idName(View view) {
            try {
                Resources resources = view.getResources();
                return view.getId() == View.NO_ID || resources.getResourcePackageName(view.getId()).equals("android")
                        ? "" : resources.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                return "";
            }
        }

        /** What the view shows: a text view its text (its hint while empty), another view its description. */
        private static String text(View view) {
            CharSequence text = view.getContentDescription();
            if (view instanceof TextView) {
                text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            }
            return text == null ? "" : text.toString();
        }

        private static String describe(View view) {
            String name = idName(view).isEmpty() ? "-" : idName(view);
            String type = view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName();
            String state = (view instanceof Checkable ? (((Checkable) view).isChecked() ? " checked" : " unchecked") : "")
                    + (view.isEnabled() ? "" : " disabled");
            return name + " " + type + (text(view).isEmpty() ? "" : " '" + text(view) + "'") + state;
        }

        /** Notes the permission requests the app's activities made since the last line, newest last. */
        private void noteRequests() {
            for (Activity a : started) {
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request != null && !permissionRequests.containsKey(request)) {
                    permissionRequests.put(request, a);
                }
            }
        }

        /** Plays the user's answer to the system permission dialog for the newest request of the app's activities. */
        private void answerPermission(boolean grant) {
            noteRequests();
            ShadowActivity.PermissionsRequest request = null;
            for (ShadowActivity.PermissionsRequest r : permissionRequests.keySet()) {
                request = r;
            }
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
            Activity requester = permissionRequests.get(request);
            shadowOf(requester).receiveResult(requester.getPackageManager().buildRequestPermissionsIntent(permissions),
                    Activity.RESULT_OK, answer);
        }

        private Object[] convert(Class<?>[] types, List<String> args, Activity activity) {
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = args.get(i);
                Class<?> t = types[i];
                try {
                    if (arg.equals("null") && !t.isPrimitive()) {
                        values[i] = null;
                    } else if (arg.equals("activity") && t.isInstance(activity)) {
                        values[i] = activity;
                    } else if (arg.equals("callback") && t.isAssignableFrom(SDKCallback.class)) {
                        values[i] = new SDKCallback() {
                            @Override
                            public void onResult(int code, Map<String, String> param) {
                                System.out.println("callback " + code + " " + param);
                            }
                        };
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
                    } else if ((t == Bundle.class || t == Map.class) && arg.startsWith("{") || t == List.class && arg.startsWith("[")) {
                        values[i] = fromJson(t, arg);
                    } else if (t.isEnum()) {
                        values[i] = Enum.valueOf(t.asSubclass(Enum.class), arg);
                    } else {
                        return null;
                    }
                } catch (IllegalArgumentException | JSONException e) {
                    return null;
                }
            }
            return values;
        }

        /** A JSON array as a List of its strings; a JSON object as a Bundle (ints, booleans, strings) or a Map. */
        private static Object fromJson(Class<?> type, String json) throws JSONException {
            if (type == List.class) {
                JSONArray array = new JSONArray(json);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                return list;
            }
            JSONObject object = new JSONObject(json);
            Bundle bundle = new Bundle();
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return type == Bundle.class ? bundle : map;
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

        /**
         * Runs the main looper for about ms milliseconds, so that posts from the app's threads land, and moves the
         * app's clock on with the time that passes, ms in all.
         */
        private static void settle(long ms) throws InterruptedException {
            long start = System.currentTimeMillis();
            ShadowLooper.shadowMainLooper().idle();
            for (long passed = 0; passed < ms; ) {
                Thread.sleep(20);
                long now = Math.min(System.currentTimeMillis() - start, ms);
                // runs what is due by then, as idle() does, with the clock moved on
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(now - passed));
                passed = now;
            }
        }
    }
}
