/*
 * Inflates the about layout without attaching it, since the fragment manager adds the returned
 * view itself, then sets the app font on every TextView in it.
 */
package com.galrotec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrotec.R;
import com.galrotec.lib.PersianReshape;

public class Fragment_About extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.layout_about, container, false);
		PersianReshape.overrideFonts(getActivity(), rootView);
		return rootView;
	}
}
