package com.bellanex.sdc.fragments;

/**
 * Shows the user agreement (Urils.READ_AGREEMENT), opened from RegistFragment.
 */
public class AgreementFragment extends WebPageFragment {
}
