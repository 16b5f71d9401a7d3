/*
 * Shows one forum post with its comments: the post fills a header above a pull-to-refresh list,
 * and the comments fill the rows below it. onCreate takes the post id from the hosting activity's
 * intent. onViewCreated starts ByIdGetTieziDetailTask, whose result goes to onGetCommentDetail for
 * the header and into the two comment lists for the rows. Pulling down reloads the post and its
 * first comments, and pulling up runs FindCommentTask for the page after the last loaded comment.
 * commentList holds only the visible comments and feeds commentAdapter, while newcommentList also
 * keeps soft-deleted ones and supplies the paging cursor and the floor numbers.
 */
package com.bellanex.sdc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.data.tools.HttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.ViewPagerExampleActivity;
import com.bellanex.sdc.model.Comment;
import com.bellanex.sdc.model.Item_comment;
import com.bellanex.sdc.model.Message;
import com.bellanex.sdc.model.ResourceMaker;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;
import com.bellanex.sdc.tasks.PraiseTask;
import com.bellanex.sdc.tasks.Tiezi_isexists_deleTask;
import com.bellanex.sdc.util.PControler3;
import com.bellanex.sdc.widgets.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.controller.UMSocialService;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TieZi_deatailFragment extends BaseFragment {
	/**
	 * Id of the post shown, taken from the intent extra in onCreate and sent with every detail and
	 * comment request. It stays 0 if the extra is neither an Item_comment nor a Message.
	 */
	private int tieziId;
	private ImageButton tieziIconIb, tiezi_creamIb;
	private TextView tieziNameTv, tvmain_timeTv, tiezi_contentTv,
			message_detail_messageDataTv, message_detail_tvpraiseTv,
			message_detail_tvShareTv, message_detail_commentTv,
			message_detail_praiseTv, message_detail_shareTv;
	private MyGridView main_gridview;
	private UMSocialService mController;
	private PraiseTask praiseTask;
	/**
	 * The raw intent extra. onGetCommentDetail checks its type to decide whether to ask the server
	 * if the post still exists.
	 */
	private Serializable object;
	private View view;
	private PullToRefreshListView pullToRefreshListView;

	private FindCommentTask findCommentTask;

	private commentAdapter commAdapter;
	private ByIdGetTieziDetailTask byIdGetTieziDetailTask;
	/**
	 * Comments shown by commentAdapter, without soft-deleted ones. FindCommentTask caps what it
	 * adds so that this list stops growing at 300.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>(0);
	/**
	 * Every comment parsed so far, soft-deleted ones included, in load order. Its last entry gives
	 * the lastId cursor for the next page and the floor number to count down from. A pull-down
	 * replaces commentList but leaves this list as it is.
	 */
	private ArrayList<Comment> newcommentList = new ArrayList<Comment>(0);
	private boolean isMore = false;
	/**
	 * Running floor counter, set from the post's comment count and decremented as first-page
	 * comments are numbered.
	 */
	private int commenttotal = 0;
	/**
	 * Starts as an empty Message so the comment-count check on pull-up has an object before the
	 * detail request returns. onCreate replaces it with the intent's Message, and each successful
	 * detail load replaces it with the parsed post.
	 */
	private Message message = new Message();
	/**
	 * Created with the fragment, so it posts to the creating thread's looper; it is used only for
	 * the delayed close of the share tip.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ModulesActivity activity = (ModulesActivity) getActivity();

		// Social-share controller held statically by ModulesActivity. The cast above requires the
		// host activity to be a ModulesActivity.
		mController = ModulesActivity.mController;

		// An Item_comment gives only the post id, so the header waits for the detail request. A
		// Message also becomes the fallback data that the header is drawn from if that request
		// fails.
		object = getActivity().getIntent().getSerializableExtra("fragment_item");
		if (object instanceof Item_comment) {
			tieziId = ((Item_comment) object).getmId();
		} else if (object instanceof Message) {
			message = (Message) object;
			tieziId = ((Message) object).getId();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing the menu each time it is prepared leaves this screen with no options items.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_tiezi_comment, container, false);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		// The post is added as a list header so it scrolls with the comments. It is inflated
		// without a parent, which is why AbsListView layout params are set explicitly, with
		// wrap-content height so it grows with the post body.
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.detail_headview, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(layoutParams);
		pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
		// BOTH enables pull-down (reload) and pull-up (next comment page), which the listener in
		// onViewCreated handles.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These views live in the list header added in onCreateView and are looked up through the
		// fragment's root view.
		tieziIconIb = (ImageButton) view.findViewById(R.id.tieziIcon);
		tiezi_creamIb = (ImageButton) view.findViewById(R.id.tiezi_cream);

		tieziNameTv = (TextView) view.findViewById(R.id.tieziName);
		tvmain_timeTv = (TextView) view.findViewById(R.id.tvmain_time);

		tiezi_contentTv = (TextView) view.findViewById(R.id.tiezi_content);
		message_detail_messageDataTv = (TextView) view
				.findViewById(R.id.message_detail_messageData);
		message_detail_tvpraiseTv = (TextView) view
				.findViewById(R.id.message_detail_tvpraise);
		message_detail_tvShareTv = (TextView) view
				.findViewById(R.id.message_detail_tvShare);
		message_detail_commentTv = (TextView) view
				.findViewById(R.id.message_detail_comment);
		message_detail_praiseTv = (TextView) view
				.findViewById(R.id.message_detail_praise);

		message_detail_shareTv = (TextView) view
				.findViewById(R.id.message_detail_share);
		main_gridview = (MyGridView) view.findViewById(R.id.main_gridview);

		// Plain labels until onGetCommentDetail replaces them with counts.
		message_detail_commentTv.setText(getString(R.string.comment));
		message_detail_shareTv.setText(getString(R.string.share));
		message_detail_praiseTv.setText(getString(R.string.praise));

		// to fill the content
		byIdGetTieziDetailTask = new ByIdGetTieziDetailTask(getActivity(),
				tieziId, User.getInstance(getActivity()).getToken());
		byIdGetTieziDetailTask.executeOnExecutor(
				Const2.LIMITED_TASK_EXECUTOR2);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Only a pull from the top reloads, and the labels are reset before each
						// reload. commentList is replaced with a new empty list so the first page
						// from the detail task is not appended to the old rows.
						if (PullToRefreshBase.Mode.PULL_FROM_START == pullToRefreshListView
								.getCurrentMode()) {
							pullToRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("请稍等...");
							pullToRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新...");
							pullToRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("松开自动刷新");
							commentList = new ArrayList<Comment>(0);
							byIdGetTieziDetailTask = new ByIdGetTieziDetailTask(
									getActivity(), tieziId,
									User.getInstance(getActivity()).getToken());
							byIdGetTieziDetailTask
									.executeOnExecutor(
											Const2.LIMITED_TASK_EXECUTOR2);
							isMore = true;
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Comments are capped at 300 and fetched 10 at a time. A pull-up sends no
						// request when the list is empty, at the cap, or when the post reports no
						// comments, and then ends the pull sign at once.
						if (commentList.size() > 0
								&& commentList.size() + 10 <= 300
								&& ((message == null) ? 0 : message
										.getComCount()) > 0) {
							// lastId comes from newcommentList, so the next request pages after
							// the last comment received, even when that comment was soft-deleted
							// and is hidden.
							int lastId = newcommentList.get(
									newcommentList.size() - 1).getId();
							findCommentTask = new FindCommentTask(
									getActivity(), tieziId, lastId, User
											.getInstance(getActivity())
											.getToken(), 10);
							findCommentTask
									.executeOnExecutor(
											Const2.LIMITED_TASK_EXECUTOR2);
						}

						else if (commentList.size() + 10 > 300
								&& commentList.size() < 300
								&& ((message == null) ? 0 : message
										.getComCount()) > 0) {
							// Near the cap the request size shrinks to what is left. For example,
							// with 295 comments loaded, 300 - 295 = 5 is passed as the page count.
							int lastId = newcommentList.get(
									newcommentList.size() - 1).getId();
							findCommentTask = new FindCommentTask(
									getActivity(), tieziId, lastId, User
											.getInstance(getActivity())
											.getToken(), 300 - commentList.size());
							findCommentTask
									.executeOnExecutor(
											Const2.LIMITED_TASK_EXECUTOR2);
						} else {
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});

	}

	/**
	 * Fills the header from a post and sets the actions for its comment, praise, share, image and
	 * video views. It is called with the parsed post after a successful detail load, and with the
	 * message already held when the request fails.
	 */
	public void onGetCommentDetail(final Message message) {
		// 请求是否被删除
		if (object instanceof Message) {
			// Only a screen opened with a full Message asks the server whether the post still
			// exists. A result of 0 opens MeLastUpdateFragment with service isDeleted.
			Tiezi_isexists_deleTask tieziIsdele = new Tiezi_isexists_deleTask(
					getActivity(), message.getId());
			tieziIsdele.executeOnExecutor(
					Const2.LIMITED_TASK_EXECUTOR2);
			tieziIsdele.setOnTaskListener(new SimpleTaskListener() {
				@Override
				public void onPostReturn(int result) {
					if (result == 0) {
						// The post has been deleted
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "isDeleted");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getFragmentManager(),
								MeLastUpdateFragment.KEY);
					}
				}
			});
		}

		// The detail task can finish after the fragment is detached. With no activity, getString
		// and getResources below cannot be used, so the header is left as it is.
		if (getActivity() == null) {
			return;
		}

		if (message != null) {
			// Reset from the post here, and recomputed by the detail task before it numbers the
			// comments.
			commenttotal = message.getComCount();

			// Gender "1" selects the male avatar and a male marker drawn right of the nickname;
			// any other value gets the female pair. setCompoundDrawables needs bounds set first,
			// so each drawable is sized to its intrinsic size.
			if (message.getGender().equals("1")) {
				tieziIconIb.setImageResource(R.drawable.element_man_001);
				Drawable drawable = getResources().getDrawable(
						R.drawable.element_man);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight()); // 设置边界
				tieziNameTv.setCompoundDrawables(null, null, drawable, null);

			} else {
				tieziIconIb.setImageResource(R.drawable.element_woman_001);
				Drawable drawable0 = getResources().getDrawable(
						R.drawable.element_woman);
				drawable0.setBounds(0, 0, drawable0.getIntrinsicWidth(),
						drawable0.getIntrinsicHeight()); // 设置边界
				tieziNameTv.setCompoundDrawables(null, null, drawable0, null);

			}

			tieziNameTv.setText(message.getNickname().toString());

			tvmain_timeTv.setText(message.getCreateTime());

			// An elite value of 1 or higher shows the badge button; otherwise the badge takes no
			// space.
			if (message.getElite() >= 1) {
				tiezi_creamIb.setVisibility(View.VISIBLE);
			} else {
				tiezi_creamIb.setVisibility(View.GONE);
			}

			if (!message.getContent().equals("")) {
				tiezi_contentTv.setVisibility(View.VISIBLE);

				// PControler3.replayUrlandface converts the raw body into the text shown. An empty
				// body hides the text view.
				tiezi_contentTv.setText(PControler3.replayUrlandface(
						getActivity(), message.getContent()));
			} else {
				tiezi_contentTv.setVisibility(View.GONE);
			}

			// A zero count shows only the label. Otherwise the small button shows the number alone
			// and the header line shows the label followed by the number, so a count of 7 gives
			// "7" and the comment label plus 7. The praise and share counts below follow the same
			// rule.
			if (message.getComCount() == 0) {
				message_detail_messageDataTv
						.setText(getString(R.string.comment));
				message_detail_commentTv.setText(getString(R.string.comment));
			} else {
				message_detail_commentTv.setText(message.getComCount() + "");
				message_detail_messageDataTv.setText(getString(R.string.comment)
						+ message.getComCount());
			}
			// Set after the text so that a tap opens the comment editor with this same Message.
			commentpost(message_detail_commentTv, message);

			if (message.getPraiCount() == 0) {
				message_detail_praiseTv.setText(getString(R.string.praise));
				message_detail_tvpraiseTv.setText(getString(R.string.praise));
			} else {
				message_detail_tvpraiseTv.setText(getString(R.string.praise)
						+ message.getPraiCount());
				message_detail_praiseTv
						.setText(message.getPraiCount() + "");
			}
			praisePost(message_detail_praiseTv, message);

			// share
			if (message.getShareCount() == 0) {
				message_detail_shareTv.setText(getString(R.string.share));
				message_detail_tvShareTv.setText(getString(R.string.share));
			} else {
				message_detail_shareTv.setText(message.getShareCount() + "");
				message_detail_tvShareTv.setText(getString(R.string.share)
						+ message.getShareCount());
			}
			// Sharing needs a login. A logged-in tap shows MeIconTishiFragment with a share
			// argument; otherwise the login dialog opens.
			message_detail_shareTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (User.isLogin(getActivity())) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Fragment fragment = getFragmentManager()
								.findFragmentByTag(MeIconTishiFragment.KEY);
						if (fragment != null) {
							ft.remove(fragment);
						}
						final MeIconTishiFragment meIconTishiFragment = new MeIconTishiFragment();
						Bundle bundle = new Bundle();
						bundle.putString("share", "share");
						meIconTishiFragment.setArguments(bundle);
						meIconTishiFragment.show(getFragmentManager(),
								MeIconTishiFragment.KEY);

						// The share tip closes itself after 2000 ms, even after the state is
						// saved; onDestroy drops a close still pending.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (meIconTishiFragment != null)
									meIconTishiFragment.dismissAllowingStateLoss();
							}
						}, 2000);

					} else {
						LoginFragment loginFragment = new LoginFragment();
						loginFragment.show(getFragmentManager(),
								LoginFragment.KEY);
					}

				}
			});

			// 赞
			if (message.getPraise() == 1) {
				// A post this user has already praised gets the praise icon left of its count. An
				// unpraised post keeps the layout's default.
				Drawable drawablePraise = getResources().getDrawable(
						R.drawable.message_praise);
				drawablePraise.setBounds(0, 0,
						drawablePraise.getIntrinsicWidth(),
						drawablePraise.getIntrinsicHeight()); // 设置边界
				message_detail_praiseTv.setCompoundDrawables(drawablePraise,
						null, null, null);
			}

			// The grid shows only when the image URL list is non-empty. Its cells load
			// getImageListCurl entries, while a tap sends getImageListurl and the tapped position
			// to ViewPagerExampleActivity as its start page.
			if (message.getImageListurl() != null
					&& message.getImageListurl().size() > 0) {
				main_gridview.setVisibility(View.VISIBLE);

				main_gridview.setAdapter(new GridAdapter(message
						.getImageListCurl()));

				main_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!PControler3.isFastDoubleClick()) {
							Intent intent = new Intent(getActivity(),
									ViewPagerExampleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							// add the photo in the message
							bundle.putStringArrayList("URL",
									message.getImageListurl());
							intent.putExtra("GetTieziFragment", bundle);
							startActivity(intent);
						}

					}
				});
			} else {
				main_gridview.setVisibility(View.GONE);
			}

			// video
			if (message.getvideoList() != null
					&& message.getvideoList().size() == 0) {
				// An empty video list hides the video area. A null list leaves the area as the
				// layout set it.
				view.findViewById(R.id.center_video).setVisibility(View.GONE);
			} else if (message.getvideoList() != null
					&& message.getvideoList().size() > 0) {
				// A post with video shows the first video's thumbnail in place of the image grid,
				// with the element_vedio placeholder while Picasso loads it.
				view.findViewById(R.id.center_video).setVisibility(View.VISIBLE);
				main_gridview.setVisibility(View.GONE);
				final ImageView videoView = (ImageView) view
						.findViewById(R.id.videoimag);
				final ImageView videoplay = (ImageView) view
						.findViewById(R.id.videoplay);
				videoplay.setImageDrawable(getResources().getDrawable(
						R.drawable.element_vedio_play));

				Picasso.with(getActivity())
						.load(message.getvideoList().get(0).getVideoImag())
						.placeholder(getResources().getDrawable(R.drawable.element_vedio))
						.tag("VIDEO")
						.into(videoView);

				videoView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!PControler3.isFastDoubleClick()) {
							Uri uri = Uri.parse(message.getvideoList().get(0)
									.getVideoUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setDataAndType(uri, "video/*");
							startActivity(intent);
							
						}
					}
				});
			}

		}
	}

	/**
	 * Sets the comment button's click. A logged-in user gets CommentFragment opened through
	 * ModulesActivity.newFragment with this post and the argument 1; anyone else gets the login
	 * dialog.
	 */
	private void commentpost(TextView message_detail_commentTv2,
			final Message message) {

		message_detail_commentTv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (User.isLogin(getActivity())) {
					ModulesActivity.newFragment(TieZi_deatailFragment.this,
							CommentFragment.class, R.string.comment, message, 1);

				} else {
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.show(getFragmentManager(), LoginFragment.KEY);
				}
			}

		});
	}

	/**
	 * Sets the praise button's click. The Message passed in is captured and updated in place when
	 * the server accepts the praise.
	 */
	private void praisePost(final TextView message_detail_praiseTv,
			final Message message) {

		message_detail_praiseTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (User.isLogin(getActivity())) {
					// An already praised post only gets a toast. Otherwise PraiseTask sends the
					// praise, and its listener updates the screen when the result arrives.
					if (message.getPraise() == 1) {
						PControler2.makeToast(getActivity(), R.string.hasPraise,
								Toast.LENGTH_SHORT);
					} else {
						praiseTask = new PraiseTask(getActivity()
								.getSupportFragmentManager(), getActivity(),
								message.getId(),
								User.getInstance(getActivity()).getToken());
						praiseTask.executeOnExecutor(
								Const2.LIMITED_TASK_EXECUTOR2);
						praiseTask.setOnTaskListener(new SimpleTaskListener() {

							@Override
							public void onPostReturn(int result) {
								super.onPostReturn(result);
								if (result == 200) {

									// On result 200 the counts are shown as the stored count plus
									// one, for example 4 becomes 5, and the Message is marked
									// praised, so a second tap only gets the toast.
									message.setPraise(1);
									message_detail_tvpraiseTv
											.setText(getString(R.string.praise)
													+ String.valueOf(message
															.getPraiCount() + 1));

									Drawable drawablePraise = getResources()
											.getDrawable(R.drawable.message_praise);
									drawablePraise.setBounds(0, 0,
											drawablePraise.getIntrinsicWidth(),
											drawablePraise
													.getIntrinsicHeight());
									message_detail_praiseTv
											.setCompoundDrawables(drawablePraise,
													null, null, null);
									message_detail_praiseTv.setText(String
											.valueOf(message.getPraiCount() + 1));
								}
							}

						});

					}
				} else {
					LoginFragment loginFragment = new LoginFragment();
					loginFragment.show(getFragmentManager(), LoginFragment.KEY);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from a started screen puts the list into its refreshing state, so that the
		// post and its comments are reloaded.
		if (resultCode == Activity.RESULT_OK) {
			pullToRefreshListView.setRefreshing(true);
		}
	}

	// load the post detail and its first comments
	public class ByIdGetTieziDetailTask extends AsyncTask<Void, Void, String> {

		private int cId;
		private String token;

		/**
		 * context_ is a field of the library AsyncTask base. cId is the post id and token is the
		 * User's token; both are posted as form parameters.
		 */
		public ByIdGetTieziDetailTask(Context context, int cId, String token) {
			this.context_ = context;
			this.cId = cId;
			this.token = token;

		}

		@Override
		protected String doInBackground(Void... params) {
			// On any exception the result stays null and isMore is cleared. getResultStatus then
			// decides how onPostExecute treats the null.
			String jsonstring = null;
			try {
				ArrayList<BasicNameValuePair> valuePair = getParams("id",
						String.valueOf(cId), "token", token);
				jsonstring = HttpTools.toString(Urils.ByIdGetTieziURL,
						valuePair, HttpTools.POST);
			} catch (Exception e) {
				isMore = false;
			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			// getResultStatus judges the raw response. Only an OK status is parsed as JSON, and
			// the server's own code field then picks the branch.
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject result_jsonobject = new JSONObject(result);

					if (result_jsonobject.getInt("code") == 200) {
						JSONObject jsonmess = result_jsonobject
								.optJSONObject("message");

						// The parsed post replaces message, so later pull-ups check its comment
						// count.
						message = ResourceMaker.jsonDetailMessager(jsonmess);

						onGetCommentDetail(message);

						JSONArray commentArray = result_jsonobject
								.optJSONArray("comments");

						ArrayList<Comment> dataArrayList = ResourceMaker
								.jsonComment(commentArray);

						// floor numbers count down from the total comment count
						commenttotal = ResourceMaker.jsonDetailMessager(
								jsonmess).getComCount();
						// With a comment count of 12 and 10 comments returned, floors 12 down to 3
						// are assigned in order.
						for (int i = 0; i < dataArrayList.size(); i++) {
							Comment comment = dataArrayList.get(i);
							comment.setHouseid(commenttotal--);
						}

						// newcommentList gets every comment before soft-deleted ones are removed
						// from dataArrayList, so paging keeps its place past hidden comments.
						newcommentList.addAll(dataArrayList);
						for (int i = 0; i < dataArrayList.size(); i++) {
							// drop soft-deleted comments
							if (dataArrayList.get(i).getIsDelete() > 0) {
								// i-- keeps the index on the element that moved into the removed
								// slot, so consecutive deleted comments are all removed.
								dataArrayList.remove(i);
								i--;
							}
						}
						commentList.addAll(dataArrayList);
					} else if (result_jsonobject.getInt("code") == 101) {
						// Codes 101, 106, 107 and any unknown code only change the toast text.
						// Codes 102, 104 and 403 open MeLastUpdateFragment with a matching service
						// argument.
						rs.setMsg(getString_(R.string.regist_1));
					} else if (result_jsonobject.getInt("code") == 102) {
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "isDeleted");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getFragmentManager(),
								MeLastUpdateFragment.KEY);
					} else if (result_jsonobject.getInt("code") == 104) {
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "104");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getFragmentManager(),
								MeLastUpdateFragment.KEY);
					} else if (result_jsonobject.getInt("code") == 106) {
						rs.setMsg(getString_(R.string.error_do));

					} else if (result_jsonobject.getInt("code") == 107) {
						rs.setMsg(getString_(R.string.no_permission));
					} else if (result_jsonobject.getInt("code") == 403) {
						MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
						Bundle bundle = new Bundle();
						bundle.putString("service", "403");
						lastUpdateFragment.setArguments(bundle);
						lastUpdateFragment.show(getFragmentManager(),
								MeLastUpdateFragment.KEY);
					} else {
						rs.setMsg(getString_(R.string.regist_6));
					}
				} catch (Exception e) {
					// A malformed body clears isMore and sets the JSON error toast. The adapter is
					// still refreshed below.
					isMore = false;
					rs.setMsg(getString_(R.string.jsonError));
				}

			} else {
				// When the status is not OK, the header is redrawn from the message already held
				// (the intent's or the last loaded one), and both loaders are cancelled.
				onGetCommentDetail(message);

				pullToRefreshListView.getLoadingLayoutProxy(false, false);

				if (findCommentTask != null) {
					findCommentTask.cancel(true);
				}
				if (byIdGetTieziDetailTask != null) {
					byIdGetTieziDetailTask.cancel(true);
				}
			}

			// The adapter is created on the first finished load and only notified afterwards, so
			// the list keeps one adapter over commentList.
			if (commAdapter == null) {
				commAdapter = new commentAdapter();
				pullToRefreshListView.setAdapter(commAdapter);
			} else {
				commAdapter.notifyDataSetChanged();
			}

			// Shows whatever message rs carries, set by getResultStatus or by the code branches
			// above.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);

			// Ends the pull indicator whatever the outcome, so a failed load does not leave the
			// list in its refreshing state.
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	// find the comments
	public class FindCommentTask extends AsyncTask<Void, Void, String> {

		private int mid;
		private int lastId;
		private String token;
		private int pagecount;

		/**
		 * mid is the post id, and lastId is the id of the last loaded comment, which is sent as
		 * the paging cursor.
		 */
		public FindCommentTask(Context context, int mid, int lastId,
				String token, int pagecount) {
			this.context_ = context;
			this.mid = mid;
			this.lastId = lastId;
			this.token = token;
			this.pagecount = pagecount;

		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonstring = null;
			// Any exception is swallowed and leaves the result null for getResultStatus to judge.
			try {
				ArrayList<BasicNameValuePair> valuePair = getParams("mid",
						String.valueOf(mid), "token", token, "lastId",
						String.valueOf(lastId));
				jsonstring = HttpTools.toString(Urils.GET_COMMENT_URL,
						valuePair, HttpTools.POST);
			} catch (Exception e) {
			}
			return jsonstring;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					JSONObject result_jsonobject = new JSONObject(result);
					if (result_jsonobject.getInt("code") == 200) {

						JSONArray commentArray = result_jsonobject
								.optJSONArray("comments");
						ArrayList<Comment> dataArrayList = ResourceMaker
								.jsonComment(commentArray);

						// continue the floor numbers below the last loaded comment
						int lasthouseID = newcommentList.get(
								newcommentList.size() - 1).getHouseid();
						for (int i = 0; i < dataArrayList.size(); i++) {
							Comment comment = dataArrayList.get(i);
							comment.setHouseid(--lasthouseID);
						}

						newcommentList.addAll(dataArrayList);

						for (int i = 0; i < dataArrayList.size(); i++) {
							// drop soft-deleted comments
							if (dataArrayList.get(i).getIsDelete() > 0) {
								// Removal is by object here; with i--, the loop checks again the
								// element that shifted into this slot.
								dataArrayList.remove(dataArrayList.get(i));
								i--;
							}
						}
						// The cap stops commentList at 300. For example, with 295 shown and 8 new
						// visible comments, remaining is 5 and only the first 5 are added.
						if (commentList.size() + dataArrayList.size() <= 300) {
							commentList.addAll(dataArrayList);
						} else if (commentList.size() + dataArrayList.size() > 300) {
							int remaining = 300 - commentList.size();
							for (int i = 0; i < remaining; i++) {
								commentList.add(dataArrayList.get(i));
							}

						}

						// An empty page toasts noItem when nothing was loaded before (lastId 0)
						// and nomoreItem otherwise.
						if (commentArray.length() == 0) {
							if (lastId == 0) {
								rs.setMsg(getString(R.string.noItem));
							} else {
								rs.setMsg(getString(R.string.nomoreItem));
							}

						}

					} else if (result_jsonobject.getInt("code") == 101) {
						// Only code 101 sets a message here; other non-200 codes leave rs's
						// message as it is.
						rs.setMsg(getString_(R.string.regist_1));
					}
				} catch (Exception e) {
					rs.setMsg(getString_(R.string.jsonError));
				}

			}

			if (commAdapter == null) {
				commAdapter = new commentAdapter();
				pullToRefreshListView.setAdapter(commAdapter);
			} else {
				commAdapter.notifyDataSetChanged();
			}

			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);

			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	/**
	 * Rows for commentList. An empty list yields one full-size placeholder row rather than no
	 * rows, so a message still shows below the header.
	 */
	class commentAdapter extends BaseAdapter {
		private LayoutInflater mlInflater;

		public commentAdapter() {
			this.mlInflater = LayoutInflater.from(getActivity());

		}

		@Override
		public int getCount() {
			// a single placeholder row is shown when there are no comments
			return commentList.size() == 0 ? 1 : commentList.size();

		}

		@Override
		public Object getItem(int position) {
			return commentList.size() == 0 ? null : commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (commentList.size() == 0) {
				// The placeholder is inflated fresh on each call and does not use convertView.
				LinearLayout linearLayout = (LinearLayout) mlInflater.inflate(
						R.layout.item_no_comment, null);

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				linearLayout.setLayoutParams(layoutParams);

				TextView emptyView = (TextView) linearLayout
						.findViewById(R.id.textView1);
				ImageView imagView = (ImageView) linearLayout
						.findViewById(R.id.imagviews1);
				imagView.setImageResource(R.drawable.emotion_002);
				emptyView.setText("好可怜~还没有人回复");
				return linearLayout;
			} else {
				// Each comment row is inflated anew rather than reused from convertView.
				convertView = mlInflater.inflate(R.layout.item_comment, null);

				ImageButton itemComment_icon = (ImageButton) convertView
						.findViewById(R.id.item_commentIcon);
				TextView itemComment_id = (TextView) convertView
						.findViewById(R.id.item_comment_id);

				TextView itemComment_name = (TextView) convertView
						.findViewById(R.id.item_commentName);
				TextView itemComment_content = (TextView) convertView
						.findViewById(R.id.item_comment_content);
				TextView itemComment_time = (TextView) convertView
						.findViewById(R.id.item_comment_time);

				Comment comment = commentList.get(position);
				// A comment with null content hides its text and leaves the floor and nickname
				// views at their layout defaults; the time and avatar are still set.
				if (comment.getContent() == null) {
					itemComment_content.setVisibility(View.GONE);
				} else {
					itemComment_id.setText("#" + comment.getHouseid());
					itemComment_name.setText(comment.getNickname() + "");

					itemComment_content.setVisibility(View.VISIBLE);
					itemComment_content.setText(PControler3.replayUrlandface(
							getActivity(), comment.getContent()));
					// LinkMovementMethod lets links in the converted text respond to taps.
					itemComment_content.setMovementMethod(LinkMovementMethod
							.getInstance());
				}
				itemComment_time.setText(comment.getTime() + "");

				// Gender "1" loads the male avatar resource; any other value loads the female one.
				if (comment.getGendar().equals("1")) {
					Picasso.with(getActivity())
							.load(R.drawable.element_man_001)
							.into(itemComment_icon);
				} else {
					Picasso.with(getActivity())
							.load(R.drawable.element_woman_001)
							.into(itemComment_icon);
				}

				return convertView;

			}

		}

	}

	/**
	 * Image grid for the post. Each cell shows child 1 of its ViewAnimator until Picasso delivers
	 * the image, then switches to child 0.
	 */
	class GridAdapter extends BaseAdapter {

		private ArrayList<String> imagArrayList;

		public GridAdapter(ArrayList<String> imagArrayList) {
			super();
			this.imagArrayList = imagArrayList;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid.
			return imagArrayList == null ? 0 : imagArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolde holder;
			// ViewHolde keeps the cell's two views in its tag, so a recycled cell skips
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolde();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.content_main_imagitem, parent, false);
				holder.imag_viewanimator = (ViewAnimator) convertView
						.findViewById(R.id.imag_viewanimator);
				holder.main_imag_imag = (ImageView) convertView
						.findViewById(R.id.main_imag_imag);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolde) convertView.getTag();
			}

			// Reset to the loading child first, since a recycled cell may still show its previous
			// image.
			holder.imag_viewanimator.setDisplayedChild(1);
			// Requests are grouped in Picasso under this fragment's tag.
			Picasso.with(getActivity()).load(imagArrayList.get(position))
					.tag("TieZi_deatailFragment")
					.into(holder.main_imag_imag, new Callback() {
						@Override
						public void onSuccess() {
							holder.imag_viewanimator.setDisplayedChild(0);
						}

						// On error the cell stays on the loading child.
						@Override
						public void onError() {
							// do nothing
						}

					});

			return convertView;
		}

		class ViewHolde {
			private ViewAnimator imag_viewanimator;
			private ImageView main_imag_imag;

		}
	}

	/**
	 * Drops a pending tip close and cancels both loaders. Each field holds only the latest task
	 * started, so earlier instances are not cancelled here.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (byIdGetTieziDetailTask != null)
			byIdGetTieziDetailTask.cancel(true);
		if (findCommentTask != null) {
			findCommentTask.cancel(true);
		}
		super.onDestroy();
	}
}
