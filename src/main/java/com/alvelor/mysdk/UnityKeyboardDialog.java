/*
 * Shows a text input bar at the bottom of the screen for a UnityPlayer1 and reports what the user
 * types back to that player. The constructor first builds the views in createSoftInputView, then
 * sets up the edit text in InitEditText, which also registers the dialog as the edit text's text
 * watcher. Every edit reaches the player through afterTextChanged as an unfinished report. The
 * button and the Back key go through submitInput, which sends a final report with a cancelled
 * flag. The _editText and _button fields are assigned only inside createSoftInputView, so it must
 * run before InitEditText and before the listeners are wired.
 */
package com.alvelor.mysdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The dialog serves as both the edit text's TextWatcher and the button's click listener, so one
 * object handles every path back to the player.
 */
public class UnityKeyboardDialog extends Dialog implements TextWatcher,  View.OnClickListener
{
    /**
     * Set in the constructor before createSoftInputView runs, because that method builds every
     * view with it and the edit text's focus handler fetches the input method service from it.
     */
    private Context context = null;
    /**
     * Assigned before InitEditText registers the watcher, so afterTextChanged and submitInput
     * always have a player to report to.
     */
    private UnityPlayer1 unityPlayer = null;

    private Button _button;
    private EditText _editText;
    private static int bgColor = Color.WHITE;
    private static int textHimColor = 0x61000000;

    /**
     * The maxCharCount argument is passed into buildInputType's keyboardType slot, so it picks the
     * input class; for example, 4 gives a plain number keyboard.
     */
    private void InitEditText(EditText editText, String inputvalue, int maxCharCount, boolean autoCorrection, boolean multiline, boolean secure, String placeholder)
    {
        int toggleStr = EditorInfo.IME_ACTION_DONE;
        // ImeOptions表示软键盘右下角的功能键 这里设置为确定
        editText.setImeOptions(toggleStr);

        // The text is set before the watcher is added at the next step, so the initial value
        // produces no report to the player.
        editText.setText(inputvalue);
        editText.setHint(placeholder);
        editText.setHintTextColor(textHimColor);
        editText.setInputType(buildInputType(maxCharCount, autoCorrection, multiline, secure));
        editText.addTextChangedListener(this);

        editText.setClickable(true);

        // Single-line fields start with all their text selected, so the first keystroke replaces
        // the initial value; multiline fields keep the cursor where setText left it.
        if(!multiline)
        {
            editText.selectAll();
        }
    }

    /**
     * Sends the whole untrimmed text with inputOver 0 after every edit; only submitInput sends a
     * trimmed final value.
     */
    @Override
    public void afterTextChanged(Editable arg0)
    {
        String s = arg0.toString();
        unityPlayer.reportSoftInputStr(s, 0, false);
    }

    /**
     * Builds the type by OR-ing the flag bits first and then one class from the table. For
     * example, keyboardType 3 with autocorrection set gives TYPE_TEXT_FLAG_AUTO_CORRECT |
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI. An index outside 0 to 7 adds no class bits, so
     * only the flags remain.
     */
    private static int buildInputType(int keyboardType, boolean autocorrection, boolean multiline, boolean secure)
    {
        int result = 0;
        result |= (autocorrection ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : 0);
        result |= (multiline ? (InputType.TYPE_TEXT_FLAG_MULTI_LINE) : 0);
        result |= (secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        int keyboardInputTypes[] = new int[] {
                InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        };
        // The bounds match the eight table entries, so a negative or too-large index can never
        // reach the array.
        if (keyboardType >= 0 && keyboardType <= 7)
            result |= keyboardInputTypes[keyboardType];
        return result;
    }

    /**
     * Clears the selection on the editable before the final report (inputOver 1), so no text stays
     * highlighted after submitting.
     */
    private void submitInput(String txt, boolean cancelled)
    {
        Selection.removeSelection(_editText.getEditableText());

        unityPlayer.reportSoftInputStr(txt, 1, cancelled);
    }

    @Override
    public void onClick(View arg0)
    {
        Log.v("Unity", "UnityKeyboardDialog.onClick点击键盘确定");
        submitInput(getInputText(), false);
    }

    /**
     * Reports the trimmed text as cancelled and does not call the Dialog implementation, so this
     * method does not cancel the dialog itself.
     */
    @Override
    public void onBackPressed()
    {
        Log.v("Unity", "UnityKeyboardDialog.onBackPressed点击背景关闭键盘");
        submitInput(getInputText(), true);
    }

    public UnityKeyboardDialog(Context context, UnityPlayer1 unityPlayer, String inputvalue, int maxCharCount, boolean autocorrection, boolean multiline, boolean secure, String placeholder)
    {
        super(context);

        Log.v("Unity", "UnityKeyboardDialog开始执行构建");

        this.context = context;
        this.unityPlayer = unityPlayer;

        // requestFeature must come before setContentView, because Android refuses window features
        // once content has been added.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background leaves only the root view's bgColor visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = createSoftInputView();
        setContentView(view);

        // Applied after the content is set: the bar spans the full width, its height wraps the
        // row, and the screen behind it is not dimmed.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        InitEditText(_editText, inputvalue, maxCharCount, autocorrection, multiline, secure, placeholder);
        _button.setOnClickListener(this);

        // Whenever the edit text gains focus, the window is asked to keep the soft keyboard
        // visible.
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        Log.v("Unity", "UnityKeyboardDialog开始执行构建  -- 结束");
    }


    /**
     * Returns null only before the edit text exists; otherwise it returns the trimmed text, so "
     * hi " becomes "hi".
     */
    private String getInputText()
    {
        if(_editText == null) {
            return null;
        }
        else{
            return _editText.getText().toString().trim();
        }
    }

    /**
     * Moves the cursor to the end of the new text; str must be non-null because its length is
     * read.
     */
    public void setInputText(String str){
        if(_editText != null){
            _editText.setText(str);
            _editText.setSelection(str.length());
        }
    }


    //引用必须加SuppressLint
    @SuppressLint("ResourceType")
    protected View createSoftInputView()
    {
        // Lays out the edit text on the left and the button on the right inside a RelativeLayout,
        // and assigns both fields as a side effect.
        Log.v("Unity", "createSoftInputView开始执行创建文本 和按钮");

        RelativeLayout root = new RelativeLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(bgColor);

        _editText = new EditText(context)
        {
            // 重写这个方法 去监听back 按钮的点击
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {

                // Back and Search are consumed here before the IME sees them, so neither key
                // closes the keyboard; Back is handed to the dialog's back handler on release.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
                {
                    Log.v("Unity", "onKeyPreIme按下了虚拟按键返回 按钮");
                    // The key-down event is consumed too, so one press of Back triggers
                    // onBackPressed exactly once, on release.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        UnityKeyboardDialog.this.onBackPressed();
                    }
                    return true;
                }
                else if(keyCode == android.view.KeyEvent.KEYCODE_SEARCH){
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }

            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                Log.v("Unity", "onWindowFocusChanged" + hasWindowFocus);

                super.onWindowFocusChanged(hasWindowFocus);
                // Opening the keyboard when the window gains focus makes it appear together with
                // the dialog, without a tap.
                if (hasWindowFocus) {
                    Log.v("Unity", "onWindowFocusChanged获取到窗口的焦点的变化的时候 弹出键盘");
                    ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).showSoftInput(_editText, 0);
                }
            }
        };
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // This points at the button's id, which is set later at 216; RelativeLayout resolves the
        // rule at layout time, so the order works and the edit text fills the width up to the
        // button.
        localLayoutParams.addRule(RelativeLayout.LEFT_OF, 0x3f050002);
        _editText.setLayoutParams(localLayoutParams);
        // UnityPlayer1 finds the edit text by this id and the button by 0x3f050002 through
        // findViewById.
        _editText.setId(0x3f050001);
        root.addView(_editText);

        _button = new Button(context);
        // The button label is the platform's "ok" string, looked up by name in the android
        // package.
        int localResources = context.getResources().getIdentifier("ok", "string", "android");
        _button.setText(localResources);
        localLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _button.setLayoutParams(localLayoutParams);
        _button.setId(0x3f050002);
        _button.setBackgroundColor(Color.TRANSPARENT);
        root.addView(_button);

        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int paramInt, KeyEvent paramKeyEvent) {
                // Returning false leaves the Done action to the view's default handling;
                // submitting happens through the button or Back.
                return false;
            }
        });


        // Padding is given in raw pixels, not dp.
        root.setPadding(16, 16, 16, 16);

        Log.v("Unity", "createSoftInputView开始执行创建文本 和按钮---结束");
        return root;
    }



    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
}
