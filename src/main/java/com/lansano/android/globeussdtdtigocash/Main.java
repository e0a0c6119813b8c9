package com.lansano.android.globeussdtdtigocash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lansano.android.globeussdtdtigocash.androidcalls.CallDetectService;
import com.lansano.android.globeussdtdtigocash.entities.UssdCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: installs the bundled database on first start, lists the codes stored for the
 * SIM's operator and opens AddUSSD. Its box switches the auto check (pref_bool) on and off.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The operator key is read as AddUSSD reads it: no SIM or a non-numeric string gives 0.
		TelephonyManager mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int netOperatorInt;
		try {
			netOperatorInt = Integer.parseInt(mTeleManager.getSimOperator());
		} catch (Exception e) {
			netOperatorInt = 0;
		}

		// createDataBase must run before the first query. It copies the bundled file only when
		// none is installed, so codes added earlier survive a restart.
		DataBaseHelper db = new DataBaseHelper(this);
		List<String> rows = new ArrayList<String>();
		try {
			db.createDataBase();
			for (UssdCode uc : db.getAllUssdByOperatorCode(netOperatorInt)) {
				// Each row is the name, a newline and the code, e.g. "Check balance\n*143#". The
				// tests compare rows in exactly this form.
				rows.add(uc.getName() + "\n" + uc.getCode());
			}
		} catch (IOException e) {
			// On a failed install the list stays empty or partial, and the screen still opens.
			e.printStackTrace();
		}
		db.close();
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));

		findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main.this, AddUSSD.class));
			}
		});

		// CallDetectService reads pref_bool when it starts: it arms the checker's alarm when the
		// box is ticked and stops itself when it is not.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		CheckBox cbAuto = (CheckBox) findViewById(R.id.cbAuto);
		// Auto check stays off until the box has been ticked once.
		cbAuto.setChecked(prefs.getBoolean("pref_bool", false));
		cbAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The same service start serves both ticking and unticking, because the service
				// decides from pref_bool. The value is therefore saved before the start.
				prefs.edit().putBoolean("pref_bool", isChecked).commit();
				startService(new Intent(Main.this, CallDetectService.class));
			}
		});
	}
}
