/*
 * Keeps the login state in the "login" SharedPreferences file: key U holds the username, P the
 * password and D the author record as JSON. saveUSER also copies the username and password onto
 * the shared JsonAPI from MainActivity.init_online, and LogOut clears both places. The dialogs
 * start LoginActivity with startActivityForResult and its REQUEST_CODE, so the context they get
 * must be an Activity. A nickname change goes through JsonAPI.SetUserNickname; on success it
 * rewrites the stored author and refreshes the account view of MainActivity or StoreActivity.
 */
package ir.telnono.tourismagency;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Author;
import bejo.jsonapi.Getter.GetterInterface;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.Res.ResAuthors;

import ir.telnono.tourismagency.adapters.InputDialogEvent;
import ir.telnono.tourismagency.store.StoreActivity;

import java.util.ArrayList;
import java.util.List;

public class Login 
{

	/*
	 *   saveUSER   :   میتواند در دو زمان استفاده شود
	 *  ۱- تغییر ویرایش پروفایل کاربر
	 *  ۲- ورود به حساب کاربری 
	 */
	public static void saveUSER(Context context, String userName, String password, ResAuthors author)
	{
		// commit writes synchronously, so getUSER sees the new values as soon as this method
		// returns.
		SharedPreferences share = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("U", userName );
		edit.putString("P", password );
		// A null author is stored as an empty string; getUSER then gets no author back from it.
		edit.putString("D", (author == null ? "" : author.StrJSON()) );
		
		JsonAPI JA=MainActivity.init_online( context );
		JA.USERNAME = userName;
		JA.PASSWORD = password;
		
		edit.commit();
	}
	
	
	public static boolean checkLogin( Context context )
	{
		USER user = getUSER(context);
		// All three parts must be present: both credentials non-empty and an author parsed from D.
		if(user!=null && user.author != null && user.Pass.isEmpty() == false && user.User.isEmpty() == false)
			return true;
		return false;
	}
	
	/**
	 * Never returns null; missing keys give empty strings, and author stays null when D cannot be
	 * parsed or holds no author list.
	 */
	public static USER getUSER( Context context )
	{
		SharedPreferences share = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		
		USER user = new USER();
		user.User = share.getString("U", "");
		user.Pass = share.getString("P", "");
		
		ResAuthors resAuthors = new ResAuthors( share.getString("D", "")  );
		
		if( resAuthors.hasError() == false && resAuthors.authors != null )
		{
			// Only the first author is kept; the list is assumed to be non-empty.
			user.author = resAuthors.authors.get(0);
		}
		
		
		return user;
	}
	
	
	

	
	public static void LogOut( Context context )
	{
		MainActivity.init_online( context ).USERNAME = "";
		MainActivity.init_online( context ).PASSWORD = "";
		SharedPreferences share = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Clears every key in the file, not only U, P and D.
		share.edit().clear().commit();
	}
	
	
	
	public static void showLOGIN( Context context )
	{
		Intent intent = new Intent(context, LoginActivity.class);
		((Activity)context).startActivityForResult(intent, LoginActivity.REQUEST_CODE);
	}
	
	public static void showLOGINorEXIT( final Context context )
	{		
		List<Pair<String, View.OnClickListener>> Btns= new ArrayList<Pair<String, View.OnClickListener>>();
		
		
		View.OnClickListener btn_exit =  new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Matches the exact class, so subclasses of MainActivity or StoreActivity fall
				// through to a plain finish.
				if( context.getClass().equals(MainActivity.class) )
				{
					((MainActivity)context).FINISH_STRONG();
				}
				else if( context.getClass().equals(StoreActivity.class) )
				{
					((StoreActivity)context).FINISH_STRONG();
				}
				else
					((Activity)context).finish();		
				
			}
		};
		
		View.OnClickListener btn_login =  new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LoginActivity.class);
				((Activity)context).startActivityForResult(intent, LoginActivity.REQUEST_CODE);
			}
		};
		
		Btns.add(  new Pair<String, View.OnClickListener>( context.getString( R.string.exit_label ), btn_exit ) );
		Btns.add(  new Pair<String, View.OnClickListener>( context.getString( R.string.login ), btn_login )  );
		
		// Buttons are passed in list order, exit first and then login. The dialog cannot be
		// dismissed without choosing one.
		Dialog dialog = Config.showQuest(context.getString(R.string.error), context.getString( R.string.login_should  ), context, Btns);
		dialog.setCancelable( false );
		dialog.setCanceledOnTouchOutside(false);	
		
	}
	

	
	
	
	/*
	 *   editUserNickName    :  ویرایش یا اضافه کردن نام کاربری 
	 */
	public static void editUserNickName( final Context context )
	{
		final USER user = getUSER(context);
		
		if( user.User == "" || user.Pass == "" )
		{ // اگر وارد حساب کاربری خود نشده بود
			showLOGIN(context);
		}
		else
		{	
			// نمایش کادر ویرایش نام مستعار
			 Config.showInputDialog( context , context.getString(R.string.edit_nickname), "", new InputDialogEvent()
			{
					@Override
					public void onOK( Dialog dialog, String txt, float rate  )
					{	
						// saveNikeName decides whether the dialog closes; a short name or missing
						// network leaves it open.
						saveNikeName( user, context,txt, dialog);					
						super.onOK(dialog, txt, rate);
					}
					

					@Override
					public void onShow(Dialog dialog) {
						TextView text=(TextView)dialog.findViewById(R.id.input_dialog_text);
						text.setLines(1);
						text.setMaxLines(1);
						text.setMaxEms(1);
						text.setSingleLine(true);
						// Pre-fills the field with the current display name; the filter below caps
						// input at 25 characters.
						text.setText( JA_Config.getAuthorName( user.author) );
						
						 InputFilter[] filterArray = new InputFilter[1];
						 filterArray[0] = new InputFilter.LengthFilter( 25 );
						 text.setFilters(filterArray);
						
						super.onShow(dialog);
					}


					@Override
					public void onChangeText(EditText editText, Dialog dialog) {
						
						super.onChangeText(editText, dialog);
					}
			},  true );			
		}
	}
	
	
	// ذخیره کردن نام کاربری در وردپرس
	protected static void saveNikeName( final USER user ,  final  Context context, final String txt ,    Dialog dialog  )
	{
		// Names under four characters and a missing network only show a toast. The dialog is
		// dismissed only when the request is actually sent.
		if( txt.length() < 4 )
		{
			Config.showToastDefault( context , context.getString(R.string.is_short_string)  );			
		}
		else if(Config.isNetworkConnected(context) == false)
		{
			Config.showToastDefault( context ,context.getString(R.string.connect_network));
		}	
		else
		{
			dialog.dismiss();
			final ProgressDialog progress = Config.showProgressDialog(context, false);
			JsonAPI JA = MainActivity.init_online( context );
			
			//- درخواست ثبت - ویرایش اطلاعات کاربر
			JA.SetUserNickname(txt,new GetterInterface<ResAuthors>()
			{
				@Override
				public void OnError(String Data, ApiError err) 
				{
					progress.dismiss();	
					Config.showToastDefault( context ,err.ErrorMessage);
					super.OnError(Data, err);
				}
				
				@Override
				public void OnLogin(String RegisterURL) 
				{
					progress.dismiss();	
					super.OnLogin(RegisterURL);
				}
				
				@Override
				public void OnFinish( ResAuthors data ) 		
				{
					// بستن کادر انتظار
					progress.dismiss();		
					// Only a response with exactly one author counts as success. The stored
					// credentials are read back so that saveUSER keeps them while replacing the
					// author record.
					if( data.authors.size() == 1 )
					{
						USER us= Login.getUSER( context );
						Login.saveUSER(context, us.User, us.Pass, data);		
						
						if( context instanceof MainActivity )
						{
							 ((MainActivity) context).initUserAccount();
						}
						
						 else if( context instanceof StoreActivity )
						 {
							 ((StoreActivity) context).initUserAccount();
						 }
					}
					
					super.OnFinish(data);
				}	
				
				@Override
				public void OnStrat() 
				{
					// The progress dialog is created hidden and shown here, when the request
					// starts.
					progress.show();
					super.OnStrat();
				}			
			});	
		}			
	}

	
	
	/**
	 * Holder filled by getUSER: empty strings and a null author mean nothing is stored.
	 */
	public static class USER
	{
		public Author author = null;
		public String User="";
		public String Pass="";
	}	
}
