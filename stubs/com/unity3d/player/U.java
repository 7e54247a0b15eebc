// Stand-in for the Unity engine's soft-input dialog (obfuscated name U): a bottom bar whose content
// is a RelativeLayout holding the EditText (id 0x3f050001) and its OK Button (id 0x3f050002).
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class U extends Dialog {
    private final UnityPlayer player;
    private final EditText editText;

    /**
     * There is no character-limit argument, so typed text has no length cap here, unlike Unity's
     * dialog, which applies the limit.
     */
    public U(Context context, UnityPlayer player, String text, int type, boolean multiline, boolean secure,
             String placeholder) {
        super(context);
        this.player = player;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // the content frame comes first under the decor's root, as the engine's dialog has it
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(Color.WHITE);
        editText = new EditText(context);
        editText.setId(0x3f050001);
        editText.setText(text);
        editText.setHint(placeholder);
        // The keyboard type argument is ignored, so every keyboard is plain text here; Unity's
        // dialog picks the input type from it.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0)
                | (secure ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
        Button ok = new Button(context);
        ok.setId(0x3f050002);
        ok.setText(android.R.string.ok);
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.LEFT_OF, ok.getId());
        root.addView(editText, editParams);
        root.addView(ok, okParams);
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                U.this.player.reportSoftInputStr(s.toString(), 0, false);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.this.player.reportSoftInputStr(text(), 1, false);
            }
        });
    }

    String text() {
        return editText.getText().toString().trim();
    }
}
