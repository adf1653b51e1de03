/*
 * Edits the user's name. onCreate fills the text field from the "data" extra. Submit reads the
 * field and, when online and the text isn't blank, runs dao.setName on a worker thread. The worker
 * stores the reply in resString and sends arg1 1 to the handler, which on the main thread either
 * updates the cached user and finishes with needReload true, or shows the server's message. Both
 * back paths return result code 1 with needReload, which is false unless a save succeeded.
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

public class SetNameActivity extends BaseActivity {

	private SelfSetDAO dao;
	
	private boolean needReload;
	/**
	 * Holds the prefilled value at first and then the text read at submit, which the worker thread
	 * and the success branch both use.
	 */
	private String name;
	
	/**
	 * Written by the worker thread before it sends its message and read by the handler after that
	 * message arrives.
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
						// A reply without "success" throws; it is only logged, and the dialog has
						// already been dismissed.
						JSONObject json = JSONHelper.JSONTokener(resString);
						boolean success = json.getBoolean("success");
						if(success) {
							needReload = true;
							Intent aintent = new Intent(SetNameActivity.this, SelfSetActivity.class);
							aintent.putExtra("needReload", needReload);
							
							setResult(1, aintent);
							User user = getUserOrEmpty();
							// Saved name is the submitted text, copied into the cached user only
							// after the server confirms.
							user.setName(name);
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
        setContentView(R.layout.activity_set_name);
        
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        
        Intent intent = getIntent();
        name = intent.getStringExtra("data");
        // The literal text "null" is treated like an absent extra, so it never shows in the field.
        if(name != null && !name.equals("null")) {
        	EditText et = ((EditText)findViewById(R.id.editName));
        	et.setText(name);
        	// Moves the cursor to the end of the prefilled name.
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
		// The result is set first; the default key handling that follows closes the screen, so the
		// caller receives this result.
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
				runSetName();
				break;
		}
	}
	
	public void runSetName() {
		// Read at submit time, so any edits to the prefilled name are what get sent.
		name = viewUtil.getEditViewText(R.id.editName);
		if(isNetworkConnected())
		{
			// Blank input, the text "null" or a request already in progress make the submit
			// silently do nothing.
			if(name != null && !name.equals("") && !name.equals("null") && !loading.isShowing()){
				loading.show();
				new Thread(){
					public void run() {
						resString = dao.setName(getUserOrEmpty().getId(), name);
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
