package com.bellanex.sdc;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellanex.sdc.fragmentswitch.FragmentSwitcher;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import sdc.stub.StubServer;

/** Helpers for the home screen's tests: other clients' posts, finger pulls, failing addresses. */
public abstract class HomeTestBase extends SdcTest {
	/** True once a toast of that text showed (a later one may cover it). */
	protected static boolean toasted(int resId) {
		return ShadowToast.showedToast(text(resId));
	}

	protected static View shown(HomeActivity home) {
		return ((FragmentSwitcher) home.findViewById(R.id.content_switcher)).getCurrentFragment().getView();
	}

	protected static PullToRefreshGridView grid(HomeActivity home) {
		return (PullToRefreshGridView) shown(home).findViewById(R.id.ptr_grid);
	}

	/** The texts of the views of that id in all rows of the list, shown or scrolled to. */
	protected static List<String> rows(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (text != null && text.getVisibility() == View.VISIBLE) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	protected static List<String> posts(HomeActivity home) {
		return rows(grid(home).getRefreshableView(), R.id.tiezi_content);
	}

	/** Taps a row of the home list; returns the post's detail once its first load is shown. */
	protected ModulesActivity openPost(HomeActivity home, int row) {
		grid(home).getRefreshableView().getChildAt(row).performClick();
		ModulesActivity detail = launch(ModulesActivity.class, waitForStart(home, ModulesActivity.class));
		waitUntil(() -> comments(detail).getAdapter() != null);
		return detail;
	}

	protected static ListView comments(ModulesActivity detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/** A finger pull: up at the end of the list (load more) or down at its start (refresh). */
	protected static void pull(PullToRefreshAdapterViewBase<?> ptr, boolean up) {
		AbsListView list = (AbsListView) ptr.getRefreshableView();
		int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
		list.setSelection(up ? list.getCount() - 1 - footers : 0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, d = up ? -1 : 1;
		float[] ys = { y, y + 20 * d, y + 30 * d, y + 1000 * d };
		for (int i = 0; i < 5; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, ys[Math.min(i, 3)], 0));
		}
	}

	/** Publishes a post as another client does, through the multipart publish. */
	protected static void publish(String token, int cId, String content, File... images) throws Exception {
		ContentType text = ContentType.create("text/plain", "UTF-8");
		MultipartEntityBuilder body = MultipartEntityBuilder.create().addTextBody("cId", "" + cId, text)
				.addTextBody("content", content, text).addTextBody("token", token, text);
		for (File image : images) {
			body.addBinaryBody("image", image);
		}
		HttpPost post = new HttpPost(StubServer.get().baseUrl() + "inter_v1/message/publish.action");
		post.setEntity(body.build());
		HttpResponse answer = new DefaultHttpClient().execute(post);
		EntityUtils.consume(answer.getEntity());
		assertEquals(200, answer.getStatusLine().getStatusCode());
	}

	protected static void comment(String token, int mid, String content) throws Exception {
		call("inter_v1/comment_comment.action", "mid", "" + mid, "content", content, "token", token);
	}

	/** The posts of category 1 as the server gives them to token, newest first. */
	protected static JSONArray serverPosts(String token) throws Exception {
		return new JSONObject(call("inter_v1/message_findList.action", "cId", "1", "token", token,
				"lastId", "0")).getJSONArray("messages");
	}
}
