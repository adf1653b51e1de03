/*
 * Shows nearby agents on a Baidu map around the device's position and lets the user filter them by
 * sex and age band. The location listener started in initLocation stores each fix in the shared
 * map and calls runGetAgent. It does so while the first result is still pending, and again when
 * GetShortDistance from the last fetch point exceeds 500. runGetAgent fetches on a worker thread
 * into resString and posts to handler, which clears the map and redraws agents through drawMarker.
 * drawMarker starts avatar downloads whose onLoadingComplete swaps plain markers in the shared
 * markers list for photo markers, while a side-menu popup, a message icon and an install log with
 * a hashed device id run alongside.
 */
package com.fennolia.youfang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.easemob.applib.controller.HXSDKHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fennolia.youfang.dao.MainDAO;
import com.fennolia.youfang.global.LiOverlayManager;
import com.fennolia.youfang.update.UpdateManager;
import com.fennolia.youfang.util.BaiDuMap;
import com.fennolia.youfang.util.DisplayUtil;
import com.fennolia.youfang.util.HttpUtil;
import com.fennolia.youfang.util.JSONHelper;
import com.fennolia.youfang.util.SharedPreferencesUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for layout views and popup rows, as marker click listener, and as the
 * image-loading listener that receives every avatar download started by drawMarker.
 */
public class MainActivity extends BaseActivity implements
		ImageLoadingListener,BaiduMap.OnMarkerClickListener{

	/**
	 * Holds every agent marker now drawn, each carrying a bundle with X, Y, name, agentid,
	 * avatarurl and sex; handler empties it on redraw and onLoadingComplete swaps entries in
	 * place.
	 */
	public List<Marker> markers;


	private RelativeLayout bottomRight;

	public BaiduMap mBaiduMap;
	private BitmapDescriptor selfPoint = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_geo);
	/**
	 * Built from inflated layouts in onCreate and used as agent icons until an avatar photo
	 * arrives; a sex of "男" picks male, anything else female.
	 */
	private BitmapDescriptor male;
	private BitmapDescriptor female;
	/**
	 * Set true in onCreate and cleared when handler processes a result; until then every location
	 * fix recenters the map and fetches.
	 */
	private boolean firstSearchMap;

	private Marker self;
	/**
	 * Longitude and latitude of the last fix that triggered a fetch by distance; both start at
	 * 0.0.
	 */
	private double predx;

	private double predy;
	private MainDAO dao;
	public LayoutInflater inflater;
	

	/**
	 * Written by the worker thread in runGetAgent and read by handler after the message arrives.
	 */
	private String resString;
	private PopupWindow popupWindow;
	private View parentView;


	/**
	 * Sex filter sent to the server; "" means all and is the default, changed by img1, img2 and
	 * img3.
	 */
	private String sex;
	private ImageView img1;

	private ImageView img3;
	private ImageView img2;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private ImageView img01;
	private ImageView img02;
	private ImageView img03;
	/**
	 * Age band bounds kept as strings, defaulting to 20–30 and changed by img01, img02 and img03.
	 */
	private String minage;
	private String maxage;
	private ImageView msg;
	public SysMsgReceiver sysMsgReceiver;
	private ImageView header;
	private TextView userName;
	/**
	 * First a concatenation of device identifiers, then replaced in firstLoad by their uppercase
	 * hex MD5 digest.
	 */
	private String deviceno;
	private LocationClient mLocClient;

	
	/**
	 * Created on the activity's thread, so messages posted from runGetAgent's worker run on the
	 * main thread; only arg1 == 1 is handled.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
            case 1:
            	loading.dismiss();
				try {

					// A parse failure jumps to the catch before mBaiduMap.clear, so the markers
					// already drawn stay on the map.
					List<JSONObject> userList = JSONHelper.JSONArray(resString);
					
					// On the first result only, the overlay manager frames the map around the
					// returned points. Entries with X or Y below 1 are left out of the framing.
					if (firstSearchMap) {
						firstSearchMap = false;
						LiOverlayManager overlayManager=new LiOverlayManager(mBaiduMap);
						List<OverlayOptions> optionsList=new ArrayList<OverlayOptions>();
						
						for (int i = 0; i < userList.size(); i++) {
							try {
								JSONObject temp = userList.get(i);

								double longitude = temp.getDouble("X");
								double latitude = temp.getDouble("Y");
								
								if (longitude<1 || latitude <1) continue;
								
								LatLng llA = new LatLng(latitude, longitude);
								// The framing pass always uses the male icon; these overlays are
								// then wiped by the clear below and replaced by drawMarker's
								// markers.
								OverlayOptions ooA = new MarkerOptions()
										.position(llA).icon(male).zIndex(9)
										.draggable(true);
								optionsList.add(ooA);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						overlayManager.setData(optionsList);
						overlayManager.addToMap();
						overlayManager.zoomToSpan();
					}

					// Removes every overlay on the map and empties the markers list before the
					// markers are redrawn. Each drawMarker call then adds its marker to the list.
					mBaiduMap.clear();
					markers.clear();
					
					// drawMarker skips entries with X or Y below 1 and returns null on a missing
					// key, so markers can end up shorter than userList.
					for (JSONObject js:userList){
						drawMarker(js);
					}
				 

					firstSearchMap = false;

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		
		};
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default filters are set before firstLoad, and registerReceiver runs here so that
		// onDestroy has a receiver to unregister.
		setContentView(R.layout.activity_main);
		
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.right);
		viewUtil.setViewLister(R.id.btnAll);
		viewUtil.setViewLister(R.id.btnPublish);

		bottomRight=(RelativeLayout)findViewById(R.id.bottomRight);
		
		inflater = getLayoutInflater();
		
		// Each icon is a snapshot of its inflated layout, made once and shared by every plain
		// marker.
		male= BitmapDescriptorFactory.fromView(inflater.inflate(R.layout.list_item_map_head1, null));
		female= BitmapDescriptorFactory.fromView(inflater.inflate(R.layout.list_item_map_head, null));
	
		
		msg=(ImageView)findViewById(R.id.right);
		
		text1=(TextView)findViewById(R.id.text1);
		text2=(TextView)findViewById(R.id.text2);
		text3=(TextView)findViewById(R.id.text3);
		
		img1=(ImageView)findViewById(R.id.img1);
		img1.setOnClickListener(this);
		
		img2=(ImageView)findViewById(R.id.img2);
		img2.setOnClickListener(this);
		
		img3=(ImageView)findViewById(R.id.img3);
		img3.setOnClickListener(this);
		
		img01=(ImageView)findViewById(R.id.img01);
		img01.setOnClickListener(this);
		
		img02=(ImageView)findViewById(R.id.img02);
		img02.setOnClickListener(this);
		
		img03=(ImageView)findViewById(R.id.img03);
		img03.setOnClickListener(this);

		parentView=findViewById(R.id.background);
		// The popup is built before initLocation so its header and user name exist when onResume
		// refreshes them.
		initPopuptWindow();
		// Starts a first location client now; the map-loaded callback below calls initLocation
		// again, which stops this client and starts a new one.
		initLocation();
		dao=new MainDAO();
		markers=new LinkedList<Marker>();
		// Built-in zoom buttons are hidden, and marker clicks go to onMarkerClick.
		MapView mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));

		 
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				initLocation();
			}
		});
		firstSearchMap = true;
		
		sex="";
		minage="20";
		maxage="30";

		
		registerReceiver();
		new UpdateManager(this);
		
		firstLoad();
	}
	
	 /**
	  * The receiver is unregistered and the location client stopped before super.onDestroy(), so
	  * neither can update the screen after the activity is gone.
	  */
	 protected void onDestroy() {
		 unRegisterReceiver();
		 mLocClient.stop();
		 super.onDestroy();
	}
	
	/**
	 * Joins the MAC address, ANDROID_ID, IMEI and a digit string derived from build fields, hashes
	 * the result with MD5 into 32 uppercase hex characters, then calls firstRun to send it.
	 */
	public void firstLoad(){
		
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        String m_mac = wm.getConnectionInfo().getMacAddress();  
        
		String m_secure=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        TelephonyManager TelephonyMgr = (TelephonyManager)
        		
        		this.getSystemService(TELEPHONY_SERVICE);   
        String m_imei = TelephonyMgr.getDeviceId();
            
        // Yields "35" plus 13 digits, each the length mod 10 of one Build field; for example an
        // 8-character BOARD adds "8" and a 12-character MODEL adds "2".
        String m_aid="35" +Build. BOARD.length()%10 + Build.BRAND.length()%10 + 
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
                Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
                Build.USER.length()%10 ; 
         
         
         deviceno="";
         // Null identifiers are skipped rather than appended; m_aid is a string literal
         // concatenation and so never null.
         if (m_mac != null) deviceno+=m_mac;
         if (m_secure != null) deviceno+=m_secure;
         if (m_imei != null) deviceno+=m_imei;
         if (m_aid != null) deviceno+=m_aid;
         
         MessageDigest m = null;
 		try {
 			m = MessageDigest.getInstance("MD5");
 		} catch (NoSuchAlgorithmException e) {
 			e.printStackTrace();
 		}
         m.update(deviceno.getBytes(), 0, deviceno.length());
         byte p_md5Data[] = m.digest();
         String m_szUniqueID = new String();
         // Each byte is masked into 0..255, and values up to 0xF get a leading "0" so that every
         // byte gives two hex digits; for example 0x0A becomes "0a", and 16 bytes give 32
         // characters.
         for (int i=0;i<p_md5Data.length;i++) {
             int b =  (0xFF & p_md5Data[i]);
              if (b <= 0xF)
            {
                m_szUniqueID+="0";
             }
              m_szUniqueID+=Integer.toHexString(b); 
          }   
         
         deviceno=m_szUniqueID.toUpperCase();
         firstRun();
         
	}
	
	/**
	 * Posts the install log on a new thread because it does network I/O; failures are only
	 * printed, and nothing is reported back to the activity.
	 */
	public void firstRun(){

        new Thread()
		{

			public void run()
			{		
				String deviceInfo=android.os.Build.MODEL+","+android.os.Build.VERSION.SDK+
						","+android.os.Build.VERSION.RELEASE;
				// The uid comes from getUserOrEmpty, so the log is sent whether or not anyone is
				// logged in.
				String uid=getUserOrEmpty().getId();
								List<NameValuePair> selects = new ArrayList<NameValuePair>();
								selects.add(new BasicNameValuePair("uid", uid));
								selects.add(new BasicNameValuePair("deviceno", deviceno));
								selects.add(new BasicNameValuePair("devicetype", "android"));
								selects.add(new BasicNameValuePair("devicebrand", deviceInfo));
								selects.add(new BasicNameValuePair("app", "哟房"));
								try {
									HttpUtil.Post("UserCenter", "InstallLog", selects);
								 

								} catch (ParseException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}  
			}
		}.start();

	}

	/**
	 * Only broadcasts with the action "flag" reach SysMsgReceiver; the receiver is created anew on
	 * each call and kept in sysMsgReceiver for unRegisterReceiver.
	 */
	public void registerReceiver(){
		//注册广播接受者
		sysMsgReceiver = new SysMsgReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("flag");
		registerReceiver(sysMsgReceiver, filter1);
	}
	
	public void unRegisterReceiver(){
		unregisterReceiver(sysMsgReceiver);
	}
	 
	protected  void  onResume (){
		super.onResume();
		// Reloads the avatar and name in the side menu each time the screen returns, because they
		// may have changed; every "null" substring is removed from the name.
		if (popupWindow != null){
			viewUtil.loadImageViewByUrlForCircle(header,getUserOrEmpty().getAvatarurl(),60);
			userName.setText(getUserOrEmpty().getName().replace("null", ""));
		}
		
		// The message icon shows msg_1 only when the stored flag is exactly "true"; a missing
		// value shows the plain icon.
		String hasnewmsg=SharedPreferencesUtil.getValue(MainActivity.this, "hasnewmsg"); 
		if(hasnewmsg!=null&&hasnewmsg.equals("true")){ 
			msg.setImageResource(R.drawable.msg_1);
	     }else{
	    	msg.setImageResource(R.drawable.msg);
	     }
	}
	
	/**
	 * Starts a location client that reports every 10000 ms, stopping the one started before. Each
	 * fix stores X/Y, the city and the address in the shared map, and runGetAgent reads X and Y
	 * from there.
	 */
	public void initLocation(){
		if (mLocClient != null) mLocClient.stop();
		mLocClient = new LocationClient(getApplicationContext());
		
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {

					if (bdLocation != null) {

						mapPut("Y", String.valueOf(bdLocation.getLatitude()));
						mapPut("X", String.valueOf(bdLocation.getLongitude()));
						// Drops the last character when "市" appears after the first position, so
						// "北京市" becomes "北京". A fix without an address has no city and keeps the
						// city located before.
						if (bdLocation.getCity()!=null && bdLocation.getCity().indexOf("市")>0)  
							mapPut("locCity", bdLocation.getCity().substring(0,bdLocation.getCity().length()-1));
						else if (bdLocation.getCity()!=null)
							mapPut("locCity", bdLocation.getCity());
						mapPut("locAddress",bdLocation.getAddrStr());

						// These coordinates feed both the self marker and the distance check
						// below, while the string copies in the shared map feed runGetAgent.
						double dx=bdLocation.getLongitude();
						double dy=bdLocation.getLatitude();
						
						LatLng location = new LatLng(dy, dx);
						OverlayOptions ooA = new MarkerOptions().position(location).icon(selfPoint)
								.zIndex(20).draggable(true);
						// Keeps the own-position marker so that onMarkerClick can tell it apart.
						// It has no extra info bundle; the previous fix's marker is removed.
						if (self != null) self.remove();
						self = (Marker) (mBaiduMap.addOverlay(ooA));
						
						// firstSearchMap is cleared only by handler, so each fix that arrives
						// before the first result recenters at zoom 17 and starts another fetch.
						if (firstSearchMap) {		
							MapStatus mMapStatus = new MapStatus.Builder()
									.target(location).zoom(17).build();
							MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
									.newMapStatus(mMapStatus);
							mBaiduMap.setMapStatus(mMapStatusUpdate);
							
							runGetAgent();
						}
					
						// predx and predy begin at 0.0, so the first fix usually passes this check
						// as well; later fixes fetch only after GetShortDistance exceeds 500.
						if (BaiDuMap.GetShortDistance(dx, dy, predx, predy)>500){
							predx=dx;
							predy=dy;
							runGetAgent();
						}

					} else {
						Toast.makeText(getApplicationContext(), "定位失败,请允许哟房定位",
								Toast.LENGTH_SHORT).show();
					}
			}
		});
		// Requests high accuracy, bd09ll coordinates (the system the map markers use), the address
		// needed for locCity and locAddress, device direction, and a fix every 10000 ms.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}


	@Override
	public void onClick(View view) {

		// Navigation targets that need an account send a logged-out user to LoginActivity instead;
		// btnAll opens the agent list without that check.
		switch (view.getId()) {
		case R.id.left:
			
			if (isLogin()){
				popupWindow.showAtLocation(parentView, Gravity.LEFT, 0, 0);
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.right:
			 
			  if (isLogin()){
				  // Opening messages resets both the icon and the stored hasnewmsg flag, so
				  // onResume shows the plain icon afterwards.
				  msg.setImageResource(R.drawable.msg); 
				  SharedPreferencesUtil.saveValue(HXSDKHelper.getInstance()
				    			.getContext(), "hasnewmsg","false");
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MessageActivity.class);		
				startActivity(intent);
			  }else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			  }

			break; 
		case R.id.btnAll:
			Intent intent4 = new Intent();
			intent4.setClass(MainActivity.this, AgentListActivity.class);		
			startActivity(intent4);
			
			break;
		case R.id.btnPublish:
			 
			  if (isLogin()){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, PublishActivity.class);		
				startActivity(intent);
			  }else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			  }
			
			break;
			
		case R.id.img01:
			
			// In the age bar, the selected band shows its highlight image with its label cleared,
			// and the other two show their text labels with no image.
			img01.setImageResource(R.drawable.btn00);
			img02.setImageDrawable(null);
			img03.setImageDrawable(null);
			
			minage="20";
			maxage="30";
			
			text1.setText("");
			text2.setText("30-40岁");
			text3.setText("40岁以上");
			
			runGetAgent();
			
			break;
			
		case R.id.img02:
			
			img01.setImageDrawable(null);
			img02.setImageResource(R.drawable.btn01);
			img03.setImageDrawable(null);
			
			text1.setText("20-30岁");
			text2.setText("");
			text3.setText("40岁以上");
			
			minage="30";
			maxage="40";
			
			runGetAgent();
			
			break;
			
		case R.id.img03:
			
			img01.setImageDrawable(null);
			img02.setImageDrawable(null);
			img03.setImageResource(R.drawable.btn02);
			
			text1.setText("20-30岁");
			text2.setText("30-40岁");
			text3.setText("");
			
			minage="40";
			// "1000" serves as the upper bound for the over-40 band.
			maxage="1000";
			
			runGetAgent();
			
			break;
		case R.id.img1:
			// Each sex button swaps the three button images and the bar background, then refetches
			// with the current age band.
			sex="男";
			
			img1.setImageResource(R.drawable.btn2);
			img2.setImageResource(R.drawable.all);
			img3.setImageResource(R.drawable.f);
			
			bottomRight.setBackgroundResource(R.drawable.map_back_1_50);
			
			runGetAgent();
			
			break;
			
		case R.id.img2:
			sex="";
			
			img1.setImageResource(R.drawable.m);
			img2.setImageResource(R.drawable.btn3);
			img3.setImageResource(R.drawable.f);
			
			bottomRight.setBackgroundResource(R.drawable.map_back_2_50);
			
			runGetAgent();
			
			break;
		case R.id.img3:
			sex="女";
			
			img1.setImageResource(R.drawable.m);
			img2.setImageResource(R.drawable.all);
			img3.setImageResource(R.drawable.btn4);
			
			bottomRight.setBackgroundResource(R.drawable.map_back_3_50);
			
			runGetAgent();
			
			break;
		case R.id.line1:
			
			// Every menu row dismisses the popup before starting its screen.
			popupWindow.dismiss();
			
			Intent intent0 = new Intent();
			intent0.setClass(MainActivity.this, MyProjectListActivity.class);
			startActivity(intent0);
			
			break;
			
		case R.id.line2:
			
			popupWindow.dismiss();
			
			Intent intent1 = new Intent();
			intent1.setClass(MainActivity.this, MyAgentListActivity.class);
			startActivity(intent1);
			
			break;
			
		case R.id.line3:
			 
			popupWindow.dismiss();
			
			Intent intent2 = new Intent();
			intent2.setClass(MainActivity.this, PublishListActivity.class);
			startActivity(intent2);
			
			break;
			
		case R.id.line4:
			
			popupWindow.dismiss();
			
			Intent intent3 = new Intent();
			intent3.setClass(MainActivity.this, SelfSetActivity.class);
			startActivity(intent3);
			
			break;
		case R.id.line5:
			
			popupWindow.dismiss();
			
			Intent intent5 = new Intent();
			intent5.setClass(MainActivity.this, AboutActivity.class);
			startActivity(intent5);
			
			break;
		case R.id.dismiss:
			popupWindow.dismiss();
			
			break;
		}
		
	}
	
	/**
	 * Dismisses the popup if it exists, otherwise builds it.
	 */
	private void getPopupWindow() {

		if (null != popupWindow) {
			popupWindow.dismiss();
		}else {
			initPopuptWindow();
		}

	}
	
	protected void initPopuptWindow() {

		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popwindow_menu, null, false);

		// Full-screen and focusable (the last argument), shown from the left by the R.id.left
		// click.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		popupWindow.setAnimationStyle(R.style.animationfade);

		// The dismiss view and each menu row route their clicks to onClick.
		popupWindow_view.findViewById(R.id.dismiss).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.line1).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.line2).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.line3).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.line4).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.line5).setOnClickListener(this);
		
		
		
		header=(ImageView)popupWindow_view.findViewById(R.id.header);
		userName=(TextView)popupWindow_view.findViewById(R.id.userName);
		userName.setText(getUserOrEmpty().getName());
		
		viewUtil.loadImageViewByUrlForCircle(header,getUserOrEmpty().getAvatarurl(),60);
	}
	
	/**
	 * Reads X, Y and name first and returns null if either coordinate is below 1; for example X
	 * 0.5 and Y 39.9 add nothing. A missing key throws JSONException, which also returns null.
	 * Otherwise it adds a marker, attaches its bundle and appends it to markers.
	 */
	public OverlayOptions drawMarker(JSONObject temp) {
	
			try { 
				double longitude, latitude;
				String name, agentid, avatarurl,sex;

				longitude = temp.getDouble("X");
				latitude = temp.getDouble("Y");
				name=temp.getString("name");
				if (longitude<1 || latitude <1) return null;
				
				agentid=temp.getString("agentid");
				avatarurl=temp.getString("avatarurl");
				sex=temp.getString("sex");

			
				LatLng llA = new LatLng(latitude,longitude);
				
				// A non-empty avatarurl starts a download whose callback is onLoadingComplete; the
				// plain icon stays until then.
				if (avatarurl!=null&& !avatarurl.equals(""))
					ImageLoader.getInstance().loadImage(avatarurl,this);
			
				OverlayOptions ooA ;
				if (sex.equals("男"))
					ooA = new MarkerOptions().position(llA).icon(male)
						.zIndex(9).draggable(true);
				else
					ooA = new MarkerOptions().position(llA).icon(female)
					.zIndex(9).draggable(true);
				
				Marker  marker=(Marker) mBaiduMap.addOverlay(ooA);
					
				// This bundle is what onMarkerClick reads and what onLoadingComplete copies to the
				// photo marker.
				Bundle bundle=new Bundle();
				bundle.putSerializable("X",longitude);
				bundle.putSerializable("Y", latitude);
				bundle.putSerializable("name",name);
				bundle.putSerializable("agentid", agentid);
				bundle.putSerializable("avatarurl", avatarurl);
				bundle.putSerializable("sex", sex);
				marker.setExtraInfo(bundle);
				markers.add(marker);
				return ooA;
		
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
	}

	
	/**
	 * Sends the current position and filters to the server on a worker thread, then posts arg1 = 1
	 * so that handler redraws from resString; without a network it only shows a toast.
	 */
	public void runGetAgent(){
		
		if (isNetworkConnected()) {

			new Thread(){
				@Override
				public void run(){
					// X and Y are the strings stored by the latest fix in initLocation's listener.
					String X=getMap().get("X").toString();
					String Y=getMap().get("Y").toString();
					String city="";	
					// The located city is sent once a location fix has stored "locCity";
					// before that it is sent empty.
					if(getMap().get("locCity")!=null)
					city=getMap().get("locCity").toString().replace("市", "");
					// A logged-out user is sent as uid "0".
					String uid="0";
					if (isLogin()) uid=getUserOrEmpty().getId();
					resString = dao.getNearbyAgent(uid, X, Y,sex,minage,maxage,"3",city); 
					
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();}
			}.start();
		

		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// The self marker carries no bundle, so it is skipped; every other marker opens
		// AgentDetailActivity with its agentid, name and avatar URL.
		if (marker != self) {
			String agentid = marker.getExtraInfo().getString("agentid");
			String name = marker.getExtraInfo().getString("name");
			String url = marker.getExtraInfo().getString("avatarurl");
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, AgentDetailActivity.class);
			intent.putExtra("agentid", agentid);
			intent.putExtra("name", name);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		
		return false;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * Every marker whose avatarurl matches the loaded URI is replaced by a new marker at its
	 * position that shows the photo and reuses its bundle.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view,  Bitmap loadedImage) {

		Marker temp=null;
		List<Marker> remove =new LinkedList<Marker>();

		for(int i=0;i<markers.size();i++){
			Marker mark=markers.get(i); 
			String url = mark.getExtraInfo().getString(
					"avatarurl");
			if(url!=null && url.equals(imageUri)){
				remove.add(mark);
	        }
		}
		
		for(int r=0;r<remove.size();r++){
			temp=remove.get(r);

			double longitude;
			double latitude;
			longitude = temp.getExtraInfo().getDouble("X");
			latitude = temp.getExtraInfo().getDouble("Y");
			LatLng llA = new LatLng(latitude,longitude);
			
			View tempView;
			String sex=temp.getExtraInfo().getString("sex");
			// Picks the same layout as the plain icon for that sex, so the photo sits inside the
			// matching frame.
			if (sex.equals("男"))
				tempView = inflater.inflate(R.layout.list_item_map_head1, null);
			else
				tempView = inflater.inflate(R.layout.list_item_map_head, null);

			
			final ImageView header = (ImageView) tempView
					.findViewById(R.id.imageView1);
			
            DisplayImageOptions options;
		    options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.female)      
			.bitmapConfig(Bitmap.Config.ARGB_8888)  
			.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(getApplicationContext(),40)))//设置为圆角，弧度为角的弧度
			.build();
			
		    
			// Rounds the downloaded bitmap with a 40 dp corner radius before placing it into the
			// layout snapshot.
			Bitmap img = DisplayUtil.getRoundCornerImage(
					loadedImage,
					DisplayUtil.dip2px(getApplicationContext(), 40));
					
		   header.setImageBitmap(img);
					
					// zIndex 100 draws photo markers above plain agent markers (9) and the self
					// marker (20).
					OverlayOptions ooA = new MarkerOptions().position(llA)
							.icon(BitmapDescriptorFactory.fromView(tempView)).zIndex(100)
							.draggable(true);
			
					
					Marker marker=(Marker) mBaiduMap.addOverlay(ooA);
					marker.setExtraInfo(temp.getExtraInfo());
					markers.add(marker);
					
					
					// The old marker is removed only after the new marker copies its bundle.
					markers.remove(temp);
					temp.remove();
		}
		
	}

	/**
	 * Any "flag" broadcast switches the message icon to msg_1; it does not write hasnewmsg, so
	 * onResume applies the stored flag again.
	 */
	public class SysMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	
			msg.setImageResource(R.drawable.msg_1);

    	
    	
	    }
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
