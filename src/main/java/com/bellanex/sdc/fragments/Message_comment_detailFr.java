/*
 * Lists the comments or praises the current user has received, chosen by the intent extra
 * "fragment_item_data" (0 for comments, any other value for praises). When the view is created,
 * setupcomment fills comm_praiseList from saved state or from the local ORMLite table filtered by
 * type and uid. Refresh and load-more tasks then fetch pages from the server using a lastId
 * cursor. Each successful page goes through setupcomment into comm_praiseList, then to the base
 * class through onGetDatasFinish, and is written back to the database on a background thread,
 * capped at totalCount rows per type. Tapping a row first asks the server whether the post still
 * exists before opening its detail.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.datahelper.CommentDatabaseHelper;
import com.bellanex.sdc.model.Item_comment;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.tasks.Tiezi_isexists_deleTask;
import com.bellanex.sdc.util.PControler3;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message_comment_detailFr extends BaseLoaderPtrListFragment<Item_comment> {
	public static String KEY = Message_comment_detailFr.class.getSimpleName();

	/**
	 * The cap on both the number of items shown and the number of database rows kept for each
	 * type.
	 */
	private int totalCount = 300;

	/**
	 * 0 selects comments; any other value selects praises. The type drives the URL, labels, empty
	 * text and the database filter.
	 */
	private int comment_orpraise;

	/**
	 * Holds only the latest batch, from saved state, the database or one server page; each
	 * setupcomment call replaces it rather than appending.
	 */
	private ArrayList<Item_comment> comm_praiseList = new ArrayList<Item_comment>(0);

	private CommentDatabaseHelper commentHelper;

	private Tiezi_isexists_deleTask isexists_deleTask;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Removing every item leaves this screen with an empty options menu whatever the host
		// added.
		menu.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// The adapter's current list is saved under KEY, and setupcomment restores it in
			// preference to the database.
			outState.putSerializable(KEY, mAdapter.getDatas());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof HomeActivity) {
			setHasOptionsMenu(false);
		}
		// A missing extra falls back to 0, that is, comments.
		comment_orpraise = getActivity().getIntent().getIntExtra("fragment_item_data", 0);
		// Released in onDestroy through OpenHelperManager.
		commentHelper = CommentDatabaseHelper.getInstance(getActivity());
	}

	@Override
	protected void startRefreshTask() {
		// lastId 0 asks the server for the first page.
		mRefreshTask = new Message_commentTask(0);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		ArrayList<Item_comment> datas = mAdapter.getDatas();
		// Load-more needs at least one item and room below the cap, and uses the last item's id as
		// the cursor; with 20 items whose last id is 587, it requests lastId 587. An empty list
		// below the cap starts nothing.
		if (datas.size() > 0 && mAdapter.getCount() < totalCount) {
			int lastId = datas.get(datas.size() - 1).getId();
			mLoadMoreTask = new Message_commentTask(lastId);
			mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		} else if (mAdapter.getCount() >= totalCount) {
			setFooterViewVisibility(false);
		}

	}

	@Override
	protected String getEmptyText() {
		return "";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListView.setBackgroundResource(R.drawable.bg_white_repeate);
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		LinearLayout linearLayout = (LinearLayout) mInflater.from(getActivity()).inflate(R.layout.item_no_comment, null, false);
		TextView emptyView = (TextView) linearLayout.findViewById(R.id.textView1);
		ImageView imagviews1 = (ImageView) linearLayout.findViewById(R.id.imagviews1);
		imagviews1.setImageResource(R.drawable.emotion_003);
		// 根据评论赞的类型 提示不同
		if (comment_orpraise == 0) {
			emptyView.setText("然而并没有收到评论...");
		} else {
			emptyView.setText("然而并没有收到赞...");
		}
		mPullRefreshListView.setEmptyView(linearLayout);
		// mAdapter exists only from this point, and setupcomment's JSON branch reads its size, so
		// network results must not arrive before onViewCreated.
		mAdapter = new Comment_PraiseAdapter();
		setListAdapter(mAdapter);
		setupcomment(null, savedInstanceState);
		mPullRefreshListView.setRefreshing(false);
	}

	public void setupcomment(JSONArray jsonArray, Bundle savedInstanceState) {
		boolean isToRefresh = false;
		// Saved state wins over both the database and any JSON passed in.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
			comm_praiseList = (ArrayList<Item_comment>) savedInstanceState.getSerializable(KEY);
		} else {
			if (jsonArray == null) {
				try {
					// Cached rows of this type for the current uid, newest first by descending
					// _id.
					List<Item_comment> item_commentList = commentHelper.getMessageDao().queryBuilder().orderBy("_id", false).where().eq("comment_praise", comment_orpraise).and()
							.eq("uid", User.getInstance(getActivity()).getuId()).query();
					comm_praiseList = new ArrayList<Item_comment>(item_commentList.size());
					comm_praiseList.addAll(item_commentList);
				} catch (SQLException e) {
					comm_praiseList = new ArrayList<Item_comment>(0);
				}
				isToRefresh = true;
			} else {
				// Page size is 10, but near the cap only the rest up to it is taken. For example,
				// 295 shown + 10 = 305 > 300, so 5 are taken and the list ends at exactly 300.
				int sum = 10;
				// 是否接近totalCount
				if (mAdapter.getDatas().size() + sum > totalCount && mAdapter.getDatas().size() < totalCount) {
					sum = totalCount - mAdapter.getDatas().size();
				}
				comm_praiseList = ResourceMaker.jsonMessComment(jsonArray, sum);

			}
		}
		// Only the database path sets this flag.
		if (isToRefresh) {
			mPullRefreshListView.setRefreshing(false);
		}
	}

	@SuppressLint("NewApi")
	class Comment_PraiseAdapter extends BaseLoaderDataAdapter {

		private ArrayList<Item_comment> commList = new ArrayList<Item_comment>(0);

		public Comment_PraiseAdapter() {
			super(0);
		}

		@Override
		public int getCount() {
			return commList.size();
		}

		@Override
		public Object getItem(int position) {
			return commList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their three TextViews in the view tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message_view, parent, false);
				holder.message_nametv = (TextView) convertView.findViewById(R.id.message_name);
				holder.message_timetv = (TextView) convertView.findViewById(R.id.message_comtime);
				holder.message_detailtv = (TextView) convertView.findViewById(R.id.message_com_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String nicename = commList.get(position).getNickname();
			// Names of 16 or more characters are cut to their first 16, so a 20-character name
			// shows 16.
			if (!nicename.equals("")) {
				if(nicename.length()>=16){
					nicename=nicename.substring(0,16);
				}	
			}
			if (comment_orpraise == 0) {
				holder.message_nametv.setText(nicename+getString(R.string.comment_my_tiezi));
			} else {
				holder.message_nametv.setText(nicename+getString(R.string.praise_my_tiezi));
			}
			holder.message_timetv.setText(commList.get(position).getCommentTime().toString());
			// An empty message shows the contentIsneed placeholder instead of blank text.
			if (commList.get(position).getMessage().equals("")) {
				holder.message_detailtv.setText(getString(R.string.contentIsneed));
			} else {
				String newContent = commList.get(position).getMessage();
				holder.message_detailtv.setText(PControler3.replayUrlandface(getActivity(), newContent));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Taps arriving too close together are ignored, so one tap starts one
					// existence check.
					if (!PControler3.isFastDoubleClick()) {
						// The check is keyed by the post id from getmId and kept in a field so
						// onDestroy can cancel it.
						isexists_deleTask = new Tiezi_isexists_deleTask(getActivity(), commList.get(position).getmId());
						isexists_deleTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
						isexists_deleTask.setOnTaskListener(new SimpleTaskListener() {
							private MeIconTishiFragment meIconTishiFragment;

							@SuppressLint("NewApi")
							@Override
							public void onPostReturn(int result) {
								super.onPostReturn(result);
								// A result of 1 means the post still exists and its detail opens
								// with this item; any other result shows MeLastUpdateFragment with
								// service "isDele".
								if (result != 1) {
									MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
									Bundle bundle = new Bundle();
									bundle.putString("service", "isDele");
									lastUpdateFragment.setArguments(bundle);
									lastUpdateFragment.show(getFragmentManager(), MeLastUpdateFragment.KEY);
								} else {
									ModulesActivity.newInstance(getActivity(), TieZi_deatailFragment.class,
											R.string.tiezi_content, commList.get(position));
								}

							}
						});
					}

				}
			});

			return convertView;
		}

		private class ViewHolder {

			private TextView message_nametv;
			private TextView message_timetv;
			private TextView message_detailtv;
		}

		@Override
		protected void onClick(View v) {

		}

		@Override
		public ArrayList<Item_comment> getDatas() {
			return commList;
		}

		@Override
		public void setDatas(ArrayList<Item_comment> dataList) {
			commList = dataList;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<Item_comment> dataList) {
			commList.addAll(dataList);
			notifyDataSetChanged();

		}

		@Override
		public void clearDatas() {
			commList.clear();
			notifyDataSetChanged();
		}
	}

	class Message_commentTask extends AsyncTask<Void, Void, String> {

		/**
		 * The paging cursor: 0 for the first page, otherwise the id of the last item already
		 * shown.
		 */
		private int lastId;

		public Message_commentTask(int lastId) {
			this.lastId = lastId;
			// The activity stored here is what the database thread later reads as context_.
			setContext_(getActivity());
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonstring = null;
			try {
				// The endpoint follows the type, and token and lastId are sent as POST parameters.
				// Any exception leaves jsonstring null for onPostExecute to report.
				jsonstring = HttpTools.toString(comment_orpraise == 0 ? Urils.COMMENTPULL : Urils.PRAISEPULL, getParams("token", User.getInstance(getActivity()).getToken(), "lastId",
						String.valueOf(lastId)), HttpTools.POST);
			} catch (Exception e) {

			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			JSONArray jsonArray;
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Code 200 carries the page in "pushNews"; 104 opens MeLastUpdateFragment with
					// service "104"; any other code sets the Abnormalserver message. Any parse
					// failure sets jsonError.
					if(jsonObject.getInt("code")==200){
					jsonArray = jsonObject.getJSONArray("pushNews");
					setupcomment(jsonArray, null);
					// An empty page gives no message on the first load and nomoreItem on later
					// pages.
					if (jsonArray.length() == 0) {
						if (lastId == 0) {
							rs.setMsg(getEmptyText());
						} else {
							rs.setMsg(getString(R.string.nomoreItem));
						}
					}
				}else if(jsonObject.getInt("code")==104){
					MeLastUpdateFragment lastUpdateFragment=new MeLastUpdateFragment();
					Bundle bundle=new Bundle();
					bundle.putString("service", "104");
					lastUpdateFragment.setArguments(bundle);
					lastUpdateFragment.show(getFragmentManager(),MeLastUpdateFragment.KEY);
				}else {
					rs.setMsg(getString(R.string.Abnormalserver));
				}
				} catch (Exception e) {
					rs.setMsg(getString(R.string.jsonError));
				}
			}
			// The page reaches the base class only while the fragment is attached and the result
			// is not NET_ERROR. Otherwise the failure is reported only when the list is empty, and
			// any load-more task is cancelled.
			if (getActivity() != null && result != NET_ERROR) {
				onGetDatasFinish(comm_praiseList, rs.getMsg());
				if (rs.isStatusOK()) {
					// The database write runs off the main thread, in one transaction: each item
					// is tagged with type and uid and upserted, then the oldest rows by _id above
					// totalCount are deleted. For example, 310 rows of a type lose the 10 with the
					// lowest _id. The count and the trim go by type only, across all uids. The
					// thread keeps this page and the helper, which onDestroy clears, and reads the
					// user through context_.
					final ArrayList<Item_comment> comm_praiseList = new ArrayList<Item_comment>(Message_comment_detailFr.this.comm_praiseList);
					final CommentDatabaseHelper commentHelper = Message_comment_detailFr.this.commentHelper;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final RuntimeExceptionDao<Item_comment, Integer> dao = commentHelper.getMessageDao();
								TransactionManager.callInTransaction(commentHelper.getConnectionSource(), new Callable<Void>() {
									@Override
									public Void call() throws Exception {
										for (Item_comment item_comment : comm_praiseList) {
											item_comment.setComment_praise(comment_orpraise);
											item_comment.setuId(User.getInstance(context_).getuId());
											dao.createOrUpdate(item_comment);
										}
										long count = dao.queryBuilder().where().eq("comment_praise", comment_orpraise).countOf();
										if (count > totalCount) { // 超出上限则删除部分
											dao.delete(dao.queryBuilder().orderBy("_id", true).limit(count - totalCount).where().eq("comment_praise", comment_orpraise).query());
										}
										return null;
									}

								});
							} catch (SQLException e) {
								// A failed write is only logged; the list already shown is not
								// affected.
								e.printStackTrace();
							}
						}
					}).start();
				}
			} else if (mAdapter.getCount() == 0) {
				cancelTask(mLoadMoreTask);
				onGetDatasFinish(comm_praiseList, rs.getMsg());
			}
			// The toast is shown on every path, with whatever message rs holds at this point.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (commentHelper != null) {
			// Clearing the field after releasing keeps a later pass from releasing the helper a
			// second time.
			OpenHelperManager.releaseHelper();
			commentHelper = null;
		}
		if(isexists_deleTask!=null){
			// Interrupts any pending post-existence check started from a row tap.
			isexists_deleTask.cancel(true);
		}
	}

}
