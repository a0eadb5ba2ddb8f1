/*
 * Inflates the page and hides textView2 unless the stored HiddenPartInHiddenPage flag is true,
 * with an absent flag counting as false. The flag is read on each onCreateView, so opening the
 * page again picks up a changed value.
 */
package com.galrotec.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrotec.R;
import com.galrotec.lib.PersianReshape;

/** The app designer's page; its hidden part shows only when the server sets HiddenPartInHiddenPage. */
public class Fragment_MyPage extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.layout_mypage, container, false);
		if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("HiddenPartInHiddenPage", false))
			rootView.findViewById(R.id.textView2).setVisibility(View.GONE);
		PersianReshape.overrideFonts(getActivity(), rootView);
		return rootView;
	}
}
