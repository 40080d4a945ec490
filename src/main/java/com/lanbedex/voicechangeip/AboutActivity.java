/*
 * Shows the stored internal ID and current caller ID on an about screen, and handles a support
 * email (with the log file attached) and a caller ID change. The caller ID change runs in stages:
 * a blocking progress dialog, a server check of whether a change is allowed, a phone-number prompt
 * that normalizes and length-checks the input, then a server update. That update writes the
 * returned value into the GlobalData singleton and redraws the display. Server callbacks post all
 * their dialog and toast work through runOnUiThread.
 */
package com.lanbedex.voicechangeip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanbedex.utils.NumberFormatRules;
import com.lanbedex.utils.PhoneUtil;
import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;
import com.lanbedex.utils.ServerApiCallback;

import java.io.File;
import java.util.List;

/**
 * About Activity
 */
public class AboutActivity extends Activity {

	/**
	 * Application tag for log
	 */
	private static final String TAG = "tagvc";
	
	/**
	 * Shared by correctPhoneClicked and updateServerCallerID: each creates a new dialog and
	 * overwrites this reference, and their callbacks dismiss whichever dialog the field holds when
	 * they run.
	 */
	protected ProgressDialog _progressDlg;
	protected ServerApi _serverApi = new ServerApi();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		getWindow().setNavigationBarColor(Color.BLACK);		
	}	

	/**
	 * Replaces the bullet image's layout params with a square 20dp box aligned to the label's top
	 * and the parent's right edge. Each dp value becomes pixels as density times dp plus 0.5,
	 * truncated, so 20dp at density 2.0 gives (int)40.5 = 40px.
	 */
	protected void setRTLBullet(int bulletID, int lblID) {
		ImageView img = (ImageView) findViewById(bulletID);
		float scale = getResources().getDisplayMetrics().density;
		int bulletSize = (int)((float) 20.0 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bulletSize, bulletSize);

		params.addRule(RelativeLayout.ALIGN_TOP, lblID);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, (int)((float) 6.0 * scale + 0.5f), 0);
		img.setLayoutParams(params);
	}

	/**
	 * Keeps the label's existing RelativeLayout rules and changes only its margins and gravity, so
	 * the cast fails if the label's parent is not a RelativeLayout. With topPadding 10 at density
	 * 1.5 the top margin is (int)15.5 = 15px.
	 */
	protected void setRTLText(int lblResID, int topPadding){
		float scale = getResources().getDisplayMetrics().density;
		TextView lbl;
		RelativeLayout.LayoutParams params;
		lbl = (TextView) findViewById(lblResID);
		params = (RelativeLayout.LayoutParams) lbl.getLayoutParams();

		params.setMargins(
				(int)((float) 5.0 * scale + 0.5f),
				(int)((float) topPadding * scale + 0.5f),
				(int)((float) 35.0 * scale + 0.5f), 0);
		lbl.setLayoutParams(params);
		lbl.setGravity(Gravity.RIGHT);
	}

	/**
	 * New params drop any rules from the layout file and pin the title to the parent's top-right
	 * corner.
	 */
	protected void setRTLTitle(){
		float scale = getResources().getDisplayMetrics().density;
		TextView tv = (TextView) findViewById(R.id.txtTitle);
		tv.setGravity(Gravity.RIGHT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(
				(int)((float) 5.0 * scale + 0.5f),
				(int)((float) 20.0 * scale + 0.5f),
				(int)((float) 5.0 * scale + 0.5f), 0);
		tv.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a caller ID changed in GlobalData elsewhere shows up when the
		// user returns here.
		LanbedexApplication.logTrace(TAG, "About screen");
		
		updateCallerIDDisplay();

		//show ID
		TextView lblUserID = (TextView)findViewById(R.id.lblUserID);		
		String mobile = Prefs.getVal(getApplicationContext(), "internal_id");
		lblUserID.setText(mobile);
	}
	
	/**
	 * Update the display with the current callerID
	 */
	protected void updateCallerIDDisplay() {
		
		//show ID
		String userId = Prefs.getVal(getApplicationContext(), "internal_id");
		((TextView) findViewById(R.id.lblUserID)).setText(userId);
		
		// show Caller ID for purchased credits
		TextView callerIdTxt = (TextView)findViewById(R.id.lblCorrectPhone);
		// When allowChangeCallerID is false, the label and the button are set to GONE so they take
		// no space, and the caller ID text is left unset; nothing here makes them visible again.
		GlobalData gd = GlobalData.getInstance();
		String cid = gd.callerID;
		if (!gd.allowChangeCallerID) {
			findViewById(R.id.lblCorrectPhone).setVisibility(View.GONE);
			findViewById(R.id.btnCorrectPhone).setVisibility(View.GONE);
		} else {
			// callerID must be non-null because isEmpty is called on it; an empty value shows the
			// private-number string instead.
			if (GlobalData.getInstance().callerID.isEmpty()) {
				callerIdTxt.setText(getString(R.string.about_label_phone_private));
			} else {
				callerIdTxt.setText(cid);
			}
		}
	}
	
	/**
	 * Button click
	 * @param view The button pressed
	 */
	public void clickHandler(View view) {
		// Ids other than the three handled below are ignored.
		int id = view.getId();
		if (id == R.id.btnSupport) {
			// support clicked
			emailSupport();
		} else if  (id == R.id.btnCorrectPhone) {
			// save new phone
			correctPhoneClicked();
		} else if (id == R.id.btnBack) {
			finish();
		} 
	}

	/**
	 * Open the more by lanbedex link
	 */
	protected void lanbedexClicked() {
		LanbedexApplication.logTrace(TAG, "more by lanbedex");
		startActivity(new Intent(Intent.ACTION_VIEW, 
        Uri.parse("http://www.vendor.example/more")));
	}
	
	/**
	 * Open the lanbedex Facebook page
	 */
	protected void facebookClicked() {
		LanbedexApplication.logTrace(TAG, "facebook lanbedex");
		startActivity(new Intent(Intent.ACTION_VIEW, 
        Uri.parse("https://www.facebook.com/example.page")));
	}

	/**
	 * Open share via sms intent
	 */
	protected void smsFriend() {
		LanbedexApplication.logTrace(TAG, "send sms");
		
		// SMS content
		String msgText = getString(R.string.about_share_text);
		
		// An smsto: URI with no number opens a messaging app with no recipient filled in; the text
		// travels in the sms_body extra.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		smsIntent.putExtra("sms_body", msgText);
		startActivity(smsIntent);
	}

	private void emailSupport() {
		LanbedexApplication.logTrace(TAG, "email support");
		// Subject / Phone number
		String phoneNumber = Prefs.getVal(getApplicationContext(), "internal_id");
		String selectedPrefix = Prefs.getVal(getApplicationContext(), "sel_prefix");
		// For example, internal ID 12345 and prefix 44 give a subject ending "support for user:
		// 12345 (+44)".
		String subject = ((LanbedexApplication) getApplication()).getAppIdForServer() + " android support for user: " + phoneNumber + " (+" + selectedPrefix + ")";
		String logPath = GlobalData.getInstance().getLogPath();

		//FileProvider
		Uri contentUri = FileProvider.getUriForFile(this,
				"com.lanbedex.voicechangeip.provider",
				new File(logPath));

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@vendor.example"});
		i.putExtra(Intent.EXTRA_SUBJECT , subject);
		i.putExtra(Intent.EXTRA_TEXT    , "");
		i.putExtra(Intent.EXTRA_STREAM, contentUri);
		// Without this grant the receiving mail app could not read the attached log through the
		// content URI.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		i.setPackage("com.google.android.gm"); // force Gmail
		// If the forced package is not installed, startActivity throws ActivityNotFoundException
		// and the fallback below runs.
		try {
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			// The package must be cleared, or the chooser would still be limited to the missing
			// app; if no app handles message/rfc822 at all, a toast is shown.
			i.setPackage(null); // cancel package force
			try {
				Intent chooserIntent = Intent.createChooser(i, "Send Email");
				startActivity(chooserIntent);
			} catch (ActivityNotFoundException ex2) {
				Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();	
			}
		}
	}
	
	/**
	 * Correct phone text clicked
	 */
	protected void correctPhoneClicked() {
		
		LanbedexApplication.logTrace(TAG, "correct phone");

		// The dialog is shown before the price-plan check, so even the plan-0 path briefly opens
		// and then dismisses it.
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage(getString(R.string.general_processing));
		_progressDlg.setIndeterminate(true);
		// The dialog cannot be cancelled, so it stays up until the price-plan check or one of the
		// callback paths dismisses it.
		_progressDlg.setCancelable(false);
		_progressDlg.show();
    	
		String tip = String.valueOf(ServerApi.calcTip(Prefs.getVal(getApplicationContext(), "internal_id")));

		// With price plan 0 the request ends here: no server call is made and the user sees no
		// message.
		if (GlobalData.getInstance()._pricePlan == 0) {
			LanbedexApplication.logTrace(TAG, "correct phone price plan 0");
			_progressDlg.dismiss();
			return;
		}

		// check if can change CallerID:
		ServerApi.canChangeCallerid(this, new ServerApiCallback() {
			// Index 0 "0" means success. Index 1 is then parsed as a number (0 means not allowed),
			// and index 2 holds the message shown when refused. So ["0","0","msg"] shows msg in an
			// alert, ["0","1","x"] opens the phone prompt, and any other status shows a toast. A
			// non-numeric index 1 throws NumberFormatException, and fewer than three entries
			// throws IndexOutOfBoundsException.
			public void onSuccess(Activity activity, List<String> result) {
				if (result.get(0).equals("0")) {
					int canchangenumber = Integer.valueOf(result.get(1));
					final String errorMsg = result.get(2);
					if (canchangenumber == 0) {
						// Posting through runOnUiThread keeps the dialog work on the main thread,
						// whichever thread delivers the callback.
						runOnUiThread(new Runnable() {
							public void run() {
								LanbedexApplication.logTrace(TAG, "correct phone: not allowed");
								_progressDlg.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
								builder.setTitle("");
								builder.setCancelable(false);
								builder.setMessage(errorMsg);
								// The empty listener leaves only the default behaviour of closing
								// the dialog.
								builder.setNeutralButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
								AlertDialog alert = builder.create();
								alert.show();
								Log.d(TAG, errorMsg);

							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								_progressDlg.dismiss();

								getCallerID();
								Log.d(TAG, "ask user for callerID");
							}
						});
					}

				} else {
					runOnUiThread(new Runnable() { 
					    public void run() { 
					    	LanbedexApplication.logTrace(TAG, "correct phone error");
					    	_progressDlg.dismiss();
					    	Toast.makeText(getApplicationContext(), "Error completing the request - please contact support",
								Toast.LENGTH_LONG).show();
					    } 
					}); 
				}
			}

			// Only the progress dialog is closed; the user sees no error, and the exception is not
			// logged.
			public void onFailure(Exception ex) {
				runOnUiThread(() -> {
					LanbedexApplication.logTrace(TAG, "can change callerid html error");
					_progressDlg.dismiss();
				});
			}
			
		});
	}

	protected void getCallerID() {
		LanbedexApplication.logTrace(TAG, "correct phone: enter phone screen");
		AlertDialog.Builder alert = new AlertDialog.Builder(AboutActivity.this);
		alert.setCancelable(true);
		alert.setTitle(getString(R.string.about_correct_phone_title));
		alert.setMessage(getString(R.string.about_correct_phone_text1) + '\n' + getString(R.string.about_correct_phone_text2));

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		// The phone input type opens a dial-pad keyboard, but it does not restrict what text ends
		// up in the field.
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		alert.setView(input);

		alert.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Concatenating with "" turns the Editable into a String.
				String callerID = "" + input.getText();

				// Empty input skips cleaning and length checks and goes straight to the server as
				// an empty caller ID.
				if (callerID.isEmpty()) {
					updateServerCallerID(callerID);
				} else {
					String selectedPrefix = Prefs.getVal(getApplicationContext(), "sel_prefix");
					String number = PhoneUtil.cleanNumber(callerID, selectedPrefix, getApplicationContext());
					String selectedCountry = Prefs.getVal(getApplicationContext(), "sel_country");

					// Get global destination
					String globalDest = selectedPrefix + number;

					NumberFormatRules.NumberFormatRule phoneFormat = PhoneUtil.getPhoneLen(globalDest, selectedPrefix);
					// With no matching format rule, only a generic toast is shown and nothing is
					// sent.
					if (phoneFormat == null) {
						Toast.makeText(getApplicationContext(), "Unspecified error", Toast.LENGTH_LONG).show();
					} else if(globalDest.length() < phoneFormat.minLen) {
						LanbedexApplication.logTrace(TAG, "Try to change to incorrect number (too short): " + globalDest + " original: " + callerID);
						String errorCode = getString(R.string.number_format1) + "\n" + number + "\n";
						errorCode += getString(R.string.number_format2) + "\n" + selectedCountry + "\n\n";
						errorCode += getString(R.string.number_format4);
						showError(errorCode);
					} else if(globalDest.length() > phoneFormat.maxLen) {
						LanbedexApplication.logTrace(TAG, "Try to change to incorrect number (too long): " + globalDest + " original: " + callerID);
						String errorCode = getString(R.string.number_format1) + "\n" + number + "\n";
						errorCode += getString(R.string.number_format3) + "\n" + selectedCountry;
						showError(errorCode);
					} else {
						// Only a number whose length is within both bounds reaches the server.
						updateServerCallerID(globalDest);
					}
				}
			}
		});

		// A null listener means Cancel just closes the prompt.
		alert.setNegativeButton(getString(R.string.general_cancel), null);
		alert.show();
	}

	/**
	 * Display an error with a close button
	 * @param errMsg
	 */
	public void showError(String errMsg) {
		// The close button's empty listener only dismisses the dialog; the dialog can also be
		// cancelled with back.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.general_error));
		alert.setMessage(errMsg);
		alert.setCancelable(true);
		alert.setNegativeButton(R.string.general_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    }); 
		AlertDialog alertDlg = alert.create();
		alertDlg.show();
	} 
	
	
	/**
	 * Sends callerID to the server and, on status "0", takes index 1 of the result as the new
	 * caller ID. Index 1 is the value the server returns, which may differ from the number that
	 * was sent. Any other status shows the support toast, and a failure only closes the progress
	 * dialog.
	 */
	protected void updateServerCallerID(String callerID) {
		
		_progressDlg = new ProgressDialog(this);
		_progressDlg.setMessage(getString(R.string.general_processing));
		_progressDlg.setIndeterminate(true);
		_progressDlg.setCancelable(false);
		_progressDlg.show();
    	
		String tip = String.valueOf(ServerApi.calcTip(Prefs.getVal(getApplicationContext(), "internal_id")));
		ServerApi.updatecallerid(this, callerID, new ServerApiCallback() {
			public void onSuccess(Activity activity, List<String> result) {
				if (result.get(0).equals("0")) {
					// GlobalData is written before the UI runnable is posted, so
					// updateCallerIDDisplay reads the new value when it runs.
					GlobalData.getInstance().callerID = result.get(1);
					runOnUiThread(new Runnable() {
						public void run() {
							_progressDlg.dismiss();
							LanbedexApplication.logTrace(TAG, "correct phone success");
							Log.d(TAG, "Caller ID changed");
							updateCallerIDDisplay();
						}
					});
				} else {
					//run on UI thread to display the toast
					runOnUiThread(new Runnable() { 
					    public void run() { 
					    	LanbedexApplication.logTrace(TAG, "set phone error");
					    	_progressDlg.dismiss();
					    	Toast.makeText(getApplicationContext(), "Error completing the request - please contact support",
								Toast.LENGTH_LONG).show();
					    } 
					}); 
				}
			}

			// As in the permission check, a failure closes the dialog silently and keeps the old
			// caller ID.
			public void onFailure(Exception ex) {
				runOnUiThread(() -> {
					LanbedexApplication.logTrace(TAG, "set callerid html error");
					_progressDlg.dismiss();
				});
			}			
		});		
	}
}
