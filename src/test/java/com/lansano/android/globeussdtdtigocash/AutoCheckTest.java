/*
 * Follows the auto-check chain. Main's box writes pref_bool and asks for CallDetectService. The
 * started service arms a repeating alarm for ServiceRunningChecker and toasts incoming and
 * outgoing calls. The checker starts the service again when the activity manager doesn't list it,
 * and stops it once the box is off. Robolectric only records start requests, so each test builds
 * the services itself from the recorded intents.
 */
package com.lansano.android.globeussdtdtigocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lansano.android.globeussdtdtigocash.androidcalls.CallDetectService;
import com.lansano.android.globeussdtdtigocash.androidcalls.CallHelper;
import com.lansano.android.globeussdtdtigocash.androidcalls.ServiceRunningChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoCheckTest {

	private Application app;
	private Main main;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// On a phone a service whose onBind returns null is never connected.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, CallDetectService.class));
		main = MainTest.startMain("51502");
	}

	/** Ticks or unticks Main's box and returns the service start that it asked for. */
	private Intent toggleAutoCheck(boolean on) {
		main.findViewById(R.id.cbAuto).performClick();
		// The default is the opposite of the expected value, so the assert fails unless the click
		// actually wrote pref_bool.
		assertEquals(on, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_bool", !on));
		// Each toggle must produce its own start request for the service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CallDetectService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private boolean outgoingReceiverRegistered() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof CallHelper.OutgoingReceiver) {
				return true;
			}
		}
		return false;
	}

	private ServiceController<ServiceRunningChecker> checkerFromAlarm() {
		// Rebuilds the checker from the PendingIntent of the first alarm, as if that alarm had
		// fired.
		Intent intent = shadowOf(alarms().get(0).operation).getSavedIntent();
		return Robolectric.buildService(ServiceRunningChecker.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void tickingStartsTheServiceThatArmsTheCheckerAndWatchesCalls() {
		Intent started = toggleAutoCheck(true);
		Robolectric.buildService(CallDetectService.class, started).create().startCommand(0, 1);
		assertEquals("Auto check enabled", ShadowToast.getTextOfLatestToast());

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// RTC_WAKEUP every 2000 ms.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(2000, alarm.interval);
		assertEquals(ServiceRunningChecker.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "09170000001");
		// Idling the main looper delivers the call-state callback before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Incoming: 09170000001", ShadowToast.getTextOfLatestToast());

		// Goes to the OutgoingReceiver that the running service registered.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "*143#"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Outgoing: *143#", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCheckerRestartsTheServiceOnlyWhenItIsMissing() {
		Robolectric.buildService(CallDetectService.class, toggleAutoCheck(true)).create().startCommand(0, 1);
		// No running services are listed yet, so the checker asks for CallDetectService.
		checkerFromAlarm();
		assertEquals(CallDetectService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Once the activity manager lists the service, the checker must not start it again.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, CallDetectService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		checkerFromAlarm();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void untickingStopsTheServiceAndTheChecker() {
		ServiceController<CallDetectService> service = Robolectric
				.buildService(CallDetectService.class, toggleAutoCheck(true)).create().startCommand(0, 1);
		ServiceController<ServiceRunningChecker> checker = checkerFromAlarm();
		// Clearing the recorded starts leaves only the requests that follow.
		shadowOf(app).clearStartedServices();

		// A second start command with pref_bool false makes the service stop itself, unbind one
		// connection and cancel the alarm.
		service.withIntent(toggleAutoCheck(false)).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(alarms().isEmpty());
		// Destroying the service unregisters the outgoing receiver and stops call toasts. A new
		// ringing state therefore leaves the latest toast unchanged.
		service.destroy();
		assertEquals("Auto check disabled", ShadowToast.getTextOfLatestToast());
		assertFalse(outgoingReceiverRegistered());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "09170000001");
		assertEquals("Auto check disabled", ShadowToast.getTextOfLatestToast());

		// With the box off, the checker stops CallDetectService and then itself.
		checker.startCommand(0, 2);
		assertEquals(CallDetectService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(checker.get()).isStoppedBySelf());
	}

	@Test
	public void bootStartsTheService() {
		// No service is built here: a receiver for the boot broadcast only has to ask for
		// CallDetectService.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CallDetectService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
