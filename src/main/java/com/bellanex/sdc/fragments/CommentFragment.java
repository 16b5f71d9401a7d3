/*
 * Screen for writing a comment on a message that arrives in the activity intent, with a one-page
 * emoji grid and a send action that posts the text in the background. A text watcher drops emoji
 * typed from the keyboard, while the grid inserts named expression codes instead. The face
 * button's tag records whether the grid is open (non-null) or the keyboard is, and showOrHideIMM
 * flips between the two. Sending builds a PushCommentTask, whose result code picks a toast, a
 * dialog fragment or closing the screen; onDestroy cancels it.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velreren.app.LoadingProgressDialog;
import com.velreren.fragment.BaseFragment;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Message;
import com.bellanex.sdc.model.SmilerParse;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("ClickableViewAccessibility")
public class CommentFragment extends BaseFragment implements View.OnClickListener{

	public static String KEY = CommentFragment.class.getSimpleName();

	private Message message;
	private EditText center_edite;
	private ImageButton center_faceBt;
	private ViewPager viewPager;
	private InputMethodManager mInputMethodManager;
	private PushCommentTask publishTask;
	private ArrayList<GridView> gridViewsList = new ArrayList<GridView>(0);
	private GridView gView1;
	/**
	 * 表情图标资源
	 */
	private int[] sIconIds = ContentCenterFragment.sIconIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message to comment on comes as a serialized extra under "fragment_item"; its id is
		// sent with the comment.
		if (getActivity().getIntent() != null)
			message = (Message) getActivity().getIntent().getSerializableExtra("fragment_item");
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment_view, container, false);
		// 输入框
		center_edite = (EditText) view.findViewById(R.id.center_edite);
		// 表情
		center_faceBt = (ImageButton) view.findViewById(R.id.center_face);
		/**
		 * 初始化表情面板
		 */
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Must run before setAdapter, since the pager adapter reads gridViewsList, which
		// initFacePage replaces with a new list.
		initFacePage();
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the grid view itself, so an identity comparison matches
				// each page to its view.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				// One page only, backed by index 0 of gridViewsList.
				return 1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				container.removeView(gridViewsList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(gridViewsList.get(position), 0);
				return gridViewsList.get(position);
			}
		});
		//显示软键盘
				center_edite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The hint disappears while the field has focus and comes back when focus
						// leaves.
						if (hasFocus) {
							center_edite.setHint("");
						} else {
							center_edite.setHint("随便说点什么嘛~");
						}

					}
				});
				// 输入框监听事件，屏蔽掉不能输入表情
				center_edite.addTextChangedListener(new TextWatcher() {
					

					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						// charCode holds only the newly inserted text, count chars from start; a
						// pure deletion gives an empty string and stops here.
						String charCode = s.subSequence(start, start + count).toString();
						if (charCode.equals(""))
							return;
						// 获取键盘按键的Unicode码
						char[] c = charCode.toCharArray();
						// Classification looks only at the first inserted char and, where needed,
						// the char right after it.
						char fc = charCode.charAt(0);
						// 高位前两个字节表示编码在高半区，后两个字节表示编码在低半区
						// 范围是U+D800到U+DBFF 高半区
						if (fc >= 0xD800 && fc <= 0xDBFF) {
							// A high surrogate pairs with the next char to rebuild the code point.
							// For example, 0xD83D then 0xDE00 gives 0x3D*0x400 + 0x200 + 0x10000 =
							// 0x1F600, which lies inside the blocked range.
							char nc = charCode.charAt(1);
							// 低半区
							int value = ((fc - 0xD800) * 0x400) + (nc - 0xDC00)+ 0x10000;
							// 0x1D000到0x1F77F的表情区间
							if (value >= 0x1D000 && value <= 0x1F77F) {
								// The inserted chars are cut in one of three ways: at the start
								// the text after them is kept, when the insertion begins at the
								// final char the text before it is kept, and otherwise both sides
								// are spliced. setText fires this watcher again over the new text.
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1) == start) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								// Puts the cursor back where the insertion began.
								center_edite.setSelection(start);
							}
						} else if (c.length > 1) {
							// A base char followed by U+20E3 or U+FE0F is treated as an emoji
							// sequence and removed in the same way.
							char nc = charCode.charAt(1);
							// 带组合符号U+20E3或U+FE0F的字符
							if ((nc == 0x20E3) || nc == 0xFE0F) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1) == start) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
							}
						} else {
							// Single chars in these symbol ranges and the listed code points are
							// removed like the ones above.
							if (0x2100 <= fc && 0x27ff >= fc) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1) == start) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
								return;
							} else if (0x2B05 <= fc && 0x2B07 >= fc) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1 == start)) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
							} else if ((0x2934 <= fc && 0x2935 >= fc)) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1 == start)) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
							} else if (0x3297 <= fc && 0x3299 >= fc) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1 == start)) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
							} else if (fc == 0xA9 || fc == 0xAE || fc == 0x303D
									|| fc == 0x3030 || fc == 0x2B55
									|| fc == 0x2B1C || fc == 0x2B1B
									|| fc == 0x2B50) {
								if (start == 0) {
									center_edite.setText(s.subSequence(count, s.length()));
								} else if ((s.length() - 1 == start)) {
									center_edite.setText(s.subSequence(0, start));
								} else {
									StringBuffer cb = new StringBuffer();
									cb.append(s.subSequence(0, start));
									cb.append(s.subSequence(start + count,s.length()));
									center_edite.setText(cb);
								}
								center_edite.setSelection(start);
							}

						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						// Restores the hint once the last char is removed, since the field may
						// still hold focus after the focus listener cleared it.
						if (s.length() == 0) {
							center_edite.setHint("随便说点什么嘛~");
						}
					}

				});

				center_edite.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Any touch on the field switches to keyboard mode; returning false lets
						// the field still handle the touch, for example to place the cursor.
						showIMM();
						return false;
					}
				});

				center_faceBt.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops items added by the host so that only the comment menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_comment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		case R.id.comment_send:
			// With empty text nothing is sent.
			if (center_edite.getText().length() > 0) {
				try {
					// Sleeps the calling thread for one second before closing the emoji panel and
					// keyboard; an interrupt skips the hiding, but the send still follows.
					Thread.sleep(1000);
					hideFace();
					mInputMethodManager.hideSoftInputFromWindow(center_faceBt.getWindowToken(), 0);// 收起软键盘
				} catch (InterruptedException e) {
				}
				// The text is turned into a String by concatenation, and the token comes from the
				// stored User.
				publishTask = new PushCommentTask(getActivity(),message.getId(),center_edite.getText()+"",User.getInstance(getActivity()).getToken());
				// Runs on a shared limited executor rather than AsyncTask's default one.
				publishTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
			}
			break;

		default:
			break;
		}
		// Returns true for every item, including unknown ids.
		return true;
	}

	/** 初始化表情面板内容 */
	private void initFacePage() {
		// Builds one 7-column grid of 28 icons, which gives 4 rows; SimpleAdapter maps each item's
		// "image" key to R.id.image.
		gView1 = new GridView(getActivity());
		gridViewsList = new ArrayList<GridView>(1);
		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listIt1 = new HashMap<String, Object>();
			listIt1.put("image", sIconIds[i]);
			listItems1.add(listIt1);
		}
		SimpleAdapter simpleAdapter1 = new SimpleAdapter(getActivity(),listItems1, R.layout.singleexpression,
				 new String[] { "image" },new int[] { R.id.image });
		gView1.setNumColumns(7);
		gView1.setBackgroundColor(Color.rgb(214, 211, 214));
		gView1.setHorizontalSpacing(2);
		gView1.setVerticalSpacing(2);
		gView1.setClickable(true);
		gView1.setFocusable(true);
		gView1.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		gView1.setGravity(Gravity.CENTER);
		gridViewsList.add(gView1);
		
		gridViewsList.get(0).setAdapter(simpleAdapter1);
		gridViewsList.get(0).setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Cells 0 to 23 append the matching expression name and cell 27 acts as
						// backspace; cells 24 to 26 do nothing.
						if (position < 24) {
							center_edite.append(SmilerParse.expressionImgNames[position]);
						} else if (position == 27) {
							//删除表情
							int selectionStart=center_edite.getSelectionStart();
							// Deleting removes a single char before the cursor, not a whole
							// expression name.
							String textBeforeCursor = center_edite.getText().toString()
									.substring(0, selectionStart);
							StringBuilder ssb = new StringBuilder(textBeforeCursor);
							// ssb holds exactly the text before the cursor, so its length equals
							// selectionStart. This branch therefore runs whenever the cursor is past
							// position 0, and keeps the text after the cursor.
							if (ssb != null && ssb.length() >= 1 && (selectionStart) == (ssb.length())) {
								center_edite.setText(ssb.subSequence(0,
										ssb.length() - 1) + center_edite.getText().toString().substring(selectionStart));
								center_edite.setSelection(selectionStart - 1);
							} else if (selectionStart == 0) {
								// 光标在开头时不删除内容
								center_edite.setSelection(0);
							} else {
								center_edite.setText(ssb.deleteCharAt(selectionStart));
								center_edite.setSelection(selectionStart - 1);
							}

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_face:
			showOrHideIMM();
			break;

		default:
			break;
		}
	}

	private void showIMM() {
		// Setting the tag before toggling forces the keyboard branch, so this always shows the
		// keyboard and hides the grid.
		center_faceBt.setTag(1);
		showOrHideIMM();
	}

	private void showFace() {
		center_faceBt.setTag(1);
		viewPager.setVisibility(View.VISIBLE);
	}

	private void hideFace() {
		center_faceBt.setTag(null);
		viewPager.setVisibility(View.GONE);
	}

	private void showOrHideIMM() {
		// A null tag means the grid is closed, so the button opens it and hides the keyboard;
		// otherwise it shows the keyboard and closes the grid.
		if (center_faceBt.getTag() == null) {
			// 隐藏软键盘
			mInputMethodManager.hideSoftInputFromWindow(center_faceBt.getWindowToken(), 0);
			showFace();
		} else {
			// 显示软键盘
			mInputMethodManager.showSoftInput(center_edite, 0);
			hideFace();
		}
	}

	@Override
	public void onDestroy() {
		// cancel(true) keeps onPostExecute from running once the screen is gone.
		if (publishTask != null)
			publishTask.cancel(true);
		if (mInputMethodManager.isActive()) {
			// 收起键盘
			mInputMethodManager.hideSoftInputFromWindow(center_edite.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	/**
	 * Posts one comment as a multipart form and reports the HTTP status code as a string.
	 */
	class PushCommentTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private int mId;
		private String token;
		private String content;
		private int statusCode;
		private LoadingProgressDialog dialog;

		public PushCommentTask(Context context, int mid, String content,String token) {
			this.context = context;
			this.content = content;
			this.token = token;
			mId = mid;
			// The progress dialog opens at construction, so the task must be built on the UI
			// thread; onPostExecute closes it.
			dialog = new LoadingProgressDialog(context, "正在发送....");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			String uri = Urils.COMMENT_URL;
			HttpPost httpPost = new HttpPost(uri);
			MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
			reqEntity.setCharset(Charset.forName("UTF-8"));
			reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Sends three text parts, all UTF-8: the message id, the comment text and the session
			// token.
			reqEntity.addTextBody("mid",mId+"", ContentType.create("text/plain", "utf-8"));
			reqEntity.addTextBody("content", content, ContentType.create("text/plain", "utf-8"));
			reqEntity.addTextBody("token", token, ContentType.create("text/plain", "utf-8"));
			httpPost.setEntity(reqEntity.build());
			HttpResponse response;
			try {
				response = httpClient.execute(httpPost);
				// If execute throws, statusCode stays 0, so onPostExecute receives "0" and shows
				// the server-error toast.
				statusCode = response.getStatusLine().getStatusCode();
				HttpEntity resEntity = response.getEntity();
				InputStream stream = resEntity.getContent();
				byte[] buffer = new byte[1024];
				// The response body is read to the end and discarded; only the status is used.
				while ((stream.read(buffer)) != -1) {}
			} catch (IOException e) {

			} finally {
				// Shuts the client down on every path, including failures.
				httpClient.getConnectionManager().shutdown();
			}
			return String.valueOf(statusCode);
		}

		protected void onPostExecute(String result) {

			// A result of 200 closes the screen, while 104 and 403 open MeLastUpdateFragment with
			// the code under "service". 100, 101 and 107 show their own toasts, and anything else
			// shows the server-error toast.
			if (result.equals("200")){
				PControler2.makeToast(context, R.string.upload_success, Toast.LENGTH_SHORT);
				getActivity().onBackPressed();
			}
			else if (result.equals("100"))
				PControler2.makeToast(context, R.string.no_login, Toast.LENGTH_SHORT);
			else if (result.equals("101"))
				PControler2.makeToast(context, R.string.regist_1, Toast.LENGTH_SHORT);
			else if (result.equals("104")){
				MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
				Bundle b = new Bundle();
				b.putString("service","104");
				lastUpdateFragment.setArguments(b);
				lastUpdateFragment.show(getFragmentManager(), MeLastUpdateFragment.KEY);
			}
			else if (result.equals("107"))
				PControler2.makeToast(context, R.string.no_permission, Toast.LENGTH_SHORT);
			else if (result.equals("403")){
				MeLastUpdateFragment lastUpdateFragment = new MeLastUpdateFragment();
				Bundle b = new Bundle();
				b.putString("service","403");
				lastUpdateFragment.setArguments(b);
				lastUpdateFragment.show(getFragmentManager(), MeLastUpdateFragment.KEY);
			}
			else
				PControler2.makeToast(context, R.string.Abnormalserver, Toast.LENGTH_SHORT);
			super.onPostExecute(result);
			// Closes the dialog after the branch runs, whatever the result.
			dialog.cancel();
		}
	}
}
