package com.bellanex.sdc.fragments;

/**
 * Shows the forgotten-password page (Urils.FORGETPASSWORD), opened from LoginFragment.
 */
public class ForgetpasswordFragment extends WebPageFragment {
}
