package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obdetra.sport.R;

/**
 * Bottom-anchored choice of where a new avatar comes from: the gallery (btn_photo) or the camera
 * (btn_camera). The caller's listeners do the rest.
 */
public class ChooseImageDialog extends Dialog {

    public ChooseImageDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_image);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void setPhotoOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_photo).setOnClickListener(listener);
    }

    public void setCameraOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_camera).setOnClickListener(listener);
    }
}
