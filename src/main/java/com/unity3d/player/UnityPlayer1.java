/*
 * Extends the Unity player so that a keyboard request of type 100 opens a custom chat input bar
 * instead of Unity's plain input field, and adds helpers for frame rate, resource lookup and unit
 * conversion. For type 100, showSoftInput builds the keyboard objects on the UI thread and reads
 * their dialog by reflection. It finds the dialog's EditText and Button, then moves the EditText
 * into an inflated layout_keyboard bar sized from a 640-pixel-wide design. In chat mode
 * reportSoftInputStr turns a finished entry into a KeyboardEnter message, and the dialog's dismiss
 * and cancel listeners send KeyboardOpenClose messages. Private UnityPlayer methods are reached
 * through CallNative.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alvelor.mysdk.AndroidToUnity;
import com.alvelor.mysdk.JavaContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UnityPlayer1 extends UnityPlayer 
{	
	/**
	 * Flipped by the emoji button, and each flip sends KeyboardEmoji with the new state. Every
	 * showSoftInput call resets it to false.
	 */
	private boolean _emojiOpen = false;
	/**
	 * Read by reflection from field h of the c0 built in showSoftInput, and null until a type-100
	 * keyboard has opened. GetUnityKeyboardDialog, hideSoftInpuExtra and the emoji handler test it
	 * before use.
	 */
	private U _diaglog;
	/**
	 * Wraps the same c0 as the dialog; the dismiss listener set in showSoftInput calls it before
	 * sending the close message.
	 */
	private Y _dialogDissmissHandler;
	private a0 _dialogCancelHandler;
	/**
	 * Set only after the custom bar is built for type 100, and cleared at the start of every
	 * showSoftInput call, so a later normal keyboard has its text forwarded unchanged.
	 */
	private boolean _chat=false;
	/**
	 * The EditText found in the dialog's view tree. hideSoftInput reads its cursor, and the send
	 * button reads its text at click time.
	 */
	private EditText _editText;
	private Button _sendBtn;
	/**
	 * Holds the constructor's context; c0 and the white cursor drawable are created from it rather
	 * than from currentActivity.
	 */
	public Context my_m_context;

	/**
	 * Returns null when no type-100 keyboard has captured a dialog yet, or when that dialog has no
	 * window.
	 */
	public View GetUnityKeyboardDialog()
	{
		if(_diaglog!=null && _diaglog.getWindow()!=null)
		{
			return _diaglog.getWindow().getDecorView();
		}
		return null;
	}

	public UnityPlayer1(Context context, IUnityPlayerLifecycleEvents unityPlayerLifecycleEvents)
	{
		super(context, unityPlayerLifecycleEvents);
		// Both constructors set my_m_context, and c0 is built from it.
		my_m_context = context;
	}
	
	public UnityPlayer1(ContextWrapper contextWrapper) {
		super(contextWrapper);
		my_m_context = contextWrapper;
	}	

	/**
	 * Resolves a drawable name in the app's own package; Resources.getIdentifier returns 0 when no
	 * resource has that name.
	 */
	public static int getDrawableId(Context context, String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name, "drawable", context.getPackageName());
    }

	/**
	 * Same lookup for layouts; showSoftInput uses it to find layout_keyboard.
	 */
	public static int getLayoutId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * Returns defVal for a null context or key, or when no string resource has that name (id 0).
	 * Passing null as defVal lets a caller test whether a key is defined at all, as the
	 * cursor-colour check does.
	 */
	public static String getStringFromAAR(Context context,String strID,String defVal)
	{
		if(context==null || strID==null)
		{
			return defVal;
		}
		Resources resources = context.getResources();
		int id=resources.getIdentifier(strID, "string", context.getPackageName());
		if(id!=0)
		{
			return resources.getString(id);
		}
		return defVal;
	}
	
	/**
	 * Runs UnityPlayer's private hidePreservedContent on the player held by JavaContext, which
	 * need not be this instance. CallNative already logs and swallows reflection failures.
	 */
	public void hidePreservedContent()
	{
		Log.v(JavaContext.TAG," call hidePreservedContent");
		try{
			UnityPlayer1 player =JavaContext.GetUnityPlayer();
			
			if(player!=null)
			{
				player.CallNative(player,"hidePreservedContent");
			}else
			{
				Log.v(JavaContext.TAG," call hidePreservedContent fail player =null");
			}
		}catch (IllegalArgumentException e) {
			Log.v(JavaContext.TAG," call hidePreservedContent fail");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads UnityPlayer's private mGlView by reflection, and any failure there only leads to the
	 * "cant trans view" log. The surface gets the requested rate, but the display mode search
	 * below looks only for 60 Hz, whatever rate is.
	 */
	public void SetFrameRate(final int rate)
	{
		SurfaceView surfaceView=null;
		try{
			Field f=UnityPlayer1.class.getSuperclass().getDeclaredField("mGlView");	
			f.setAccessible(true);
			surfaceView=(SurfaceView)f.get(this);
		}catch (NoSuchFieldException e) {
			e.printStackTrace();
			surfaceView=null;
		}catch (IllegalAccessException e) {
			e.printStackTrace();
			surfaceView=null;
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			surfaceView=null;
		}
		if(surfaceView!=null)
		{
			Log.v(JavaContext.TAG,"set view framerate 60 " );
			SurfaceHolder surface = surfaceView.getHolder();
			// Below API 30 the surface is left alone. At 30 the two-argument setFrameRate is
			// called, and the three-argument one needs API 31.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.R){
				Log.v(JavaContext.TAG," not support set view framerate 60 " );
			}else
			{
				try{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
						surface.getSurface().setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,Surface.CHANGE_FRAME_RATE_ALWAYS);
					else
						surface.getSurface().setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
					Log.v(JavaContext.TAG," set view framerate success " );
				}catch(Exception e){
					e.printStackTrace();
					Log.v(JavaContext.TAG," not support set view framerate 60 " );
				}
			}
			// Runs on the UI thread because it changes the activity window's attributes; errors
			// from posting are only printed.
			try {
				currentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						WindowManager.LayoutParams params = currentActivity.getWindow().getAttributes();
						Display.Mode mode = currentActivity.getWindowManager().getDefaultDisplay().getMode();
						Display.Mode[] modes = currentActivity.getWindowManager().getDefaultDisplay().getSupportedModes();
						// -1 means no match, and the window is left unchanged. If several modes
						// match, the last one wins. Example: current mode 1080x2400 at 120 Hz,
						// with modes at 60 and 120 → the 60 Hz mode id is chosen.
						int modeId=-1;
						// pick the 60 Hz mode with the current physical resolution
						for (Display.Mode m : modes) {
							Log.v(JavaContext.TAG, "suppport mode:" + m.toString());
							if (m.getPhysicalHeight() == mode.getPhysicalHeight()
									&& m.getPhysicalWidth() == mode.getPhysicalWidth()
									&& (int)m.getRefreshRate() == 60
							) {
								modeId = m.getModeId();
							}
						}
						if(modeId!=-1){
							Log.v(JavaContext.TAG,"set modeId before :"+modeId);
							params.preferredDisplayModeId = modeId;
							currentActivity.getWindow().setAttributes(params);
							Log.v(JavaContext.TAG,"set modeId after :"+modeId);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			Log.v(JavaContext.TAG,"cant trans view " );
		}
	
	}	
	
	/**
	 * Cursor position saved by hideSoftInput and sent by the dismiss listener as close_<n>, then
	 * reset to -1. For example, a cursor after "hello" gives close_5. -1 also means reading the
	 * selection failed.
	 */
	public int editorSelectStart=-1;
	
	/**
	 * The custom send button calls this with inputOver 1 and cancelled false, so in chat mode each
	 * press reaches Unity as KeyboardEnter rather than as text.
	 */
	@Override
	protected void reportSoftInputStr(final String text, final int inputOver, final boolean cancelled)
	{
		Log.v(JavaContext.TAG,"键盘事件："+text+","+inputOver+","+cancelled);
		if(_chat)
		{
			// In chat mode a non-null string with inputOver 1, not cancelled, is the enter action.
			// Only the KeyboardEnter message is sent, and the text is not passed to super.
			if(text!=null && inputOver==1 && cancelled==false)
			{
				AndroidToUnity.instance().SendMySDKMessage("KeyboardEnter", "true");
				return;
			}
			// In chat mode, null text, any inputOver other than 1, and cancelled input still go
			// through Unity's own handling.
			super.reportSoftInputStr(text, inputOver, cancelled);
		}else
		{
			super.reportSoftInputStr(text, inputOver, cancelled);
		}
	}
	
	/**
	 * Does nothing until a type-100 dialog has been captured.
	 */
	public void hideSoftInpuExtra()
	{
		if(_diaglog!=null){
			hideSoftInput();
		}
	}
	
	@Override
	protected void hideSoftInput() 
	{
		try
		{
			// The cursor is stored before super.hideSoftInput runs, so the dismiss listener, which
			// can fire as a result, sends the current value.
			if(_editText!=null)
			{
				editorSelectStart=_editText.getSelectionStart();
			}
		}catch(Exception ex)
		{
			editorSelectStart=-1;
			ex.printStackTrace();
		}
		
		Log.v(JavaContext.TAG,"键盘事件：hideSoftInput ");
		super.hideSoftInput();
		Log.v(JavaContext.TAG,"键盘事件：hideSoftInput---End");
	}
	
	/**
	 * Any type other than 100 goes to Unity's own keyboard. Type 100 does all its work in a posted
	 * runnable, because it creates and moves views.
	 */
	@Override
	protected void showSoftInput(final String initialText, final int type, final boolean autocorrection, final boolean multiline, final boolean secure, final boolean alert, final String placeholder, final int characterLimit, final boolean inputFieldHidden, final boolean passwordField)
	{ 	
		// Reset before branching so that a normal keyboard never inherits chat or emoji state from
		// the previous one.
		_chat = false;
		_emojiOpen = false;
		
		final UnityPlayer1 player = this;
		if(type!=100)
		{	
			super.showSoftInput(initialText, type, autocorrection, multiline, secure, alert, placeholder, characterLimit, inputFieldHidden,passwordField);
		}else
		{
			this.postOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					// This runnable is only posted when type is 100, so inputType is always 0.
					// c0.a and m0 receive 0, never the 100 marker.
					final int inputType=type == 100 ? 0 : type;
                    // Stored in mSoftInput in place of the base class's object; the dismiss and
                    // cancel wrappers share this instance.
                    final c0 softInput = new c0(my_m_context,player);
                    _dialogDissmissHandler = new Y(softInput);
                    _dialogCancelHandler = new a0(softInput);
                    mSoftInput=softInput;
                    softInput.a(initialText, inputType, autocorrection, multiline, secure, alert, placeholder, characterLimit, inputFieldHidden, passwordField);
                    softInput.f = new l0(new m0(player, player, initialText, inputType, autocorrection, multiline, secure, alert, placeholder, characterLimit, inputFieldHidden, passwordField, null));
                    Field dialogField;
					try {
						// On a reflection failure the exception is only printed, and _diaglog
						// keeps its previous value.
						dialogField = c0.class.getDeclaredField("h");
						dialogField.setAccessible(true);
						_diaglog=(U)dialogField.get(softInput);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					
					// Cleared so that only views from this dialog are reported by the search
					// below.
					_editText=null;
					_sendBtn=null;
					
					ViewGroup p=(ViewGroup)_diaglog.getWindow().getDecorView();					
			        
					// walk down the dialog's first children to find the input box and the send button
					for(int index=0;index<10;index++)
			        {
						p=(ViewGroup)p.getChildAt(0);
						Log.v(JavaContext.TAG,"index:"+index+",child:"+p);
			            for (int i = 0; i < p.getChildCount(); i++)
			            {
			                View child = p.getChildAt(i);
			                if (child instanceof EditText)
			                {
			                	_editText = (EditText)child;			                    
			                }else if (child instanceof Button)
			                {
			                    _sendBtn = (Button)child;
			                }
			                Log.v(JavaContext.TAG,"find:"+i+",child:"+child);	
			            }
			            if(_editText!=null && _sendBtn!=null)
			            {
			            	break;
			            }
					}
					final EditText edittext = _editText;

                    try
                    {
						// Puts the cursor at the trimmed text's length; for example, initial text
						// "hi  " puts it after "hi". A failure, including a null edittext, is only
						// printed.
						edittext.setSelection(edittext.getText().toString().trim().length());
                    }catch(Exception e)
                    {
						e.printStackTrace();
                    }
					if(type!=100)
					{
						CallNative(player, "nativeReportKeyboardConfigChanged");
						
						Log.v(JavaContext.TAG,"paramInt："+type);
						return;
					}
					
		            Log.v(JavaContext.TAG,"open custom keyboard：");
							
		            _chat = true;
		            
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int W = dm.widthPixels;
					int H = dm.heightPixels;
					
					// Scales the 640-pixel design to the screen width. For example, 1080 px wide
					// gives sw 1.6875, so the bar becomes 1080 by 118 px.
					float sw= W / 640f;

					//动态修改对应的值
		            edittext.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
					// Colours come from string resources keyboard_color_1 to keyboard_color_4,
					// with the defaults shown; Color.parseColor throws IllegalArgumentException on
					// a value it cannot parse.
					edittext.setBackgroundColor(Color.parseColor(getStringFromAAR(currentActivity,"keyboard_color_1","#FFFFFFFF")));
					edittext.setTextColor(Color.parseColor(getStringFromAAR(currentActivity,"keyboard_color_2","#FFFFFFFF")));//字体颜色
					edittext.setHintTextColor(Color.parseColor(getStringFromAAR(currentActivity,"keyboard_color_3","#FFB34A89")));//预输入颜色
					edittext.setSingleLine(false);
					if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
						int cursorColor=Color.parseColor(getStringFromAAR(currentActivity,"keyboard_color_4","#FFFFFFFF"));
						ColorDrawable cursorDrawable = new ColorDrawable(cursorColor);
						edittext.setTextCursorDrawable(cursorDrawable);
					}
					
					edittext.setPadding(5,0,0,0);
					edittext.setMaxLines(20);
					try {
						
						// On API 29+ this applies only when keyboard_color_4 is not configured.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q && getStringFromAAR(currentActivity,"keyboard_color_4",null)==null)
							edittext.setTextCursorDrawable(ContextCompat.getDrawable(my_m_context, android.R.color.white));
					}
					catch (Exception e) {
						
						e.printStackTrace();
					}
		            
		            // The EditText's parent must be a RelativeLayout. The inflated bar is added to
		            // it, and the EditText is later moved out of it into the bar.
		            RelativeLayout itemViewRoot =(RelativeLayout)edittext.getParent();
		            
		            _sendBtn.setVisibility(View.GONE);
					itemViewRoot.setBackgroundColor(Color.parseColor("#00FFFFFF"));

		            // The casts below need layout_keyboard to have a RelativeLayout root with
		            // exactly this child order.
		            View itemview=LayoutInflater.from(currentActivity).inflate(getLayoutId(currentActivity,"layout_keyboard"), null);
		            itemViewRoot.addView(itemview);

		            RelativeLayout _rootView=(RelativeLayout)itemview;
                    //4个子控件：0 背景，1 表情按钮，2 编辑框，3 发送按钮
                    ImageView _barBackground =(ImageView)_rootView.getChildAt(0); //背景
                    Button _emojiButton=(Button)_rootView.getChildAt(1);

					EditText _edittext=(EditText)_rootView.getChildAt(2);
                    Button _Send =(Button)_rootView.getChildAt(3);//发送按钮
					_Send.getMinHeight();
		            
		            RelativeLayout.LayoutParams barBackgroundParams = (RelativeLayout.LayoutParams)_barBackground.getLayoutParams();
		            barBackgroundParams.width=(int)(640*sw);
		            barBackgroundParams.height=(int)(70*sw);
					barBackgroundParams.addRule(RelativeLayout.ALIGN_BOTTOM,1057292289);

		            _barBackground.setLayoutParams(barBackgroundParams);
		            // The bar image moves to the background of the whole container, and the
		            // ImageView is emptied.
		            itemViewRoot.setBackground(_barBackground.getDrawable());
		            _barBackground.setImageDrawable(null);
		            
		            // The real EditText takes over the background of the placeholder EditText,
		            // which is hidden below.
		            edittext.setBackground(_edittext.getBackground());

					RelativeLayout.LayoutParams edittextlp = (RelativeLayout.LayoutParams)edittext.getLayoutParams();
		            // Places the moved EditText between the emoji and send buttons by their ids,
		            // so both buttons need ids in the layout.
		            edittextlp.addRule(RelativeLayout.RIGHT_OF, _emojiButton.getId());
		        	edittextlp.addRule(RelativeLayout.LEFT_OF, _Send.getId());
		            edittextlp.setMargins(10,15,10,15);

					//把原编辑框移入自定义布局，隐藏布局自带的编辑框
					itemViewRoot.removeView(edittext);
		            _edittext.setVisibility(View.GONE);
					_rootView.addView(edittext);
		            
		            // At sw 1.6875 the field is 843 px wide, with a minimum height of 84 px.
		            edittextlp.width=(int)(500*sw);
		            edittext.setMinHeight((int)(50*sw));
		            edittext.setLayoutParams(edittextlp);
            	 	edittext.postInvalidate();	            

		            // Removes the selection and reports the trimmed text as finished and not
		            // cancelled. Because _chat is true, reportSoftInputStr turns this into
		            // KeyboardEnter only.
		            View.OnClickListener sendbuttonCallback=new View.OnClickListener(){
						public void onClick(View view) {	   
							EditText text = _editText;
							if(text!=null){
								Selection.removeSelection(text.getEditableText());
								String s = text.getText().toString().trim();
								player.reportSoftInputStr(s, 1, false);	
								Log.v(JavaContext.TAG,"onClick：");
							}
						}
					};
					_Send.setOnClickListener(sendbuttonCallback);

		            RelativeLayout.LayoutParams vllp = (RelativeLayout.LayoutParams)_Send.getLayoutParams();
		            vllp.addRule(RelativeLayout.ALIGN_BOTTOM, edittext.getId());
		            _Send.setLayoutParams(vllp);

		            RelativeLayout.LayoutParams emojiButtonParams = (RelativeLayout.LayoutParams)_emojiButton.getLayoutParams();
		            emojiButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, edittext.getId());
		            emojiButtonParams.bottomMargin=0;
		            _emojiButton.setLayoutParams(emojiButtonParams);
		            
		            // The state flips before it is sent: the first press sends "true" and the
		            // second "false". Each press also hides the keyboard once a dialog has been
		            // captured.
		            final View.OnClickListener emojiButtonCallback=new View.OnClickListener(){
		            	public void onClick(View view) {
							_emojiOpen = !_emojiOpen;
		            		if(!_emojiOpen){
		            			AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "false");	
							}else
							{
								AndroidToUnity.instance().SendMySDKMessage("KeyboardEmoji", "true");
							}
							if(_diaglog!=null){
								hideSoftInput();
							}

		                }
		            };	            
		            
		            _emojiButton.setOnClickListener(emojiButtonCallback);
		            
					// Unity gets "open" before the listeners are attached. Dismiss later sends
					// "close_" plus the saved cursor, and cancel sends a plain "close".
					AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "open");	
                    if (_dialogDissmissHandler != null) {
                        _diaglog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            /**
                             * This method will be invoked when the dialog is dismissed.
                             *
                             * @param dialog The dialog that was dismissed will be passed into the
                             *               method.
                             */
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                _dialogDissmissHandler.onDismiss(dialog);
								// The reset happens after sending, so a later dismiss with no
								// recorded cursor reports close_-1.
								AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close_"+editorSelectStart);
								editorSelectStart=-1;
                            }
                        });
                    }
                    if (_dialogCancelHandler != null) {
                        _diaglog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            /**
                             * This method will be invoked when the dialog is canceled.
                             *
                             * @param dialog The dialog that was canceled will be passed into the
                             *               method.
                             */
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                _dialogCancelHandler.onCancel(dialog);
								AndroidToUnity.instance().SendMySDKMessage("KeyboardOpenClose", "close");
                            }
                        });
                    }
		    		        
		    		itemViewRoot.setPadding(0,0,0,0);
		    		
		    		Log.v("Unity","屏幕的分辨率： "+W+","+H+",缩放比："+sw);	            	            

		            RelativeLayout.LayoutParams butlp = (RelativeLayout.LayoutParams)_Send.getLayoutParams();
		            butlp.setMargins(0, 0, dip2px(currentActivity, 5), 0);
		            // The minimum size is converted from px to dp, then scaled by sw. For example,
		            // 144 px at density 3 gives 48 dp, times 1.6875 gives 81 px. The right margin
		            // is 5 dp.
		            butlp.width=(int)(px2dp(_Send.getMinWidth())*sw);
		            butlp.height=(int)(px2dp(_Send.getMinHeight())*sw);
		    		_Send.setLayoutParams(butlp);

					RelativeLayout.LayoutParams butlp3 = (RelativeLayout.LayoutParams)_emojiButton.getLayoutParams();
					butlp3.width = (int) (px2dp(_emojiButton.getMinWidth())*sw);
					butlp3.height = (int) (px2dp(_emojiButton.getMinHeight())*sw);
					_emojiButton.setLayoutParams(butlp3);


					// These calls come last, after every view change, so Unity learns of the
					// keyboard configuration only once the bar is complete.
					edittext.requestFocus();
					softInput.e();
					
		            CallNative(player,"nativeReportKeyboardConfigChanged");
				}
			});
		}
			
	}
	
	/**
	 * Rounds to the nearest integer for non-negative input: 144 px at density 3.0 gives 48.5,
	 * truncated to 48. Depends on the static currentActivity being set.
	 */
	public static int px2dp(final float pxValue) {
	       final float scale = currentActivity.getResources().getDisplayMetrics().density;
	       return (int) (pxValue / scale + 0.5f);
	}

	
	/**
	 * getDeclaredMethod finds only no-argument methods declared on UnityPlayer itself, not ones
	 * inherited from further up. Any failure, including an exception thrown inside the invoked
	 * method, is logged and swallowed, so callers cannot tell whether it ran.
	 */
	public void CallNative(UnityPlayer1 player,String methoName)
	{
        Class<?> unityPlayerClass = null;
        try {
        	unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");           
        } catch (ClassNotFoundException e) {
        	Log.v(JavaContext.TAG,e.getMessage()+ ","+e.getStackTrace());
            e.printStackTrace();
        }
		if (unityPlayerClass == null) {
			return;
		}
     
		try {
		    Method method = unityPlayerClass.getDeclaredMethod(methoName);  
		    method.setAccessible(true);
		    method.invoke(player);//调用,执行
		} catch (NoSuchMethodException e) {
			Log.v(JavaContext.TAG,e.getMessage()+ ","+e.getStackTrace()); 
		    e.printStackTrace();  
		} catch (SecurityException e) {
			Log.v(JavaContext.TAG,e.getMessage()+ ","+e.getStackTrace()); 
		    e.printStackTrace();  
		} catch (Exception e) {
			Log.v(JavaContext.TAG,e.getMessage()+ ","+e.getStackTrace()); 
		    e.printStackTrace();  
		}  
	}

    public boolean isShouldShowLaunchScreenAds() {
		return false;
    }
    
    
    /**  
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)  
     */  
    public static int dip2px(Context context, float dpValue)
	{
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }

}
