/*
 * Works on the database file copied from the bundle. It checks that the copy happens only once and
 * that a reset restores it. It also checks that the modify checks skip the row being edited, and
 * that delete and the balance lookups act on one operator only.
 */
package com.lansano.android.globeussdtdtigocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansano.android.globeussdtdtigocash.entities.UssdCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	private DataBaseHelper db;

	@Before
	public void install() throws Exception {
		db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// Each test starts from the bundled three codes.
		db.createDataBase();
	}

	@Test
	public void theBundledFileIsCopiedOnceAndResetBringsItBack() throws Exception {
		assertEquals(3, db.getAllUssd().size());
		assertTrue(db.getCustomUssd().isEmpty());
		db.insertUssd("Promo", "*5#", 2, 51502, "*5#", "");

		// A second helper's createDataBase must not copy the bundle over the file again, so the
		// inserted row survives.
		DataBaseHelper again = new DataBaseHelper(RuntimeEnvironment.getApplication());
		again.createDataBase();
		assertEquals(4, again.getAllUssd().size());
		assertEquals("Promo", again.getCustomUssd().get(0).getName());

		again.ResetDataBase();
		assertEquals(3, again.getAllUssd().size());
	}

	@Test
	public void modifyChecksDuplicatesAgainstOtherRowsOnly() {
		// Row 0 for 51502 is "Check balance", as MainTest shows.
		UssdCode balance = db.getAllUssdByOperatorCode(51502).get(0);
		int id = balance.get_id();
		// The row with this id is excluded, so only another row's name or code counts as a
		// duplicate.
		assertFalse(db.ussdNameExistModify("Check balance", id, 51502));
		assertTrue(db.ussdNameExistModify("Send money", id, 51502));
		assertFalse(db.ussdCodeExistModify("*143#", id, 51502));
		assertTrue(db.ussdCodeExistModify("*143*1*N#", id, 51502));

		// Type 4 reads back as "Other", and an edited row is expected to become custom.
		db.modifyUssd(id, "Balance", "*144#", 4, 51502, "*144#", "m");
		UssdCode changed = db.getAllUssdByOperatorCode(51502).get(0);
		assertEquals("Balance", changed.getName());
		assertEquals("*144#", changed.getCode());
		assertEquals("Other", changed.getTypeName());
		assertEquals(1, changed.getCustom());
		assertEquals(1, db.getCustomUssd().size());
	}

	@Test
	public void deleteAndBalanceLookUpsFollowTheOperator() {
		assertEquals("*143#", db.getBalanceCodeByOperator(51502));
		assertEquals(1, db.getBalanceCountByOperator(51502));
		// The same code stored under a second operator.
		db.insertUssd("Other balance", "*143#", 1, 51503, "", "");

		// The id passed is 0. The row is matched by code and operator, so only 51502's copy goes.
		db.deleteUssd(0, "*143#", 51502);
		assertEquals(0, db.getBalanceCountByOperator(51502));
		assertEquals("", db.getBalanceCodeByOperator(51502));
		assertFalse(db.ussdCodeExist("*143#", 51502));
		assertTrue(db.ussdCodeExist("*143#", 51503));
		// 51503 already had one balance code before the insert. The table ends at 4 - 1 = 3 rows.
		assertEquals(2, db.getBalanceCountByOperator(51503));
		assertEquals(3, db.getAllUssd().size());
	}
}
