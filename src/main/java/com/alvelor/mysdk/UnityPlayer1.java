/*
 * Extends Unity's UnityPlayer to replace its keyboard input for one keyboard type and to adjust
 * the display refresh rate. showSoftInput passes every type except 100 to the parent. For 100 it
 * builds a k on the UI thread, writes it into the parent's private mSoftInputDialog field by
 * reflection, restyles its edit text and wraps it in an inflated layout_keyboard panel. The _chat
 * flag set along that path changes reportSoftInputStr, so a finished, non-cancelled entry becomes
 * a KeyboardEnter message to AndroidToUnity. SetFrameRate and CallNative reach the parent's
 * internals by reflection; when a member is missing they log the error and carry on.
 */
package com.alvelor.mysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.k;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UnityPlayer1 extends UnityPlayer {

	/**
	 * Holds the k most recently built by showSoftInput; the send and emoji click handlers read it
	 * when clicked, so they see whichever one was stored last.
	 */
	private k _diaglog;//KeyBoard对话框
	/**
	 * Flipped by the emoji button and reset to false on every showSoftInput call.
	 */
	private boolean _emojiOpen = false;//事情选择tab的打开状态
	/**
	 * Becomes true only inside the type-100 case, which runs later on the UI thread. It is reset
	 * at the start of each showSoftInput, so a later normal keyboard brings back the parent's
	 * reporting.
	 */
	private boolean _chat = false;

	public UnityPlayer1(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
		super(context,lifecycleEvents);

	}

	public UnityPlayer1(ContextWrapper contextWrapper) {
		super(contextWrapper);
	}

	/**
	 * getIdentifier returns 0 when the app package has no drawable with that name.
	 */
	public static int getDrawableId(Context context,String str) {
		int drawableId = context.getResources().getIdentifier(str, "drawable", context.getPackageName());
		return drawableId;
	}

	/**
	 * getIdentifier returns 0 when the app package has no layout with that name.
	 */
	public static int getLayoutId(Context context, String str) {
		int viewId = context.getResources().getIdentifier(str, "layout", context.getPackageName());
		return viewId;
	}

	@SuppressLint("WrongConstant")
	public  void SetFrameRate(int frameRate)
	{
		// If the parent's mGlView field cannot be read, sv stays null and the method only logs
		// "cant trans view".
		SurfaceView sv = null;
		try
		{	//获取父类的私有变量
			Field field = UnityPlayer1.class.getSuperclass().getDeclaredField("mGlView");
			field.setAccessible(true);
			sv = (SurfaceView) field.get(this);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}

		if(sv!=null)
		{
			Log.v(JavaContext.TAG,"set view framerate 60 ");
			final SurfaceView mtSurface = sv;
			SurfaceHolder holder = mtSurface.getHolder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				// The overload with a change strategy needs API S. On R the two-argument call is
				// used, and below R it only logs.
				try
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						holder.getSurface().setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
								Surface.CHANGE_FRAME_RATE_ALWAYS);
					else
						holder.getSurface().setFrameRate(frameRate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
					Log.v(JavaContext.TAG," set view framerate success ");

				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.v(JavaContext.TAG," not support set view framerate 60 ");
				}
			}
			else
				Log.v(JavaContext.TAG," not support set view framerate 60 ");
			try
			{					//set preferredDisplayMode
				// The Display.Mode API needs API M. The work is posted to the UI thread because it
				// changes the activity window's attributes.
				if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M)
				{
					UnityPlayer.currentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run () {
							WindowManager.LayoutParams attr = UnityPlayer.currentActivity.getWindow().getAttributes();
							// -1 means no matching mode has been found; it is never a valid mode
							// id here.
							int fixModeId = -1;
							Display.Mode[] modes = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getSupportedModes();
							Display.Mode originMode = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMode();
							for(Display.Mode m : modes)
							{
								Log.v(JavaContext.TAG,"suppport mode:" + m.toString());
								// Only modes with the current physical resolution count, and the
								// refresh rate is truncated to an int, so 59.94 becomes 59 and
								// does not match. If several modes match, the last one in the
								// array wins. For example, with the current mode at 1080x2400 and
								// modes [1080x2400@60 id1, 1080x2400@120 id2, 720x1600@60 id3],
								// fixModeId is 1.
								if(m.getPhysicalHeight() == originMode.getPhysicalHeight() && m.getPhysicalWidth() == originMode.getPhysicalWidth())
								{
									int refreshRate = (int)m.getRefreshRate();
									if(refreshRate == 60)
										fixModeId = m.getModeId();
								}
							}
							// When no mode matches, the window attributes are left unchanged.
							if(fixModeId != -1)
							{
								Log.v(JavaContext.TAG,"set modeId before :" + fixModeId);

								attr.preferredDisplayModeId = fixModeId;
								UnityPlayer.currentActivity.getWindow().setAttributes(attr);
								Log.v(JavaContext.TAG,"set modeId after :" + fixModeId);
							}
						}
					});
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else Log.v(JavaContext.TAG,"cant trans view " );
	}

	@Override
	protected void reportSoftInputStr(final String inputString, final int inputOver,final boolean cancelled)
	{
		// In chat mode, a final non-null report that is not cancelled becomes a KeyboardEnter
		// message, and the parent is never told. For example, ("hello", 1, false) sends
		// KeyboardEnter, while per-edit reports with inputOver 0, null values and cancelled ones
		// still reach the parent.
		if(_chat==true) {
			if (inputString == null || inputOver != 1 || cancelled) //取消没输入字符或者点击返回按钮退出
			{
				super.reportSoftInputStr(inputString, inputOver, cancelled);
			} else {
				AndroidToUnity.instance().SendMySDKMessage("KeyboardEnter", "true");
			}
		}
		else  super.reportSoftInputStr(inputString, inputOver, cancelled);
	}


	@Override
	protected void showSoftInput(
			final String paramString1,
			final int paramInt,
			final boolean paramBoolean1,
			final boolean paramBoolean2,
			final boolean paramBoolean,
			final boolean multiline1,
			final String paramString2,
			final int extra,
			final boolean extrabool)
	{

		// Both flags are cleared on every call, before the type check, so an earlier chat session
		// never carries over into the next one.
		_chat = false;
		_emojiOpen = false;
		// Every type except 100 is forwarded unchanged to the parent implementation, and the
		// method returns at once.
		if(paramInt!=100)  {
			super.showSoftInput(
					paramString1,
					paramInt,
					paramBoolean1,
					paramBoolean2,
					paramBoolean,
					multiline1,
					paramString2,
					extra,
					extrabool);
			return;
		}
		// Captured here because inside the Runnable, "this" refers to the Runnable rather than the
		// player.
		final UnityPlayer1 localUnityPlayer = this;
		currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Built with the literal 0 where showSoftInput received paramInt.
				k localSoftInputDialog = new k(
						currentActivity,
						localUnityPlayer,
						paramString1,
						0,
						paramBoolean1,
						paramBoolean2,
						paramBoolean,
						paramString2,
						extra,
						extrabool
				);
				//保存一份KeyBoard对话框
				_diaglog = localSoftInputDialog;

				//输入框替换的Dialog手动赋值给父类的输入框
				try
				{
					//获取父类的私有变量
					Field field = UnityPlayer1.class.getSuperclass().getDeclaredField("mSoftInputDialog");
					//修改父类私有变量的访问权限
					field.setAccessible(true);
					//赋值
					field.set(localUnityPlayer,localSoftInputDialog);
				} catch (NoSuchFieldException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				//set cursor at end of input
				EditText editText = (EditText)localSoftInputDialog.findViewById(0x3f050001);
				// The cursor goes to the trimmed length, so trailing spaces end up after the
				// cursor; a failure here is printed and ignored.
				try
				{
					String str = editText.getText().toString().trim();
					editText.setSelection(str.length());
				}catch (Exception e)
				{
					e.printStackTrace();
				}

				//根据keyboard的枚举 不同枚举选择不同的输入框样子

				switch (paramInt)
				{
					case 100://Chat初始外观
					{
						_chat = true;
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						int screenWidth  = metrics.widthPixels;  // 屏幕宽度（像素）
						int screenHeight = metrics.heightPixels;  // 屏幕高度（像素）
						// Sizes below assume a 640-pixel-wide design and scale by the screen
						// width; for example, 1080 px gives 1.6875, so a height of 90 becomes 151.
						float densityscale = (float)screenWidth/640.0f;

						editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						// Fully transparent colors hide the edit text's own background and its
						// hint.
						editText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
						editText.setTextColor(Color.parseColor("#FFFFFFFF"));
						editText.setHintTextColor(Color.parseColor("#00FFFFFF"));
						editText.setSingleLine(false);
						editText.setMaxLines(20);
						RelativeLayout parent = (RelativeLayout)editText.getParent();
						Button sendBtn = (Button)localSoftInputDialog.findViewById(0x3f050002);
						// The original button is hidden; the send button from the inflated panel
						// takes its place.
						sendBtn.setVisibility(View.GONE);
						parent.setBackgroundColor(Color.parseColor("#00FFFFFF"));

						//-------添加自定义聊天面板
						LayoutInflater lif = LayoutInflater.from(currentActivity);
						View keyboardpanel;//键盘面板
						keyboardpanel = lif.inflate(getLayoutId(currentActivity,"layout_keyboard"), null);
						parent.addView(keyboardpanel);
						//---------合并后的渲染
						RelativeLayout all = (RelativeLayout)keyboardpanel;
						ImageView emojiback = (ImageView)all.getChildAt(0);
						Button emojibtn = (Button)all.getChildAt(1);
						EditText edit = (EditText) all.getChildAt(2);
						Button sendbtn = (Button) all.getChildAt(3);

						RelativeLayout.LayoutParams LP_E_B_L = (RelativeLayout.LayoutParams)emojiback.getLayoutParams();
						LP_E_B_L.width = (int) (640 * densityscale);
						LP_E_B_L.height = (int) (90 * densityscale);
						LP_E_B_L.addRule(RelativeLayout.ALIGN_BOTTOM,0x3f050001);
						emojiback.setLayoutParams(LP_E_B_L);
						// The image's picture becomes the parent's background and is then cleared
						// from the image view, which keeps its size and rules only for alignment.
						parent.setBackground(emojiback.getDrawable());
						emojiback.setImageDrawable(null);

						editText.setBackground(edit.getBackground());

						// These are the edit text's existing params; adding LEFT_OF again replaces
						// the earlier rule that pointed at 0x3f050002 with the send button's id.
						RelativeLayout.LayoutParams LP_E_B = (RelativeLayout.LayoutParams) editText.getLayoutParams();
						LP_E_B.addRule(RelativeLayout.RIGHT_OF, emojibtn.getId());
						LP_E_B.addRule(RelativeLayout.LEFT_OF, sendbtn.getId());
						LP_E_B.setMargins(10,15,10,15);
						// The edit text must leave its old parent before all.addView, because
						// Android rejects adding a view that still has a parent. The inflated edit
						// text is hidden, and the real one takes its place between the two
						// buttons.
						parent.removeView(editText);
						edit.setVisibility(View.GONE);
						all.addView(editText);

						// At a scale of 1.6875, this width is 843 px.
						LP_E_B.width =(int) (500 * densityscale);
						editText.setLayoutParams(LP_E_B);

						//------------设置按钮样式
						sendbtn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View paramAnonymousView)
							{
								// Reads the edit text through _diaglog at click time, then sends
								// the trimmed text as a final report; in chat mode that becomes
								// KeyboardEnter.
								EditText editText = (EditText)_diaglog.findViewById(0x3f050001);

								Selection.removeSelection(editText.getEditableText());
								String strContent = editText.getText().toString().trim();

								localUnityPlayer.reportSoftInputStr(strContent, 1, false);
								Log.v(JavaContext.TAG,"onClick：");

							}
						});

						RelativeLayout.LayoutParams sendBtn_LP = (RelativeLayout.LayoutParams) sendbtn.getLayoutParams();
						sendBtn_LP.addRule(RelativeLayout.ALIGN_BOTTOM,emojiback.getId());
						sendbtn.setLayoutParams(sendBtn_LP);

						//------------设置选择菜单按钮样式
						RelativeLayout.LayoutParams emojibtn_LP = (RelativeLayout.LayoutParams) emojibtn.getLayoutParams();
						emojibtn_LP.addRule(RelativeLayout.ALIGN_BOTTOM,emojiback.getId());
						emojibtn_LP.bottomMargin = 5;
						emojibtn.setLayoutParams(emojibtn_LP);
						emojibtn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) {
								// Each click flips the state, tells Unity the new value and
								// dismisses the current k, which hides the keyboard.
								_emojiOpen = !_emojiOpen;
								if (!_emojiOpen) {
									AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "false");
								} else {
									AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "true");
								}
								//隐藏Android键盘
								if (_diaglog != null)
									_diaglog.dismiss();
							}
						});

						// "open" is sent before show runs at 650.
						AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "open");

						//关闭是回调
						localSoftInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close");
							}
						});

						localSoftInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface paramAnonymousDialogInterface)
							{
								// The null report takes the parent path of reportSoftInputStr even
								// in chat mode.
								CallNative(localUnityPlayer, "nativeSoftInputLostFocus");
								localUnityPlayer.reportSoftInputStr(null, 1, false);
								AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close");
							}
						});
						parent.setPadding(0, 0, 0, 0);

						Log.v("Unity", "屏幕的分辨率： " + screenWidth + "," + screenHeight + ",缩放比：" + densityscale);

						//发送按钮（横向，纵向）
						RelativeLayout.LayoutParams LP_send = (RelativeLayout.LayoutParams) sendbtn.getLayoutParams();
						// At a scale of 1.6875, the send button becomes 156 by 104 px and the
						// emoji button becomes 87 px across.
						LP_send.width =(int) (93 * densityscale);
						LP_send.height =(int) (62 * densityscale);
						sendbtn.setLayoutParams(LP_send);

						//----------------------选择面板按钮（直径）----------
						RelativeLayout.LayoutParams LP_R_R = (RelativeLayout.LayoutParams) emojibtn.getLayoutParams();
						LP_R_R.height = LP_R_R.width = (int) (52 * densityscale);
						emojibtn.setLayoutParams(LP_R_R);

						// Focus is requested before show.
						editText.requestFocus();

						localSoftInputDialog.show();
						// After show, the parent's keyboard-config hook is called by name through
						// CallNative.
						CallNative(localUnityPlayer, "nativeReportKeyboardConfigChanged");
						return;
					}
					default:
					{
						Log.v(JavaContext.TAG, "paramInt：" + paramInt);
						return;
					}
				}
			}
		});
	}

	/**
	 * Adds 0.5 before truncating, so positive values round to the nearest integer; for example,
	 * 330 px at density 2.75 gives 120.
	 */
	public static int px2dp(float pxValue) {
		final float scale = currentActivity.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Looks up a no-argument method declared directly on UnityPlayer by name and invokes it on the
	 * given player. Any failure is logged and swallowed, so the caller always continues.
	 */
	protected  void  CallNative(UnityPlayer1 unityPlayer1,String nativeMethod) {
		Class<?> clazz = null;
		try {
			clazz = Class.forName("com.unity3d.player.UnityPlayer");

		} catch (ClassNotFoundException e) {
			Log.v(JavaContext.TAG, e.getMessage() + "," + e.getStackTrace());
			e.printStackTrace();
		}
		if (clazz == null) return;
		Method sendMessageMethod;
		try {
			sendMessageMethod = clazz.getDeclaredMethod(nativeMethod);
			sendMessageMethod.setAccessible(true);
			sendMessageMethod.invoke(unityPlayer1);
		} catch (NoSuchMethodException e) {
			Log.v(JavaContext.TAG, e.getMessage() + "," + e.getStackTrace());
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.v(JavaContext.TAG, e.getMessage() + "," + e.getStackTrace());
			e.printStackTrace();
		} catch (Exception e) {
			Log.v(JavaContext.TAG, e.getMessage() + "," + e.getStackTrace());
			e.printStackTrace();
		}
	}

	/**
	 * Always returns false.
	 */
	public  boolean isShouldShowLaunchScreenAds(){
		return false;
	}

}
