/*
 * Lets the user make the bound bracelet signal itself. Tapping the search area sends the find
 * command through the shared CommandManager when a connection is up; otherwise it shows a
 * not-connected toast.
 */
package com.obdetra.sport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdetra.sport.R;
import com.obdetra.sport.application.App;
import com.obdetra.sport.bean.bluetoothdevice.CommandManager;

public class SearchConnectedActivity extends TitleActivity implements View.OnClickListener {
	
	private RelativeLayout search_rl;
	private CommandManager	manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_connected);
		initTitleBar(this, R.string.title_func_search_bracelet);
		search_rl = (RelativeLayout) findViewById(R.id.search_rl);
		manager = 	CommandManager.getInstance(this);	
		search_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// App.mConnected is read at tap time, so the check reflects the connection state at that
		// moment, not when the page opened.
		if (App.mConnected) {
			manager.findBand();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.disconnected_to_bound), Toast.LENGTH_SHORT).show();
		}	
	}

}
