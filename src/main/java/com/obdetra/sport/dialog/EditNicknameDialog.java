/*
 * Shows a full-width dialog at the bottom of the screen with a nickname field, a Cancel button and
 * a Save button that passes the trimmed text to an EditNicknameListener. Every constructor runs
 * init, which assigns etNickname, so setNickname can prefill the field any time after
 * construction.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obdetra.sport.R;

public class EditNicknameDialog extends Dialog {
    private EditNicknameListener editNicknameListener;
    private EditText etNickname;

    public EditNicknameDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public EditNicknameDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected EditNicknameDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_nickname, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        etNickname = (EditText) view.findViewById(R.id.et_nickname);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through cancel reports nothing to the listener.
                EditNicknameDialog.this.cancel();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener Save does nothing and the dialog stays open; with one, the
                // text is trimmed and passed on even when empty, e.g. "  abc " becomes "abc" and
                // all spaces becomes "", and the dialog closes only after onSaveClick returns.
                if (editNicknameListener != null) {
                    String nickname = etNickname.getText().toString().trim();
                    editNicknameListener.onSaveClick(nickname);
                    EditNicknameDialog.this.cancel();
                }
            }
        });
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // getDimension returns the resource value already converted to pixels for the current
        // display density.
        params.horizontalMargin = context.getResources().getDimension(R.dimen.dialog_margin);
        getWindow().setAttributes(params);
    }

    public void setNickname(String nickname) {
        etNickname.setText(nickname);
    }

    public void setEditNicknameListener(EditNicknameListener editNicknameListener) {
        this.editNicknameListener = editNicknameListener;
    }

    public interface EditNicknameListener {
        void onSaveClick(String nickname);
    }
}
