/*
 * Loads a pull-to-refresh grid of posts page by page from a server and falls back to a local
 * cache. InvitationJsonTask picks one of three endpoints by login state and category, parses the
 * JSON reply in onPostExecute, hands the page to the base loader and, on success, writes it on a
 * background thread to one of three ORMLite databases that are trimmed to the newest cacheCount
 * rows. setup fills pagelistMessages from the reply's message array, or from the cache when that
 * array is absent. TieziAdapter binds each post to a row with author, time, content, counts and
 * images or a video thumbnail, and it wires up the delete, praise, comment and share actions. A
 * category with id 0 is handled as the user's own posts everywhere: it has its own endpoint, its
 * own cache and a delete button on each row.
 */
package com.bellanex.sdc.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrGridFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.velreren.widgets.CenterDrawableLeftTextView;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.ViewPagerExampleActivity;
import com.bellanex.sdc.datahelper.DatabaseHelper;
import com.bellanex.sdc.datahelper.IsloginDatabaseHelper;
import com.bellanex.sdc.datahelper.IsmytieziDatabaseHelper;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.Message;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.tasks.ById_deleTask;
import com.bellanex.sdc.tasks.PraiseTask;
import com.bellanex.sdc.util.PControler3;
import com.bellanex.sdc.widgets.MyGridView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses set categoryId before loading and implement onGetNewTieziHint. A logged-in user with
 * a null categoryId gets no cached page from setup.
 */
public abstract class GetTieziFragment extends BaseLoaderPtrGridFragment<Message> {
	/**
	 * Id 0 selects the user's own posts and a positive id selects one category. The UI thread
	 * reads it, and so does the cache-write thread.
	 */
	protected Category categoryId;
	private ById_deleTask byId_deleTask;
	protected String mKEY;
	private boolean isLogin = false;
	/**
	 * Caps paging and cache size together. Load-more stops once the list plus a margin of 10 would
	 * reach this value, and each cache table is trimmed back to this many rows.
	 */
	private int cacheCount = 300;  //缓存的帖子的数量
	/**
	 * One dialog field is shared by every row, so it always points to the delete dialog shown
	 * last.
	 */
	private AlertDialog dialog;
	 /**
	  * HomeActivity's static controller, so this fragment and every other user of that field share
	  * one instance.
	  */
	 private UMSocialService mController = HomeActivity.mController;
	DatabaseHelper helper;
    private IsloginDatabaseHelper isnotloginhelper;
    private IsmytieziDatabaseHelper myTieziDatabaseHelper;
    /**
     * Constructed with the fragment, so it posts to the looper of the thread that creates the
     * fragment. The delayed share-tip dismiss runs through it.
     */
    private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the controller is shared, removing these four platforms changes its config for
		// every screen that uses it.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
		helper = DatabaseHelper.getInstance(getActivity());
    	isnotloginhelper = IsloginDatabaseHelper.getInstance(getActivity());
    	myTieziDatabaseHelper= IsmytieziDatabaseHelper.getInstance(getActivity());	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// Each helper that is still held gets one OpenHelperManager.releaseHelper call and is then
		// nulled, so a later pass releases nothing more.
		if (helper != null) {
		    OpenHelperManager.releaseHelper();
		    helper = null;
		}
		
		if (isnotloginhelper != null) {
		    OpenHelperManager.releaseHelper();
		    isnotloginhelper = null;
		}
		
		if (myTieziDatabaseHelper != null) {
		    OpenHelperManager.releaseHelper();
		    myTieziDatabaseHelper = null;
		}
	}
	@Override
	protected void startRefreshTask() {
		// lastId 0 requests the newest page. onPostExecute also uses 0 to tell a refresh from a
		// load-more.
		mRefreshTask = new InvitationJsonTask(0);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		
	}
	@Override
	protected void startLoadMoreTask() {
		ArrayList<Message> messDatas = mAdapter.getDatas();
		 // Example with cacheCount 300: 289 shown posts gives 299 < 300, so another page loads;
		 // 290 gives 300, so paging stops and the footer is hidden. An empty list never pages.
		 if (messDatas.size() > 0&&messDatas.size()+10 < cacheCount) {
			// The id of the last shown post is the cursor for the next, older page.
			int lastId = messDatas.get(messDatas.size() - 1).getId();
			mLoadMoreTask = new InvitationJsonTask(lastId);
			mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		 }else{
			 setFooterViewVisibility(false);
		 }
	}

	
    @Override
    protected String getEmptyText() {
        return getString(R.string.noItem);
    }
	/**
	 * Called only after a successful refresh over a non-empty list. The argument is the number of
	 * fetched posts whose id is above the current first row's id.
	 */
	protected abstract void onGetNewTieziHint(long lastcid);
    /**
     * Holds the last page that setup parsed from JSON or read from cache. setup assigns a new list
     * rather than mutating this one; onPostExecute delivers it and copies it for the cache write.
     */
    private ArrayList<Message> pagelistMessages = new ArrayList<Message>(0);
	protected class InvitationJsonTask extends AsyncTask<Void, Void, String> {
	
		/**
		 * 0 for a refresh; otherwise the id of the oldest post shown.
		 */
		private int lastId;

		public InvitationJsonTask(int lastId) {
			// Taken on the constructing thread so the background work and the cache-write thread
			// can look up the user without calling getActivity.
			context_ = getActivity();
			this.lastId = lastId;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result;
			try {
				// A user id of 0 or less counts as logged out, and only lastId is sent.
				if(User.getInstance(getActivity()).getuId()<=0){
					result=HttpTools.toString(
							Urils.NOT_LOGIN_URL,
							getParams("lastId",
									String.valueOf(lastId)),
							HttpTools.POST);
				}else{
					// The own-posts list sends lastId and the token to its own endpoint. Any other
					// category sends cId, the token and lastId below.
					if(categoryId!=null&&categoryId.getId()==0){
						result=HttpTools.toString(
								Urils.GET_MYTIEZI_URL,
								 getParams("lastId",
				                            String.valueOf(lastId), "token",
				                            User.getInstance(context_).getToken()), HttpTools.POST);
					}else{	
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("cId",categoryId.getId()+""));
					nameValuePairs.add(new BasicNameValuePair("token", User
	                        .getInstance(context_).getToken()));
					nameValuePairs.add(new BasicNameValuePair("lastId",lastId+ ""));
					result = HttpTools.toString(Urils.FINDLIST_URI,
							nameValuePairs, HttpTools.POST);
					}
			}
			} catch (IOException e) {
				// NET_ERROR is returned as the constant itself, so the == test in onPostExecute
				// matches it.
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply is parsed only when the base class reports an OK status. The server's own
			// code field then chooses the branch.
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optInt("code") == 200) {
					  JSONArray jsonArray = jsonObject.optJSONArray("messages"); 
					  // setup fills pagelistMessages from the array, or from the cache when the
					  // reply has no messages array.
					  setup(jsonArray);
							// A refresh over a shown list tells how many posts are newer than its first.
							if (lastId == 0 && jsonArray != null && mAdapter.getCount() > 0) {
								// This id is read before onGetDatasFinish puts the new page in the
								// adapter, so it is still the first row from before the refresh.
								// Example: a first shown id of 50 and fetched ids 53, 52, 51, 50
								// give a hint of 3.
								int newestId = mAdapter.getDatas().get(0).getId();
								long newCount = 0;
								for (Message message : pagelistMessages) {
									if (message.getId() > newestId) newCount++;
								}
								onGetNewTieziHint(newCount);
							}
							// An empty array shows the empty-list text on a refresh and the
							// no-more-items text on a load-more.
							if (jsonArray != null && jsonArray.length() == 0) {
								if (lastId == 0) {
									rs.setMsg( getEmptyText());
								} else {
									rs.setMsg(getString(R.string.nomoreItem));
								}
							}
						}else if (jsonObject.optInt("code")==403) {
				        	// Codes 403 and 104 both open MeLastUpdateFragment with the code as
				        	// its "service" argument and leave the message unchanged.
				        	MeLastUpdateFragment lastUpdateFragment=new MeLastUpdateFragment();
				        	Bundle bundle=new Bundle();
				        	bundle.putString("service", "403");
				        	lastUpdateFragment.setArguments(bundle);
				        	lastUpdateFragment.show(getFragmentManager(), MeLastUpdateFragment.KEY);
				        	
				        }else if (jsonObject.optInt("code")==101) {
				        	// Codes 101 and 500 only replace the toast text.
				        	rs.setMsg(getString_(R.string.regist_infor_1));//不合法请求
							
						}else if (jsonObject.optInt("code")==500) {
							rs.setMsg(getString_(R.string.Abnormalserver));//服务器异常
						}else if(jsonObject.optInt("code")==104){
							MeLastUpdateFragment lastUpdateFragment=new MeLastUpdateFragment();
				        	Bundle bundle=new Bundle();
				        	bundle.putString("service", "104");
				        	lastUpdateFragment.setArguments(bundle);
				        	lastUpdateFragment.show(getFragmentManager(), MeLastUpdateFragment.KEY);
							
						}
				} catch (JSONException e) {
					// Malformed JSON shows a parse-error message instead of dropping the reply
					// silently.
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			
				// A toast appears for every finished task, success included, with whatever message
				// rs holds at this point.
				makeToast(rs.getMsg(), Toast.LENGTH_SHORT);


			// When the activity is gone or the request failed, results are delivered only while
			// the adapter is still empty, and any load-more task is cancelled; over a shown list a
			// failed request only ends the pull. Otherwise results are always delivered, and on
			// success they are written to the cache.
			if (getActivity() == null || result == NET_ERROR) {
				if (mAdapter.getCount() == 0) {
					cancelTask(mLoadMoreTask);
					onGetDatasFinish(pagelistMessages, rs.getMsg());
				} else if (getActivity() != null) {
					onGetDatasFinish(null, rs.getMsg());
				}
			} else {
				onGetDatasFinish(pagelistMessages, rs.getMsg());


				if (rs.isStatusOK()) {

					// Cache writes run on a plain background thread. A logged-out user's results go
					// to the not-logged-in cache, as setup reads them. The thread keeps this page
					// and the helpers, which onDestroy clears, and reads the user through context_.
					final ArrayList<Message> pagelistMessages = new ArrayList<Message>(GetTieziFragment.this.pagelistMessages);
					final DatabaseHelper helper = GetTieziFragment.this.helper;
					final IsloginDatabaseHelper isnotloginhelper = GetTieziFragment.this.isnotloginhelper;
					final IsmytieziDatabaseHelper myTieziDatabaseHelper = GetTieziFragment.this.myTieziDatabaseHelper;
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Logged-out path: the cap counts every row in this table, since
								// setup reads that table without a filter.
								if (!User.isLogin(context_)) {
									final RuntimeExceptionDao<Message, Integer> isnotlogindao = isnotloginhelper
											.getMessageDao();


									TransactionManager.callInTransaction(
											isnotloginhelper.getConnectionSource(),
											new Callable<Void>() {
												public Void call() throws Exception {


													// createOrUpdate keys on the id field, so a post
													// fetched twice overwrites its row instead of adding
													// a second one.
													for (Message message : pagelistMessages) {
														isnotlogindao.createOrUpdate(message);
													}
													//只保留最新的cacheCount条帖子
													long count = isnotlogindao.queryBuilder().countOf();
													if (count > cacheCount) {
														isnotlogindao.delete(isnotlogindao.queryBuilder()
																.orderBy("_id", true)
																.limit(count - cacheCount)
																.query());
													}
													return null;
												}
											});
								} else {

									if (categoryId != null&& categoryId.getId()==0) {

										final RuntimeExceptionDao<Message, Integer> ismytiezidao = myTieziDatabaseHelper
												.getMessageDao();
										TransactionManager.callInTransaction(
												myTieziDatabaseHelper.getConnectionSource(),
												new Callable<Void>() {
													public Void call() throws Exception {


														for (Message message : pagelistMessages) {
															ismytiezidao.createOrUpdate(message);
														}
														//只保留最新的cacheCount条帖子
														long count = ismytiezidao.queryBuilder().where().eq("uid",User.getInstance(context_).getuId()).countOf();
														if (count > cacheCount) {
															ismytiezidao.delete(ismytiezidao.queryBuilder()
																	.orderBy("_id", true)
																	.limit(count - cacheCount).where()
																	.eq("uid", User.getInstance(context_).getuId())
																	.query());
														}
														return null;
													}
												});
									}else if (categoryId != null&& categoryId.getId()>0) {
										final RuntimeExceptionDao<Message, Integer> dao = helper.getMessageDao();
										TransactionManager.callInTransaction(
												helper.getConnectionSource(),
												new Callable<Void>() {
													public Void call() throws Exception {
														for (Message message : pagelistMessages) {
															dao.createOrUpdate(message);
														}
														//只保留最新的cacheCount条帖子
														long count = dao.queryBuilder()
																.where().eq("cid", categoryId.getId()).countOf();
														if (count > cacheCount) {
															dao.delete(dao.queryBuilder()
																	.orderBy("_id", true)
																	.limit(count - cacheCount).where()
																	.eq("cid", categoryId.getId())
																	.query());
														}
														return null;
													}
												});
									}

									handler.post(new Runnable() {
										
										@Override
										public void run() {
										}
									});
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		
			super.onPostExecute(result);
		}

	}

	/**
	 * 帖子列表
	 *
	 */
	class TieziAdapter extends BaseLoaderDataAdapter {
		/**
		 * setDatas stores the caller's list by reference, so additions and clears act on that
		 * list.
		 */
		private ArrayList<Message> listMessages = new ArrayList<Message>(0);
		/**
		 * Overwritten on each getView; each row's praise click keeps the value of its own post.
		 */
		private String praisePermission;

		public TieziAdapter() {
			super(0);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return listMessages == null ? 0 : listMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not post ids.
			return position;
		}

		@Override
		protected void onClick(View v) {

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Every login-gated click in these rows reads isLogin, which becomes true here when
			// the user id is positive.
			if(User.getInstance(getActivity()).getuId()>0){
				
				isLogin=true;
			}
			// Recycled rows reuse their holder. Every view that can differ between posts is
			// therefore set again below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fr_contentmain_item, parent, false);
				holder.tieziIconIma = (ImageButton) convertView.findViewById(R.id.tieziIcon);
				holder.tieziNameTv = (TextView) convertView.findViewById(R.id.tieziName);
				holder.createTimeTv = (TextView) convertView.findViewById(R.id.tvmain_time);
				holder.tiezi_creamBt = (ImageButton) convertView.findViewById(R.id.tiezi_cream);
				holder.topImageButton = (ImageButton) convertView.findViewById(R.id.tiezi_top);
				holder.contentTv = (TextView) convertView.findViewById(R.id.tiezi_content);
				holder.messageTv = (CenterDrawableLeftTextView) convertView.findViewById(R.id.messageData);
				holder.praiseTv = (CenterDrawableLeftTextView) convertView.findViewById(R.id.tvpraise);
				holder.shareTv=(CenterDrawableLeftTextView) convertView.findViewById(R.id.tvShare);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.main_gridview);
				holder.tiezi_deleBt = (ImageButton) convertView.findViewById(R.id.tiezi_dele);
				holder.videoView = (ImageView) convertView.findViewById(R.id.videoimag);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		     // The delete button appears only in the own-posts list.
		     if (categoryId != null&&categoryId.getId()==0) {
		    	 if (listMessages.size()>0) {
		    		 holder.tiezi_deleBt.setVisibility(View.VISIBLE);
				    	 holder.tiezi_deleBt.setOnClickListener(new View.OnClickListener() {
								private Button dialog_positivebt;
								private Button dialog_negativebt;
								@Override
								public void onClick(View arg0) {
									if (isLogin) {
										final View deleView=LayoutInflater.from(getActivity()).inflate(R.layout.fr_version_update, null);
										TextView update_titletv=(TextView) deleView.findViewById(R.id.update_title);
										update_titletv.setText(getString(R.string.deletiezi));
										TextView update_contentv=(TextView) deleView.findViewById(R.id.update_content);
										update_contentv.setText("您确定删除帖子？");
										LinearLayout me_linear=(LinearLayout) deleView.findViewById(R.id.me_linear);
										me_linear.setVisibility(View.VISIBLE);
										dialog_positivebt=(Button) deleView.findViewById(R.id.dialog_positive);
										View existbBtn=deleView.findViewById(R.id.exist);
										existbBtn.setVisibility(View.GONE);
										dialog_negativebt=(Button) deleView.findViewById(R.id.dialog_negative);
										dialog_positivebt.setText(R.string.ensure);
										dialog_negativebt.setText(R.string.cancel);
										dialog=new AlertDialog.Builder(getActivity())
										.setView(deleView)
										.create();
										dialog.show();
										dialog_positivebt.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View arg0) {
												// Confirming sends the id of the post at this row's
												// position together with the user's token.
												byId_deleTask=new ById_deleTask(getActivity().getSupportFragmentManager(),getActivity(),listMessages.get(position).getId(),User.getInstance(getActivity()).getToken());
												byId_deleTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
												byId_deleTask.setOnTaskListener(new SimpleTaskListener() {
													@Override
													public void onPostReturn(int result) {
														if (result==200) {
															// The id is captured before the removal, because
															// afterwards position points at the next post. It
															// keys the deletion of the cache row.
															final int deletedId = listMessages.get(position).getId();
															// Removes by object, after fetching the post at
															// position through the adapter.
															listMessages.remove(mAdapter.getItem(position));
															dialog.dismiss();
															mAdapter.notifyDataSetChanged();
															//删除数据库中对应id的帖子
															try {
																final RuntimeExceptionDao<Message,Integer> mytiezidao=myTieziDatabaseHelper.getMessageDao();
																TransactionManager.callInTransaction(myTieziDatabaseHelper.getConnectionSource(),
																		new Callable<Void>() {
																			public Void call() throws Exception {
																				mytiezidao.delete(mytiezidao.queryBuilder().where().eq("_id", deletedId).query());
																				return null;
																			}
																		});
															} catch (SQLException e) {
															}
															
														}
													}
												});
												
											}
										});
										dialog_negativebt.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												if (dialog!=null&&dialog.isShowing()) {
													dialog.dismiss();
												}
											}
										});
									}else {
										showLoginDialog();
									}
								}

								
							});
		    	 }
		    	 
				
			}else {
				// Recycled rows may still show the button, so it is hidden explicitly outside the
				// own-posts list.
				holder.tiezi_deleBt.setVisibility(View.GONE);
			}
			
			final Message message=listMessages.get(position);
			Log.i("Horace", "message"+message.getId());
			if (message!=null) {
				try {
				// Looks up the permission string for the post's category. If a JSONException is
				// thrown, praisePermission keeps the value from the row bound before.
				praisePermission=PControler3.getPermissionUid(getActivity(),message.getcId()+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			final String rowPermission = praisePermission;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ModulesActivity.newInstance(getActivity(),
							TieZi_deatailFragment.class,R.string.tiezi_content, message);

				}
			});
			// The tag carries the post to the GridAdapter that is built further down.
			holder.gridView.setTag(message);
			// An empty nickname leaves whatever text the recycled row already had.
			if (!message.getNickname().equals("")) {
				holder.tieziNameTv.setText(message.getNickname());
			}
			// In the own-posts list, the post's cId is looked up in HomeActivity's category list.
			// The first match stores its name on the message and is appended after the time.
			if (categoryId != null&& categoryId.getId()==0) {
				ArrayList<Category> catelist = null;
				if (getActivity() instanceof HomeActivity) {
					catelist = ((HomeActivity) getActivity()).getCategorylist();
				}

				for (int i = 0; i < catelist.size(); i++) {
					if (catelist.get(i).getId() == message.getcId()) {
						message.setCategoryName(catelist.get(i).getName());
						holder.createTimeTv.setText(message.getCreateTime()+"   来自"+catelist.get(i).getName());
						break;
					}
				}
			}else {
				holder.createTimeTv.setText(message.getCreateTime().toString());
			}
			if (message.getElite()!= 0) {
				holder.tiezi_creamBt.setVisibility(View.VISIBLE);
			} else {
				holder.tiezi_creamBt.setVisibility(View.GONE);
			}
			// The top badge shows only for pinned posts outside the own-posts list.
			if (message.getTop() != 0) {
				if(categoryId != null&& categoryId.getId()==0){
					holder.topImageButton.setVisibility(View.GONE);
				}else {
					holder.topImageButton.setVisibility(View.VISIBLE);
				}
			} else {
				holder.topImageButton.setVisibility(View.GONE);
			}
			if(categoryId != null&& categoryId.getId()==0){
				holder.topImageButton.setVisibility(View.GONE);
			}

			// Gender "1" gets the male icon and avatar; any other value gets the female ones.
			if (message.getGender().equals("1")) {
				Drawable imag_man = getResources()
						.getDrawable(R.drawable.element_man);
				// setCompoundDrawables draws with the drawable's own bounds, so the bounds are
				// first set to its intrinsic size.
				imag_man.setBounds(0, 0,imag_man.getIntrinsicWidth(), imag_man.getIntrinsicHeight());
				holder.tieziNameTv.setCompoundDrawablePadding(8);
				holder.tieziNameTv.setCompoundDrawables(null, null, imag_man, null);
				Picasso.with(getActivity())
						.load(R.drawable.element_man_001)
						.tag("GetTieziFragment")
						.into(holder.tieziIconIma);

			} else {
				Drawable imag_women = getResources()
						.getDrawable(R.drawable.element_women);
				imag_women.setBounds(0, 0,imag_women.getIntrinsicWidth(), imag_women.getIntrinsicHeight());
				holder.tieziNameTv.setCompoundDrawablePadding(8);
				holder.tieziNameTv.setCompoundDrawables(null, null, imag_women, null);
				Picasso.with(getActivity())
						.load(R.drawable.element_woman_001)
						.tag("GetTieziFragment")
						.into(holder.tieziIconIma);
			}
			//帖子内容
			if (message.getContent().equals("")) {
				holder.contentTv.setVisibility(View.GONE);
			}else {
				holder.contentTv.setVisibility(View.VISIBLE);	
	            // The converted content may hold links. LinkMovementMethod makes those spans
	            // respond to taps.
	            holder.contentTv.setText(PControler3.replayUrlandface(getActivity(), message.getContent()));
	            holder.contentTv.setMovementMethod(LinkMovementMethod.getInstance()); 
				holder.contentTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ModulesActivity.newInstance(getActivity(),
								TieZi_deatailFragment.class,R.string.tiezi_content, message);
					}
				});
			}
			//评论数
			if (message.getComCount() == 0) {
				holder.messageTv.setText("评论");
			} else {
				holder.messageTv.setText(message.getComCount()+"");
			}
			holder.messageTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isLogin) {
						ModulesActivity.newInstance(getActivity(),
								TieZi_deatailFragment.class,R.string.tiezi_content, message);
					}else {
						showLoginDialog();
					}
				}
			});
			//赞的数
			if (message.getPraiCount() == 0) {
				holder.praiseTv.setText("点赞");
			} else {
				holder.praiseTv.setText(message.getPraiCount()+"");
			}
			// A praise state of 1 shows the praised icon; anything else shows the selector.
			if (message.getPraise() == 1) {
				Drawable icon_praise = getResources().getDrawable(R.drawable.message_praise);
				icon_praise.setBounds(0, 0, icon_praise.getIntrinsicWidth(), icon_praise.getIntrinsicHeight());
				holder.praiseTv.setCompoundDrawables(icon_praise, null,	null, null);

			} else {
				Drawable icon_prase = getResources().getDrawable(R.drawable.message_praise_selector);
				icon_prase.setBounds(0, 0, icon_prase.getIntrinsicWidth(), icon_prase.getIntrinsicHeight());
				holder.praiseTv.setCompoundDrawables(icon_prase, null,	null, null);
			}
			if (holder.praiseTv.isEnabled()) {
				final ViewHolder praiseHolder=holder;
				holder.praiseTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)  {
						if (isLogin) {
							if (message.getPraise()==1) {
								PControler2.makeToast(getActivity(), R.string.hasPraise, Toast.LENGTH_SHORT);
							}else {
								// Praise needs "1" as the second character of the category
								// permission string; for example "01" allows it and "10" does not.
								// A null string shows the no-permission toast.
								if (rowPermission!=null&&rowPermission.subSequence(1, 2).equals("1")){
									final PraiseTask praiseTask=new PraiseTask(getActivity().getSupportFragmentManager(),getActivity(),message.getId(),User.getInstance(getActivity()).getToken());
									praiseTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
									praiseTask.setOnTaskListener(new SimpleTaskListener() {
										@Override
										public void onPostReturn(int result) {
											super.onPostReturn(result);
											if (result==200) {
												// The Message keeps the new count and praise state,
												// so a rebound row shows them too.
												message.setPraiCount(message.getPraiCount()+1);
												message.setPraise(1);
												praiseHolder.praiseTv.setText(String.valueOf(message.getPraiCount()));
												Drawable prais = getResources().getDrawable(R.drawable.message_prasie);
												prais.setBounds(0, 0, prais.getIntrinsicWidth(), prais.getIntrinsicHeight());
												praiseHolder.praiseTv.setCompoundDrawables(prais, null, null, null);
				
											}
										}
									});
								}else {
									PControler2.makeToast(getActivity(), R.string.hasnopermission, Toast.LENGTH_SHORT);
								}

							}

						}else {
							showLoginDialog();
						}

					}
				});
			}
			//分享的数
			if (message.getShareCount() == 0) {
				holder.shareTv.setText("分享");;
			} else {
				holder.shareTv.setText(message.getShareCount()+"");
			}
			holder.shareTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isLogin) {	
						FragmentTransaction ft=getFragmentManager().beginTransaction();
							 Fragment fragment=getFragmentManager()
				   	    		 .findFragmentByTag(MeIconTishiFragment.KEY);
						   if (fragment!=null) {
							   ft.remove(fragment);
						   }
						   final MeIconTishiFragment meIconTishiFragment=new MeIconTishiFragment();
						   Bundle bundle=new Bundle();
						   bundle.putString("share", "share");
						   meIconTishiFragment.setArguments(bundle);
						   meIconTishiFragment.show(getFragmentManager(), MeIconTishiFragment.KEY);
						   // The share tip dismisses itself after 2000 ms, even after the state
						   // is saved; onDestroy drops a dismiss still pending. Any earlier
						   // instance with the same tag is looked up first.
						   handler.postDelayed(new Runnable() {
							
							   @Override
							   public void run() {
								 if (meIconTishiFragment!=null) {
									 meIconTishiFragment.dismissAllowingStateLoss();
								}	 
							   }
							   },2000);
					}else {
						showLoginDialog();
					}
				}
			});
			//加载图片
			if (message.getImageListurl() == null) {
				holder.gridView.setVisibility(View.GONE);
			} else {
				holder.gridView.setVisibility(View.VISIBLE);
				// A new GridAdapter is built on every bind, from the post held in the grid's tag.
				holder.gridView.setAdapter(new GridAdapter((Message) holder.gridView.getTag()));
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View view,final int position,long id) {
							// The viewer receives the tapped index and the full URL list in one
							// bundle under the key "GetTieziFragment".
							Intent intent=new Intent(getActivity(),ViewPagerExampleActivity.class);
							Bundle bundle=new Bundle();
							bundle.putInt("position", position);
							bundle.putStringArrayList("URL", message.getImageListurl());
							intent.putExtra("GetTieziFragment", bundle);
							startActivity(intent);
					   }
				});

				// This callback opens the same detail screen as tapping the row.
				holder.gridView.setOnNoItemClickListener(new MyGridView.OnNoItemClickListener() {
							@Override
							public void onNoItemClick() {
								ModulesActivity.newInstance(getActivity(), TieZi_deatailFragment.class,
										R.string.tiezi_content, message);
							}
						});

			}
			//加载视频
			if (message.getvideoList().size() == 0  ) {
				convertView.findViewById(R.id.center_video).setVisibility(View.GONE);
			}else {
				convertView.findViewById(R.id.center_video).setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				Picasso.with(getActivity())
						.load(message.getvideoList().get(0).getVideoImag())
						.placeholder(getResources().getDrawable(R.drawable.element_vedio))
						.tag("VIDEO")
						.into(holder.videoView);
				
				holder.videoView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Uri uri = Uri.parse(message.getvideoList().get(0).getVideoUrl());  
						Intent intent = new Intent(Intent.ACTION_VIEW);  
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
						 intent.setDataAndType(uri, "video/*");
						startActivity(intent);  
						
					}
				});
			}
			

			return convertView;
		}
		/**
		 * Each login-gated action opens this dialog when isLogin is false.
		 */
		protected void showLoginDialog() {
			LoginFragment loginFragment=new LoginFragment();
	 	   	loginFragment.show(getFragmentManager(), LoginFragment.KEY);				
		}
		/**
		 * Puts a ClickableSpan over urlSpan's range with the same flags. The URLSpan itself stays
		 * in the builder.
		 */
		private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                final URLSpan urlSpan) {
            int start = clickableHtmlBuilder.getSpanStart(urlSpan);
            int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
            int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                }
            };
            clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
        }
		    /**
		     * Turns the HTML into spans and passes each URLSpan across the whole text to
		     * setLinkClickable.
		     */
		    private CharSequence getClickableHtml(String html) {
	            Spanned spannedHtml = Html.fromHtml(html);
	            SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
	            URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
	            for (final URLSpan span : urls) {
	                setLinkClickable(clickableHtmlBuilder, span);
	            }
	            return clickableHtmlBuilder;
	        }
		    /**
		     * 主页上的图片
		     *
		     */
		class GridAdapter extends BaseAdapter {
			private Message message;
			 GridAdapter(Message message){
				 this.message=message;
				
			}

			@Override
			public int getCount() {
				return message.getImageListurl().size();
			}

			@Override
			public Object getItem(int position) {
				return message.getImageListurl().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolde holder;
				if (convertView == null) {
					holder = new ViewHolde();
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.content_main_imagitem, parent, false);
					holder.main_imag_imag = (ImageView) convertView.findViewById(R.id.main_imag_imag);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolde) convertView.getTag();			
				}
				// Loads the URL at this cell's position into the cell's image view.
				if (message.getImageListurl().size()>0) {

					Picasso.with(getActivity())
							.load(message.getImageListurl().get(position).toString())
							.tag("GetImagsFragment")
							.into(holder.main_imag_imag);
				}
				
				return convertView;
			}

			class ViewHolde {
				private ImageView main_imag_imag;
			}

		}
		private class ViewHolder {
			private ImageButton tieziIconIma;
			private TextView tieziNameTv;
			private TextView createTimeTv;
			private ImageButton tiezi_creamBt;
			private ImageButton topImageButton;
			private TextView contentTv;
			private CenterDrawableLeftTextView messageTv;
			private CenterDrawableLeftTextView praiseTv;
			private CenterDrawableLeftTextView shareTv;
			private MyGridView gridView;
			private ImageButton tiezi_deleBt;
			private ImageView videoView;
		}
		@Override
		public void setDatas(ArrayList<Message> dataList) {
			this.listMessages = dataList;
			notifyDataSetChanged();
		}

		@Override
		public ArrayList<Message> getDatas() {
			return listMessages;
		}

		@Override
		public void addDatas(ArrayList<Message> dataList) {
			// Appends to the current list in place. If setDatas stored a caller's list, that list
			// grows as well.
			this.listMessages.addAll(dataList);
			notifyDataSetChanged();
	}

		@Override
		public void clearDatas() {
			// Clears the list in place, including any list that setDatas stored.
			listMessages.clear();
			notifyDataSetChanged();
		}

	}
		/**
		 * A non-null array is parsed into pagelistMessages. A null array reads the cache, newest
		 * _id first, and then ends the pull.
		 */
		public void setup(JSONArray jsonArray) {
			boolean isToRefresh = false;
			if (jsonArray == null) {
					try {
						RuntimeExceptionDao<Message, Integer> dao=  helper.getMessageDao();
				        RuntimeExceptionDao<Message, Integer> isnotlogindao = isnotloginhelper.getMessageDao();
				        RuntimeExceptionDao<Message, Integer> mytiezilogindao = myTieziDatabaseHelper.getMessageDao();
				        List<Message> messList = null;		     
				       // User.isLogin chooses the database, as when the cache is written.
				       if (!User.isLogin(getActivity())) {
				    	   messList  =  	isnotlogindao.queryBuilder().orderBy("_id",false).query( );	  
						} else {                 
							if (categoryId != null && categoryId.getId()==0) {
								messList  =	 mytiezilogindao.queryBuilder().orderBy("_id",false ).where()
									.eq("uid", User.getInstance(getActivity()).getuId())
									.query();
				            } else if (categoryId != null&& categoryId.getId()>=0) {

								messList  =	  dao.queryBuilder().orderBy("_id",false ).where()
									.eq("cid", categoryId.getId())
									.query();
				            }else {
								// When logged in with no category, this returns without touching
								// pagelistMessages and without ending the pull.
								return;
							}	
				        }
						// The page is copied into a new list sized to the query result.
						pagelistMessages = new ArrayList<Message>(messList.size());
						pagelistMessages.addAll(messList);					
					} catch (SQLException e) {
						// A failed query yields an empty page, and the pull still ends.
						pagelistMessages = new ArrayList<Message>(0);						
					}
					// Only the cache path stops the refresh indicator here.
					isToRefresh = true;
			} else { 
			
				// A parsed reply replaces the page.
				pagelistMessages =ResourceMaker.jsonMessager(jsonArray);
			}
			if (isToRefresh) {
				mPullToRefreshGridView.setRefreshing(false);
			}
	}
}
