/*
 * Shows the message tab with two entries, comments and praises, each with a dot whose visibility
 * follows the comment and praise status held by HomeActivity. Tapping an entry opens
 * Message_comment_detailFr in ModulesActivity, with 0 for comments and 1 for praises, and sets the
 * matching status to 0. onResume re-reads both statuses to hide or show the dots. Clicks and
 * onResume cast the activity to HomeActivity without a check, so the fragment needs that host.
 */
package com.bellanex.sdc.fragments;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.fragment.BaseFragment;
import com.bellanex.sdc.HomeActivity;
import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.util.PControler3;

@SuppressLint("NewApi")
public class ContentMessageFragment extends BaseFragment {

	private TypedArray actionbarHeight;

	private ImageView circleImageView1,circleImageView2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu is turned off only when the host is HomeActivity.
		if (getActivity() instanceof HomeActivity) {
			setHasOptionsMenu(false);
		}

		// Resolves the theme's actionBarSize once; onCreateView reads it.
		actionbarHeight = getActivity().obtainStyledAttributes(
				new int[] { android.R.attr.actionBarSize });

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_message_view, container,
				false);
		TextView messageTextView = (TextView) view
				.findViewById(R.id.message_texstview);
		// Gives the header the action bar's height, or 0 when the attribute is not resolved.
		messageTextView.setHeight(actionbarHeight.getDimensionPixelSize(0, 0));
		
		LinearLayout content_message_comment_linear = (LinearLayout)view.findViewById(R.id.content_message_comment_linear); 
		LinearLayout content_message_praise_linear  = (LinearLayout)view.findViewById(R.id.content_message_praise_linear); 
		
		circleImageView1 = (ImageView)view.findViewById(R.id.message_comment_circleimag1);
		circleImageView2 = (ImageView)view.findViewById(R.id.message_comment_circleimag2);
		
		
		//跳转到评论明细
		content_message_comment_linear.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A fast double click skips opening the detail screen, but the status is still set
				// to 0.
				if (!PControler3.isFastDoubleClick()) {
					ModulesActivity.newInstance(getActivity(),Message_comment_detailFr.class, R.string.me_have_comment,0);
				}
				((HomeActivity)getActivity()).setCommentStatus(0);
				
			}
		});
		
		//跳转到赞的明细
		content_message_praise_linear.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (!PControler3.isFastDoubleClick()) {
					ModulesActivity.newInstance(getActivity(),Message_comment_detailFr.class, R.string.me_have_praise,1);
				}
				((HomeActivity)getActivity()).setPraiseStatues(0);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Status 0 hides a dot and any other value shows it; since the clicks set the status to 0,
		// the dot stays hidden after returning from the details.
		if (((HomeActivity)getActivity()).getCommentStatus()==0) {
			circleImageView1.setVisibility(View.GONE);
		}else {
			circleImageView1.setVisibility(View.VISIBLE);
		}
		
		if (((HomeActivity)getActivity()).getPraiseStatues() == 0) {
			circleImageView2.setVisibility(View.GONE);
		}else {
			circleImageView2.setVisibility(View.VISIBLE);
		}
	}

}
