/*
 * A compound view shows an hour:minute time in a read-only text field, with a button that opens
 * the platform time dialog and an optional button that clears the value. The child views are
 * inflated in onFinishInflate, so setTime and setEnabled need that step to have run first. A
 * picked time goes from the dialog's time-set callback into fhour and fminute; the dismiss
 * callback then formats it into ftime, shows it and notifies the registered listener. The
 * isDataSet flag tells a set from a cancel: the cancel callback clears it so that dismissal skips
 * the update.
 */
package com.teltemex.components;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teltemex.erp.R;

import java.util.Calendar;

public class TimeDisplayPicker extends LinearLayout  {

	int fhour;
	int fminute;
	/**
	 * Time.format pattern giving zero-padded 24-hour text, so 9:05 becomes "09:05", which is the
	 * shape getHour and getMinutes split.
	 */
	public static final String c_FORMATHOURMINUTE = "%H:%M";

	private final Context fcontext;
	
	private ImageView fbtn_setnull;
	private ImageButton fbtn_click;
	private TextView ftvtexto;
	private boolean horaactualsinull=true;
	private boolean fenablesettonull=false;
	/**
	 * Starts at the current time, so a picker that is never given a time shows and opens at now.
	 */
	private String ftime = getCurrentTimeAsString();
	
	public interface ITimeDisplayPickerChange {
		/**
		 * Called when a time has been picked in the dialog.
		 * @param view the picker that changed
		 * @param ptime the picked time
		 * @param pformat the picked time as hour:minute
		 * @param ihour the picked hour
		 * @param iminute the picked minute
		 */
		public void onTimeDisplayPickerChange(View view, Time ptime, String pformat, int ihour, int iminute);
	}

	private ITimeDisplayPickerChange flistenertimechange;


	public TimeDisplayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		fcontext = context;

		// Use an Android helper to obtain the attributes from the layout.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogosDateTime);

		// Extract custom attributes into member variables
		int nAttrs = a.getIndexCount();
		// Attributes are matched by their raw index in the DialogosDateTime styleable, and only
		// indexes 2 and 4 are read. When one is absent, the field keeps its initial value.
		try {
			for (int i = 0; i < nAttrs; i++) {
				int attr = a.getIndex(i);
				switch (attr) {
				case 2: // enable the "set to null" button
					fenablesettonull = a.getBoolean(attr, false);
					break;
				case 4: // use the current time when set to null
					horaactualsinull = a.getBoolean(attr, true);
					break;
				}
			}
		} finally {
			// Recycling in finally releases the TypedArray even if reading an attribute throws.
			a.recycle();
		}
	}

	public String getTime() {
		return ftime;
	}

	/**
	 * Sets the time as hour:minute; a null or empty value shows the current time
	 * or no time, depending on the configuration.
	 * @param ptime
	 */
	public void setTime(String ptime) { 
		// The trim makes whitespace-only input count as empty, the same as null.
		if ((ptime == null) || (ptime.trim().length() == 0)) {
			if (horaactualsinull) {
				ftime = getCurrentTimeAsString();
				// ftvtexto exists only after onFinishInflate, so calling this earlier throws a
				// NullPointerException.
				ftvtexto.setText(ftime);
			} else {
				ftime = null;
				ftvtexto.setText("-- : -- ");
			}
		} else {
			ftime = ptime;
			ftvtexto.setText(ptime);
		}
	}

	public void setTime(Time ptime) {
		ftime = ptime.format(c_FORMATHOURMINUTE);
		setTime(ftime);
	}

	
	public static Integer getHour(String atime) {
		int ahour =0;
		String[] st_formattime;
		// A null time falls back to now, which lets the dialog open at the current time after the
		// value was cleared.
		if (atime == null) {
			atime= getCurrentTimeAsString();
		}
		//22:18
		st_formattime=atime.split(":");
		// "22:18" gives 22. Text whose first part is not a number throws NumberFormatException.
		ahour = Integer.parseInt(st_formattime[0]);
		return ahour;
	}
	
	public static Integer getMinutes(String atime) {
		int minutes =0;
		String[] st_formattime;
		if (atime == null) {
			atime= getCurrentTimeAsString();
		}
		//22:18
		st_formattime=atime.split(":");
		// "22:18" gives 18. Text without a colon throws ArrayIndexOutOfBoundsException here.
		minutes = Integer.parseInt(st_formattime[1]);
		return minutes;
	}
	
	
	public static Time getCurrentTime(){
		Calendar c = Calendar.getInstance();
		Time _ttime = new Time();
		// Only hour and minute are filled in; the other Time fields keep the values new Time()
		// gave them.
		_ttime.hour = c.get(Calendar.HOUR_OF_DAY);
		_ttime.minute = c.get(Calendar.MINUTE);
		return _ttime;
	}
	/**
	 * get now as hour:minute
	 */
	public static String getCurrentTimeAsString(){
		Calendar c = Calendar.getInstance();
		Time _ttime = new Time();
		_ttime.hour = c.get(Calendar.HOUR_OF_DAY);
		_ttime.minute = c.get(Calendar.MINUTE);
		return _ttime.format(c_FORMATHOURMINUTE);
	}

	
	/**
	 * Assign delegate
	 * @param evento
	 */
	public void setonTimeDisplayPickerChange(ITimeDisplayPickerChange evento) {
		flistenertimechange = evento; 
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable); //disable the Composite

		// Both buttons are created in onFinishInflate, so this also needs inflation done first.
		fbtn_click.setEnabled(enable);
		fbtn_setnull.setEnabled(enable);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater li = (LayoutInflater) fcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View control = li.inflate(R.layout.componente_timepicker, this);
		ftvtexto = (TextView)control.findViewById(R.id.tvtexto);
		// The text stays disabled, so the value changes only through the buttons or setTime.
		ftvtexto.setEnabled(false);
		ftvtexto.setText(ftime);
		
		fbtn_click = (ImageButton)control.findViewById(R.id.btn_click);
		fbtn_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View ptw) {
				showDialogTime();
			}
		});

		fbtn_setnull = (ImageView)control.findViewById(R.id.btn_setnull);
		fbtn_setnull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View ptw) {
				// The cast picks the String overload, because a bare null would match both setTime
				// methods.
				setTime((String) null);
			}
		});
		
		// The constructor has already read fenablesettonull from the attributes before inflation
		// runs.
		if (fenablesettonull) {
			fbtn_setnull.setVisibility(VISIBLE);
		} else {
			fbtn_setnull.setVisibility(GONE);			
		}
	

	}


	Boolean isDataSet;
	
	private void showDialogTime() {
		TimePickerDialog.OnTimeSetListener mTimeSetListener =  new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,	int minute) {
				// Only stores the values; the display and the listener are updated later, when the
				// dialog is dismissed.
				fhour = hourOfDay;
				fminute = minute;
			}
		};
		
		// Opens at ftime, or at now when it is null, and uses 12- or 24-hour mode according to the
		// device setting.
		TimePickerDialog timePickerDialog = new TimePickerDialog(this.getContext(), mTimeSetListener, getHour(ftime), getMinutes(ftime), DateFormat.is24HourFormat(this.getContext()));
		
		timePickerDialog.setOnCancelListener(mOnCancelListener);
		timePickerDialog.setOnDismissListener(mOnDismissListener);
		// Set before each show, so a dismissal that no cancel preceded counts as a picked time.
		isDataSet = true;
		timePickerDialog.show();
	}    
	
	private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialogInterface) {
			isDataSet = false;
			Log.d("YourTag", "Date Cancel");   
		}
	};

	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialogInterface) {
			if(isDataSet){
				Log.d("Info", "Date Set");
				Time atime = new Time(); 
				atime.hour = fhour;
				atime.minute = fminute;
				// For example, hour 7 and minute 5 become "07:05".
				ftime = atime.format(c_FORMATHOURMINUTE);
				ftvtexto.setText(ftime);

				// The listener runs after the text is updated, so it sees the new value.
				runListener(atime,ftime, fhour, fminute);
			} else {
				Log.d("YourTag", "Date Cancel");
			}
		}
	};    

	/**
	 * Notifies the listener, if one is set, of the picked time.
	 * @param ptime
	 * @param pformat
	 * @param phour
	 * @param pminute
	 */
	protected void runListener(Time ptime, String pformat, int phour, int pminute) {
		// Without a registered listener, the notification is skipped.
		if (flistenertimechange != null) {
			flistenertimechange.onTimeDisplayPickerChange(this, ptime, pformat, phour, pminute);
		}
	}

}
