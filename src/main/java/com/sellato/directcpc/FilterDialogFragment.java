/*
 * Shows a titleless dialog of check boxes whose tags are filter tokens, pre-checked from the
 * comma-joined "filterstrng" preference. OK rebuilds that preference from the checked boxes in
 * layout order, asks MainActivity to fetch again and closes; Back only closes.
 */
package com.sellato.directcpc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

// 加油站篩選：每個勾選項的 tag 即 filterstrng 中的字
public class FilterDialogFragment extends DialogFragment {
	/**
	 * Static, so every instance shares it; it is true from onCreate until onDestroy, and AppRun
	 * resets it before each test run.
	 */
	public static boolean bCreated = false;
	View m_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bCreated = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		m_view = inflater.inflate(R.layout.filterdialog, container, false);
		final ViewGroup list = (ViewGroup) m_view.findViewById(R.id.ll_filter);

		String strfilter = MainActivity.settings.getString("filterstrng", "");
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox cb = (CheckBox) list.getChildAt(i);
			// This is a substring test, so a stored "diy_oil,service_24h" checks the boxes tagged
			// diy_oil and service_24h.
			cb.setChecked(strfilter.contains((String) cb.getTag()));
		}

		((Button) m_view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strfilter = "";
				for (int i = 0; i < list.getChildCount(); i++) {
					CheckBox cb = (CheckBox) list.getChildAt(i);
					// Tags are joined with commas and no leading comma: checking only boxes tagged
					// a and b gives "a,b", and checking none gives the empty string.
					if (cb.isChecked())
						strfilter += (strfilter.equals("") ? "" : ",") + cb.getTag();
				}
				// commit() writes before it returns, so FetchInfo_CPC, called next, already sees
				// the new filter.
				MainActivity.settings.edit().putString("filterstrng", strfilter).commit();
				((MainActivity) getActivity()).FetchInfo_CPC();
				dismiss();
			}
		});
		((Button) m_view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return m_view;
	}

	@Override
	public void onDestroy() {
		bCreated = false;
		super.onDestroy();
	}
}
