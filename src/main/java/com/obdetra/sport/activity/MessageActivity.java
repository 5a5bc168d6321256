/*
 * Shows a list of five message-push categories (messages, calls, WeChat, QQ, other), each with a
 * switch. Tapping a row makes the adapter call mListener with the row's position, and the listener
 * saves that row's switch state as "1" or "0" under a fixed preference key. The order in which
 * initMenu builds the list must match the position cases in mListener, because position alone
 * chooses the key.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.sport.R;
import com.obdetra.sport.adapter.MessageAdapter;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.MenuItem;
import com.obdetra.sport.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_title_list)
public class MessageActivity extends TitleActivity {

    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    @ViewInject(R.id.add_colck_text)
    private TextView add_colck_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this,R.string.title_func_message);
        //最右侧的图标隐藏
        add_colck_text.setVisibility(View.GONE);
        // Builds the rows and connects them to mListener through the adapter.
        initMenu();


    }

    /**
     * Turns all five keys on at once, only when the bracelet is connected and Msg_switch reads
     * back as the same default passed to the lookup. Msg_switch alone is checked as the marker, so
     * existing values for the other four keys are overwritten in that case.
     */
    public void initSwitch(){
        if (App.mConnected){
            if ("".equals(DeviceUtil.getPreferences(this,"Msg_switch","")) ){
                DeviceUtil.setPreferences(this,"Msg_switch","1");
                DeviceUtil.setPreferences(this,"Tel_switch","1");
                DeviceUtil.setPreferences(this,"Wechat_switch","1");
                DeviceUtil.setPreferences(this,"Qq_switch","1");
                DeviceUtil.setPreferences(this,"Other_switch","1");
            }
        }

    }

    private void initMenu(){
        List<MenuItem> menuItemList = new ArrayList<>();

        // List order sets each row's position: 0 message, 1 telephone, 2 WeChat, 3 QQ, 4 other.
        // Adding or reordering rows means updating the cases in mListener too.
        MenuItem menuItem = new MenuItem();
        menuItem.setTitle(getResources().getString(R.string.item_msg_push_msg));
        menuItem.setIcon(R.mipmap.ic_msg_push_msg);
        menuItemList.add(menuItem);

        MenuItem menuItem1 = new MenuItem();
        menuItem1.setIcon(R.mipmap.ic_msg_push_call);
        menuItem1.setTitle(getResources().getString(R.string.item_msg_push_telephone));
        menuItemList.add(menuItem1);

        MenuItem menuItem2 = new MenuItem();
        menuItem2.setIcon(R.mipmap.ic_msg_push_wechat);
        menuItem2.setTitle(getResources().getString(R.string.item_msg_push_wechat));
        menuItemList.add(menuItem2);

        MenuItem menuItem3 = new MenuItem();
        menuItem3.setIcon(R.mipmap.ic_msg_push_qq);
        menuItem3.setTitle(getResources().getString(R.string.item_msg_push_qq));
        menuItemList.add(menuItem3);

        MenuItem menuItem4 = new MenuItem();
        menuItem4.setIcon(R.mipmap.ic_msg_push_else);
        menuItem4.setTitle(getResources().getString(R.string.item_msg_push_else));
        menuItemList.add(menuItem4);

        // The adapter calls mListener back with the row position and the clicked view.
        MessageAdapter adapter = new MessageAdapter(getBaseContext(), menuItemList,mListener);
        lvContent.setAdapter(adapter);
    }
    private MessageAdapter.MyClickListener mListener = new MessageAdapter.MyClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            // The switch is looked up inside the clicked view, and its checked state at the moment
            // of the click is what gets saved.
            Switch switch_item = (Switch) v.findViewById(R.id.switch_item);
            // Example: tapping the third row with its switch checked stores "1" under
            // Wechat_switch; unchecked stores "0". Positions above 4 save nothing.
            switch (position){
                case 0:

                    if (switch_item.isChecked()){
                        DeviceUtil.setPreferences(MessageActivity.this,"Msg_switch","1");
                    }else {
                        DeviceUtil.setPreferences(MessageActivity.this,"Msg_switch","0");
                    }
                    break;
                case 1:
                    if (switch_item.isChecked()){
                        DeviceUtil.setPreferences(MessageActivity.this,"Tel_switch","1");
                    }else {
                        DeviceUtil.setPreferences(MessageActivity.this,"Tel_switch","0");
                    }
                    break;
                case 2:
                    if (switch_item.isChecked()){
                        DeviceUtil.setPreferences(MessageActivity.this,"Wechat_switch","1");
                    }else {
                        DeviceUtil.setPreferences(MessageActivity.this,"Wechat_switch","0");
                    }
                    break;
                case 3:
                    if (switch_item.isChecked()){
                        DeviceUtil.setPreferences(MessageActivity.this,"Qq_switch","1");
                    }else {
                        DeviceUtil.setPreferences(MessageActivity.this,"Qq_switch","0");
                    }
                    break;
                case 4:
                    if (switch_item.isChecked()){
                        DeviceUtil.setPreferences(MessageActivity.this,"Other_switch","1");
                    }else {
                        DeviceUtil.setPreferences(MessageActivity.this,"Other_switch","0");
                    }
                    break;
                default:
                    break;
            }
        }
    };


}
