/*
 * Supplies list rows for a list of Interval time options. Each row inflates time_list_row and
 * shows one option's value as text. Building a row whose value is "Movement Interval" also writes
 * a preference as a side effect.
 */
package com.cydarex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydarex.R;
import com.cydarex.dto.appcustomizetimeoptions.Interval;
import com.cydarex.pref.MySharedPreference;

import java.util.ArrayList;

public class TimeListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Interval> arTimeOptions;

	public TimeListAdapter(Context context, ArrayList<Interval> timeOptions) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		arTimeOptions = timeOptions;
	}

	/**
	 * A null list throws inside the try, and the exception is swallowed, so the count stays 0 and
	 * no rows are requested.
	 */
	public int getCount() {
		int length = 0;
		try {
			length = arTimeOptions.size();
		} catch (Exception e) {

		}
		return length;
	}

	/**
	 * Returns the position itself, not the Interval stored at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.time_list_row, null);
		ViewHolder holder = new ViewHolder();
		holder.time = (TextView) view.findViewById(R.id.time_txt);
		try {

			holder.time.setText(arTimeOptions.get(position).getValue());
			// The match ignores case. Each time this row is built, the string "240" is stored
			// under slc_time_interval, so the preference is rewritten on every call for that row.
			if(arTimeOptions.get(position).getValue().equalsIgnoreCase("Movement Interval")){
				MySharedPreference.putString("slc_time_interval", "240", mContext);
			}
		} catch (Exception e) {
			
		}

		return view;
	}

	public class ViewHolder {
		TextView time;
	}
}
