package com.bellanex.sdc.fragments;

/**
 * Shows the user-centre personal page, opened from ContentMeFragment.
 */
public class PersonIndexFragment extends WebPageFragment {
}
