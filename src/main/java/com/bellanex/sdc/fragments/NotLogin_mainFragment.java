/*
 * Shows the start screen for users who are not logged in and opens the login or register dialog
 * from its two buttons. onCreate may pick up a VersionInformation from the activity's launch
 * extras. onResume then uses it to force an upgrade dialog. Each button handler closes the other
 * button's dialog before showing its own, so the login and register dialogs are not left open
 * together.
 */
package com.bellanex.sdc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velreren.fragment.BaseFragment;
import com.bellanex.sdc.R;
import com.bellanex.sdc.model.VersionInformation;

/**
 * 还未登录时的主页面
 * 
 */
public class NotLogin_mainFragment extends BaseFragment{
   private Button loginButton,registButton;
   /**
    * The last login and register dialogs shown are kept so each button's handler can dismiss the
    * other one; both stay null until their button is first pressed.
    */
   private LoginFragment loginFragment;
   private DialogFragment registFragment;
   private MeUpdateFragment meUpdateFragment;
   private VersionInformation versionInformation;
   
   
   /**
    * Only reads the extras; if the intent has none, versionInformation stays null and onResume
    * shows no update dialog.
    */
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		if (intent != null && intent.getExtras() != null) {
			versionInformation = (VersionInformation) getActivity().getIntent()
						.getExtras().getSerializable("fragment_item");
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (versionInformation != null) {
			// onResume runs again each time the fragment comes back to the front, so the lookup by
			// MeUpdateFragment.KEY keeps a second forced-update dialog from being added while one
			// is still attached.
			if(versionInformation.isRequired() == true && getFragmentManager().findFragmentByTag(MeUpdateFragment.KEY) == null){ //检测到新版本强制升级
				meUpdateFragment = new MeUpdateFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("version", versionInformation);
				meUpdateFragment.setArguments(bundle);
				meUpdateFragment.show(getFragmentManager(), MeUpdateFragment.KEY);
			}
		}
	}

   /**
    * Builds the view from the not_login_footview layout and wires both buttons; each click
    * listener is set only when its button exists in that layout.
    */
   @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	   View footview = inflater.inflate(R.layout.not_login_footview, container, false);
	   // The main_rela part of the shared layout is hidden on this screen.
	   footview.findViewById(R.id.main_rela).setVisibility(View.GONE);
	   loginButton = (Button) footview.findViewById(R.id.not_loginBt);
	   registButton = (Button) footview.findViewById(R.id.not_registBt);
	   
	   if(loginButton!=null){
		   loginButton.setOnClickListener(new View.OnClickListener() {
			//当点击未登录背景界面上的登录按钮
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment fragment = getFragmentManager().findFragmentByTag(LoginFragment.KEY);
				if (fragment != null){ //防止fragment被覆盖两次
					ft.remove(fragment).commit();
				}
				// isVisible() is false for a dialog that was created but already closed, so only a
				// dialog still on screen is dismissed.
				if (registFragment != null && registFragment.isVisible()){
					registFragment.dismiss();
				}
				loginFragment = new LoginFragment();
				// A new LoginFragment is built on every click rather than reusing the old one, and
				// it is registered on the activity's fragment manager under LoginFragment.KEY.
				loginFragment.show(getActivity().getSupportFragmentManager(), LoginFragment.KEY);
			}
		});
	   }
	   if(registButton!=null){
		   registButton.setOnClickListener(new View.OnClickListener() {
			//当点击未登录背景界面上的注册按钮
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment fragment = getFragmentManager().findFragmentByTag(RegistFragment.KEY);
				if (fragment != null){ 
					ft.remove(fragment).commit();
				}
				// Mirrors the login handler: an open login dialog is closed before the register
				// dialog is shown under RegistFragment.KEY.
				if (loginFragment != null && loginFragment.isVisible()){
					loginFragment.dismiss();
				}
				registFragment = new RegistFragment();
				registFragment.show(getActivity().getSupportFragmentManager(), RegistFragment.KEY);
			}
		});
	   }
		return footview;
	}

	
}
