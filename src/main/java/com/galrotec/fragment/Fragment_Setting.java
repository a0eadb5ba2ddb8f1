/*
 * Binds the ch_en switch to the shared notify preference: it starts from the stored value, true
 * when absent, and every change is written back at once.
 */
package com.galrotec.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galrotec.R;
import com.galrotec.lib.PersianReshape;

/** Turns the notifications of MyRss on and off: stored as "notify", on by default as MyRss reads it. */
public class Fragment_Setting extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.layout_setting, container, false);
		final SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getActivity());
		CompoundButton ch_en = (CompoundButton) rootView.findViewById(R.id.ch_en);
		// Set before the listener is attached, so showing the stored state triggers no write.
		ch_en.setChecked(setting.getBoolean("notify", true));
		ch_en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				// commit() writes synchronously, so the value is stored by the time the click
				// returns, which MainTest checks right after each click.
				setting.edit().putBoolean("notify", isChecked).commit();
			}
		});
		PersianReshape.overrideFonts(getActivity(), rootView);
		return rootView;
	}
}
