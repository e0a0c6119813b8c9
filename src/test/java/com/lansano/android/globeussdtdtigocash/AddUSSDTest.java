/*
 * Drives the add screen with Robolectric, reaching it from Main for operator 51502 as a user
 * would. The tests check the category spinner, the message fields built while a code is typed, the
 * label each validation fault sets, the stored row and Main's list, and that only a ticked save is
 * posted to the submit address. They expect the three bundled codes to be present at the start of
 * each test.
 */
package com.lansano.android.globeussdtdtigocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lansano.android.globeussdtdtigocash.entities.SpinnerModel;
import com.lansano.android.globeussdtdtigocash.entities.UssdCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.SubmitServer;

@RunWith(RobolectricTestRunner.class)
public class AddUSSDTest {

	private AddUSSD add;

	/** Starts Main for operator 51502, presses its button and builds the screen it started. */
	static AddUSSD openAddScreen() {
		// The screen is built from the intent Main actually started, so any extras Main added are
		// carried over.
		Main main = MainTest.startMain("51502");
		main.findViewById(R.id.add_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddUSSD.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddUSSD.class, next).setup().get();
	}

	/** Fills the name and code and picks the category at that spinner row. */
	static void enter(AddUSSD add, String name, String code, int category) {
		((EditText) add.findViewById(R.id.name_ussd)).setText(name);
		((EditText) add.findViewById(R.id.code_ussd)).setText(code);
		((Spinner) add.findViewById(R.id.spinner)).setSelection(category);
	}

	private String text(int id) {
		return ((TextView) add.findViewById(id)).getText().toString();
	}

	@Before
	public void open() {
		add = openAddScreen();
	}

	@Test
	public void spinnerShowsThePlaceholderThenTheBundledCategories() {
		SpinnerAdapter adapter = ((Spinner) add.findViewById(R.id.spinner)).getAdapter();
		// The first row, id 0, is the placeholder ahead of the four bundled categories, and each
		// id equals its position.
		String[] names = { "fff", "Balance", "Load", "Transfer", "Other" };
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(i, ((SpinnerModel) adapter.getItem(i)).getId());
			View row = adapter.getDropDownView(i, null, null);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.image)).getDrawable());
		}
	}

	@Test
	public void aWellFormedNewCodeGetsOneMessageFieldPerNumber() {
		List<Cursor> cursors = new ArrayList<>();
		// The database is closed first so that the next query reopens it with these params. From
		// then on every cursor the screen opens goes through the factory and is recorded.
		add.db.close();
		add.db.setOpenParams(new SQLiteDatabase.OpenParams.Builder()
				.setCursorFactory((db, driver, table, query) -> {
					Cursor cursor = new SQLiteCursor(driver, table, query);
					cursors.add(cursor);
					return cursor;
				}).build());
		EditText code = (EditText) add.findViewById(R.id.code_ussd);
		LinearLayout ll = (LinearLayout) add.findViewById(R.id.ll);
		// The code has two placeholders, n and N. Each one adds two children to ll and one message
		// field, giving 4 and 2, and the example shows the typed code.
		code.setText("*1*n*N#");
		assertEquals("*1*n*N#", text(R.id.et_example));
		assertEquals(4, ll.getChildCount());
		assertEquals(2, add.myEditTextList.size());

		// Without the closing '#' no fields are built.
		code.setText("*1*n*N");
		assertEquals(0, ll.getChildCount());
		// This code is already stored for 51502, and no fields are built for it.
		code.setText("*143*1*N#");
		assertEquals(0, ll.getChildCount());
		// One lookup is expected for each of the three text changes, and each lookup must close
		// its cursor.
		assertEquals(3, cursors.size());
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void eachFaultShowsItsLabelAndNothingIsSaved() {
		View validate = add.findViewById(R.id.validate_button);
		// An empty form sets all three labels at once.
		validate.performClick();
		assertEquals("You must enter a name!", text(R.id.tv_name));
		assertEquals("You must enter a code!", text(R.id.tv_code));
		assertEquals("You must select a category!", text(R.id.tv_spinner));

		// "Check balance" is a bundled name for 51502, and the letter in "*1a#" makes the code
		// invalid.
		enter(add, "Check balance", "*1a#", 1);
		validate.performClick();
		assertEquals("Name already exists!", text(R.id.tv_name));
		assertEquals("Invalid code", text(R.id.tv_code));

		// "*143#" is 51502's bundled balance code, and category 1 (Balance) allows only one code
		// per operator, so both labels are set.
		enter(add, "Mine", "*143#", 1);
		validate.performClick();
		assertEquals("", text(R.id.tv_name));
		assertEquals("Code already exists!", text(R.id.tv_code));
		assertEquals("You can't have more than 1 Balance Code!", text(R.id.tv_spinner));

		// "1#" breaks the opening rule and "*1*" the closing rule. Category 2 clears the spinner
		// label.
		enter(add, "Mine", "1#", 2);
		validate.performClick();
		assertEquals("The code must begin with '*' or '#' and end with '#' !", text(R.id.tv_code));
		assertEquals("", text(R.id.tv_spinner));
		enter(add, "Mine", "*1*", 2);
		validate.performClick();
		assertEquals("The code must begin with '*' or '#' and end with '#' !", text(R.id.tv_code));

		// After every failed save there is no navigation and still only the three bundled rows.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(3, new DataBaseHelper(add).getAllUssd().size());
	}

	@Test
	public void aValidCodeIsSavedAndMainListsIt() {
		// The typed code uses lowercase n. The first field keeps its text; the blank second field
		// is expected to become the default prompt.
		enter(add, "Promo", "*5*n*n#", 2);
		add.myEditTextList.get(0).setText("Amount :");
		add.myEditTextList.get(1).setText(" ");
		add.findViewById(R.id.validate_button).performClick();

		List<UssdCode> custom = new DataBaseHelper(add).getCustomUssd();
		assertEquals(1, custom.size());
		UssdCode saved = custom.get(0);
		// The stored code is uppercased while the example keeps the typed form. The two messages
		// are joined with '%'.
		assertEquals("*5*N*N#", saved.getCode());
		assertEquals(51502, saved.getOperatorId());
		assertEquals(2, saved.getUssdTypeId());
		assertEquals("*5*n*n#", saved.getExample());
		assertEquals("Amount :%Enter number :", saved.getMessages());
		assertEquals(1, saved.getCustom());

		Intent next = shadowOf(add).getNextStartedActivity();
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		// Position 2 follows the two bundled rows for 51502.
		assertEquals("Promo\n*5*N*N#", MainTest.listed(main).get(2));
	}

	@Test
	public void onlyATickedSaveIsPostedToTheSubmitAddress() throws Exception {
		// The server listens on the port of the address the app is configured to post to.
		URL submit = new URL(System.getProperty("ussd.submit.url"));
		HttpServer server = SubmitServer.start(submit.getPort());
		try {
			// This save leaves cbSync unticked, so it must not be posted. An extra submission
			// would add a line to the GET reply and break the equality below.
			enter(add, "Quiet", "*6#", 3);
			add.findViewById(R.id.validate_button).performClick();
			enter(add, "Promo", "*5*n#", 2);
			((CheckBox) add.findViewById(R.id.cbSync)).setChecked(true);
			add.findViewById(R.id.validate_button).performClick();

			String received = "";
			// The post may arrive after the click returns, so the GET is retried every 100 ms, up
			// to about 10 seconds, until it returns something.
			for (int i = 0; i < 100 && received.isEmpty(); i++) {
				Thread.sleep(100);
				try (InputStream in = submit.openStream()) {
					received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			// Fields arrive in posted order. Unlike the stored row, the posted code keeps the
			// typed lowercase n.
			assertEquals("{operator=51502, name=Promo, code=*5*n#, example=*5*n#, category=2}",
					received);
		} finally {
			server.stop(0);
		}
	}
}
