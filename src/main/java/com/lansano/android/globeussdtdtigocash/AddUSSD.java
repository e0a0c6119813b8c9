/*
 * Screen for adding a user-defined USSD code for the current SIM operator. onCreate loads the
 * categories from DataBaseHelper into a spinner, and as the code is typed it adds one message
 * field for each 'n' or 'N' placeholder. On validate, checkInfo checks the name, the code's form,
 * duplicates for this operator and the category. The row is then inserted and Main is started. If
 * the sync box is ticked and custom rows exist, doLogin posts the fields on a background thread.
 */
package com.lansano.android.globeussdtdtigocash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansano.android.globeussdtdtigocash.adapters.CustomAdapter;
import com.lansano.android.globeussdtdtigocash.entities.SpinnerModel;
import com.lansano.android.globeussdtdtigocash.entities.UssdCode;
import com.lansano.android.globeussdtdtigocash.entities.UssdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class AddUSSD extends Activity {
	
	
	/**
	 * Backs the spinner: index 0 is a placeholder row, followed by one row per UssdType in query
	 * order. Spinner positions therefore index straight into this list when the category id is
	 * read.
	 */
	public ArrayList<SpinnerModel> CustomListViewValuesArr = new ArrayList<SpinnerModel>();
	CustomAdapter adapter;
	String simOperator;
	List<UssdType> listType = new ArrayList<UssdType>();
	DataBaseHelper db = null;
	/**
	 * Numeric form of the SIM operator string, used as the Operator column in every lookup and
	 * insert. It is 0 when the string can't be parsed.
	 */
	int netOperatorInt = 0;
	/**
	 * The parameter EditTexts in placeholder order, rebuilt on every code edit and read by the
	 * validate button.
	 */
	ArrayList<EditText> myEditTextList;
	CheckBox cbSync;
	Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_add_ussd);

		TelephonyManager mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		simOperator = mTeleManager.getSimOperator();

		try {
			// getSimOperator gives a digit string such as "12345", which parses to 12345. An empty
			// string, for example with no SIM, throws here and falls back to 0.
			netOperatorInt = Integer.parseInt(simOperator);
		} catch (Exception e) {
			netOperatorInt = 0;
		}

		db = new DataBaseHelper(this);
		try {
			// Must run before getAllUssdTypes: it copies the bundled database from assets when
			// none exists yet, so the UssdType table is present.
			db.createDataBase();
			listType.addAll(db.getAllUssdTypes());
			Log.i("test", listType.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		cbSync = (CheckBox) findViewById(R.id.cbSync);
		spinner = (Spinner) findViewById(R.id.spinner);

		// Must follow the listType load and precede the adapter, because it builds the spinner
		// rows from listType.
		setListData();
		Resources res = getResources();
		myEditTextList = new ArrayList<EditText>();
		adapter = new CustomAdapter(getApplicationContext(),
				R.layout.spinner_rows, CustomListViewValuesArr, res);
		spinner.setAdapter(adapter);
		// Both callbacks are empty; the selected category is read from getSelectedItemPosition
		// only when validate is pressed.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}

		});

		Button but = (Button) findViewById(R.id.validate_button);

		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.name_ussd))
						.getText().toString();
				String code = ((EditText) findViewById(R.id.code_ussd))
						.getText().toString();
				String example = ((EditText) findViewById(R.id.et_example))
						.getText().toString();

				String messages = "";

				if (checkInfo(name,
						code,
						CustomListViewValuesArr.get(spinner
								.getSelectedItemPosition()).getId())) {

					// Parameter messages are joined with '%'
					for (EditText et : myEditTextList) {
						if (!messages.equals("")) {
							messages = messages + "%";
						}

						// A parameter field cleared to blank is stored as "Enter number :" so the
						// '%' list keeps one slot per parameter. For two untouched fields the
						// result is "Enter Number 1 :%Enter Number 2 :".
						if (et.getText().toString().trim().equals("")) {
							messages = messages + "Enter number :";
						} else {
							messages = messages + et.getText().toString();
						}
					}

					// The code is stored in upper case, the form that the duplicate checks look up, so
					// "*1n#" is saved as "*1N#".
					db.insertUssd(
							name,
							code.toUpperCase(),
							CustomListViewValuesArr.get(spinner
									.getSelectedItemPosition()).getId(),
							netOperatorInt, example, messages);
					if (cbSync.isChecked()) {
						List<UssdCode> codes = db.getCustomUssd();

						// The query only counts custom rows joined to a type. The post sends the
						// code as typed rather than upper-cased, with the raw operator string.
						if (codes.size() > 0)

							doLogin(simOperator,
									name,
									code,
									example,
									CustomListViewValuesArr.get(spinner
											.getSelectedItemPosition()).getId());
					}
					// Runs only after a successful insert. When validation fails the screen stays
					// open and shows the error labels.
					startActivity(new Intent(AddUSSD.this, Main.class));
				}

				Log.i("test", "validate");

			}
		});

		final EditText et_code = (EditText) findViewById(R.id.code_ussd);
		final EditText et_name = (EditText) findViewById(R.id.name_ussd);
		et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				Log.i("test", "editor");
				// Returning false lets the default editor action proceed.
				return false;
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", "text changed1" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("test", "text changed2" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("test", "text changed3" + s);

				EditText et_example = (EditText) findViewById(R.id.et_example);
				// Copies the code into the example field as a starting value. Because this watcher
				// is on the code field only, this does not re-trigger it.
				et_example.setText(s);

				Pattern p = Pattern.compile("n");
				Matcher m = p.matcher(s);

				Pattern p2 = Pattern.compile("N");
				Matcher m2 = p2.matcher(s);

				// Each 'n' or 'N' in the code is a parameter placeholder
				int count = 0;
				while (m.find()) {
					count++;
				}

				while (m2.find()) {
					count++;
				}

				LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
				// Old fields are removed and the list cleared first, so fields from earlier text
				// never survive a rebuild.
				ll.removeAllViews();
				myEditTextList.clear();

				// Fields appear only for a code CheckCode accepts, which also rejects a code
				// already stored for this operator. For "*123*n*N#", count is 2 and two pairs are
				// added, each an EditText followed by its label.
				if (CheckCode(s.toString())) {

					for (int i = 0; i < count; i++) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						EditText et = new EditText(getApplicationContext());
						et.setSingleLine();
						et.setMaxLines(1);
						et.setText("Enter Number " + (i + 1) + " :");
						et.setTextSize(12);
						TextView tv = new TextView(getApplicationContext());
						tv.setText("Message for parameter " + (i + 1) + " :");
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setTextSize(10);
						ll.addView(et, lp);
						ll.addView(tv, lp);

					}
				}

				// Walks the children in order and keeps only the EditTexts, so list index i is
				// parameter i+1.
				for (int i = 0; i < ll.getChildCount(); i++) {
					if (ll.getChildAt(i) instanceof EditText) {
						myEditTextList.add((EditText) ll.getChildAt(i));
					}
				}
				Log.i("test", "myEditTxtList size = " + myEditTextList.size());
			}
		});

	}

	/**
	 * Validates every field and writes an error or empty text into its label, so all problems show
	 * at once. An invalid character returns at once, though: for "*1a#" the name label is set, the
	 * code label reads "Invalid code", and the category label is left as it was.
	 */
	public Boolean checkInfo(String name, String code, int categoryId) {
		Boolean result = true;
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_code = (TextView) findViewById(R.id.tv_code);
		TextView tv_spinner = (TextView) findViewById(R.id.tv_spinner);
		if (name.length() == 0) {
			tv_name.setText("You must enter a name!");
			result = false;
		} else {
			if (db.ussdNameExist(name, netOperatorInt)) {
				tv_name.setText("Name already exists!");
				result = false;
			} else {
				tv_name.setText("");
			}

		}

		if (code.length() != 0) {
			for (int j = 0; j < code.length(); j++) {
				char x = code.charAt(j);
				if (Character.isDigit(x) || x == '*' || x == '#' || x == 'N'
						|| x == 'n')
					continue;
				tv_code.setText("Invalid code");
				result = false;
				return result;
			}
			// Upper-cased to match how insertUssd stores codes, so "*1n#" clashes with a stored
			// "*1N#".
			if (db.ussdCodeExist(code.toUpperCase(), netOperatorInt)) {
				tv_code.setText("Code already exists!");
				result = false;
			} else {
				if ((code.charAt(0) == '*' || code.charAt(0) == '#')
						&& code.charAt(code.length() - 1) == '#') {
					tv_code.setText("");
				} else {
					tv_code.setText("The code must begin with '*' or '#' and end with '#' !");
					result = false;
				}

			}

		} else {
			tv_code.setText("You must enter a code!");
			result = false;
		}

		if (categoryId == 0) {
			tv_spinner.setText("You must select a category!");
			result = false;
		} else {
			// Category 1 is allowed only while the operator has no row with UsdType 1, which keeps
			// it to a single balance code.
			if (categoryId == 1) {
				if (db.getBalanceCountByOperator(netOperatorInt) != 0) {
					tv_spinner.setText("You can't have more than 1 Balance Code!");
					result = false;
				} else
					tv_spinner.setText("");
			} else
				tv_spinner.setText("");
		}

		return result;
	}

	/**
	 * Same code rules as checkInfo without touching the labels; it returns false for empty, bad
	 * characters, a duplicate, or wrong start and end characters.
	 */
	private Boolean CheckCode(String code) {
		if (code.length() != 0) {
			for (int j = 0; j < code.length(); j++) {
				char x = code.charAt(j);
				if (Character.isDigit(x) || x == '*' || x == '#' || x == 'N'
						|| x == 'n')
					continue;
				return false;
			}
			if (db.ussdCodeExist(code.toUpperCase(), netOperatorInt)) {
				return false;
			} else {
				if ((code.charAt(0) == '*' || code.charAt(0) == '#')
						&& code.charAt(code.length() - 1) == '#') {
					return true;
				} else {
					return false;
				}

			}

		} else {
			return false;

		}
	}

	public void setListData() {

		// Placeholder shown first in the spinner. Its id is not set here, unlike the real rows.
		SpinnerModel placeholder = new SpinnerModel();
		placeholder.setCategoryName("fff");
		placeholder.setImage(1);
		placeholder.setUrl(" ");
		CustomListViewValuesArr.add(placeholder);

		for (UssdType ussdType : listType) {
			final SpinnerModel row = new SpinnerModel();
			row.setCategoryName(ussdType.getTypeName());
			row.setImage(ussdType.getIconPath());
			row.setUrl(" ");
			// The spinner row carries the type's t_id, which becomes the UsdType column on insert.
			row.setId(ussdType.get_id());
			CustomListViewValuesArr.add(row);

		}

	}

	/**
	 * Hides the soft keyboard for whichever view has focus, and does nothing when none has.
	 */
	public void keyboardControl() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// The system property ussd.submit.url points the submit address elsewhere, such as at the
	// stand-in server in stubs/.
	private static final String UPDATE_URL = System.getProperty("ussd.submit.url",
			"http://203.0.113.10/globeussd/submit.php");

	/**
	 * Runs the post on a new thread so the network call stays off the UI thread. The caller
	 * returns at once and never sees the result.
	 */
	private void doLogin(final String op, final String name,
			final String code, final String example, final int category) {
		final Thread t = new Thread() {
			public void run() {
				final DefaultHttpClient client = new DefaultHttpClient();
				// Limits only the connection attempt to 15 seconds; reading the response has no
				// timeout set here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						15000); // Timeout Limit
				HttpResponse response;
				
				try	{
				final	HttpPost post = new HttpPost(UPDATE_URL);

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("operator", op));
				nvps.add(new BasicNameValuePair("name", name));
				nvps.add(new BasicNameValuePair("code", code));
				nvps.add(new BasicNameValuePair("example", example));
				nvps.add(new BasicNameValuePair("category", String.valueOf(category)));

				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				// Sends the five fields as a UTF-8 form body matching the Content-Type header
				// above.
				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				Log.e("", "done!");
			
					response = client.execute(post);
					HttpEntity r_entity = response.getEntity();
				
				InputStream is = r_entity.getContent();
				// The response body is closed unread, so only sending the request matters.
				is.close();

				if (r_entity != null) {
					r_entity.consumeContent();
				}
				} 
				catch (Exception e) {	
				}
				// Runs after both success and a caught exception, releasing the client's
				// connections.
				client.getConnectionManager().shutdown();
				
				}
		};

		t.start();
	}
}
