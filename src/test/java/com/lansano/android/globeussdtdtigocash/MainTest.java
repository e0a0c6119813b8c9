/*
 * Starts Main with a given SIM operator through the package's launch intent and reads its list
 * back as the adapter's items in order. Other tests reuse both helpers.
 */
package com.lansano.android.globeussdtdtigocash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Sets the SIM operator and starts the launcher activity as the launcher would. */
	static Main startMain(String simOperator) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(simOperator);
		// The intent the package manager gives for launching the package, as a home screen would
		// use.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	/**
	 * Returns the items in adapter order, each as "name\ncode".
	 */
	static List<Object> listed(Main main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.list)).getAdapter();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	@Test
	public void startListsTheCodesOfTheSimOperatorOnly() {
		List<Object> rows = listed(startMain("51502"));
		// Of the three bundled codes, two belong to 51502.
		assertEquals(2, rows.size());
		assertEquals("Check balance\n*143#", rows.get(0));
		assertEquals("Send money\n*143*1*N#", rows.get(1));
	}
}
