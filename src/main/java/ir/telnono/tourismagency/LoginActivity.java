/*
 * Login screen that validates the entered username and password and sends them through
 * JsonAPI.GetUserLogin. When exactly one author comes back, it stores the account via
 * Login.saveUSER and closes with RESULT_OK and a LOGIN extra of RESULT_LOGIN_OK. Every other way
 * out goes through the overridden finish, which also returns RESULT_OK but with LOGIN set to -1.
 * Callers must therefore read the extra, not the result code. login and register take a View, the
 * signature used for layout click handlers.
 */
package ir.telnono.tourismagency;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAuthors;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code that Login uses when starting this screen for a result.
     */
    public  static final int REQUEST_CODE=10001;
	/**
	 * Sent as the value of the LOGIN extra, not as the result code.
	 */
	public static final int RESULT_LOGIN_OK = 10002;
	EditText _emailText;
    Button _loginButton;
    EditText _passwordText;
	TextView _signupLink;
	/**
	 * Created in OnStrat; the other callbacks dismiss it, so they depend on OnStrat having run
	 * first.
	 */
	private ProgressDialog progress = null;

	

	
	// نام و رمز عبور وارد شده توسط کاربر
	String  UserName="";
	String Password="";
	/**
	 * Keeps the URL passed to OnLogin.
	 */
	String RegisterLink="";



	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

		
        _loginButton = (Button) findViewById(R.id.logon_button_login);
		_passwordText = (EditText) findViewById(R.id.login_input_password);
		_emailText = (EditText) findViewById(R.id.login_input_email);
		_signupLink = (TextView) findViewById(R.id.login_link_signup);

        this.setTitle("");

    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    // Returning false reports that screen touches were not handled here.
	    return false;
	  }
		
	public void login( View v )
	{
		// validate shows its own errors, so nothing is sent while any check fails.
		if (validate() ) 
		{
			JsonAPI JA=MainActivity.init_online(this);
			// Captured before the request so that checkOKLogin saves exactly what was sent.
			UserName = _emailText.getText().toString();
			Password=_passwordText.getText().toString();
			          
			//ارسال درخواست برای ورود به حساب کاربری
			JA.GetUserLogin( UserName , Password , new GetterInterface<ResAuthors>()
			{
				 @Override
				public void OnError( String Data , ApiError err )
				{
	
					 progress.dismiss();		
	               // عملیت ورود نا موفقیت آمیز بود.
					Config.showToastDefault(LoginActivity.this, getString(R.string.login_invalid_2));
					super.OnError(Data, err);
				}

				@Override
				public void OnStrat() 
				{
					progress = new ProgressDialog(LoginActivity.this);
					progress.setMessage( getString( R.string.login ) );
					progress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
					progress.show();
					super.OnStrat();
				}

				@Override
				public void OnLogin(String RegisterURL)
				{
					progress.dismiss();		
					RegisterLink=RegisterURL;
					Config.showToastDefault(LoginActivity.this, getString( R.string.login_invalid ));
					super.OnLogin(RegisterURL);
				}

				@Override
				public void OnFinish(ResAuthors data)
				{
					progress.dismiss();
					checkOKLogin( data );
					super.OnFinish(data);					
				}					
			});

		}		
	}



	
	/**
	 * Calls super.finish, so no LOGIN extra is set when moving on to registration.
	 */
	public void register(View v)
	{
		Intent intent = new Intent(this, RegisterActivity.class);     
	    startActivity(intent);
	    super.finish();
	}
	
	
	protected void checkOKLogin( ResAuthors data )
	{
		// With any other number of authors the screen stays open and no result is set.
		if(  data.authors.size() == 1 )
		{ // اگر کاربر لاگین شد بـــازگشت به مرحله قبل
			Login.saveUSER(this, UserName, Password, data);			
			Intent intent = new Intent();
			intent.putExtra("LOGIN", RESULT_LOGIN_OK);
			setResult( RESULT_OK , intent  );
			// super.finish skips the override below, so the RESULT_LOGIN_OK result set here is not
			// replaced by -1.
			super.finish();
		}		
	}


	/**
	 * Runs every check instead of stopping at the first, so all errors show at once. The username
	 * needs at least 2 characters and the password at least 6.
	 */
	public boolean validate() {
		boolean valid = true;


	      // A missing network only adds a toast; the field errors below are still set.
	      if( Config.isNetworkConnected( this ) == false )
	      {
	    	  Config.showToastDefault( this , getString( R.string.connect_network ) , Gravity.CENTER );
	    	  valid = false;
	      }
		
		String email = _emailText.getText().toString();
		String password = _passwordText.getText().toString();

		if ( email.isEmpty() || email.length() < 2) {
			_emailText.setError( getString(R.string.error_username) );
			valid = false;
		} else {
			_emailText.setError(null);
		}

		if ( password.isEmpty() || password.length() < 6) {
			_passwordText.setError( getString(R.string.error_password) );
			valid = false;
		} else {
			_passwordText.setError(null);
		}

		return valid;
	}
	
	
	@Override
	public void finish()
	{
		// Back presses and other closes report LOGIN as -1, while the result code stays RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("LOGIN", -1  );
		setResult( RESULT_OK , intent  );
		super.finish();
	}


	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font settings apply to this screen's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

	}
	

}
