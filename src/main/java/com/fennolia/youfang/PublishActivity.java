/*
 * Collects a housing demand, either buying or renting, and posts it to the server. Two tabs hold
 * separate forms. The radio group switches tabs, and the tab listener sets type to "1" or "2". On
 * creation a worker thread loads an option dictionary and a district list through PublishDAO, and
 * the handler parses the dictionary on the main thread. Each form row opens
 * MutiChoiceConditionActivity with its options and current text, and onActivityResult writes the
 * choice back into the row, so the row texts are the form's state. Submitting checks the required
 * rows, reads X and Y (the keys the location listener passes to mapPut) and posts from a worker
 * thread whose reply the handler shows.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennolia.youfang.dao.PublishDAO;
import com.fennolia.youfang.util.JSONHelper;
import com.fennolia.youfang.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity {
	private RadioButton radioBuy, radioRent;
	private RadioGroup radiogroup;
	/**
	 * Holds "1" while the buy tab is shown and "2" for rent, and is sent as the demand type on
	 * submit.
	 */
	private String type;
	private TabHost mTabHost;
	private PublishDAO dao;
	/**
	 * Stays null until the handler's case 1 runs, and also when parsing fails. Rows opened before
	 * then launch the picker without a "data" extra.
	 */
	private JSONObject jsonDic;
	/**
	 * Written by worker threads and read by the handler only after that thread's message arrives,
	 * so the write comes before the read.
	 */
	private String resDic, resString;
	/**
	 * Passed unparsed as the option list for both region pickers.
	 */
	private String resRegion;
	private LocationClient mLocClient;
	/**
	 * Runs on the main thread. arg1 tells which worker finished: 1 is the dictionary load, 2 the
	 * buy submit and 3 the rent submit. Every case first dismisses the loading dialog shown by the
	 * runner method.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					jsonDic = JSONHelper.JSONTokener(resDic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Buy and rent replies share one format. A reply without a boolean "success" throws;
			// the exception is only logged, and the form stays open with no toast.
			case 2:
			case 3:
				loading.dismiss();
				try {
					JSONObject resJson = JSONHelper.JSONTokener(resString);
					boolean success = resJson.getBoolean("success");
					if (success) {
						Toast.makeText(PublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						// Closing on success ends the form, so the same demand cannot be submitted
						// again from this screen.
						finish();
					} else
					{
						// getString throws if "message" is missing, and the catch below handles
						// that as well.
						String message=resJson.getString("message");
						Toast.makeText(PublishActivity.this, message, Toast.LENGTH_SHORT).show();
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
		// Each id passed to setViewLister here has a matching case in onClick.
		setContentView(R.layout.activity_publish);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.right);
		viewUtil.setViewLister(R.id.rrelRentPrices);
		viewUtil.setViewLister(R.id.rrelHouseType);
		viewUtil.setViewLister(R.id.rrelRegion);
		viewUtil.setViewLister(R.id.rrelPropertyWay);
		viewUtil.setViewLister(R.id.rrelFitment);
		viewUtil.setViewLister(R.id.rrelArea);
		viewUtil.setViewLister(R.id.rsubmit);
		viewUtil.setViewLister(R.id.brelTotalPrices);
		viewUtil.setViewLister(R.id.brelProperty);
		viewUtil.setViewLister(R.id.brelHouseType);
		viewUtil.setViewLister(R.id.brelArea);
		viewUtil.setViewLister(R.id.brelType);
		viewUtil.setViewLister(R.id.brelRegion);
		viewUtil.setViewLister(R.id.brelPassbook);
		viewUtil.setViewLister(R.id.bsubmit);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		// The tags "buy" and "rent" must match the strings checked in onTabChanged and used by
		// setCurrentTabByTag below.
		TabHost.TabSpec tabBuy = mTabHost.newTabSpec("buy");
		tabBuy.setContent(R.id.tab1);
		tabBuy.setIndicator("买房");
		mTabHost.addTab(tabBuy);
		TabHost.TabSpec tabRent = mTabHost.newTabSpec("rent");
		tabRent.setContent(R.id.tab2);
		tabRent.setIndicator("租房");
		mTabHost.addTab(tabRent);
		// The listener is registered after both tabs were added, so it gets no callback for the
		// first tab becoming current; the assignment after it sets the starting value instead.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("buy"))
				{
					type="1";
				}
				else if(tabId.equals("rent"))
				{
					type="2";
				}
			}
		});
		type = "1";
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioBuy = (RadioButton) findViewById(R.id.radioBuy);
		radioRent = (RadioButton) findViewById(R.id.radioRent);
		// Checking a radio button switches the tab, which fires the tab listener and updates type.
		// The radio group never sets type itself.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取用户选中的RadioButton的Id
				if (checkedId == radioBuy.getId()) {
					radioBuy.setTextColor(getResources().getColor(
							R.color.text_white));
					radioRent.setTextColor(getResources().getColor(
							R.color.text_grey_9));
					mTabHost.setCurrentTabByTag("buy");
				} else {
					radioBuy.setTextColor(getResources().getColor(
							R.color.text_grey_9));
					radioRent.setTextColor(getResources().getColor(
							R.color.text_white));
					mTabHost.setCurrentTabByTag("rent");
				}
			}
		});
		// The DAO must exist before runGetDemandDic starts its thread, because that thread uses
		// it.
		dao=new PublishDAO();
		runGetDemandDic();
		// The location client reports asynchronously. The district load above therefore reads
		// whatever city is stored under "locCity" when its thread runs, which need not be the fix
		// from this start.
		initLocation();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates before the activity is torn down.
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when a picker closes without a result; the rows stay.
		if (data == null) return;
		// Request codes pair each picker launched in onClick with its row. Codes 1 to 5 and 11
		// fill rent rows; 6 to 10, 12 and 13 fill buy rows. For example, code 9 is sent by
		// brelArea and writes into btextArea. The picker returns its choice in the "data" extra.
		switch (requestCode) {
		case 1:// 预算2
			String rentprice = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextRentPrices, rentprice);
			break;
		case 2:// 房型2
			String housetype = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextHouseType, housetype);
			break;
		case 3:// 目标区域
			String rentRegion = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextRegion, rentRegion);
			break;
		case 4:// 物业类型2
			String rentWay = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextProperty, rentWay);
			break;
		case 5:// 装修档次1
			String fitment = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextFitment, fitment);
			break;
		case 6:// 预算1
			String totalprice = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextTotalPrices, totalprice);
			break;
		case 7:// 物业类型1
			String propertykind = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextProperty, propertykind);
			break;
		case 8:// 房型1
			String houseType = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextHouseType, houseType);
			break;
		case 9:// 面积1
			String area = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextArea, area);
			break;
		case 10:// 目标区域2
			String buyRegion = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextRegion, buyRegion);
			break;
		case 11:// 面积2
			String rentArea = data.getStringExtra("data");
			viewUtil.setTextView(R.id.rtextArea, rentArea);
			break;
		case 12:// 房屋类型
			String btextType = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextType, btextType);
			break;
		case 13:// 家里存折
			String btextPassbook = data.getStringExtra("data");
			viewUtil.setTextView(R.id.btextPassbook, btextPassbook);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			Intent intent0 = new Intent();
			intent0.setClass(PublishActivity.this, PublishListActivity.class);
			startActivity(intent0);
			break;
		// Every picker row follows one pattern: a title, the options stored under a dictionary key
		// as "data", and the row's current text as "hasSelect". If the key is missing, getString
		// throws, the catch skips "hasSelect" as well, and the picker still opens.
		case R.id.rrelRentPrices:// 预算2
			Intent intent1 = new Intent();
			intent1.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent1.putExtra("title", "我的预算");
			try {
				if(jsonDic!=null)
					intent1.putExtra("data", jsonDic.getString("rentprice"));
				intent1.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.rtextRentPrices));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent1, 1);
			// Slides the picker up from the bottom while this screen stays still.
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.rrelHouseType:// 房型2
			Intent intent2 = new Intent();
			intent2.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent2.putExtra("title", "房型选择");
			try {
				if(jsonDic!=null)
					intent2.putExtra("data",
						jsonDic.getString("rentwholehousetype"));
				intent2.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.rtextHouseType));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent2, 2);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.rrelArea:// 面积2
			Intent intent11 = new Intent();
			intent11.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent11.putExtra("title", "面积要求");
			try {
				if(jsonDic!=null)
					intent11.putExtra("data", jsonDic.getString("area"));
				intent11.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.rtextArea));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent11, 11);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.rrelRegion:// 目标区域
			Intent intent3 = new Intent();
			intent3.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent3.putExtra("title", "目标区域");
				// Region rows take the district list instead of a dictionary key. It is null until
				// the first load finishes.
				intent3.putExtra("data",resRegion);
			intent3.putExtra("hasSelect",
					viewUtil.getTextViewText(R.id.rtextRegion));
			startActivityForResult(intent3, 3);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.rrelPropertyWay:// 物业类型2
			Intent intent4 = new Intent();
			intent4.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent4.putExtra("title", "物业类型");
			try {
				if(jsonDic!=null)
					intent4.putExtra("data",
						jsonDic.getString("rentpropertykind"));
				intent4.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.rtextProperty));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent4, 4);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.rrelFitment:// 装修档次1
			Intent intent5 = new Intent();
			intent5.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent5.putExtra("title", "装修档次");
			// Unlike the other rows, this row adds "hasSelect" before the try, so it is sent even
			// when the "fitment" key is missing.
			intent5.putExtra("hasSelect",
					viewUtil.getTextViewText(R.id.rtextFitment));
			try {
				if(jsonDic!=null)
					intent5.putExtra("data", jsonDic.getString("fitment"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent5, 5);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		// Each form has its own submit runner because the two forms differ in required fields and
		// argument layout.
		case R.id.rsubmit:
			runAddRentDemand();
			break;
		case R.id.brelTotalPrices:// 预算1
			Intent intentT = new Intent();
			intentT.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intentT.putExtra("title", "我的预算");
			try {
				if(jsonDic!=null)
					intentT.putExtra("data", jsonDic.getString("totalprice"));
				intentT.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextTotalPrices));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intentT, 6);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelArea:// 面积1
			Intent intent9 = new Intent();
			intent9.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent9.putExtra("title", "面积要求");
			try {
				if(jsonDic!=null)
					intent9.putExtra("data", jsonDic.getString("area"));
				intent9.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextArea));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent9, 9);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelRegion:// 目标区域2
			Intent intent10 = new Intent();
			intent10.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent10.putExtra("title", "目标区域");
			intent10
					.putExtra("data",resRegion);
			intent10.putExtra("hasSelect",
					viewUtil.getTextViewText(R.id.btextRegion));
			startActivityForResult(intent10, 10);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelProperty:// 物业类型1
			Intent intent6 = new Intent();
			intent6.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent6.putExtra("title", "物业类型");
			try {
				if(jsonDic!=null)
					intent6.putExtra("data", jsonDic.getString("propertykind"));
				intent6.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextProperty));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent6, 7);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelType:
			Intent intentType = new Intent();// 房屋类型
			intentType.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intentType.putExtra("title", "房屋类型");
			try {
				if(jsonDic!=null)
					intentType.putExtra("data", jsonDic.getString("housekind"));
				intentType.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextType));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intentType, 12);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelHouseType:// 房型1
			Intent intent7 = new Intent();
			intent7.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intent7.putExtra("title", "房型选择");
			try {
				if(jsonDic!=null)
					intent7.putExtra("data", jsonDic.getString("housetype"));
				intent7.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextHouseType));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent7, 8);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.brelPassbook:// 家里存折
			Intent intentPassbook = new Intent();
			intentPassbook.setClass(PublishActivity.this,
					MutiChoiceConditionActivity.class);
			intentPassbook.putExtra("title", "家里存折谁保管？");
			try {
				if(jsonDic!=null)
					intentPassbook.putExtra("data", jsonDic.getString("faq"));
				intentPassbook.putExtra("hasSelect",
						viewUtil.getTextViewText(R.id.btextPassbook));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivityForResult(intentPassbook, 13);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		case R.id.bsubmit:
			runAddBuyDemand();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and starts the location client. Each fix passes latitude as "Y", longitude as "X",
	 * and the city and address to mapPut. A null fix only shows a toast.
	 */
	public void initLocation() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Receive Location
				if (location != null) {
					// Coordinates are turned into text here. A submit later reads values back
					// under these same key names.
					mapPut("Y", location.getLatitude() + "");
					mapPut("X", location.getLongitude() + "");
					// This strips a trailing "市" from the city name, for example "北京市" becomes
					// "北京". The check is "> 0" so that a name that is only "市" is kept as it is.
					// The code assumes the character sits at the end of the name. A fix without
					// an address has no city and keeps the city located before.
					if (location.getCity() != null && location.getCity().indexOf("市") > 0) {
						mapPut(
								"locCity",
								location.getCity().substring(
										0,
										location.getCity().length() - 1));
					} else if (location.getCity() != null) {
						mapPut("locCity", location.getCity());
					}

					mapPut("locAddress", location.getAddrStr());
				} else {
					Toast.makeText(getApplicationContext(), "定位失败,请允许哟房定位",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Address lookup is switched on so that getCity and getAddrStr in the listener carry
		// values.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设定坐标系为百度坐标
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Loads the dictionary and district list. A visible loading dialog means a load or a submit is
	 * already running, and the call then does nothing. When offline, only a toast is shown and
	 * jsonDic stays null.
	 */
	public void runGetDemandDic() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						// Every "市" is removed from the stored city before the district query,
						// which matches the trimmed form the listener stores.
						String city=SharedPreferencesUtil.getValue(PublishActivity.this, "locCity").replace("市", "");
						// Two blocking calls run in sequence and one message covers both, so the
						// handler runs only after both results are assigned.
						resDic = dao.getDemandDic();
						resRegion=dao.getDistrict(getUserOrEmpty().getId(), city);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Row texts are read here, on the main thread, into final locals that the worker thread can
	 * use. Budget, area and region are required and checked in that order, so only the first empty
	 * one is reported. A visible loading dialog makes the click do nothing.
	 */
	public void runAddBuyDemand() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String price = viewUtil.getTextViewText(R.id.btextTotalPrices);
				final String propertykind = viewUtil
						.getTextViewText(R.id.btextProperty);
				final String housetype = viewUtil
						.getTextViewText(R.id.btextHouseType);
				final String btextType = viewUtil.getTextViewText(R.id.btextType);
				final String memo = viewUtil
						.getEditViewText(R.id.bMemo);
				final String demandarea = viewUtil
						.getTextViewText(R.id.btextArea);
				final String Region = viewUtil
						.getTextViewText(R.id.btextRegion);
				final String fqa = viewUtil
						.getTextViewText(R.id.btextPassbook);
				if (price != null && !price.equals("")) {
					if (demandarea != null && !demandarea.equals("")) {
						if (Region != null && !Region.equals("")) {
							loading.show();
							new Thread() {
								public void run() {
									String X = SharedPreferencesUtil.getValue(
											PublishActivity.this, "X");
									String Y = SharedPreferencesUtil.getValue(
											PublishActivity.this, "Y");
									// Argument slots shared with the rent submit are: user id,
									// type, two "0", property kind, house type, area, region, X,
									// Y, memo, two empty strings, then price in the fourteenth
									// slot. The buy form puts the house kind in the fifteenth slot
									// and the passbook answer in the nineteenth. The rent form
									// leaves those empty and uses the sixteenth for fitment.
									resString = dao.addDemand(
											getUserOrEmpty().getId(), type, "0", "0",
											propertykind,housetype, demandarea,
											Region, X, Y,memo,"","",
											price,btextType,"","","",fqa);
									Message msg = handler.obtainMessage();
									msg.arg1 = 2;
									msg.sendToTarget();
								}
							}.start();
						} else {
							Toast.makeText(getApplicationContext(), "目标区域必填",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), "需求面积必填",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "我的预算必填",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Follows the buy submit, but only budget and house type are required; region and area may be
	 * sent empty.
	 */
	public void runAddRentDemand() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String price = viewUtil.getTextViewText(R.id.rtextRentPrices);
				final String property = viewUtil
						.getTextViewText(R.id.rtextProperty);
				final String fitment = viewUtil
						.getTextViewText(R.id.rtextFitment);
				final String housetype = viewUtil
						.getTextViewText(R.id.rtextHouseType);
				final String memo = viewUtil
						.getEditViewText(R.id.rMemo);
				final String region = viewUtil
						.getTextViewText(R.id.rtextRegion);
				final String area = viewUtil
						.getTextViewText(R.id.rtextArea);
				if (price != null && !price.equals("")) {
					if (housetype != null && !housetype.equals("")) {
						loading.show();
						new Thread() {
							public void run() {
								String X = SharedPreferencesUtil.getValue(
										PublishActivity.this, "X");
								String Y = SharedPreferencesUtil.getValue(
										PublishActivity.this, "Y");
								resString = dao.addDemand(
										getUserOrEmpty().getId(), type, "0", "0",
										property, housetype, area, region, X,Y,
										memo,"","",price,"",fitment,"","","");
								Message msg = handler.obtainMessage();
								// Handled by the same handler branch as the buy submit.
								msg.arg1 = 3;
								msg.sendToTarget();
							}
						}.start();
					} else {
						Toast.makeText(getApplicationContext(), "房型选择必填",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "我的预算必填",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
	}
}
