/*
 * Lets the user pick male or female, marks the choice with two check icons and saves it to the
 * server. onCreate sets the starting choice from the "data" extra, onClick changes it, and the
 * submit click calls runSetSex, which runs SelfSetDAO.setSex on a worker thread and stores the
 * reply in resString. The worker then sends handler a message with arg1 set to 1; handler reads
 * the reply on the main thread, updates the cached user and hands the choice back to
 * SelfSetActivity. Each way out of the screen sets result code 1 with a needReload flag that tells
 * the caller whether to refresh.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennolia.youfang.dao.SelfSetDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSexActivity extends BaseActivity {
    private ImageView imgMale;
    private ImageView imgFemale;
    /**
     * Current choice. After onCreate it always holds the male or the female value, because any
     * other extra falls back to male; runSetSex sends it and the success path returns it.
     */
    private String sex;
    private SelfSetDAO dao;
    /**
     * Set to true only after a successful save, and put into every result intent.
     */
    private boolean needReload;
    /**
     * Raw server reply, written on the worker thread and read in handler only after the message
     * the worker sends.
     */
    private String resString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sex);
        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.relMale);
        viewUtil.setViewLister(R.id.relFemale);
        viewUtil.setViewLister(R.id.submit);
        imgMale = (ImageView) findViewById(R.id.imgMale);
        imgFemale = (ImageView) findViewById(R.id.imgFemale);
        // The "data" extra is used directly, so callers must supply it.
        sex = getIntent().getStringExtra("data");
        if (sex.equals("男")) {
            imgMale.setImageResource(R.drawable.check2);
            imgFemale.setImageResource(R.drawable.check1);
        } else if (sex.equals("女")) {
            imgMale.setImageResource(R.drawable.check1);
            imgFemale.setImageResource(R.drawable.check2);
        } else {
            imgMale.setImageResource(R.drawable.check2);
            imgFemale.setImageResource(R.drawable.check1);
            sex = "男";
        }
        dao = new SelfSetDAO();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views and the loading dialog.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    loading.dismiss();
                    JSONObject json;
                    try {
                        json = JSONHelper.JSONTokener(resString);
                        boolean success = json.getBoolean("success");
                        // On success the sex is also copied into the app's cached user, so other
                        // screens see the change, then the activity closes and returns the new
                        // value.
                        if (success) {
                            needReload = true;
                            Intent aintent = new Intent(SetSexActivity.this, SelfSetActivity.class);
                            aintent.putExtra("sex", sex);
                            aintent.putExtra("needReload", needReload);
                            setResult(1, aintent);
                            User user = getUser();
                            user.setSex(sex);
                            getApp().setUser(user);
                            SetSexActivity.this.finish();
                        } else {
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
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow returns result 1 with the current needReload flag but no "sex" extra.
            case R.id.imageBack:
                Intent aintent = new Intent(SetSexActivity.this, SelfSetActivity.class);
                aintent.putExtra("needReload", needReload);
                setResult(1, aintent);
                SetSexActivity.this.finish();
                break;
            case R.id.relMale:
                // A tap only changes the local choice and icons; nothing is sent until submit.
                sex = "男";
                imgMale.setImageResource(R.drawable.check2);
                imgFemale.setImageResource(R.drawable.check1);
                break;
            case R.id.relFemale:
                sex = "女";
                imgMale.setImageResource(R.drawable.check1);
                imgFemale.setImageResource(R.drawable.check2);
                break;
            case R.id.submit:
                runSetSex();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result as the back arrow, then default handling goes
        // on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent aintent = new Intent(SetSexActivity.this, SelfSetActivity.class);
            aintent.putExtra("needReload", needReload);
            setResult(1, aintent);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void runSetSex() {
        if (isNetworkConnected()) {
            // Skips an empty or literal "null" choice and ignores repeat taps while the loading
            // dialog is showing, so only one request runs at a time.
            if (sex != null && !sex.equals("") && !sex.equals("null") && !loading.isShowing()) {
                loading.show();
                new Thread() {
                    public void run() {
                        // The network call runs off the main thread; its result reaches handler
                        // through resString and the message.
                        resString = dao.setSex(getUser().getId(), sex);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 1;
                        msg.sendToTarget();
                    }
                }.start();
            }
        } else {
            // When offline nothing is sent and only a network error toast appears.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
        }
    }
}
