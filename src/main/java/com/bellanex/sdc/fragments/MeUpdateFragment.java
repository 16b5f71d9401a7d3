/*
 * Shows an update dialog built from the VersionInformation passed in the arguments under
 * "version", and picks one of three layouts by comparing its id with Urils.nowVersion. A required
 * update blocks the back key and outside touches, and its single button opens the download URL. An
 * optional update with a different id shows the two-button row: the positive button opens the URL
 * and the negative one dismisses. A matching id shows the latest-version message and closes itself
 * after 2000 ms through mhandler. Without a version argument only the title and button labels are
 * set.
 */
package com.bellanex.sdc.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellanex.sdc.R;
import com.bellanex.sdc.model.Urils;
import com.bellanex.sdc.model.VersionInformation;

public class MeUpdateFragment extends DialogFragment {

	public static String KEY = MeUpdateFragment.class.getSimpleName();
	private VersionInformation versionInformation;
	/**
	 * Created with the fragment, so the delayed dismiss runs on the thread that built it, normally
	 * the main thread.
	 */
	private Handler mhandler=new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced without a check, so the fragment must always be shown
		// with an arguments bundle, even one that has no "version".
		if (getArguments().getSerializable("version") != null) {
			versionInformation = (VersionInformation) getArguments()
					.getSerializable("version");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The window feature must be requested before the dialog's content is set, which is why it
	    // comes first in onCreateView.
	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Color 0 is fully transparent, so only the layout's own background is drawn.
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		View view = inflater.inflate(R.layout.fr_version_update, container, false);
		TextView update_titletv = (TextView) view.findViewById(R.id.update_title);
		TextView update_contenttv = (TextView) view.findViewById(R.id.update_content);
		LinearLayout me_linear=(LinearLayout) view.findViewById(R.id.me_linear);
		Button dialog_positivebt=(Button) view.findViewById(R.id.dialog_positive);
		Button ensubt = (Button) view.findViewById(R.id.exist);
		Button dialog_negativebt=(Button) view.findViewById(R.id.dialog_negative);
		update_titletv.setText(getString(R.string.weiciyuan_to_newversion));
		dialog_positivebt.setText(R.string.ensure);
		dialog_negativebt.setText(R.string.cancel);
		if (versionInformation != null) {
			if (versionInformation.isRequired()) {
				// Consuming KEYCODE_BACK together with setCanceledOnTouchOutside(false) leaves the
				// button as the only way out of a required update.
				getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else {
							return false; // 默认返回 false
						}
					}
				});
				getDialog().setCanceledOnTouchOutside(false);
				me_linear.setVisibility(View.GONE);
				ensubt.setText("升 级");
				update_contenttv.setText(getString(R.string.to_newversion));
				ensubt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(versionInformation.getUrl()));
						getDialog().dismiss();
						startActivity(i);
					}
				});
			} else {
				// Urils.nowVersion is parsed as a decimal integer and would throw
				// NumberFormatException otherwise; for example id 12 against "11" takes this
				// optional-update branch.
				if (versionInformation.getId() != Integer
						.parseInt(Urils.nowVersion)) {
					update_contenttv.setText(getString(R.string.to_newversion));
					// The two-button row replaces the single button.
					me_linear.setVisibility(View.VISIBLE);
					ensubt.setVisibility(View.GONE);
					dialog_positivebt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(versionInformation.getUrl()));
							getDialog().dismiss();
							startActivity(i);
						}
					});
					dialog_negativebt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (getDialog() != null) {
								getDialog().dismiss();
							}
						}
					});
				}
				else {
					if (!versionInformation.isRequired()
							&& versionInformation.getId() == Integer
									.parseInt(Urils.nowVersion)) {
						ensubt.setVisibility(View.GONE);
						update_contenttv.setText(getString(R.string.last_newversion));
						mhandler.postDelayed(new Runnable() { //判断如果没有新版本则2秒后dialog消失
							
							@Override
							public void run() {
								// The dialog may already be closed, by the user or by a state
								// change, when the 2000 ms delay ends.
								if(getDialog()!=null){
									getDialog().dismiss();
								}
							}
						}, 2000);
					}
				}
			}
		}
		return view;
	}

}
