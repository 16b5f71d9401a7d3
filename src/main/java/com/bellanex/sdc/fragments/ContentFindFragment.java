/*
 * Shows a pull-to-refresh list of suggested apps that comes from a server and is cached per user
 * in a local ORMLite database. When the view is created, setup with no JSON fills the adapter from
 * saved state or from the current user's database rows. Refresh and load-more both run FindTask,
 * which posts to the find URL. On code 200 it replaces the list through setup and then writes the
 * items to the database on a background thread; on code 403 it opens a MeLastUpdateFragment
 * dialog. A separate thread loads the installed packages, so each row can label its button "start"
 * or "download" by matching app labels.
 */
package com.bellanex.sdc.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.datahelper.FindDatabaseHelper;
import com.bellanex.sdc.model.ItemFind;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.tasks.ClickStatisticTask;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFindFragment extends
		BaseLoaderPtrListFragment<ItemFind> {
	/**
	 * Bundle key setup checks for a serialized item list before it falls back to the database or
	 * the JSON.
	 */
	public static String FIND_KEY = ContentFindFragment.class.getSimpleName();
	/**
	 * The list most recently handed to the adapter. setup reassigns it, and onPostExecute copies
	 * it before persisting.
	 */
	private ArrayList<ItemFind> findlist = new ArrayList<ItemFind>(0);
	private FindDatabaseHelper databaseHelper;
	private PackageManager manager;
	/**
	 * Volatile so the UI thread sees the list the loader thread assigns. While it is still empty,
	 * getView skips the label loop and the button keeps whatever text it already had.
	 */
	private volatile List<PackageInfo> packList = new ArrayList<PackageInfo>(0);
	private ClickStatisticTask clickStatisticTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof HomeActivity) {
			setHasOptionsMenu(false);
		}
		// Load the installed packages off the main thread
		final PackageManager packageManager = getActivity().getPackageManager();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// manager is assigned before the volatile packList, so getView, which only calls
				// loadLabel(manager) once packList is non-empty, sees both.
				manager = packageManager;
				packList = manager.getInstalledPackages(0);
			}
		}).start();

		// setup reads this helper, so it has to be set here, before onViewCreated calls setup.
		// onDestroy releases it and sets it to null.
		databaseHelper = FindDatabaseHelper.getInstance(getActivity());
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListView.setBackground(getResources().getDrawable(
				R.drawable.bg_white_repeate));
		LinearLayout headView = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.category_headview, null, false);
		mEmptyView = mPullRefreshListView.addHeaderEmptyViews(headView);
		mAdapter = new FindAdapter();
		setListAdapter(mAdapter);
		// With a null array and no saved FIND_KEY entry, setup loads the cached rows for the
		// current user.
		setup(null, savedInstanceState);
		mPullRefreshListView.setRefreshing(false);
	}

	@Override
	protected void startRefreshTask() {
		// Both tasks post with null parameters. The page number only decides which empty-list
		// message FindTask shows.
		mRefreshTask = new FindTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2,
				new Void[0]);
	}

	@Override
	protected void startLoadMoreTask() {
		mLoadMoreTask = new FindTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2,
				new Void[0]);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noItem);
	}

	class FindTask extends AsyncTask<Void, Void, String> {
		private int pageIndex;

		public FindTask(int page) {
			this.pageIndex = page;
			this.setContext_(getActivity());
		}

		@Override
		protected String doInBackground(Void... params) {
			// An IOException leaves result null. onPostExecute hands it to getResultStatus before
			// any JSON parsing.
			String result = null;
			try {
				result = HttpTools.toString(Urils.FINDAPP_URL, null, HttpTools.POST);
			} catch (IOException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// optInt returns 0 when "code" is missing, so such a reply falls to the last
					// branch and sets the abnormal-server message.
					if (json.optInt("code") == 200) {
						JSONArray jsonArray = json.optJSONArray("apps");
						// A non-null array is parsed by ResourceMaker.parseFind and passed to
						// setDatas, which replaces the whole adapter list, so a load-more page
						// replaces earlier rows instead of adding to them. A missing "apps" key
						// gives null, which makes setup reload the cached database rows.
						setup(jsonArray, null);
						if (jsonArray != null && jsonArray.length() == 0) {
							// An empty page 1 shows the no-item text, and an empty later page
							// shows the no-more text.
							if (pageIndex == 1)
								rs.setMsg(getEmptyText());
							else
								rs.setMsg(getString(R.string.nomoreItem));
						}
					}else if (json.optInt("code") == 403) {
						// The dialog gets "403" under the "service" argument. The status message
						// is left as it was.
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "403");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getFragmentManager(),
								MeLastUpdateFragment.KEY);
					} else {
						rs.setMsg(getString(R.string.Abnormalserver));
					}
				} catch (JSONException e) {
					rs.setMsg(getString(R.string.jsonError));
				}
			}
			// When the fragment is detached, the finish callback and the database write are
			// skipped, but the toast below still runs.
			if(getActivity()!=null){
			onGetDatasFinish(null, rs.getMsg());
			if (rs.isStatusOK()) {
				// Persist the loaded items for the current user. The thread keeps these items and
				// the helper, which onDestroy clears, and reads the user through context_.
				final ArrayList<ItemFind> findlist = new ArrayList<ItemFind>(ContentFindFragment.this.findlist);
				final FindDatabaseHelper databaseHelper = ContentFindFragment.this.databaseHelper;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final RuntimeExceptionDao<ItemFind, Integer> dao = databaseHelper
									.getFindDao();
							// All createOrUpdate calls share one transaction, so an SQLException
							// rolls back the whole batch and is then ignored.
							TransactionManager.callInTransaction(
									databaseHelper.getConnectionSource(),
									new Callable<Void>() {
										@Override
										public Void call() throws Exception {
											for (ItemFind itemfind : findlist) {
												// Each item is stamped with the current user's id,
												// which matches the uid filter setup uses when it
												// reads the rows back.
												itemfind.setUid(User
														.getInstance(
																context_)
														.getuId());
												dao.createOrUpdate(itemfind);
											}
											return null;
										}
									});

						} catch (SQLException e) {

						}
					}
				}).start();
			}

			}
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}

	}

	/**
	 * Picks the source in order: a saved-state list under FIND_KEY, then the database when result
	 * is null, otherwise the parsed JSON. Whichever list wins becomes findlist and the adapter's
	 * list.
	 */
	private void setup(final JSONArray result, Bundle savedInstanceState) {
		boolean toRefresh = false;
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(FIND_KEY)) {
			findlist = (ArrayList<ItemFind>) savedInstanceState
					.getSerializable(FIND_KEY);
		} else if (result == null) {
			try {
				// Newest rows first, by descending _id, limited to the current user's uid. On
				// SQLException findlist keeps its previous contents.
				List<ItemFind> finddata = databaseHelper.getFindDao()
						.queryBuilder().orderBy("_id", false).where()
						.eq("uid", User.getInstance(getActivity()).getuId())
						.query();

				findlist = new ArrayList<ItemFind>(finddata.size());
				findlist.addAll(finddata);
			} catch (SQLException e) {

			}
			toRefresh = true;
		} else {
			findlist = ResourceMaker.parseFind(result);
		}

		mAdapter.setDatas(findlist);
		if (toRefresh)
			mPullRefreshListView.setRefreshing(false);
	}

	class FindAdapter extends BaseLoaderDataAdapter {

		/**
		 * setDatas stores the given list by reference, so after setup this is the same object as
		 * the fragment's findlist. addDatas and clearDatas then change that shared list.
		 */
		private ArrayList<ItemFind> findList = new ArrayList<ItemFind>(0);

		public FindAdapter() {
			super(0);
		}

		@Override
		public int getCount() {
			return findList == null ? 0 : findList.size();
		}

		@Override
		public Object getItem(int position) {
			return findList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// The holder is reused with the row view, but its four views are still looked up on
			// every call.
			final ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_find, parent, false);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.iconImageButton = (ImageButton) view
					.findViewById(R.id.find_icon);
			holder.nametv = (TextView) view.findViewById(R.id.findname);
			holder.detailtv = (TextView) view.findViewById(R.id.finddetail);
			holder.downloadtv = (Button) view.findViewById(R.id.download);
			if (findList != null && findlist.size() > 0) {
				holder.nametv.setText(findList.get(position).getFind_name());
				holder.detailtv.setText(findList.get(position)
						.getFind_detail());
				// The icon URL is COMMUNITY_LOGIC followed by the item's icon path. The launcher
				// icon shows while it loads, and the image is scaled to fit 144×144.
				Picasso.with(getActivity())
						.load(Urils.COMMUNITY_LOGIC
								+ findList.get(position).getFind_icon())
						.placeholder(R.drawable.ic_launcher)
						.resize(144, 144).centerInside()
						.into(holder.iconImageButton);

				// Show "start" if an installed app has the same label, otherwise "download"
				String app_name = findList.get(position).getFind_name()
						.toString();
				// Matches on the installed app's display label, not its package name. For labels
				// [A, B] and item name B, A sets "download", then B sets "start" and stops the
				// loop.
				if (packList.size() > 0)
					for (int i = 0; i < packList.size(); i++) {
						PackageInfo packinfo = packList.get(i);
						String pack_name = packinfo.applicationInfo.loadLabel(
								manager).toString();
						if (app_name.equals(pack_name)) {
							holder.downloadtv.setText(getString(R.string.start));
							break;
						} else {
							holder.downloadtv
									.setText(getString(R.string.download));
						}
					}
				holder.downloadtv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action depends on the button's current text. "download" opens the
						// item URL with ACTION_VIEW. Any other text launches the package named by
						// getUrlScheme.
						if (holder.downloadtv.getText().equals(
								getResources().getString(R.string.download))) {
							Uri url = Uri.parse(findlist.get(position)
									.getFind_url().toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, url);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
						} else {
							Intent intent = getActivity()
									.getPackageManager()
									.getLaunchIntentForPackage(
											findList.get(position)
													.getUrlScheme());
							if (null == intent) {
								// With no launch intent for that package, the click ends here and
								// no statistic is sent.
								return;
							} else {
								startActivity(intent);
							}
						}
						// Only the newest click task is kept in the field, so onDestroy can cancel
						// at most that one.
						clickStatisticTask = new ClickStatisticTask(
								getActivity(), findlist.get(position)
										.getFind_id(), "Android");

						clickStatisticTask.executeOnExecutor(
								Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
					}
				});
			}
			return view;
		}

		class ViewHolder {
			private ImageButton iconImageButton;
			private Button downloadtv;
			private TextView nametv, detailtv;
		}

		@Override
		public void setDatas(ArrayList<ItemFind> datas) {
			findList = datas;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<ItemFind> datas) {
			findList.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			findList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Row clicks go through the per-button listeners set in getView instead.
		 */
		@Override
		protected void onClick(View v) {
		}
	}

	/**
	 * Releases the helper only while it is still set, then clears it so a second call does
	 * nothing.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		if (clickStatisticTask != null) {
			clickStatisticTask.cancel(true);
		}
	}

}
