/*
 * Lists nearby Wi-Fi networks whose SSID contains "MyDVR-" and connects to the one the user picks,
 * or to an SSID read from a scanned QR code, using the password typed in the field. While the
 * activity is resumed, a Timer starts a background scan thread every 5 seconds. That thread
 * filters, deduplicates and sorts the results by signal level, then posts the list to the
 * main-thread handler. The handler swaps it into data and restores the previous selection.
 * Connecting is delegated to the application's shared WifiConnector, and its outcome returns
 * through OnWifiConnectCompleted, which sets the activity result and either finishes or shows the
 * failure dialog.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenix.wificam.entity.WifiInfo;
import com.zalvenix.wificam.inter.DividerGridItemDecoration;
import com.zalvenix.wificam.inter.OnRecyItemClickListener;
import com.zalvenix.wificam.utils.WifiConnector;
import com.zalvenix.wificam.widget.CustomToast;
import com.zalvenix.wificam.widget.TipsInfoDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own views, the row listener for the adapter, and the
 * connect-result listener registered on the shared connector.
 */
public class WifiListActivity extends AppCompatActivity
		implements View.OnClickListener, OnRecyItemClickListener, WifiConnector.WifiConnectListener {
	private static final String TAG = "WifiListActivity";
	private LetvApplication letvApplication;
	private TextView wifi_title_text;
	private Button wifi_scan;
	private TextView wifi_add;
	private EditText wifi_password;
	private LinearLayout wait_wifi_connecting_Linear;
	private ImageView wait_wifi_anim_Img;
	private LinearLayout wifi_connect_cancel;
	private LinearLayout wifi_list_back;
	private LinearLayout wifi_list_refresh;
	private RecyclerView listView;
	private WifiListAdapter wifiAdapter;
	private WifiManager wifiManager;
	/**
	 * Matched in onActivityResult to recognise the QR scanner's answer.
	 */
	private final int REQUEST_CODE = 0x200;
	/**
	 * Replaced as a whole by the handler on the main thread; the adapter reads it directly and
	 * clickPosition indexes into it.
	 */
	private List<WifiInfo> data = new ArrayList<WifiInfo>();
	private List<ScanResult> tempScanResults = new ArrayList<ScanResult>();
	private Timer refreshWifiTimer;

	/**
	 * SSID passed to connect and, on success, stored in the application object.
	 */
	private String conWifiSSID;
	/**
	 * Remembers the chosen SSID across refreshes so the handler can find it again in a reordered
	 * list.
	 */
	private String tempConWifiSSID = null;

	/**
	 * Its capabilities decide the cipher type; it stays null until a non-empty scan or a row
	 * click, which keeps the connect button inert.
	 */
	private ScanResult mScanResult;

	/**
	 * Assigned only when a connection attempt starts, then stopped when it ends or is cancelled.
	 */
	private AnimationDrawable animationDrawable;
	private TipsInfoDialog tipsInfoDialog;
	private WifiConnector wifiConnector;
	/**
	 * Set while a scan thread runs, so timer ticks or refresh taps that arrive meanwhile start no
	 * second scan.
	 */
	private boolean isRefresh = false;
	private int clickPosition = 0;
	private boolean isGPSOpen = false;
	/**
	 * Cleared after the GPS hint is shown, so the hint appears at most once per activity instance.
	 */
	private boolean isPrompt = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_list_alert);

		letvApplication = (LetvApplication)getApplication();
		wifiConnector = letvApplication.getWifiConnector();

		// Built up front so OnWifiConnectCompleted only has to show it.
		tipsInfoDialog(this);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Read once here; used only to decide whether an empty scan should suggest turning on GPS.
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if(!gps) {
			isGPSOpen = false;
		} else {
			isGPSOpen = true;
		}
		isPrompt = true;

		wifi_title_text = (TextView) findViewById(R.id.wifi_title);
		listView = (RecyclerView) findViewById(R.id.wifi_list_view);
		wifi_add = (TextView) findViewById(R.id.wifi_add);
		wifi_password = (EditText) findViewById(R.id.wifi_password);

		wait_wifi_connecting_Linear = (LinearLayout) findViewById(R.id.wait_wifi_connecting);
		wait_wifi_anim_Img = (ImageView) findViewById(R.id.wait_wifi_anim);
		wifi_connect_cancel = (LinearLayout) findViewById(R.id.wifi_connect_cancel);

		wifi_list_back = (LinearLayout) findViewById(R.id.wifi_list_back);
		wifi_list_refresh = (LinearLayout) findViewById(R.id.wifi_list_refresh);
		wifi_scan = (Button) findViewById(R.id.wifi_scan);

		wifiAdapter = new WifiListAdapter();
		wifiAdapter.setOnItemClickLitener(this);
		// A one-column grid behaves as a plain vertical list.
		listView.setLayoutManager(new GridLayoutManager(this, 1));
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setAdapter(wifiAdapter);
		listView.addItemDecoration(new DividerGridItemDecoration(this));

		wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		wifi_add.setOnClickListener(this);
		wifi_connect_cancel.setOnClickListener(this);
		wifi_list_back.setOnClickListener(this);
		wifi_list_refresh.setOnClickListener(this);
		wifi_scan.setOnClickListener(this);
		// Puts the cursor after any prefilled password text.
		wifi_password.setSelection(wifi_password.getText().length());
	}

	public void tipsInfoDialog(Context context){
		// The dialog cannot be dismissed by an outside touch; OK dismisses it and makes its OK
		// button visible again.
		tipsInfoDialog = new TipsInfoDialog(context, "连接失败，请检查密码或者\n网络设置确认");
		tipsInfoDialog.setCanceledOnTouchOutside(false);
		tipsInfoDialog.setClicklistener(new TipsInfoDialog.ClickListenerInterface() {
			public void doOk() {
				tipsInfoDialog.dismiss();
				tipsInfoDialog.setBtnOkVisibility(true);
			}
		});
	}

	private void startRefreshWifiTimer() {
		// Cancels any earlier timer, so at most one refresh timer is active.
		if (refreshWifiTimer != null) {
			refreshWifiTimer.cancel();
		}
		refreshWifiTimer = new Timer();
		// Delay 0 and period 5000 ms: the first scan starts at once, then every 5 seconds on the
		// Timer's thread.
		refreshWifiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				initDvrWifiList();
			}
		}, 0, 5000);
	}

	private void stopRefreshWifiTimer() {
		if (refreshWifiTimer != null) {
			refreshWifiTimer.cancel();
			refreshWifiTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When the application's isDisConnectWifi flag is set, the screen closes instead of
		// scanning.
		if(letvApplication.isDisConnectWifi()) {
			finish();
		} else {
            letvApplication.setCurrentActivity("WifiListActivity");
			// Connect results reach this activity only while registered; onDestroy unregisters it.
			wifiConnector.setWifiListActivityListener(this);
			startRefreshWifiTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// No scans run while paused; onResume starts them again.
		stopRefreshWifiTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		wifiConnector.setWifiListActivityListener(null);
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the scan
	 * thread are handled on the UI thread; what 0 carries the new list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					data = (List<WifiInfo>) msg.obj;
					wifiAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			// Example: the previous choice was "MyDVR-B" and the new list is [A, B, C], so the
			// match at i=1 selects row 1. If B has vanished, the last pass (i=2) falls back to row
			// 0.
			if(data.size() != 0) {
				if(tempConWifiSSID != null) {
					for (int i = 0; i < data.size(); i++) {
						if(tempConWifiSSID.equals(data.get(i).getmScanResult().SSID)) {
							clickPosition = i;
							wifi_title_text.setText(data.get(i).getmScanResult().SSID);
							conWifiSSID = data.get(i).getmScanResult().SSID;
							tempConWifiSSID = conWifiSSID;
							mScanResult = data.get(i).getmScanResult();
							break;
						} else if(i == data.size() - 1) {
							clickPosition = 0;
							wifi_title_text.setText(data.get(0).getmScanResult().SSID);
							conWifiSSID = data.get(0).getmScanResult().SSID;
							tempConWifiSSID = conWifiSSID;
							mScanResult = data.get(0).getmScanResult();
						}
					}
				} else {
					// With no earlier choice, row 0 is selected, which holds the strongest signal.
					clickPosition = 0;
					wifi_title_text.setText(data.get(0).getmScanResult().SSID);
					conWifiSSID = data.get(0).getmScanResult().SSID;
					tempConWifiSSID = conWifiSSID;
					mScanResult = data.get(0).getmScanResult();
				}
			}

			wifiAdapter.notifyDataSetChanged();
			// An empty scan shows a "no recorder detected" title; the GPS hint is added only if
			// GPS was off at creation.
			if(data.size() == 0) {
				wifi_title_text.setText("未检测到附近录像仪");
				if(!isGPSOpen && isPrompt) {
					isPrompt = false;
					CustomToast.showToast(getApplicationContext(), "请尝试打开GPS定位", 5000);
				}
			}
		}
	};

	
	private void initDvrWifiList() {
		if(!isRefresh) {
			isRefresh = true;
			// The scan runs off the UI thread; startScan only requests a scan, so getScanResults
			// returns the results the system already holds.
			new Thread(new Runnable() {
				@Override
				public void run() {
					wifiManager.startScan();
					
					List<WifiInfo> sacnList = new ArrayList<WifiInfo>();
	
					tempScanResults.clear();
					tempScanResults = wifiManager.getScanResults();
	
	
					if (tempScanResults.size() == 0) {
						// In the empty case isRefresh is cleared before the message is sent;
						// otherwise it is cleared after.
						isRefresh = false;
						Message msg = new Message();
						msg.what = 0;
						msg.obj = sacnList;
						handler.sendMessage(msg);
					} else {
						for (int i = 0; i < tempScanResults.size(); i++) {
							ScanResult scanResult = tempScanResults.get(i);
	
							// Only SSIDs containing "MyDVR-" are kept; every other network is
							// ignored.
							if (scanResult.SSID.contains("MyDVR-")) {
								int level = scanResult.level;

								WifiInfo wifiInfo = new WifiInfo(scanResult, level);
	
								// skip SSIDs already in the list
								if(sacnList.size() != 0) {
									// Reaching the last index without a match means the SSID is
									// new, so it is inserted; the break that follows keeps the
									// loop from seeing the grown list.
									for(int j=0 ; j<sacnList.size(); j++) {
										if(scanResult.SSID.equals(sacnList.get(j).getmScanResult().SSID)) {
											break;
										} else {
											if(j == sacnList.size() - 1) {
												addData(sacnList, wifiInfo);
												break;
											}
										}
									}
								} else {
									addData(sacnList, wifiInfo);
								}
							}
	
						}
	
	
						Message msg = new Message();
						msg.what = 0;
						msg.obj = sacnList;
						handler.sendMessage(msg);
	
						isRefresh = false;
					}
				}
			}).start();
		}
	}
	
	// keeps the list ordered by signal level, strongest first
	private void addData(List<WifiInfo> wifiList, WifiInfo wifiInfo) {
		// Ties go ahead of equal levels. Example: levels [-40,-60,-80] plus -60 gives -60 ≥ -40
		// false and -60 > -80 true. The loop stops at i=1, giving [-40,-60(new),-60,-80]. A level
		// at or below the tail is appended.
		if(wifiList.size() == 0) {
			wifiList.add(wifiInfo);
		} else {
			if(wifiInfo.getmLevel() >= wifiList.get(0).getmLevel()) {
				wifiList.add(0, wifiInfo);
			} else if(wifiInfo.getmLevel() > wifiList.get(wifiList.size()-1).getmLevel()) {
				for(int i=0 ; i<wifiList.size() ; i++) {
					if(wifiInfo.getmLevel() >= wifiList.get(i).getmLevel()) {
						wifiList.add(i, wifiInfo);
						break;
					}
				}
			} else {
				wifiList.add(wifiInfo);
			}
		}
	}
	
	/**
	 * Applies the same level ordering directly to the data field.
	 */
	private void addData(WifiInfo wifiInfo) {
		if(data.size() == 0) {
			data.add(wifiInfo);
		} else {
			if(wifiInfo.getmLevel() >= data.get(0).getmLevel()) {
				data.add(0, wifiInfo);
			} else if(wifiInfo.getmLevel() > data.get(data.size()-1).getmLevel()) {
				for(int i=0 ; i<data.size() ; i++) {
					if(wifiInfo.getmLevel() >= data.get(i).getmLevel()) {
						data.add(i, wifiInfo);
						break;
					}
				}
			} else {
				data.add(wifiInfo);
			}
		}
	}
	
	// orders by the part of the SSID after the first 'G'
	private void addDataByName(WifiInfo wifiInfo) {
		if(data.size() == 0) {
			data.add(wifiInfo);
		} else {
			// Without a 'G', indexOf returns -1 and the whole SSID is compared. The comparison is
			// lexicographic, so "9" sorts after "10". The order is ascending, and ties go before
			// existing entries.
			int srcPos = wifiInfo.getmScanResult().SSID.indexOf('G');
			String srcName = wifiInfo.getmScanResult().SSID.substring(srcPos + 1);
			int dstPos = data.get(0).getmScanResult().SSID.indexOf('G');
			String dstName = data.get(0).getmScanResult().SSID.substring(dstPos + 1);
			if (srcName.compareTo(dstName) <= 0) {
				data.add(0, wifiInfo);
			} else {
				dstPos = data.get(data.size()-1).getmScanResult().SSID.indexOf('G');
				dstName = data.get(data.size()-1).getmScanResult().SSID.substring(dstPos + 1);
				if(srcName.compareTo(dstName) < 0) {
					for(int i=0 ; i<data.size() ; i++) {
						dstPos = data.get(i).getmScanResult().SSID.indexOf('G');
						dstName = data.get(i).getmScanResult().SSID.substring(dstPos + 1);
						if (srcName.compareTo(dstName) <= 0) {
							data.add(i, wifiInfo);
							break;
						}
					}
				} else {
					data.add(wifiInfo);
				}
			}
		}
	}
	
	@Override
	public void OnWifiConnectCompleted(int conType) {
		// Relies on animationDrawable having been set when the connection was started.
		animationDrawable.stop();
		wait_wifi_connecting_Linear.setVisibility(android.view.View.GONE);
		switch (conType) {
			// 0 means success: result 99 with conWifi "true", the SSID and password are saved, and
			// the screen closes. 1 gives result 98 and the failure dialog. 2 gives result 98
			// silently and the screen stays open.
			case 0:
				Intent intent = new Intent();
				intent.putExtra("conWifi", "true");
				setResult(99, intent);
				letvApplication.setConWifiSSID(conWifiSSID);
				letvApplication.setConWifiPW(wifi_password.getText().toString());
				finish();
				break;
			case 1:
				intent = new Intent();
				intent.putExtra("conWifi", "false");
				setResult(98, intent);
				tipsInfoDialog.show();
				break;
			case 2:
				intent = new Intent();
				intent.putExtra("conWifi", "false");
				setResult(98, intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.wifi_connect_cancel:
				wifiConnector.cancelConnect();

				animationDrawable.stop();
				wait_wifi_connecting_Linear.setVisibility(android.view.View.GONE);
				break;
			case R.id.wifi_list_back:
				finish();
				break;
			case R.id.wifi_list_refresh:
				// The scan starts now; the restarted timer's immediate tick is skipped while this
				// scan still holds isRefresh.
				initDvrWifiList();

				stopRefreshWifiTimer();
				startRefreshWifiTimer();
				break;
			case R.id.wifi_scan:
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.wifi_add:
				// Needs a selected network and passwords of at least 8 characters, the minimum WPA
				// passphrase length.
				if(mScanResult != null && data.size() != 0) {
					if (wifi_password.getText().toString().length() < 8) {
						CustomToast.showToast(this, "密码长度至少8位", 1000);
					} else {
						InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(wifi_password.getWindowToken(), 0);

						wait_wifi_connecting_Linear.setVisibility(android.view.View.VISIBLE);
						animationDrawable = (AnimationDrawable) wait_wifi_anim_Img.getBackground();
						animationDrawable.start();

						WifiConnector.WifiCipherType type;
						// WPA is tested first, so "[WPA2-PSK-CCMP][ESS]" maps to WPA; with neither
						// marker present, the network is treated as open.
						if(mScanResult.capabilities.toUpperCase().contains("WPA")) {
							type = WifiConnector.WifiCipherType.WIFICIPHER_WPA;
						} else if(mScanResult.capabilities.toUpperCase().contains("WEP")) {
							type = WifiConnector.WifiCipherType.WIFICIPHER_WEP;
						} else {
							type = WifiConnector.WifiCipherType.WIFICIPHER_NOPASS;
						}

						wifiConnector.connect(conWifiSSID, wifi_password.getText().toString(), type);
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result_type 1 carries the decoded text in result_string; 2 means decoding failed. The
		// parameter data hides the list field, hence this.data.
		if (requestCode == REQUEST_CODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if(bundle.getInt("result_type") == 0x01) {
						String result = bundle.getString("result_string");
						if(result.contains("MyDVR")) {
							// Requires a non-empty list but does not check that the scanned SSID
							// is in it.
							if (this.data.size() != 0) {
								if (wifi_password.getText().toString().length() < 8) {
									CustomToast.showToast(this, "密码长度至少8位", 1000);
								} else {
									InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(wifi_password.getWindowToken(), 0);

									wait_wifi_connecting_Linear.setVisibility(android.view.View.VISIBLE);
									animationDrawable = (AnimationDrawable) wait_wifi_anim_Img.getBackground();
									animationDrawable.start();

									// Setting both SSID fields makes the next refresh reselect
									// this network if it appears; the cipher type is passed as
									// null.
									conWifiSSID = tempConWifiSSID = result;
									wifiConnector.connect(result, wifi_password.getText().toString(), null);
								}
							}
						} else {
							CustomToast.showToast(this, "二维码不是录像仪名字", 2000);
						}
					} else if(bundle.getInt("result_type") == 0x02) {
						CustomToast.showToast(this, "解析二维码失败", 2000);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Rejects positions outside the list, such as -1 from a holder no longer laid out.
		if(position >= 0 && position < data.size()) {
			clickPosition = position;
			conWifiSSID = data.get(position).getmScanResult().SSID;
			mScanResult = data.get(position).getmScanResult();
			tempConWifiSSID = conWifiSSID;
			wifi_title_text.setText(conWifiSSID);
			wifiAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {

	}

	/**
	 * Reads the outer data and clickPosition, so notifyDataSetChanged redraws which row is
	 * checked.
	 */
	class WifiListAdapter extends RecyclerView.Adapter<WifiListView> {
		private OnRecyItemClickListener mOnItemClickLitener;
		@Override
		public WifiListView onCreateViewHolder(ViewGroup parent, int viewType) {
			WifiListView holder = new WifiListView(
					LayoutInflater.from(WifiListActivity.this).inflate(
							R.layout.wifi_list_item, parent, false));
			return holder;
		}

		public void setOnItemClickLitener(OnRecyItemClickListener onItemClickListener) {
			mOnItemClickLitener = onItemClickListener;
		}

		@Override
		public void onBindViewHolder(final WifiListView holder, final int position) {
			holder.setText(data.get(position).getmScanResult().SSID);
			if(position == clickPosition) {
				holder.setChecked(true);
			} else {
				holder.setChecked(false);
			}
			if (mOnItemClickLitener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, because the bind-time position can
						// be outdated after the list changes.
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemClick(holder.itemView, pos);
					}
				});

				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						int pos = holder.getLayoutPosition();
						mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}
}
