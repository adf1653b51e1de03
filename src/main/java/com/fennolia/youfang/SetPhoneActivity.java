/*
 * Edits the user's phone number. The field is prefilled from the "data" extra. On submit, the text
 * goes through dao.setPhone on a worker thread, which keeps the reply in resString and signals the
 * handler with arg1 1. The handler runs on the main thread; if the reply has success true, it
 * stores the phone in the cached user, returns result 1 with needReload true and finishes.
 * Otherwise it shows the reply's message. Back key and back button also return result code 1,
 * carrying needReload as it stands, false until a save succeeds.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennolia.youfang.dao.SelfSetDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPhoneActivity extends BaseActivity {
	
	private SelfSetDAO dao;
	
	private boolean needReload;
	/**
	 * Starts as the passed-in value and is replaced by the field's text on each submit; the
	 * success branch stores this value.
	 */
	private String phone;
	
	/**
	 * Filled by the worker thread and parsed by the handler once arg1 1 arrives.
	 */
	private String resString;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1)
			{
				case 1:
					loading.dismiss();
					try {
						JSONObject json = JSONHelper.JSONTokener(resString);
						// A reply missing "success" throws and is just logged, leaving the screen
						// open with the dialog closed.
						boolean success = json.getBoolean("success");
						if(success) {
							needReload = true;
							Intent aintent = new Intent(SetPhoneActivity.this, SelfSetActivity.class);
							aintent.putExtra("needReload", needReload);
							
							// needReload is true here, so the caller learns that the stored
							// profile changed.
							setResult(1, aintent);
							
							User user = getUserOrEmpty();
							user.setPhone(phone);
							getApp().setUser(user);
							
							finish();
						}else{
							String message = json.getString("message");
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_phone);
        
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        
        Intent intent = getIntent();
        phone = intent.getStringExtra("data");
        // Prefill is skipped for a missing extra or the string "null".
        if(phone != null && !phone.equals("null")) {
        	EditText et = ((EditText)findViewById(R.id.editPhone));
        	et.setText(phone);
        	// Cursor goes after the last character so typing continues the number.
        	et.setSelection(et.getText().length());
        }
        
        needReload = false;
        
        dao = new SelfSetDAO();
    }

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent aintent = new Intent(this, SelfSetActivity.class);
			aintent.putExtra("needReload", needReload);
			
			setResult(1, aintent);
		}
		// Default handling of the back key then closes the screen with the result set above.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageBack:
				Intent aintent = new Intent(this, SelfSetActivity.class);
				aintent.putExtra("needReload", needReload);
				
				setResult(1, aintent);
				finish();
				break;
			case R.id.submit:
				runSetPhone();
				break;
		}
	}
	
	public void runSetPhone() {
		// The field is read fresh on every submit rather than reusing the prefilled value.
		phone = viewUtil.getEditViewText(R.id.editPhone);
		if(isNetworkConnected())
		{
			// Only non-blank input that isn't the text "null" is sent, and never while the loading
			// dialog is up.
			if(phone != null && !phone.equals("") && !phone.equals("null") && !loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						// The phone goes to the server under the cached user's id; the cached user
						// changes only in the handler after success.
						resString = dao.setPhone(getUserOrEmpty().getId(), phone);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
			
		}
		else
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

}
