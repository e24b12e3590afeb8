/*
 * Checks the registration form, sends user name, password and email through JsonAPI, and on a
 * reply carrying exactly one author saves that account as the logged-in user and closes the
 * screen. A progress dialog is shown when the request starts and dismissed on each outcome.
 */
package ir.telnono.tourismagency;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAuthors;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Creates a site account (user name, email, password). On success the user is logged in with it,
 * as LoginActivity does, and the screen closes.
 */
public class RegisterActivity extends AppCompatActivity {
	EditText _userText;
	EditText _emailText;
	EditText _passwordText;
	private ProgressDialog progress = null;

	/**
	 * Kept in fields because OnFinish, which runs after the request returns, saves these as the
	 * login.
	 */
	String UserName = "";
	String Password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		_userText = (EditText) findViewById(R.id.register_input_username);
		_emailText = (EditText) findViewById(R.id.register_input_email);
		_passwordText = (EditText) findViewById(R.id.register_input_password);

		this.setTitle("");
	}

	public void register(View v) {
		if (!validate())
			return;

		UserName = _userText.getText().toString().trim();
		Password = _passwordText.getText().toString();
		String mail = _emailText.getText().toString().trim();
		// The dialog is only created here; the request's OnStrat shows it.
		progress = Config.getProgressDialog(this, R.string.waiting, false);

		JsonAPI JA = MainActivity.init_online(this);
		JA.GetUserRegister(UserName, Password, mail, new GetterInterface<ResAuthors>() {
			@Override
			public void OnStrat() {
				progress.show();
			}

			@Override
			public void OnError(String Data, ApiError err) {
				progress.dismiss();
				Config.showToastDefault(RegisterActivity.this, err.ErrorMessage);
			}

			@Override
			public void OnLogin(String RegisterURL) {
				// A login demand has no meaning while registering, so it is reported as a load
				// error.
				progress.dismiss();
				Config.showToastDefault(RegisterActivity.this, getString(R.string.error_load_data));
			}

			@Override
			public void OnFinish(ResAuthors data) {
				progress.dismiss();
				// Exactly one author is taken as the new account; a null list, none or several is
				// treated as a failure.
				if (data.authors != null && data.authors.size() == 1) {
					// the new account is the logged-in user from now on
					Login.saveUSER(RegisterActivity.this, UserName, Password, data);
					Config.showToastDefault(RegisterActivity.this, getString(R.string.register_ok));
					finish();
				} else {
					Config.showToastDefault(RegisterActivity.this, getString(R.string.error_load_data));
				}
			}
		});
	}

	public boolean validate() {
		// Every check runs even after one fails, so the network toast and all field errors show at
		// once.
		boolean valid = true;

		if (!Config.isNetworkConnected(this)) {
			Config.showToastDefault(this, getString(R.string.connect_network), Gravity.CENTER);
			valid = false;
		}

		String user = _userText.getText().toString().trim();
		String mail = _emailText.getText().toString().trim();
		String password = _passwordText.getText().toString();

		// User names need at least 2 characters after trimming; passwords need at least 6 and are
		// not trimmed, so a space counts toward the 6.
		if (user.length() < 2) {
			_userText.setError(getString(R.string.error_username));
			valid = false;
		} else {
			_userText.setError(null);
		}

		if (!Config.isValidEmail(mail)) {
			_emailText.setError(getString(R.string.register_error_email));
			valid = false;
		} else {
			_emailText.setError(null);
		}

		if (password.length() < 6) {
			_passwordText.setError(getString(R.string.error_password));
			valid = false;
		} else {
			_passwordText.setError(null);
		}

		return valid;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
