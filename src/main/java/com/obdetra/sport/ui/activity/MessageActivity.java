/*
 * Builds a settings list of six notification rows and keeps each switch in step with stored flags,
 * runtime permissions and the bracelet. Rows 0–2 are switches whose state is saved in AppSP. Rows
 * 3–5 open other screens when clicked. Turning on the SMS or telephone row checks its permission
 * and turns the row back off if the user declines or the system denies it. Turning the disconnect
 * row on or off sends an anti-lost command to the stored bracelet. The list is rebuilt on every
 * resume from the saved flags.
 */
package com.obdetra.sport.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.bean.BleBracelet;
import com.obdetra.sport.bean.MessageNotifySwitch;
import com.obdetra.sport.ble.helper.CmdHelper;
import com.obdetra.sport.sp.AppSP;
import com.obdetra.sport.sp.BleBraceletSP;
import com.obdetra.sport.ui.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息推送
 */

@ContentView(R.layout.activity_title_list)
public class MessageActivity extends TitleActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;

    @ViewInject(R.id.add_colck_text)
    private TextView add_colck_text;

    /**
     * Adapter over messageNotifySwitches; a new one is created on each onResume.
     */
    private MessageAdapter adapter;

    /**
     * Row order is fixed and shared by onItemClick, onCheckedChanged and the cancel methods: 0
     * SMS, 1 telephone, 2 bluetooth disconnect, 3 sedentary reminder, 4 do not disturb, 5 app
     * notifications.
     */
    private List<MessageNotifySwitch> messageNotifySwitches;

    /**
     * Read once in onCreate; its name addresses the antiLost command in onCheckedChanged.
     */
    private BleBracelet bleBracelet;

    /**
     * Request codes matched in onRequestPermissionsResult; the storage code 3 has no case there
     * and falls to default.
     */
    private final int PERMISSION_SMS = 1;
    private final int PERMISSION_READ_PHONE_STATE = 2;
    private final int PERMISSION_WRITE_EXTERNAL_STORAGE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_func_message);
        // The shared layout's extra text view is not used on this screen.
        add_colck_text.setVisibility(View.GONE);
        lvContent.setOnItemClickListener(this);
        bleBracelet = BleBraceletSP.getBleBracelet(this);
        // Asks for storage access at startup when it is not yet granted; the boolean result is not
        // kept.
        validStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rereads the stored flags, so the on/off text of rows 3 and 4 shows
        // changes made in their own screens after the user returns.
        initMenu();
    }

    private void initMenu() {

        messageNotifySwitches = new ArrayList<>();

        MessageNotifySwitch messageNotifySwitch1 = new MessageNotifySwitch();
        messageNotifySwitch1.setTitle(getResources().getString(R.string.item_msg_push_msg));
        messageNotifySwitch1.setIcon(R.mipmap.ic_msg_push_msg);
        // A key that was never saved reads as false, so a fresh install shows every switch off.
        messageNotifySwitch1.setOn(AppSP.getBoolean(getBaseContext(), "notifySms", false));
        messageNotifySwitches.add(messageNotifySwitch1);

        MessageNotifySwitch messageNotifySwitch2 = new MessageNotifySwitch();
        messageNotifySwitch2.setIcon(R.mipmap.ic_msg_push_call);
        messageNotifySwitch2.setOn(AppSP.getBoolean(getBaseContext(), "notifyTelephone", false));
        messageNotifySwitch2.setTitle(getResources().getString(R.string.item_msg_push_telephone));
        messageNotifySwitches.add(messageNotifySwitch2);

        MessageNotifySwitch messageNotifySwitch3 = new MessageNotifySwitch();
        messageNotifySwitch3.setIcon(R.mipmap.ic_msg_push_bluetooth_disconnect);
        messageNotifySwitch3.setTitle(getResources().getString(R.string.item_msg_bluetooth_disconnect));
        messageNotifySwitch3.setOn(AppSP.getBoolean(getBaseContext(), "notifyBluetoothDisconnect", false));
        messageNotifySwitches.add(messageNotifySwitch3);

        MessageNotifySwitch messageNotifySwitch4 = new MessageNotifySwitch();
        messageNotifySwitch4.setIcon(R.mipmap.ic_msg_push_sedentary_reminder);
        messageNotifySwitch4.setTitle(getResources().getString(R.string.item_msg_sedentary_reminder));
        // Rows 3 and 4 show an on/off caption from their stored flag instead of a switch state;
        // they are changed in other activities.
        messageNotifySwitch4.setDescribe(AppSP.getBoolean(getBaseContext(), ("notifySedentaryReminder"), false) ? getString(R.string.switch_on) : getString(R.string.switch_off));
        messageNotifySwitches.add(messageNotifySwitch4);

        MessageNotifySwitch messageNotifySwitch5 = new MessageNotifySwitch();
        messageNotifySwitch5.setIcon(R.mipmap.ic_msg_push_do_not_disturb);
        messageNotifySwitch5.setTitle(getResources().getString(R.string.item_msg_do_not_disturb));
        messageNotifySwitch5.setDescribe(AppSP.getBoolean(getBaseContext(), ("notifyDoNotDisturb"), false) ? getString(R.string.switch_on) : getString(R.string.switch_off));
        messageNotifySwitches.add(messageNotifySwitch5);

        MessageNotifySwitch messageNotifySwitch6 = new MessageNotifySwitch();
        messageNotifySwitch6.setIcon(R.mipmap.ic_msg_push_else);
        messageNotifySwitch6.setTitle(getResources().getString(R.string.item_msg_app_notify));
        // The last row has no stored state or caption; it only leads to AppMessageActivity.
        messageNotifySwitches.add(messageNotifySwitch6);
        adapter = new MessageAdapter(getBaseContext(), messageNotifySwitches);
        lvContent.setAdapter(adapter);
        // onCheckedChanged casts each button's tag to an int row index, so the adapter must tag
        // each switch with its position.
        adapter.setOnCheckedChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0–2 are switch rows handled in onCheckedChanged, so clicks on them do nothing
        // here.
        switch (position) {
            case 3:
                startActivity(new Intent(this, SedentaryReminderActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, DoNotDisturbActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, AppMessageActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must be an Integer, or the unboxing cast fails. The model is updated first so a
        // later redraw keeps the new state.
        int pos = (int) buttonView.getTag();
        messageNotifySwitches.get(pos).setOn(isChecked);
        switch (pos) {
            case 0:
                // The flag is saved before the permission check. Example: the user turns SMS on
                // without RECEIVE_SMS, so "notifySms" becomes true and the dialog opens.
                // Cancelling sets it back to false and redraws the row as off.
                AppSP.setBoolean(getBaseContext(), "notifySms", isChecked);
                if (isChecked) {
                    validSMSPermission();
                }
                break;
            case 1:
                AppSP.setBoolean(getBaseContext(), "notifyTelephone", isChecked);
                if (isChecked) {
                    validPhoneStatePermission();
                }
                break;
            case 2:
                AppSP.setBoolean(getBaseContext(), "notifyBluetoothDisconnect", isChecked);
                // The new state goes to the bracelet at once, whether the switch was turned on or
                // off.
                CmdHelper.antiLost(this, bleBracelet.getName(), isChecked);
                break;
        }
    }

    /**
     * Returns true when RECEIVE_SMS is held. Otherwise it shows the explanation dialog and returns
     * false, and the system prompt appears only if the user confirms.
     */
    private boolean validSMSPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            showSMSPermissionAlert();
            return false;
        } else {
            return true;
        }
    }

    private boolean validPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            showPhoneStatePermissionAlert();
            return false;
        } else {
            return true;
        }
    }

    /**
     * A dialog with two outcomes: confirm starts the system request, and cancel undoes the switch.
     */
    private void showSMSPermissionAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.dialog_sms_permission_title);
        alert.setMessage(R.string.dialog_sms_permission_message);
        alert.setPositiveButton(R.string.dialog_sms_permission_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The answer arrives in onRequestPermissionsResult under PERMISSION_SMS.
                ActivityCompat.requestPermissions(MessageActivity.this,
                        new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_SMS);
            }
        });
        alert.setNegativeButton(R.string.dialog_sms_permission_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Declining here undoes the SMS switch without asking the system.
                cancelSMSOpenStatus();
            }
        });
        alert.show();
    }

    private void showPhoneStatePermissionAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.dialog_read_phone_state_permission_title);
        alert.setMessage(R.string.dialog_read_phone_state_permission_message);
        alert.setPositiveButton(R.string.dialog_read_phone_state_permission_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The answer arrives in onRequestPermissionsResult under
                // PERMISSION_READ_PHONE_STATE.
                ActivityCompat.requestPermissions(MessageActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_PHONE_STATE);
            }
        });
        alert.setNegativeButton(R.string.dialog_read_phone_state_permission_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Declining here undoes the telephone switch without asking the system.
                cancelReadPhoneStateOpenStatus();
            }
        });
        alert.show();
    }

    /**
     * Resets row 0 in the list, in storage and on screen. notifyDataSetChanged redraws the switch
     * so it shows off.
     */
    private void cancelSMSOpenStatus() {
        messageNotifySwitches.get(0).setOn(false);
        AppSP.setBoolean(getBaseContext(), "notifySms", false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same reset as for SMS, for row 1 and the "notifyTelephone" key.
     */
    private void cancelReadPhoneStateOpenStatus() {
        messageNotifySwitches.get(1).setOn(false);
        AppSP.setBoolean(getBaseContext(), "notifyTelephone", false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_SMS:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // Only index 0 is checked because each request asks for a single permission.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    cancelSMSOpenStatus();
                }
                break;
            case PERMISSION_READ_PHONE_STATE:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    cancelReadPhoneStateOpenStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the SMS and phone checks, this asks the system directly without an explanation
     * dialog, and nothing here reacts to the answer.
     */
    private boolean validStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }
}
