/*
 * Shows one housing demand, picked by the "demandid" and "type" intent extras, together with the
 * agents attached to it. onCreate sets the title and icons by type, wires up the agent list and
 * then calls runGetDemandDetail. runGetDemandDetail fetches the detail on a worker thread, keeps
 * the raw response in resString and posts a message with arg1 = 1. The handler parses that
 * response, fills the text fields and appends the agents to the adapter. Tapping an agent opens
 * AgentDetailActivity with that agent's id, name and avatar URL.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolia.youfang.adapter.PublishAgentListAdapter;
import com.fennolia.youfang.dao.PublishDetailDAO;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDetailActivity extends BaseActivity{

    private PublishDetailDAO dao;
    /**
     * Written by the worker thread in runGetDemandDetail and read by the handler only after its
     * message arrives.
     */
    private String resString;
    private PublishAgentListAdapter adapter;
    private ListView list;
    private String demandid;
    /**
     * "1" selects the buy-demand title, icons and labels; any other value selects the rent-demand
     * ones.
     */
    private String type;
    private ImageView imageType,iconFitment;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 == 1 is handled, so any other message is ignored.
            switch (msg.arg1) {
                case 1:
                    // Dismissed before parsing, so the loading dialog closes even when the
                    // response fails to parse.
                    loading.dismiss();
                    try {
                        JSONObject json = JSONHelper.JSONTokener(resString);
                        // getString turns a JSON null into the text "null", and replace blanks it
                        // out. It also removes "null" from inside a longer value.
                        viewUtil.setTextView(R.id.textRegion,json.getString("demandarea").replace("null",""));
                        viewUtil.setTextView(R.id.textHouseType,json.getString("housetype").replace("null",""));
                        viewUtil.setTextView(R.id.textPrice,json.getString("budget").replace("null",""));
                        viewUtil.setTextView(R.id.textProperty,json.getString("propertykind").replace("null",""));
                        viewUtil.setTextView(R.id.textArea,json.getString("area").replace("null",""));
                        // For type "1" the row is labelled as a type and shows "housekind";
                        // otherwise it is labelled as fitment and shows "fitment".
                        if(type.equals("1"))
                        {
                        	viewUtil.setTextView(R.id.labFitment,"类型");
                        	viewUtil.setTextView(R.id.textFitment,json.getString("housekind").replace("null",""));
                        }
                        else
                        {
                        	viewUtil.setTextView(R.id.labFitment,"装修");
                        	viewUtil.setTextView(R.id.textFitment,json.getString("fitment").replace("null",""));
                        }
                       
                        // "agentlist" is read as a string and parsed into a list. addAll appends
                        // to what the adapter already holds rather than replacing it.
                        List<JSONObject> temp = JSONHelper.JSONArray(json.getString("agentlist"));
                        adapter.addAll(temp);
    					adapter.notifyDataSetChanged();
                               
                    } catch (JSONException e) {
                        // On a parse failure, fields set before the bad key keep their new text,
                        // the later fields stay unchanged, and no agents are added.
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_detail);
		imageType = (ImageView)findViewById(R.id.imageType);	
		iconFitment = (ImageView)findViewById(R.id.iconFitment);
		Intent intent = getIntent();
		demandid = intent.getStringExtra("demandid");
		type = intent.getStringExtra("type");
		if(type.equals("1"))
		{
			viewUtil.setTextView(R.id.title, "买房需求");
			imageType.setImageResource(R.drawable.maifangtab);
			iconFitment.setImageResource(R.drawable.c08);
		}
		else
		{
			viewUtil.setTextView(R.id.title, "租房需求");
			imageType.setImageResource(R.drawable.zufangtab);
			iconFitment.setImageResource(R.drawable.c06);
		}
		// The left control is handled in onClick, which closes the screen.
		viewUtil.setViewLister(R.id.left);
		dao = new PublishDetailDAO();
		list = (ListView)findViewById(R.id.list);
		adapter = new PublishAgentListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				JSONObject json;
				try {
					// The tapped position indexes the adapter's list directly because this ListView
					// has no header rows.
					json = adapter.getList().get(position);
					String agentid = json.getString("agentid");
					String name = json.getString("name");
					String url = json.getString("avatarurl");
					Intent intent = new Intent();
					intent.setClass(PublishDetailActivity.this,AgentDetailActivity.class);
					intent.putExtra("agentid", agentid);
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
			}
		});
		// Called last so the adapter already exists when the handler appends the agents.
		runGetDemandDetail();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * get demand detail
	 */
    public void runGetDemandDetail(){
		// When offline, only a toast is shown, and neither the loading dialog nor a request is
		// started.
		if(isNetworkConnected())
		{
			// While the dialog is showing a request is in flight, so a repeated call starts no
			// second thread.
			if(!loading.isShowing())
			{
				loading.show();
				new Thread(){
	
					@Override
					public void run() {
						// Runs off the main thread. The result reaches the UI only through
						// resString and the message sent next.
						resString = dao.getDemandDetail(getUserOrEmpty().getId(),demandid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
					
				}.start();
			}	
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}	
	}	
}
