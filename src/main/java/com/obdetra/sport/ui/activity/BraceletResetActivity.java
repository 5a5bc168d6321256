/*
 * After the user confirms, sends a reset command to the stored bracelet, forgets that bracelet,
 * and clears the local heart-rate, sleep and sport records. Choosing cancel changes nothing.
 */
package com.obdetra.sport.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.db.service.HeartRateDBService;
import com.obdetra.sport.db.service.SleepDBService;
import com.obdetra.sport.db.service.SportDBService;
import com.obdetra.sport.sp.BleBraceletSP;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_reset_bracelet)
public class BraceletResetActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_bracelet_rest);
    }

    @Event(R.id.btn_resetBtn)
    private void rest(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_bracelet_data_alert_message);
        builder.setPositiveButton(R.string.btn_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This is the bracelet saved by BindBraceletActivity; its name addresses the reset
                // command.
                BleBracelet bracelet = BleBraceletSP.getBleBracelet(BraceletResetActivity.this.getBaseContext());
                CmdHelper.reset(BraceletResetActivity.this.getBaseContext(), bracelet.getName());
                // The stored bracelet is cleared only after the command is sent, because the
                // command needs the name that this clear removes.
                BleBraceletSP.clear(BraceletResetActivity.this.getBaseContext());
                // Each local record store is emptied through a new service instance created just
                // for this clear call.
                new HeartRateDBService().clear();
                new SleepDBService().clear();
                new SportDBService().clear();
            }
        });
        // Cancel has no work to do; the dialog simply closes.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
