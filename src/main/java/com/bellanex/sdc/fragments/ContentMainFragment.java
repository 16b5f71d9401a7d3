/*
 * Shows posts in a pull-to-refresh grid, filtered by a category chosen from a popup list that
 * opens under the top bar. Categories come from HomeActivity or from a built-in default set, and
 * the starting one comes from the intent's CID extra. Choosing a category, or the "my posts"
 * entry, sets the inherited categoryId, closes the popup, resets the grid and reloads with
 * setup(null) and setRefreshing(true). onGetNewTieziHint fades in a count of new posts, holds it,
 * then fades it out.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Category;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.util.PControler3;

import java.util.ArrayList;

public class ContentMainFragment extends GetTieziFragment {

	private TextView my_tiezitv, tvNewTieziHint, main_popuTextView;
	private int actionbarHeight, statusBarHeight;
	private View popuView;
	private PopupWindow mainpopupWindow;
	private ListView popuListView;
	private TextView emptyView;
	/**
	 * Holds HomeActivity's own list object when that list has entries, otherwise four default
	 * categories.
	 */
	private ArrayList<Category> catelist = new ArrayList<Category>(0);
	/**
	 * Category id from the intent as a string. It is parsed to an int when matched against
	 * catelist.
	 */
	private String seleCid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof HomeActivity
				&& !getActivity().getIntent().equals("")) {
			// The extra may be absent, which leaves seleCid null, and then the first category is
			// chosen in onViewCreated.
			seleCid = getActivity().getIntent().getStringExtra("CID");
		}
		if (getActivity() instanceof HomeActivity) {
			setHasOptionsMenu(false);
		}
		// These two heights set the popup's vertical offset below the bar.
		statusBarHeight = PControler3.getStatusBarHeight(getActivity());
		actionbarHeight = getResources().getDimensionPixelSize(
				R.dimen.actionbar_height);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_main_view, container,
				false);
		tvNewTieziHint = (TextView) view.findViewById(R.id.newTieziHint);
		main_popuTextView = (TextView) view.findViewById(R.id.main_popu);

		if (getActivity() instanceof HomeActivity) {

			if (((HomeActivity) getActivity()).getCategorylist().size() > 0) {
				catelist = ((HomeActivity) getActivity()).getCategorylist();
			} else {
				// Default categories when none were loaded; a view made again starts them afresh
				catelist.clear();
				// Ids go 1, 3, 5, 4 in list order, so a list position is not a category id.
				catelist.add(0, new Category(1, "图论区", 3));
				catelist.add(1, new Category(3, "DIY视频区", 6));
				catelist.add(2, new Category(5, "游戏视频区", 6));
				catelist.add(3, new Category(4, "资讯区", 3));
			}
		}
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing the menu each time it is prepared leaves this fragment with no options items.
		menu.clear();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		main_popuTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and reused afterwards. Its adapter wraps
				// whichever catelist object exists at that moment.
				if (mainpopupWindow == null) {
					popuView = LayoutInflater.from(getActivity()).inflate(
							R.layout.spinner_view, null);
					popuListView = (ListView) popuView
							.findViewById(R.id.main_top_popu);
					my_tiezitv = (TextView) popuView.findViewById(R.id.my_tiezi);
					popuListView.setAdapter(new PopuAdapter(catelist));
					mainpopupWindow = new PopupWindow(popuView,
							getResources().getDimensionPixelSize(
									R.dimen.mainpopuwidth),
							ViewGroup.LayoutParams.WRAP_CONTENT);

					mainpopupWindow.setFocusable(true);
					// A background drawable plus outside-touchable lets a tap outside the popup
					// close it.
					mainpopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mainpopupWindow.setOutsideTouchable(true);
					mainpopupWindow.update();
					mainpopupWindow.setTouchable(true);
				}

				// Each tap toggles the popup: when it is closed the arrow turns up and the popup
				// opens, and when it is open it is closed and the arrow turns down.
				if (popuListView != null && !mainpopupWindow.isShowing()) {

					Drawable drawable = getResources().getDrawable(
							R.drawable.main_top_up);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					main_popuTextView
							.setCompoundDrawables(null, null, drawable, null);
					// The vertical offset is the action bar plus the status bar minus 22 px. For
					// example, 48 + 24 − 22 gives 50.
					mainpopupWindow
							.showAtLocation(
									main_popuTextView,
									Gravity.TOP | Gravity.CENTER_HORIZONTAL,
									0,
									actionbarHeight
											+ statusBarHeight
											- 22);
					if (my_tiezitv != null) {
						// Both listeners are attached again every time the popup opens, each
						// replacing the one before.
						my_tiezitv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// An id-0 category with an empty name selects the my-posts view,
								// and the title shows the my_tiezi string.
								categoryId = new Category(0, "", 0);
								main_popuTextView.setText(getString(R.string.my_tiezi));
								mainpopupWindow.dismiss();
								// restoreDownArrow checks isShowing, so it has to come after
								// dismiss, or the arrow stays pointing up.
								restoreDownArrow();
								resetToRefresh(R.string.loadingData);
								if (emptyView != null) {
									emptyView.setText("然而并没有发任何贴子...");
								}
								setup(null);
								mPullToRefreshGridView.setRefreshing(true);
							}
						});
					}
					popuListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									main_popuTextView.setText(catelist.get(
											position).getName().toString());
									categoryId = catelist.get(position);

									mainpopupWindow.dismiss();
									restoreDownArrow();
									resetToRefresh(R.string.loadingData);
									if (emptyView != null) {
										emptyView
												.setText(getString(R.string.loadingData));
									}
									setup(null);
									mPullToRefreshGridView.setRefreshing(true);
								}
							});

				} else if (mainpopupWindow != null
						&& mainpopupWindow.isShowing()) {
					mainpopupWindow.dismiss();
					restoreDownArrow();
				}
			}
		});
		// The initial category and the empty view are only set up for a logged-in user with
		// categories; without them emptyView stays null.
		if (catelist.size() > 0 && User.isLogin(getActivity())) {
			// parseInt throws NumberFormatException for a CID that is not numeric. If no id
			// matches, categoryId and the title are left unchanged.
			if (seleCid != null) {
				for (int i = 0; i < catelist.size(); i++) {
					if (catelist.get(i).getId() == Integer.parseInt(seleCid)) {
						categoryId = catelist.get(i);
						main_popuTextView.setText(categoryId.getName());
						break;
					}
				}
			} else {
				categoryId = catelist.get(0);
			}
			getActivity().getLayoutInflater();
			LinearLayout headView = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.item_no_comment, null,
					false);
			emptyView = (TextView) headView.findViewById(R.id.textView1);
			ImageView emptyimagView = (ImageView) headView
					.findViewById(R.id.imagviews1);
			emptyView.setText("正在加载数据...");
			emptyimagView.setImageResource(R.drawable.emotion_001);
			mPullToRefreshGridView.setEmptyView(headView);

		}
		// The grid adapter is installed before the first setup(null), and that call and the
		// refresh start loading the selected category.
		GridView gridView = mPullToRefreshGridView.getRefreshableView();
		mAdapter = new TieziAdapter();
		gridView.setAdapter(mAdapter);

		setup(null);
		mPullToRefreshGridView.setRefreshing(true);
	}

	/**
	 * Only swaps in the down arrow when the popup is actually closed.
	 */
	private void restoreDownArrow() {
		if (!mainpopupWindow.isShowing()) {
			Drawable drawable = getResources().getDrawable(R.drawable.main_top_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			main_popuTextView
					.setCompoundDrawables(null, null, drawable, null);
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// The anchor view is already detached here, so the popup's own state decides.
		if (mainpopupWindow != null && mainpopupWindow.isShowing()) {
			mainpopupWindow.dismiss();
		}
	}

	protected void onGetNewTieziHint(long count) {
		// A count of zero shows nothing, and the hint keeps its current state.
		if (tvNewTieziHint != null && count != 0) {
			tvNewTieziHint.setText("您获取到" + String.valueOf(count) + "条新帖子");

			ViewPropertyAnimatorCompat fadein = ViewCompat
					.animate(tvNewTieziHint).alpha(1f).setDuration(300L);
			fadein.setListener(new ViewPropertyAnimatorListener() {
				@Override
				public void onAnimationStart(View view) {
					tvNewTieziHint.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					// Keep the hint visible for a while, then fade it out
					new CountDownTimer(2000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							ViewPropertyAnimatorCompat fadeOut = ViewCompat
									.animate(tvNewTieziHint).alpha(0f)
									.setDuration(300L);
							fadeOut.setListener(new ViewPropertyAnimatorListener() {
								@Override
								public void onAnimationStart(View view) {
								}

								@Override
								public void onAnimationCancel(View view) {
								}

								@Override
								public void onAnimationEnd(View view) {

									tvNewTieziHint
											.setVisibility(View.GONE);
								}

							});
							fadeOut.start();
						}
					}.start();
				}

			});
			fadein.start();
		}
	}

	/**
	 * getView inflates a new row every time and ignores convertView, so the lint warning is
	 * suppressed.
	 */
	@SuppressLint("ViewHolder")
	class PopuAdapter extends BaseAdapter {
		private ArrayList<Category> popuList;

		/**
		 * Keeps the given list by reference, so the popup shows the current contents of catelist.
		 */
		PopuAdapter(ArrayList<Category> datas) {
			this.popuList = datas;
		}

		@Override
		public int getCount() {
			return popuList == null ? 0 : popuList.size();
		}

		@Override
		public Object getItem(int position) {
			return popuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.popu_list_item, parent, false);
			TextView tv = (TextView) convertView.findViewById(R.id.popu_item_tv);
			tv.setText(popuList.get(position).getName());
			return convertView;
		}

	}
}
