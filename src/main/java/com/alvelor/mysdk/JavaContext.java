/*
 * A static bridge between a game engine's host activity and Android, reached through static calls
 * on this class. Init stores the activity in unityActivity, and nearly every other method reads
 * that field without a null check, so Init must run first. Asset reads and asset-to-file copies
 * run on a shared, lazily built thread pool. Callers poll their status through _asssetdataMap,
 * which is guarded by the class monitor, and through the concurrent _progressMap. Picked or
 * photographed images are decoded on a worker thread, saved as JPEG, and their path is reported
 * back through AndroidToUnity.SendMySDKMessage; notification, memory, screen and locale queries
 * return values directly or send messages the same way.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calsavo.statistics.MeritAction;
import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.MeritOptions;
import com.river.piccropper.callback.PicOperationListener;
import com.river.piccropper.logic.PicCropperRequestOld;
import com.river.piccropper.model.CropParams;
import com.river.piccropper.model.PicType;
import com.unity3d.player.UnityPlayer1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;

public class JavaContext {
    public static JavaContext instance;

    /**
     * Set only by Init. Every method that touches the window, resources or content resolver goes
     * through this field; sendRealScreenSizeToUnity is the only one that checks it for null first.
     */
    public static UnityPlayerActivity1 unityActivity;

    /**
     * Filled lazily by GetUnityPlayer. Callers invoke GetUnityPlayer for its side effect and then
     * read this field directly.
     */
    private static UnityPlayer1 _unityPlayer;

    /**
     * Runtime permission string requested by RequestPushNotication, and only on API level 33
     * (TIRAMISU) and above.
     */
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Keyed by the asset name given to WriteFileByFileStream, not by the target path. Worker
     * threads write fractions between 0 and 1 here while GetWriteFileProgess reads them from
     * another thread, which is why a concurrent map is used.
     */
    public static Map<String,Float> _progressMap = new ConcurrentHashMap<String,Float>();
    /**
     * Maps each asset name to its own HashMap with "done" (Integer: 0 loading, 1 loaded, -1
     * failed), "error" (String) and, once loaded, "data" (byte[]). Both maps are plain HashMaps,
     * so every access runs inside static synchronized methods or synchronized(JavaContext.class),
     * which share one monitor.
     */
    public static HashMap<String, Object> _asssetdataMap = new HashMap<String, Object>();

    /**
     * Cached thread pool, created on first use by StartReadAssetFile or WriteFileByFileStream and
     * never shut down here.
     */
    private static ExecutorService _threadPool;

    /**
     * Computed once on the UI thread during Init; hideBottomUIMenu reads it to decide whether to
     * apply immersive flags.
     */
    public static boolean hasNavigationBar;

    public static String TAG = "mysdk";

    public static boolean hasCreate = false;

    /**
     * The activity must be a UnityPlayerActivity1, or the cast throws ClassCastException. The
     * navigation bar check and listener registration are posted to the UI thread, so
     * hasNavigationBar stays false until that post has run.
     */
    public static void Init(Activity activity){
        unityActivity = (UnityPlayerActivity1) activity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hasNavigationBar = JavaContext.checkDeviceHasNavigationBar();
                // Whenever system UI visibility changes, for example when the bars reappear after
                // a swipe, the listener calls hideBottomUIMenu to hide the navigation bar again.
                unityActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideBottomUIMenu();
                    }
                });
            }
        });
    }

    /**
     * Starts the sync only once. Until it completes, GetOpenUDID keeps returning an empty string.
     */
    public static void InitOpenUDID(Activity activity){
        if(!OpenUDID_manager.isInitialized()){
            OpenUDID_manager.sync(activity);
        }
    }

    public static String GetOpenUDID(){
        String openUDID = "";
        if(OpenUDID_manager.isInitialized()){
            openUDID = OpenUDID_manager.getOpenUDID();
        }
        return openUDID;
    }

    /**
     * Copies the arguments into MeritOptions, initialises MeritAction with the stored activity,
     * then starts or skips the ANR monitor according to anrMonitor; this depends on Init having
     * set unityActivity.
     */
    public static void InitEyuBugly(String gameCode,String gameKey,String uuid,String appVer,int env,boolean anrMonitor){
        MeritOptions meritOptions = new MeritOptions();
        meritOptions.gameCode = gameCode;
        meritOptions.gameKey = gameKey;
        meritOptions.uuid = uuid;
        meritOptions.gameVersion = appVer;
        meritOptions.reportType = env;
        MeritAction.getInstance().init(unityActivity,meritOptions);
        MeritAction.getInstance().startAnrMonitor(unityActivity,anrMonitor);
    }

    public static void PutUserData(String key, String value){
        MeritAction.getInstance().putUserData(unityActivity, key, value);
    }

    /**
     * Packs the report into an ArrayMap keyed by MeritActionParam constants; logLen is sent as its
     * decimal string.
     */
    public static void PostUnityLuaException(String roleId, String exceptionName, String exceptionInfo, int logLen){
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put(MeritActionParam.ROLE_ID, roleId);
        params.put(MeritActionParam.EVENT_NAME, exceptionName);
        params.put(MeritActionParam.EVENT_DATA, exceptionInfo);
        params.put(MeritActionParam.EVENT_LOGNUM, String.valueOf(logLen));
        MeritAction.getInstance().postUnityLuaException(unityActivity, params);
    }

    public static void HideSplash(){
        UnitySplashSDK.getInstance().onHideSplash();
    }


    /**
     * GetUnityPlayer is called only to fill _unityPlayer. If the activity has no player yet, the
     * call logs and the frame rate is left unchanged.
     */
    public static void SetFrameRate(int value){
        JavaContext.GetUnityPlayer();
        if(_unityPlayer != null){
            _unityPlayer.SetFrameRate(value);
        }else {
            Log.v(TAG,"获取_unityPlayer为null 无法设置 SetFrameRate");
        }
    }

    /**
     * Returns {dalvikPss, totalPss} in kilobytes, as Debug.MemoryInfo reports them; the first
     * value covers only the Dalvik heap, while the second covers the whole process.
     */
    public static int[] GetPssInfo(){
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        int appPss = memoryInfo.dalvikPss;
        int totalPss = memoryInfo.getTotalPss();
        return new int[]{appPss, totalPss};
    }

    /**
     * Returns {totalMem, availMem, lowMemory as 1 or 0, threshold}. The memory values are byte
     * counts widened to float, so large sizes keep only about seven significant digits.
     */
    public static float[] GetMemoryThreshold() {
        ActivityManager activityManager = (ActivityManager) unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;
        float isLowMemory = memoryInfo.lowMemory == true? 1f:0f;
        long threshold = memoryInfo.threshold;

        return new float[]{ totalMemory, availableMemory, isLowMemory, threshold };
    }

    public static void hideBottomUIMenu() {
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //隐藏虚拟按键
                if ( hasNavigationBar) {
                    // HIDE_NAVIGATION with IMMERSIVE_STICKY lets a swipe show the bar briefly, and
                    // then it hides again on its own. The call is made on the UI thread because it
                    // changes the decor view.
                    unityActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * Starts from the framework resource config_showNavigationBar, then lets the system property
     * qemu.hw.mainkeys override it. A "1" means hardware keys, so there is no bar; a "0" forces a
     * bar; any other value keeps the resource result.
     */
    public static boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = unityActivity.getResources();
        // getIdentifier returns 0 when the resource is missing, and in that case the default stays
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is a hidden class, so it is reached by reflection. Any reflection
            // failure is swallowed, and the resource-based value stands.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Finishes the activity and then kills the current process, so no code after killProcess runs
     * in this process.
     */
    public static void DoRestart(int age)
    {
        unityActivity.finish();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }


    /**
     * Reads the int versionCode of this app's own package and returns -1 if the package lookup
     * fails.
     */
    public static int GetVersionCode(){
        int version = -1;
        try {
            version = unityActivity.getPackageManager().getPackageInfo(unityActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Caches the first non-null player. If the activity returns null, the field stays null and the
     * next call asks again.
     */
    public static UnityPlayer1 GetUnityPlayer(){
        if(_unityPlayer!= null){
            return _unityPlayer;
        }else{
            _unityPlayer = unityActivity.getUnityPlayer();
        }
        return _unityPlayer;
    }

    /**
     * Runs on the UI thread because it edits a view inside the engine's keyboard dialog. It does
     * nothing when there is no player, no dialog or no matching EditText.
     */
    public static void SetTextFocus(){
        JavaContext.GetUnityPlayer();
        if(_unityPlayer == null){
            return;
        }
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View keyboardView = _unityPlayer.GetUnityKeyboardDialog();
                EditText editText= null;
                if(keyboardView != null){
                    editText = JavaContext.getEditText(keyboardView);
                }
                if(editText!= null){
                    // The caret is placed at the length of the trimmed text, so surrounding spaces
                    // shift it. For "hi " the trimmed length is 2, so the caret goes right after
                    // "hi"; for " hi" it lands after " h".
                    editText.setSelection(editText.getText().toString().trim().length());
                }
            }
        });
    }

    /**
     * Returns the pixel height of the first RelativeLayout found depth-first under the keyboard
     * dialog. It returns 0 when there is no player, no dialog or no RelativeLayout, when any
     * exception occurs, or while the layout has not yet been measured.
     */
    public static int GetTextViewHeight(){
        JavaContext.GetUnityPlayer();
        if(_unityPlayer == null){
            Log.v(TAG,"获取_unityPlayer为null");
            return 0;
        }
        try{
            View keyboardView = _unityPlayer.GetUnityKeyboardDialog();
            int rHeight = 0;

            if(keyboardView != null){
                rHeight = JavaContext.getRelativeLayoutHeight(keyboardView);
            }
            return rHeight;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Pre-order depth-first flattening that leaves out the root itself. For root→[A→[A1], B] it
     * yields [A, A1, B]; a view that is not a ViewGroup yields an empty list.
     */
    private static List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                allChildren.add(child);
                // 再次 调用本身（递归）
                allChildren.addAll(getAllChildViews(child));
            }
        }
        return allChildren;
    }

    /**
     * Stops at the first RelativeLayout in pre-order, so an outer layout wins over the ones nested
     * inside it.
     */
    private static int getRelativeLayoutHeight(View root){
        List<View> allchild = getAllChildViews(root);
        int rlH = 0;
        for (int i = 0; i < allchild.size(); i++) {
            View chid = allchild.get(i);
            if(chid == null){
                continue;
            }
            if(chid instanceof RelativeLayout){
                RelativeLayout rl = ((RelativeLayout)chid);
                rlH = rl.getHeight();
                break;
            }
        }
        return rlH;
    }

    /**
     * Because the list is flattened, nested RelativeLayouts are visited too. The method returns
     * null when no RelativeLayout in the tree has a visible EditText as a direct child.
     */
    private static EditText getEditText(View root){
        List<View> allchild = getAllChildViews(root);
        EditText er = null ;
        for (int i = 0; i < allchild.size(); i++) {
            View chid = allchild.get(i);
            if(chid == null){
                continue;
            }
            if(chid instanceof RelativeLayout){
                RelativeLayout rL = ((RelativeLayout)chid);
                int count = rL.getChildCount();
                for(int j=0;j<count;j++){
                    View r = rL.getChildAt(j);
                    // the chat keyboard hides its layout's own EditText before the engine's one
                    if(r instanceof EditText && r.getVisibility() == View.VISIBLE){
                        er = (EditText)r;
                        // This break leaves only the inner loop, so the scan goes on. The result
                        // is the visible EditText that is a direct child of the last RelativeLayout
                        // that has one.
                        break;
                    }
                }
            }
        }
        return  er;
    }

    /**
     * Same scan as getEditText without the visibility test. The break exits only the inner loop,
     * so a Button child of a later RelativeLayout replaces an earlier one.
     */
    private static Button getButton(View root){
        List<View> allchild = getAllChildViews(root);
        Button btn = null ;
        for (int i = 0; i < allchild.size(); i++) {
            View chid = allchild.get(i);
            if(chid == null){
                continue;
            }
            if(chid instanceof RelativeLayout){
                RelativeLayout rL = ((RelativeLayout)chid);
                int count = rL.getChildCount();
                for(int j=0;j<count;j++){
                    View r = rL.getChildAt(j);
                    if(r instanceof Button){
                        btn = (Button)r;
                        break;
                    }
                }
            }
        }
        return  btn;
    }

    /**
     * Looks up by asset name. It gives the last fraction written by WriteFileByFileStream, which
     * stays in the map after the copy ends, or -1 if no copy was ever started for that name.
     */
    public static float GetWriteFileProgess(String targetFileName){
        if(_progressMap.containsKey(targetFileName)){
            return _progressMap.get(targetFileName);
        }
        return -1;
    }

    /**
     * The status codes are -2 for no entry (never started, or cleared), 0 for loading, 1 for
     * loaded and -1 for a failed read; the done == 1 branch returns the same value as the general
     * return.
     */
    public static synchronized int CheckAssetHasLoad(final String fileName){
        Log.v(TAG,"CheckAssetHasLoad："+fileName);
        if(_asssetdataMap.containsKey(fileName)){
            HashMap<String,Object> data = (HashMap<String,Object>)  _asssetdataMap.get(fileName);
            Integer done = (Integer) data.get("done");
            if(done == 1){
                return 1;
            }
            return done;
        }else{
            return -2; // 未开始加载 或者已经清除了
        }

    }

    /**
     * Hands back the stored array itself only when the status is 1. It returns null while loading,
     * after a failure, or when the name is unknown.
     */
    public static synchronized byte[] GetAssetByte(final String fileName){
        Log.v(TAG,"GetAssetByte："+fileName);
        if(_asssetdataMap.containsKey(fileName)){
            HashMap<String,Object> data = (HashMap<String,Object>)  _asssetdataMap.get(fileName);
            Integer done = (Integer)data.get("done");
            if(done == 1){
                return (byte[])data.get("data");
            }
        }
        return null;
    }

    /**
     * If a read is still running, ReadAssetFile later finds no entry and drops its buffer, so the
     * name reports -2 afterwards.
     */
    public static synchronized void ClearAllAssetByte(){
        _asssetdataMap.clear();
    }

    /**
     * Removes the "data" slot before the entry itself. An in-flight read for this name then finds
     * no entry and stores nothing.
     */
    public static synchronized void ClearOneAssetByte(final String fileName){
        Log.v(TAG,"ClearOneAssetByte："+fileName);
        if(_asssetdataMap.containsKey(fileName)){
            HashMap<String,Object> data = (HashMap<String,Object>)  _asssetdataMap.get(fileName);
            if(data != null){
                if(data.containsKey("data")){
                    byte[] values = (byte[])data.get("data");
                    data.remove("data");
                    values = null;
                }
            }
            _asssetdataMap.remove(fileName);
        }
    }

    /**
     * New names get an entry with status 0 before the task is queued, so CheckAssetHasLoad reports
     * 0 at once rather than -2. A name whose status is 0 or 1 is left alone.
     */
    public static synchronized void StartReadAssetFile(final String fileName){
        Log.v(TAG,"StartReadAssetFile："+fileName);
        if(_threadPool == null){
            _threadPool = Executors.newCachedThreadPool();
        }
        if(_asssetdataMap.containsKey(fileName)){
            HashMap<String, Object> data = (HashMap<String, Object>) _asssetdataMap.get(fileName);
            Integer done = (Integer)data.get("done");
            // Only a failed read (-1) is retried. The existing entry is reused unchanged, so it
            // keeps reporting -1 and the old error until the new read finishes.
            if(done != -1){
                Log.v(TAG,"StartReadAssetFile has loading or done ,fileName:"+fileName+",done:"+done);
                return;
            }
        }else{
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("error","");
            data.put("done",0);
            _asssetdataMap.put(fileName,data);
        }
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReadAssetFile(fileName);
            }
        });
    }

    /**
     * Runs on a pool thread. The asset is read with no lock held, and the class monitor is taken
     * only for the short map update.
     */
    public static void ReadAssetFile(final String fileName){
        Log.v(TAG,"ReadAssetFile："+fileName);
        try {
            InputStream inStream =  unityActivity.getResources().getAssets().open(fileName);
            // The buffer is sized from available(), and a single read() call is made into it.
            int length = inStream.available();
            byte[] buffer = new byte[length];
            inStream.read(buffer);
            inStream.close();

            // Stores the result only if the entry still exists. After ClearAllAssetByte or
            // ClearOneAssetByte the bytes are discarded instead of recreating the entry.
            synchronized (JavaContext.class) {
                HashMap<String, Object> dataMap =  (HashMap<String, Object>)_asssetdataMap.get(fileName);
                if (dataMap != null) {
                    dataMap.put("data",buffer);
                    dataMap.put("done",1);
                }
            }
            Log.v(TAG,"ReadAssetFile："+"Complete "+fileName);
        }catch (Exception e){
            e.printStackTrace();
            synchronized (JavaContext.class) {
                HashMap<String, Object> dataMap =  (HashMap<String, Object>)_asssetdataMap.get(fileName);
                if (dataMap != null) {
                    dataMap.put("error",e.getMessage());
                    dataMap.put("done",-1);
                }
            }
            Log.v(TAG,"ReadAssetFile："+"Error :"+e.getMessage());
        }
    }

    /**
     * Copies an asset to targetFileName on a pool thread and can resume an earlier copy. When the
     * copy ends it always sends a "WriteFileByFileStream" message with fileName, targetFileName,
     * errorMessage and errorStack; both error fields are empty strings on success.
     */
    public static void WriteFileByFileStream(final String fileName, final String targetFileName,final int obbVersion){
        if(_threadPool == null){
            _threadPool = Executors.newCachedThreadPool();
        }
        _threadPool.execute(new Runnable() {
            @Override
            public void run() {
                int vcode = JavaContext.GetVersionCode();
                InputStream is = null;
                FileOutputStream fs = null;
                String errorMessage = "";
                String errorStack = "";
                try {
                    // curIndex counts bytes already in the target file, and progress is computed
                    // from it.
                    int curIndex = 0;
                    is = unityActivity.getResources().getAssets().open(fileName);

                    if (is != null) {
                        File file = new File(targetFileName);
                        if (!file.exists()) {//文件不存在
                            file.createNewFile();//创建一个空的新文件
                        } else {
                            // An existing target's length is treated as the part already copied.
                            // For a 10 MB asset with a 4 MB target, the copy skips 4 MB and
                            // appends the rest.
                            curIndex = (int) file.length();
                        }
                        fs = new FileOutputStream(file, true);//打开文件流
                        // available() is read before the skip, so maxLen is the full asset size
                        // and the progress fraction runs toward 1.0.
                        int maxLen = is.available();
                        if (curIndex > 0){
                            is.skip(curIndex);
                        }
                        if(_progressMap.containsKey(fileName)){
                            _progressMap.remove(fileName);
                        }
                        // Progress is reset to 0 before copying. On a resume it jumps from 0 to
                        // the resumed fraction after the first chunk; in the 4 of 10 MB case, the
                        // first 1 MB chunk gives 5/10 = 0.5.
                        _progressMap.put(fileName,0.0f);
                        if (is != null) {
                            byte buffer[] = new byte[1024 * 1024];
                            int len;
                            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                                curIndex += len;
                                fs.write(buffer, 0, len);
                                fs.flush();
                                // The file is flushed after every 1 MB chunk, so the target length
                                // on disk roughly tracks curIndex. That length is what a later
                                // resume starts from.
                                _progressMap.put(fileName, (float)curIndex / (float) maxLen);
                            }
                            fs.flush();
                            fs.close();
                            is.close();
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    errorMessage = ex.getMessage();
                    errorStack = getStackMsg(ex);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fs != null) {
                            fs.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // This runs after both success and IOException. The game tells the outcome apart
                // by whether errorMessage is empty.
                Map<String, String> data = new HashMap<String, String>();
                data.put("fileName", fileName);
                data.put("targetFileName", targetFileName);
                data.put("errorMessage", errorMessage);
                data.put("errorStack", errorStack);
                String jsonMsg = AndroidToUnity.JSONStringer(data);
                AndroidToUnity.instance().SendMySDKMessage("WriteFileByFileStream", jsonMsg);
            }
        });
    }

    /**
     * Produces one frame per line, each ending in "\n". The exception's cause chain is not
     * included.
     */
    private static String getStackMsg(Exception e) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Reads the application's manifest meta-data value "parentPackageName". It returns "" when the
     * package lookup fails.
     */
    public static String getParentPackageName(){
        String parentPackageName = "";
        try {
            ApplicationInfo info = unityActivity.getPackageManager().getApplicationInfo(unityActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the key is absent, so the result can be null as
            // well as "".
            parentPackageName = info.metaData.getString("parentPackageName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"getParentPackageName == "+parentPackageName);
        return parentPackageName;
    }

    public static void OpenAlbum(){
        Log.v("MyActivity","开始打开相册功能");
        // the gallery's answer comes back to MyActivity.onActivityResult as request 1
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        unityActivity.startActivityForResult(intent, 1);
    }

    static String getImagePath(Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = unityActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if(cursor!= null){
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A provider that lacks the DATA column returns -1 here, and the path then stays
                // null.
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return path;
    }
    /**
     * Decodes the image at full size through the content resolver. Any exception is printed, and
     * null is returned.
     */
    public static  Bitmap getBitmapFromUri(Uri uri, Context context){
        Bitmap bitmap = null;
        try {
            // 读取uri所在的图片
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Overwrites smallheadpic.jpg in the app's files directory on external storage, creating the
     * directory if needed, at JPEG quality 100. Only a FileNotFoundException while opening
     * propagates; flush and close failures are just printed.
     */
    public static void SaveBitmap(Bitmap bit) throws IOException {
        String packname = unityActivity.getPackageName();
        String path =Environment.getExternalStorageDirectory()+ "/" + "Android/data/"+packname+"/files/"+"smallheadpic.jpg";
        String dirPath = Environment.getExternalStorageDirectory() + "/" + "Android/data/"+packname+"/files/";
        File f = null;
        FileOutputStream fs = null;
        try {
            File dir = new File(dirPath);
            if(!dir.exists())
                dir.mkdirs();
            f = new File(path);
            if(!f.exists())
                f.createNewFile();
            fs = new FileOutputStream(path);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            throw e;
        }
        //压缩成jpeg格式保存
        bit.compress(Bitmap.CompressFormat.JPEG, 100, fs);
        try {
            fs.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the system crop activity with request code 2, asking for a 1:1 crop scaled to
     * 108x108. The result is written to headpic.jpg rather than returned in the intent, because
     * return-data is false.
     */
    public static void startPhotoZoom(Uri uri){
        Log.i("MyActivity","准备跳转到剪裁Activity");
        //打开调用系统的裁剪功能
        String packname = unityActivity.getPackageName();
        // The output file is deleted and recreated empty first, so EXTRA_OUTPUT always points to a
        // fresh file.
        File outputImage = new File(Environment.getExternalStorageDirectory()+ "/" + "Android/data/"+packname+"/files/","headpic.jpg");
        try {
            if(outputImage.exists())
                outputImage.delete();
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri outfileUri= Uri.fromFile(outputImage);

        String inputfilePath = parsePicturePath(unityActivity,uri);
        File inputFile = inputfilePath != null ? new File(inputfilePath) : null;

        // The read and write grant flags let the crop activity read the source URI and write to
        // the output URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        //裁剪的宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 108);
        intent.putExtra("outputY", 108);
        //是否保留比例
        intent.putExtra("scale", true);
        Log.i("MyActivity","设置剪裁参数");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outfileUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Log.i("WebViewActivity","Uri:"+outfileUri.toString());
        Log.i("WebViewActivity", "指定Uri路径");
        intent.putExtra("noFaceDetection", true); // no face detection
        unityActivity.startActivityForResult(intent, 2);
        Log.i("MyActivity","跳转activity  PHOTORESOULT");
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }  else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    /**
     * Returns the DATA column of the first matching row, or null. The finally block closes the
     * cursor even when getColumnIndexOrThrow throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * For the file scheme, the decoded path is looked up in MediaStore; the last matching row's
     * DATA replaces it, which for an exact match is the same path. For the content scheme, the
     * DATA column of the first row is used; any other scheme returns null.
     */
    public static File uriToFile(Uri uri, Context context) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?)");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA},
                        buff.toString(), new String[]{path}, null);
                // index keeps the _id of the last matching row, and 0 means no row matched. It is
                // used only to build the logged temporary URI.
                int index = 0;int index_path=0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    // set _id value
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    index_path=cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cur.getString(index_path);
                }
                cur.close();
                if (index == 0) {
                    //do nothing
                } else {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }
            }
            if(path!= null){
                return new File(path);
            }
        }
        else if ("content".equals(uri.getScheme())) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor actualimagecursor = context.getContentResolver().query(uri,proj, null, null, null);
            if (actualimagecursor == null) {
                return null;
            }
            String img_path = null;
            if(actualimagecursor.moveToFirst()){
                img_path = actualimagecursor.getString(actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            actualimagecursor.close();
            return img_path != null ? new File(img_path) : null;
        }
        return null;
    }

    /**
     * Whether the uri comes from the external storage documents provider.
     */
    private static boolean isExternalStorageDocumentsUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    /**
     * Like the documents check above, each of these helpers compares the authority exactly. A null
     * authority yields false, because equals is called on the constant.
     */
    private static boolean isDownloadsDocumentsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    private static boolean isMediaDocumentsUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    private static boolean isGooglePhotosContentUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }


    /**
     * Uses the first locale of the current configuration (getLocales needs API level 24). It
     * returns JSON with language, country and "platform":"android"; country can be empty, as for a
     * plain "en" locale.
     */
    public static String GetLanguageAndCountry()
    {
        Locale curLocale = unityActivity.getResources().getConfiguration().getLocales().get(0);

        String language = curLocale.getLanguage();
        String country = curLocale.getCountry();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("language", language);
        hashMap.put("country", country);
        hashMap.put("platform", "android");
        String jsonMap = AndroidToUnity.JSONStringer(hashMap);

        Log.i("MyActivity","获取国家语言信息:"+language+","+country);

        return jsonMap;
    }

    public static String GetAllFileFromAssets(String path) {
        return GetAllFileFromNormalAssets(path);
    }

    /**
     * AssetManager.list is not recursive, so only names directly under path are returned, each
     * followed by "|". For example, ["a.txt", "dir"] gives "a.txt|dir|". A null path means the
     * assets root, and a missing directory or an IOException gives "".
     */
    public static String GetAllFileFromNormalAssets(String path) {
        String allMsg = "";
        if(path == null) {
            path = "";
        }

        try {
            Log.d(TAG,"开始获取文件信息开始 path = "+path);
            // The length times 100 is only a capacity hint for the builder and does not limit the
            // result.
            String[] fileNames = unityActivity.getResources().getAssets().list(path);
            StringBuilder sb = new StringBuilder(fileNames.length * 100);
            Log.d(TAG,"开始获取文件信息构建的长度 len= "+fileNames.length * 100);
            for (int i = 0; i < fileNames.length; i++) {
                    String fileName = fileNames[i];
                    sb.append(fileName);
                    sb.append("|");
            }
            Log.d(TAG,"开始获取文件信息结束 path = "+path);
            allMsg = sb.toString();
            Log.d(TAG,"assets文件数量" + fileNames.length + ",转化的结果: " +allMsg.length()+",content:"+allMsg);
        }catch (IOException e){
            Log.d(TAG,"GetAllFileFromAssets IOException-" + e.getMessage());
            Log.d(TAG,"GetAllFileFromAssets IOException-" + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return allMsg;
    }

    /**
     * Lists the main expansion file (getObbDir()/main.<versionCode>.<package>.obb, a zip) under
     * path, as GetAllFileFromNormalAssets lists the assets: the names right under it, joined as
     * "a|b|". A missing or unreadable OBB gives "".
     */
    public static String GetAllFileFromObb(int versionCode,String path) {
        String allMsg = "";
        // The prefix is normalised to end in "/", so "data" becomes "data/". An empty or null path
        // matches every entry.
        String prefix = path == null ? "" : path;
        if (!prefix.isEmpty() && !prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        // The path is built from the given versionCode, not the installed one, so a caller passing
        // a different number looks for a different file.
        File obbFile = new File(unityActivity.getObbDir(), "main." + versionCode + "." + unityActivity.getPackageName() + ".obb");
        try (ZipFile zipFile = new ZipFile(obbFile)) {
            // Zip entries list full paths, so several entries can share a first segment. The
            // LinkedHashSet keeps each name once, in order of first appearance.
            Set<String> fileNames = new LinkedHashSet<String>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The length test skips the entry that names the directory itself, such as
                // "data/". For "data/x/y.bin", rest is "x/y.bin" and only "x" is kept.
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    String rest = name.substring(prefix.length());
                    int slash = rest.indexOf('/');
                    fileNames.add(slash < 0 ? rest : rest.substring(0, slash));
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String fileName : fileNames) {
                sb.append(fileName);
                sb.append("|");
            }
            allMsg = sb.toString();
            Log.d(TAG,"obb文件数量" + fileNames.size() + ",content:" + allMsg);
        } catch (IOException e) {
            Log.d(TAG,"GetAllFileFromObb IOException-" + e.getMessage());
        }
        return allMsg;
    }

    /**
     * Delegates to getImagePath, which uses unityActivity's content resolver.
     */
    private static String parsePicturePath(Context context, Uri uri) {
        return getImagePath(uri);
    }

    /**
     * Ends the whole VM with status 0 without finishing the activity first.
     */
    public static void Exit(){
        System.exit(0);
    }

    /**
     * Returns NotchScreenManager.getStatusHeight when isNotch reports true, and 0 otherwise.
     */
    public static int GetNotchHeight(){
        NotchScreenManager notchScreenManager = NotchScreenManager.getInstance(unityActivity);
        int  notchHeight  = 0;
        if(notchScreenManager.isNotch()){
            notchHeight = NotchScreenManager.getStatusHeight(unityActivity);
        }
        return notchHeight;
    }

    /**
     * Returns NotchScreenManager.getNotchSize_Horizontal when isNotch reports true, and 0
     * otherwise.
     */
    public static int GetNotchWidth(){
        NotchScreenManager notchScreenManager = NotchScreenManager.getInstance(unityActivity);
        int notchWidth  = 0;
        if(notchScreenManager.isNotch()){
            notchWidth  = NotchScreenManager.getNotchSize_Horizontal();
        }
        return notchWidth ;
    }

    public static void RequestPushNotication(){
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG,"RequestPushNotication");
                // On API level 33 and above, notifications need the runtime permission. The
                // request uses request code 8, and the result goes to the activity's
                // onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Log.v(TAG,"requestPermissions");
                    // The dialog is requested only while the permission is denied, so repeated
                    // calls after a grant do nothing.
                    if(ActivityCompat.checkSelfPermission(unityActivity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(unityActivity,new String[] {POST_NOTIFICATIONS},8 );
                    }
                }else {
                    // Below API level 33 there is no runtime permission to ask for, so disabled
                    // notifications send the user to the settings screen instead.
                    // JumpNotificationSetting acts only from API level 26, so on older devices
                    // nothing happens.
                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(unityActivity);
                    boolean isOpen = notificationManagerCompat.areNotificationsEnabled();
                    if (!isOpen) {
                        JumpNotificationSetting();
                    }
                }
            }
        });
    }

    /**
     * Reports true without checking on levels below 26; from 26 on, it asks NotificationManager.
     */
    public static boolean CheckPushNotication(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationMgr = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isOpen = notificationMgr.areNotificationsEnabled();
            return isOpen;
        }else{
            return true;
        }
    }

    /*
    * 跳转到应用的通知设置页面
    */
    private static void JumpNotificationSetting() {
        // Opens the app's notification settings, passing the package under both extra keys and the
        // uid. If starting that fails with any Throwable, it falls back to the app's details
        // settings page. Nothing happens below API level 26.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = null;
                    ApplicationInfo appInfo = unityActivity.getApplicationInfo();
                    try {
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", appInfo.packageName);
                        intent.putExtra("android.provider.extra.APP_PACKAGE", appInfo.packageName);
                        intent.putExtra("app_uid", appInfo.uid);
                        unityActivity.startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", appInfo.packageName, null);
                        intent.setData(uri);
                        unityActivity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * data is JSON such as {"cut":true,"width":256,"height":256}. On success, HandlerUri later
     * sends the saved path as "OpenPhotoV2"; on failure, only a log line is written and nothing
     * reaches the game.
     */
    public static void OpenPhoto(String data)
    {
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(data);
        // Fields are read in the order cut, width, height, and the first failure stops the reads.
        // For {"cut":true,"width":300}, cut becomes true while width and height stay 512. If "cut"
        // is missing, all defaults stay, even when width is given.
        boolean cut = false;
        int width = 512;
        int height = 512;
        if(jsonObject != null)
        {
            try{
                cut = jsonObject.getBoolean("cut");
                width = jsonObject.getInt("width");
                height = jsonObject.getInt("height");
            }catch (Exception e){
            }
        }

        PicOperationListener listener = new PicOperationListener() {
            @Override
            public void onSuccess(Uri uri) {
                Log.e(TAG, "onSuccess: " + uri);
                HandlerUri(uri,"OpenPhoto");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "onFail: code " + code + "msg" + msg);
            }
        };

        // CROP with portableBuild(1, 1, width, height) asks for a 1:1 crop at the given size.
        // STANDARD passes no crop parameters.
        PicType fixRectType = PicType.CROP;
        if(cut){
            PicCropperRequestOld.newBuilder().setPicType(fixRectType)
                    .setPicOperationListener(listener)
                    .setCropParams(CropParams.Companion.portableBuild(1,1,width,height)) //裁剪比例，裁剪宽度，裁剪高度 不传使用默认值
                    .setActivity(unityActivity)
                    .build()
                    .getPicFromAlbum();
        }else{
            PicType normalType = PicType.STANDARD;
            PicCropperRequestOld.newBuilder().setPicType(normalType)
                    .setPicOperationListener(listener)
                    .setActivity(unityActivity)
                    .build()
                    .getPicFromAlbum();
        }
    }

    /**
     * Mirrors OpenPhoto, including JSON parsing and defaults, but takes the picture from the
     * camera. The path is reported as "OpenCameraV2".
     */
    public static void OpenCamera(String data)
    {
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(data);
        boolean cut = false;
        int width = 512;
        int height = 512;
        if(jsonObject != null)
        {
            try{
                cut = jsonObject.getBoolean("cut");
                width = jsonObject.getInt("width");
                height = jsonObject.getInt("height");
            }catch (Exception e){
            }
        }

        PicOperationListener listener = new PicOperationListener() {
            @Override
            public void onSuccess(Uri uri) {
                Log.e(TAG, "onSuccess: " + uri);
                HandlerUri(uri,"OpenCamera");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "onFail: code " + code + "msg" + msg);
            }
        };

        PicType fixRectType = PicType.CROP;
        if(cut){
            PicCropperRequestOld.newBuilder().setPicType(fixRectType)
                    .setPicOperationListener(listener)
                    .setCropParams(CropParams.Companion.portableBuild(1,1,width,height)) //裁剪比例，裁剪宽度，裁剪高度 不传使用默认值
                    .setActivity(unityActivity)
                    .build()
                    .getPicFromCamera();
        }else{
            PicType normalType = PicType.STANDARD;
            PicCropperRequestOld.newBuilder().setPicType(normalType)
                    .setPicOperationListener(listener)
                    .setActivity(unityActivity)
                    .build()
                    .getPicFromCamera();
        }
    }

    /**
     * Starts a new thread for each call to decode a downsampled bitmap, save it with quickSave and
     * send its path under FuncitonName + "V2". A decode or save failure sends nothing.
     */
    public static void HandlerUri(final Uri uri,final String FuncitonName)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    ContentResolver resolver = unityActivity.getContentResolver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    {
                        ImageDecoder.Source source = ImageDecoder.createSource(resolver, uri);
                        bitmap = ImageDecoder.decodeBitmap(
                                source, (decoder, info, s) -> {
                                    android.util.Size originalSize = info.getSize();
                                    // The integer sample size shrinks both edges. For a 5000x3000
                                    // image, 5000 / 2048 = 2, giving about 2500x1500; images up to
                                    // 2048 on their longest edge are decoded at full size.
                                    int maxEdge = Math.max(originalSize.getWidth(), originalSize.getHeight());
                                    if (maxEdge > 2048) {
                                        decoder.setTargetSampleSize(maxEdge / 2048);
                                    }
                                });
                    }
                    else
                    {
                        // The first pass decodes only the bounds. A second stream is opened for
                        // the real decode because the first one is consumed.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        try (InputStream boundsStream = resolver.openInputStream(uri)) {
                            BitmapFactory.decodeStream(boundsStream, null, options);
                        }
                        // If the bounds pass fails, outWidth and outHeight stay -1, so maxEdge is
                        // -1 and the sample size falls to 2.
                        int maxEdge = Math.max(options.outWidth, options.outHeight);
                        options.inJustDecodeBounds = false;
                        // BitmapFactory rounds inSampleSize down to a power of two. A 4000 px edge
                        // gives 4000 / 1024 = 3, which is applied as 2, and images of 1024 px or
                        // less are still halved.
                        options.inSampleSize = maxEdge > 1024 ? maxEdge / 1024 : 2;
                        InputStream stream = resolver.openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(stream, null, options);
                        stream.close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (bitmap != null)
                {
                    // Saving happens before recycle because compress needs the pixels. quickSave
                    // returns "" on failure, which suppresses the message.
                    String path = quickSave(bitmap);
                    bitmap.recycle();
                    if (!path.isEmpty())
                    {
                        AndroidToUnity.instance().SendMySDKMessage(FuncitonName+"V2", path);
                    }
                }
            }
        }).start();
    }

    /**
     * Writes the bitmap as JPEG to a new file named temp_<current millis>.jpg. It returns the
     * absolute path, or "" if opening or writing the file fails.
     */
    private static String quickSave(Bitmap bitmap)
    {
        //save under the application-specific picture directory, which needs no storage permission
        File picDir = unityActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String path = picDir.getAbsolutePath();
        // The millisecond timestamp keeps names distinct across calls, but two saves within the
        // same millisecond would target the same file.
        File file = new File(path, "temp_" + System.currentTimeMillis() + ".jpg");

        try (FileOutputStream fos = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos); // JPEG quality 75
            return file.getAbsolutePath(); // Return the path of the saved file
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Asks the player to hide its soft input if a player is available; unlike SetTextFocus, this
     * does not post to the UI thread.
     */
    public static void CloseKeyboard(){
        JavaContext.GetUnityPlayer();
        if(_unityPlayer!= null){
            _unityPlayer.hideSoftInpuExtra();
        }
    }

    /**
     * Sends a "ScreenSize" message whose width and height are decimal strings. If the activity is
     * missing or the size query throws, it only logs and sends nothing.
     */
    public static void sendRealScreenSizeToUnity() {
        if (unityActivity == null) {
            Log.v(TAG, "sendRealScreenSizeToUnity: unityActivity == null");
            return;
        }
        
        int screenWidth = 0;
        int screenHeight = 0;

        try {
            // From API level 30 the size is the bounds of the current window metrics; older levels
            // use Display.getMetrics. Because the two branches use different APIs, the reported
            // size can differ between them on the same screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+
                WindowManager windowManager = unityActivity.getWindowManager();
                WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
                Rect bounds = metrics.getBounds();
                screenWidth = bounds.width();
                screenHeight = bounds.height();
            } else {
                // below Android 11
                DisplayMetrics outMetrics = new DisplayMetrics();
                unityActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                screenWidth = outMetrics.widthPixels;
                screenHeight = outMetrics.heightPixels;
            }
        } catch (Exception e) {
            Log.v(TAG, "sendRealScreenSizeToUnity error: " + e.getMessage());
            return;
        }

        Log.v(TAG, "ScreenWidth:" + screenWidth + "," + "ScreenHeight:" + screenHeight);
        
        // Values are stored as strings, so the JSON carries "width" and "height" as text rather
        // than numbers.
        Hashtable hashtable = new Hashtable();
        hashtable.put("width", String.valueOf(screenWidth));
        hashtable.put("height", String.valueOf(screenHeight));
        String jsonMsg = AndroidToUnity.JSONStringer((Hashtable<String, String>) hashtable);
        AndroidToUnity.instance().SendMySDKMessage("ScreenSize", jsonMsg);
    }
}
