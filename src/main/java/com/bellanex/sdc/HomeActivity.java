/*
 * Runs the main tabbed screen: a TabHost whose tab bodies are dummies, while the real screens are
 * five fragments in a FragmentSwitcher, kept in step by the tab index taken from the order of
 * tab_entry_names. When the user has a token, a daemon Timer posts message 1 to mhandler every 10
 * s, and each time a PushMessageTask reads the comment and praise status that shows or hides the
 * messCircle dot. Categories are restored from saved state or loaded by CategoryTask, which caches
 * the raw answer in SharedPreferences. The center view then passes them to ContentcenterActivity.
 * A required version passed in by the launching intent shows MeUpdateFragment on resume.
 */
package com.bellanex.sdc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.bellanex.sdc.fragments.ContentCenterFragment;
import com.bellanex.sdc.fragments.ContentFindFragment;
import com.bellanex.sdc.fragments.ContentMainFragment;
import com.bellanex.sdc.fragments.ContentMeFragment;
import com.bellanex.sdc.fragments.ContentMessageFragment;
import com.bellanex.sdc.fragments.DummyTabContent;
import com.bellanex.sdc.fragments.MeLastUpdateFragment;
import com.bellanex.sdc.fragments.MeUpdateFragment;
import com.bellanex.sdc.fragmentswitch.FragmentArrayPagerAdapter;
import com.bellanex.sdc.fragmentswitch.FragmentSwitcher;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.PushMessageStatus;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.model.VersionInformation;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ActionBarActivity implements
		TabHost.OnTabChangeListener {
	
	public static int stopPush;
	/**
	 * Used as the SharedPreferences file name, the cache key, the saved-state key and the key of
	 * both the intent extra and the Bundle inside it.
	 */
	public static String CategoryKey="CATEGORY";
	
	private TabHost tabHost;
	private TabWidget tabWidget;
	private FragmentSwitcher mFragmentSwitcher;
	private FragmentArrayPagerAdapter<Fragment> mFragmentAdapter;
	private SharedPreferences  categoryPreferences;
	/**
	 * 当前提示点
	 */
	private ImageView messCircle; 

	private MeUpdateFragment meUpdateFragment;

	private CategoryTask categoryTask;
	private PushMessageTask pushMessageTask;
	private TimerTask timerTask;
	/**
	 * Created as a daemon timer, so its thread does not keep the process alive; it is cancelled in
	 * onDestroy or at once when there is no token.
	 */
	private Timer timer = new Timer(true);
	private String[] tabEntryNames;
	/**
	 * Starts at 0, matching the first tab that TabHost selects, so that tab does not trigger a
	 * switch.
	 */
	private int mCurrentTabIndex;
	private View tabViewCenter;
	
	/**
	 * 评论状态
	 */
	private int commentStatus;
	/**
	 * 点赞状态
	 */
	private int praiseStatues;
	/**
	 * 用户token
	 */
	private String token;
	//版本信息
	private VersionInformation versionInformation;
	//创造出UMSocial
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
	
	public int getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(int commentStatus) {
		this.commentStatus = commentStatus;
	}

	public int getPraiseStatues() {
		return praiseStatues;
	}

	public void setPraiseStatues(int praiseStatues) {
		this.praiseStatues = praiseStatues;
	}

	/**
	 * Filled by onGetCategoryList; the center click reads its size, so it must not be null.
	 */
	private ArrayList<Category> categorylist = new ArrayList<Category>(0);

	public ArrayList<Category> getCategorylist() {
		return categorylist;
	}

	public void setCategorylist(ArrayList<Category> categorylist) {
		this.categorylist = categorylist;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryPreferences=getSharedPreferences(CategoryKey, Context.MODE_PRIVATE);
		// 定时器请求，实时请求相关的数据
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				mhandler.sendMessage(message);
			}
		};

		
		if (User.getInstance(this).getToken()!=null) {
			// First run at once, then every 10000 ms until cancelled.
			timer.schedule(timerTask, 0, 10000);
		} else {
			// A cancelled Timer cannot schedule again, so polling stays off for the life of this
			// activity even if a token appears later.
			timer.cancel();
		}
		
		if(getIntent().getBundleExtra(MainActivity.KEY)!=null){
			if(getIntent().getBundleExtra(MainActivity.KEY).getSerializable(MainActivity.KEY)!=null){
				versionInformation=(VersionInformation) getIntent().getBundleExtra(MainActivity.KEY).getSerializable(MainActivity.KEY);
			}
		}
		
		setContentView(R.layout.content_homeactivity);
		// Saved categories win over the network; after recreation with saved state no CategoryTask
		// is started.
		if(savedInstanceState!=null&&savedInstanceState.containsKey(CategoryKey)){
			onGetCategoryList((ArrayList<Category>) savedInstanceState.getSerializable(CategoryKey));
		}else if(User.getInstance(this).getToken()!=null){
			//获取分类
			categoryTask=new CategoryTask(this);
			categoryTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		}
		
		
		
		mFragmentSwitcher = (FragmentSwitcher) findViewById(R.id.content_switcher);
		mFragmentAdapter = new FragmentArrayPagerAdapter<Fragment>(
				getSupportFragmentManager());
		mFragmentSwitcher.setAdapter(mFragmentAdapter);

		// The order here must match tab_entry_names, because getTabIndex turns a tab id into the
		// pager position by its place in that array.
		mFragmentAdapter.addAll(
				new ContentMainFragment(),
				new ContentFindFragment(),
				new ContentCenterFragment(), 
				new ContentMessageFragment(),
				new ContentMeFragment());

		
		
		// 切换tab
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();
		tabWidget.setDividerDrawable(null);
		tabEntryNames = this.getResources().getStringArray(
				R.array.tab_entry_names);
		tabHost.setOnTabChangedListener(this);
		for (int i = 0; i < tabEntryNames.length; i++) {
			tabHost.addTab(tabHost
					.newTabSpec(tabEntryNames[i])
					.setIndicator(getTabView(tabEntryNames[i]))
					.setContent(new DummyTabContent(this)));
			// With five entry names, 5 / 2 = 2, so the third tab loses its background; in the same
			// pass tab 0 gets its own click listener.
			if (i == tabEntryNames.length / 2) {
				tabWidget.getChildAt(i).setBackgroundDrawable(null);
				if (tabWidget.getChildAt(0) != null) {
					// This listener takes the place of the tab's normal click handling, so it
					// switches to tab 0 itself; a click on tab 0 while it is already current calls
					// onCreate(null) on the current fragment instead.
					tabWidget.getChildAt(0).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (tabHost.getCurrentTab() != 0)
										tabHost.setCurrentTab(0);
									else
										mFragmentSwitcher
												.getCurrentFragment()
												.onCreate(null);
								}
							});
				}
			}
		}
		
		
		tabViewCenter = findViewById(R.id.tabViewCenter);
		tabViewCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until categories are loaded or restored the click does nothing.
				if(getCategorylist().size()>0){
					Intent intent=new Intent(HomeActivity.this,ContentcenterActivity.class);
					Bundle extras=new Bundle();
					// The list is wrapped in a Bundle under the same key, which is the form
					// ContentcenterActivity reads with getBundleExtra and getSerializable.
					extras.putSerializable(HomeActivity.CategoryKey, getCategorylist());
					intent.putExtra(HomeActivity.CategoryKey, extras);
					HomeActivity.this.startActivity(intent);					
				}
			}
		});

	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// A required update shows MeUpdateFragment each time the activity resumes while
		// versionInformation is set and the dialog is not already shown.
		if(versionInformation!=null){
			// The tag check keeps a second dialog from being added while one is already in the
			// fragment manager.
			if(versionInformation.isRequired()&&getSupportFragmentManager().findFragmentByTag(MeUpdateFragment.KEY)==null){
				meUpdateFragment = new MeUpdateFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("version", versionInformation);
				meUpdateFragment.setArguments(bundle);
				meUpdateFragment.show(getSupportFragmentManager(),MeUpdateFragment.KEY);
			}
		}
	}

	

	private void onGetCategoryList(ArrayList<Category> categories){
		// Both branches end with categorylist set to the given list object itself.
		if (getCategorylist().size()>0) {
			setCategorylist(new ArrayList<Category>(0));
			setCategorylist(categories);
		} else {
			setCategorylist(categories);
		}	
	}
	
	private View getTabView(String tabEntryName) {
		View tabview;
		// "tab_center" and "tab_message" get their own layouts; any other entry name n is shown
		// with the drawable and string resources whose name is n.
		if ("tab_center".equals(tabEntryName)) {
			tabview = getLayoutInflater().inflate(R.layout.tab_view_center,null);
		} else if("tab_message".equals(tabEntryName)){
			tabview=getLayoutInflater().inflate(R.layout.tab_view_message, null);
			// messCircle is set only here, so the handler needs a "tab_message" entry to have run
			// through this branch.
			messCircle=(ImageView)tabview.findViewById(R.id.tvNewsNum);		
		} else {
			tabview = getLayoutInflater().inflate(R.layout.tab_view, null);
			ImageView iv = (ImageView) tabview.findViewById(R.id.iv);
			
			int iconResId = this.getResources().getIdentifier(tabEntryName,
					"drawable", this.getPackageName());
			
			int textResId = this.getResources().getIdentifier(tabEntryName,
					"string", this.getPackageName());
			iv.setImageResource(iconResId);
			TextView tv = (TextView) tabview.findViewById(R.id.tv);
			tv.setText(textResId);
		}
		return tabview;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list so onCreate can restore it without a new request.
		if(outState!=null&&categorylist!=null){
			outState.putSerializable(CategoryKey,categorylist);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the 10 s polling, its timer thread and unfinished category and push requests.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timer.cancel();
		if (categoryTask != null) {
			categoryTask.cancel(true);
		}
		if (pushMessageTask != null) {
			pushMessageTask.cancel(true);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onTabChanged(String tabId) {
		// Selecting a tab whose index is already current does not switch content again.
		if (getTabIndex(tabId) != mCurrentTabIndex) {
			// The center view is separate from the tabs, so its selected state is cleared by hand
			// when any other tab is chosen.
			if (!"tab_center".equals(tabId) && tabViewCenter != null
					&& tabViewCenter.isSelected()) {
				tabViewCenter.setSelected(false);
			}
			switchContent(tabId);
		}
	}

	private void switchContent(String tag) {
		int index = getTabIndex(tag);
		mFragmentSwitcher.setCurrentItem(index);
		mCurrentTabIndex = index;
	}

	/**
	 * Linear search over the entry names; an unknown id gives index 0, the first fragment.
	 */
	private int getTabIndex(String tabId) {
		int index = 0;
		for (int i = 0; i < tabEntryNames.length; i++) {
			if (tabEntryNames[i].equals(tabId)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background; the key is consumed, so super does not
			// finish the activity.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	




	/**
	 * Built when the activity object is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/**
				 * token为空则取消推送任务，否则请求新的消息状态
				 */
				token = User.getInstance(HomeActivity.this).getToken();
				// An empty token cancels a running push task; otherwise each tick starts a new
				// PushMessageTask.
				if (token.equals("")) {
					if (pushMessageTask != null) {
						pushMessageTask.cancel(true);
					}
				} else {
					pushMessageTask = new PushMessageTask(HomeActivity.this,token);
					pushMessageTask
							.setOnTaskListener(new SimpleTaskListener() {

								@Override
								public void onPostReturn(Serializable result) {
									if (result instanceof PushMessageStatus) {
										setCommentStatus(((PushMessageStatus) result).getCommentStatus());
										setPraiseStatues(((PushMessageStatus) result).getPraiseStatus());
										/**
										 * 判断Memessage的是否提示
										 */
										if (getCommentStatus() == 0 && getPraiseStatues() == 0) {
											messCircle.setVisibility(View.GONE);
										} else {
											messCircle.setVisibility(View.VISIBLE);
										}
									}
								}

							});
					pushMessageTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
				}
				break;
			default:
			}

		}

	};

	
	/**
	 * 信息推送更新
	 */
	public class PushMessageTask extends AsyncTask<Void, Void, String> {
		private String token;

		public PushMessageTask(Context context, String token) {
			context_ = context;
			this.token = token;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String jsonstring = null;
			try {
				ArrayList<BasicNameValuePair> valuePair = getParams("token",token);
				// Any exception leaves jsonstring null, and that null is passed to onPostExecute.
				jsonstring = HttpTools.toString(Urils.PUSH_MESSAGE_URL,valuePair, HttpTools.POST);
			} catch (Exception e) {
			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			// The JSON is parsed only when getResultStatus reports the status as OK.
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 200 builds a PushMessageStatus for the listener, 104 shows
					// MeLastUpdateFragment with the "service" argument "104", and any other code
					// sets the Abnormalserver message.
					if (jsonObject.getInt("code") == 200) {
						PushMessageStatus status = new PushMessageStatus(jsonObject);
						if (onTaskListener != null) {
							onTaskListener.onPostReturn(status);
						}
					}else if(jsonObject.getInt("code")==104){
						MeLastUpdateFragment lastUpdateFragment=new MeLastUpdateFragment();
						Bundle bundle=new Bundle();
						bundle.putString("service", "104");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getSupportFragmentManager(),MeLastUpdateFragment.KEY);
					}else {
						rs.setMsg(getString_(R.string.Abnormalserver));
					}
				} catch (Exception e) {
					rs.setMsg(getString_(R.string.jsonError));
				}
			}
			// Runs after every poll, with whatever message rs holds at that point.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}
	
	class CategoryTask extends AsyncTask<Void, Void, String> {
		
		public CategoryTask(Context context){
			context_=context;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				// The answer is written to the cache from the background thread before its status
				// is checked.
				result = HttpTools.toString(Urils.CATEGOORY_URI, 
						getParams("token", User.getInstance(context_).getToken()),HttpTools.POST);
				//利用sharedPreferences数据缓存
				categoryPreferences.edit().putString(CategoryKey, result).commit();
			} catch (IOException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs=getResultStatus(result);
			if(rs.isStatusOK()){
				try {
					JSONObject jsonObject=new JSONObject(result);
					// optInt gives 0 when "code" is missing, which takes the regist_6 branch.
					if(jsonObject.optInt("code")==200){
						onGetCategoryList(ResourceMaker.jsonCategory(jsonObject.optJSONArray("categories")));
					}else{
						rs.setMsg(getString_(R.string.regist_6));
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
				}
			}else{
				// On a failed request the categories of the cached answer are used; an empty cache
				// throws JSONException, which is ignored and leaves the list unchanged.
				try {
					//利用sharedPreferences缓存数据UI上显示
					onGetCategoryList(ResourceMaker.jsonCategory(new JSONObject(categoryPreferences.getString(CategoryKey, "")).optJSONArray("categories")));
				} catch (JSONException e) {
					
				}
				
			}
			// The toast follows both the success and the cache branch.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	
		
	}
	
	
	
}
