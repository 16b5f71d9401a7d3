/*
 * Logout confirmation dialog built on the version-update layout, with its title, text and buttons
 * given new strings. Confirming opens NotLogin_mainFragment in ModulesActivity, replaces the
 * shared User with a new empty User, dismisses the dialog and finishes the host activity.
 * Cancelling only dismisses.
 */
package com.bellanex.sdc.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellanex.sdc.ModulesActivity;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.User;

public class DeleteTieziFragment extends DialogFragment {

    public static String KEY = DeleteTieziFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this runs
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fr_version_update, container, false);

        TextView update_titletv = (TextView)view.findViewById(R.id.update_title);
        update_titletv.setText(getString(R.string.main_spiner));

        TextView update_contenttv = (TextView)view.findViewById(R.id.update_content);
        update_contenttv.setText(getString(R.string.en_exist));

        LinearLayout me_linear = (LinearLayout)view.findViewById(R.id.me_linear);
        // Shows the layout's two-button row and hides the view with id exist.
        me_linear.setVisibility(View.VISIBLE);
        
        Button dialog_positivebt = (Button)view.findViewById(R.id.dialog_positive);
        view.findViewById(R.id.exist).setVisibility(View.GONE);  
        Button dialog_negativebt = (Button)view.findViewById(R.id.dialog_negative);

        dialog_positivebt.setText(R.string.ensure);
        dialog_negativebt.setText(R.string.cancel);

        //退出游游记到登录界面
        dialog_positivebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The not-logged-in screen is started before the current activity finishes, and
                // the shared user is reset in between.
                ModulesActivity.newInstance(getActivity(),NotLogin_mainFragment.class, R.string.main_spiner);
                User.setInstance(getActivity(),new User());
                getDialog().dismiss();
                getActivity().finish();
            }
        });

        //取消退出
        dialog_negativebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog; the user and the activity stay unchanged.
                getDialog().dismiss();
            }
        });

        return view;
    }
}
