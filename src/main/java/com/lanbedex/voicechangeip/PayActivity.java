/*
 * Shows a purchase screen with three price buttons, whose minute counts depend on the global price
 * plan, and hands the chosen price to a web payment activity. clickHandler maps a button to a
 * dollar price. startBuyCheckout records that price and its minute count in shared fields, and
 * startPaypalCheckout launches WebPayActivity with the stored internal id and the price. When that
 * request returns, this screen finishes with RESULT_OK. Back presses are ignored while a progress
 * dialog is showing.
 */
package com.lanbedex.voicechangeip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbedex.utils.Prefs;
import com.lanbedex.utils.ServerApi;

public class PayActivity extends Activity {
	
    private static final String TAG = "tagvc";
    /**
     * Request code that onActivityResult matches to recognise the return from WebPayActivity.
     */
    private static final int WEBPAY_REQUEST = 1;

    /**
     * Minute count derived from _amountd by getAmountFromAmountd.
     */
    protected int _amount;
    /**
     * Dollar price of the chosen button.
     */
    protected int _amountd;
    protected ProgressDialog _progressDlg;
    /**
     * Set just before the web pay launch, so onActivityResult only reacts after a checkout was
     * started from here.
     */
    private boolean _webPayStarted = false;

    @Override   
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setNavigationBarColor(Color.BLACK);

        setContentView(R.layout.buy);

        // Hide ssads entry
        findViewById(R.id.txtEarnTitleSSads).setVisibility(View.GONE);
        findViewById(R.id.txtEarnSSAds).setVisibility(View.GONE);
        findViewById(R.id.btnBuy4).setVisibility(View.GONE);
        // Hide special offer
        findViewById(R.id.txtSpecialOffer).setVisibility(View.GONE);
        findViewById(R.id.btnSpecialOffer).setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        
        LanbedexApplication.logTrace(TAG, "Buy screen");
        
        // Minutes shown for each price depend on the price plan
        int plan = GlobalData.getInstance()._pricePlan;
        TextView txtMins1 = (TextView)findViewById(R.id.txtMinutes1);
        // Plan 1 shows the larger counts and any other plan value shows the smaller set; these
        // match getAmountFromAmountd for prices 5, 10 and 20.
        txtMins1.setText(plan == 1 ? "15" : "6");
        TextView txtMins2 = (TextView)findViewById(R.id.txtMinutes2);
        txtMins2.setText(plan == 1 ? "35" : "14");
        TextView txtMins3 = (TextView)findViewById(R.id.txtMinutes3);
        txtMins3.setText(plan == 1 ? "80" : "30");
    }
    @Override
    public void onBackPressed() {
    	// The canceled result is set even when the press is then ignored because the progress
    	// dialog is showing.
    	setResult(RESULT_CANCELED);
    	if (_progressDlg != null && _progressDlg.isShowing())
    		return;
        finish();
    }
    public void clickHandler(View v) {
        int id = v.getId();
        // Button ids map to dollar prices 5, 10, 20 and 1; an id that matches nothing is ignored.
        if (id == R.id.btnBuy1)
            startBuyCheckout(5);
        else if (id == R.id.btnBuy2)
            startBuyCheckout(10);
        else if (id == R.id.btnBuy3)
            startBuyCheckout(20);
        else if (id == R.id.btnSpecialOffer)
            startBuyCheckout(1);
        else if (id == R.id.btnBack)
            finish();
    }
    
    /**
     * Example: price 10 gives 35 under plan 1 and 14 otherwise; price 1 always gives 5; any other
     * price falls through to 0.
     */
    protected int getAmountFromAmountd(int amountd) {
    	
    	int amount = 0;
    	int plan = GlobalData.getInstance()._pricePlan;
    	switch (amountd) {
    		case 5:	amount = (plan == 1 ? 15 : 6); break;
    		case 10: amount = (plan == 1 ? 35 : 14); break;
    		case 20: amount = (plan == 1 ? 80 : 30); break;
            case 1:	amount = 5; break;
    	}
    	
		return amount;
    }
    protected void startBuyCheckout(int amountd) {
        _amountd = amountd;
        _amount = getAmountFromAmountd(amountd);
        LanbedexApplication.logTrace(TAG, "start paypal checkout: $" + amountd + "," + _amount);
        startPaypalCheckout(amountd);
    }
    protected void startPaypalCheckout(int amountd) {
    	// The stored internal id is sent as "user", and the price as a decimal string, for example
    	// "10".
    	String iid = Prefs.getVal(getApplicationContext(), "internal_id");
    	Intent i = new Intent(this.getApplicationContext(), WebPayActivity.class);
    	i.putExtra("user", iid);
    	i.putExtra("price", String.valueOf(amountd));
    	_webPayStarted = true;
    	startActivityForResult(i, WEBPAY_REQUEST);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// resultCode and data are not inspected, so any return from this request finishes the
    	// screen with RESULT_OK.
    	if (requestCode == WEBPAY_REQUEST && _webPayStarted) {
    		setResult(RESULT_OK);
    		finish();
    	}
    }    
    protected void showServerError() {
        LanbedexApplication app = (LanbedexApplication)getApplication();
        
        String msg = "";
        // Codes not listed leave the message empty, but the dialog is still shown.
        switch (app._lastError) {
            case -1: msg = "Country not found, please contact support"; break;
            case ServerApi.ERR_INCORRECT_NUMBER: msg = "Incorrect number, please contact support"; break;
            case ServerApi.ERR_USER_DOESNT_EXIST: msg = "The user doesn't exist, please contact support"; break;
            case 4: msg = "Error adding to db, please contact support"; break;
            case 5: msg = "Sip db error, please contact support"; break;
            case 6: msg = "Billing error, please contact support"; break;
            case 7: msg = "Error updating the email"; break;
            case 8: msg = "Bad password, please contact support"; break;
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(R.string.general_error);
        dlg.setMessage(msg);
        dlg.setCancelable(true);
        // The listener does nothing, so OK only dismisses the dialog.
        dlg.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.create().show();        
    }
    /**
     * Shows the given message with a single OK button that only closes the dialog.
     */
    void alert(String mess) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
             bld.setMessage(mess);
             bld.setNeutralButton(getString(R.string.general_ok), null);
             bld.create().show();
      }
}
