/*
 * Wraps a radio group so the caller's change listener hears only choices the user makes. The
 * listener is kept in a field as well as set on the group, because select removes it, checks the
 * button and then puts the same listener back.
 */
package com.obdetra.sport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.obdetra.sport.R;

/**
 * Bottom-anchored choice of male (rb_male) or female (rb_female). Choosing the other option
 * reports it to the listener; selectMale and selectFemale mark the current one without reporting.
 */
public class ChooseSexDialog extends Dialog {
    private RadioGroup rgSex;
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;

    public ChooseSexDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_choose_sex);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        rgSex.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void selectMale() {
        select(R.id.rb_male);
    }

    public void selectFemale() {
        select(R.id.rb_female);
    }

    private void select(int id) {
        // Without detaching, check would fire the listener as if the user had chosen; when no
        // listener was set, null is simply restored.
        rgSex.setOnCheckedChangeListener(null);
        // Checking the button that is already checked reports nothing, as RadioGroup only notifies
        // on a change.
        rgSex.check(id);
        rgSex.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
