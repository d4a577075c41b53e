/*
 * Shows a date picker preset to today and writes the chosen date into the given field as
 * year-MM-DD.
 */
package com.landenia.teacher.tool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DatePickerDialogUtil {

	/**
	 * Static target read by the listener when a date is set, so the most recent show call decides
	 * which field gets the text.
	 */
	public static EditText currentView = null;

	public static void show(Activity context, EditText view) {
		currentView = view;

		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				String m;
				// Calendar months are zero-based, so picking March gives 2, which becomes "03";
				// day 7 becomes "07" and day 15 stays "15".
				monthOfYear++;
				if(monthOfYear > 9){
					m = monthOfYear+"";
				}else{
					m = "0"+monthOfYear;
				}
				String d;
				if(dayOfMonth > 9){
					d = dayOfMonth+"";
				}else{
					d = "0"+dayOfMonth;
				}
				currentView.setText(year + "-" + m + "-" + d);
			}
		};

		final Calendar calendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dateDialog.show();
	}
}
