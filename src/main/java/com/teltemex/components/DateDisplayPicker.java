/*
 * Compound date field that inflates a layout with a display-only text, a button that opens a
 * DatePickerDialog and an optional clear icon. The constructor reads styled XML attributes and
 * starts on the current date. onFinishInflate must run before setDate or setEnabled, because it
 * looks up the child views they use. A picked date goes through onDateSet into the
 * fyear/fmonthOfYear/fdayOfMonth fields; the dismiss listener then builds fdate, updates the text
 * and notifies the registered IDateDisplayPickerChange. When fechaactualsinull is true a null date
 * becomes today; otherwise it stays null and dashes are shown.
 */
package com.teltemex.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltemex.erp.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Componente: DateDisplayPicker
 * ==============================
 * Este componente muestra un dialogo para introducir una fecha
 * Muestra el texto en un textview, un boton para entrar la fecha y un boton para vaciar la fecha;
 * Indicando el atributo fechaactualsinull=false se muestra los guiones en la fecha
 */
public class DateDisplayPicker extends LinearLayout {
    /**
     * Algunos atributos solo se podran asignar a traves del XML
     * Los demas tambien se pueden hacer por codigo
     */
    private final Context fcontext;
    private int fcolortexto=Color.BLACK;
    private int fcolortextodisabled=Color.GRAY;
    /**
     * When true, a null date is replaced by the current date in setDate and getDateAsISO; when
     * false it is kept null and shown as dashes.
     */
    private boolean fechaactualsinull=true;
    /**
     * Read only from XML; onFinishInflate uses it to decide whether the clear icon is visible or
     * gone.
     */
    private boolean fenablesettonull=false;
    /**
     * When true, both the dialog button and the clear icon ignore clicks, though the views
     * themselves stay enabled.
     */
    private boolean freadonly=false;

    private TextView ftvtexto;
    private ImageButton fbtn_click;
    private ImageView fbtn_setnull;
    private Date fdate;

    /***
     * Valores seleccionados en el dialogo
     */
    int fyear;
    /**
     * Filled by onDateSet with the dialog's values; the month is zero-based as DatePicker reports
     * it, so March arrives as 2.
     */
    int fmonthOfYear; int fdayOfMonth;
    /**
     * Set true when the dialog opens and false on cancel; the dismiss listener reads it to decide
     * whether to apply the picked values.
     */
    Boolean isDataSet;

    /**
     * Returns null only when no date is set and fechaactualsinull is false; otherwise a missing
     * date is replaced by today and stored in fdate, so later getDate calls return it too.
     */
    public String getDateAsISO()
    {
        if (fdate==null) {
            if (fechaactualsinull)
                fdate=getCurrentDate();
            else
                return null;
        }
        return getDateAsStringISO(fdate);
    }
    public Date getDate(){
        return fdate;
    }
    /**
     * Needs onFinishInflate to have found the text view. A null date becomes today when
     * fechaactualsinull is true; otherwise fdate stays null and a dashed placeholder is shown. The
     * change listener is not called here.
     */
    public void setDate(Date date){
        fdate=date;
        if (date==null) {
            if (fechaactualsinull) {
                fdate=getCurrentDate();
                ftvtexto.setText(getDateAsString(fdate));
            } else {
                ftvtexto.setText("-- / -- / ---- ");
            }
        }else {
                ftvtexto.setText(getDateAsString(date));
        }
    }
    static public Date getDateFromYearMonthDay(int fyear,int fmonthOfYear,int fdayOfMonth)
    {
        return Utilidades.getDateFromYearMonthDay(fyear,fmonthOfYear,fdayOfMonth);
    }
    /**
     * Substitutes today for null without storing it, then formats through Utilidades with the
     * view's context.
     */
    public String getDateAsString(Date fecha){
        if (fecha==null)
            fecha=getCurrentDate();
        return Utilidades.getDateAsString(fcontext,fecha);
    }
    public String getDateAsStringISO(Date fecha){
         if (fecha==null)
            fecha=getCurrentDate();
        return Utilidades.getDateAsStringISO(fecha);
    }
    public Date getCurrentDate() {
        // In the layout editor Utilidades is bypassed and the system clock is used.
        if(isInEditMode())
            return  new Date();
        return Utilidades.getCurrentDate();
    }
    /**
     * Receives the view, the new date, its display text and its year, zero-based month and day
     * after the user confirms the dialog.
     */
    public interface IDateDisplayPickerChange
    {
        void onDateDisplayPickerChange(View v, Date date, String datetoString, int fyear, int fmonth, int fday);
    }

    private IDateDisplayPickerChange flistenerdatechange;
    public void setonDateDisplayPickerChange(IDateDisplayPickerChange listener){
        this.flistenerdatechange=listener;
    }

    public DateDisplayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        fcontext=context;
        // Attributes are matched by their position in the DialogosDateTime styleable; positions
        // not listed below are ignored and the field defaults stay.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogosDateTime);
        try {
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                // Indices de los atributos de DialogosDateTime
                if (attr == 0)
                    fcolortexto = a.getInt(attr, Color.BLACK);
                else if (attr == 1)
                    fcolortextodisabled = a.getInt(attr, Color.GRAY);
                else if (attr == 5)
                    freadonly = a.getBoolean(attr, false);
                else if (attr == 3)
                    fechaactualsinull = a.getBoolean(attr, true);
                else if (attr == 2)
                    fenablesettonull = a.getBoolean(attr, false);
            }
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws.
            a.recycle();
        }
        // Starts on today so the first dialog opens there and onFinishInflate has a date to show.
        fdate=getCurrentDate();
    }
    @Override
    public void setEnabled(boolean activado)
    {
        super.setEnabled(activado);
        fbtn_click.setEnabled(activado);
        // Only the text color switches between the normal and disabled values; the text view
        // itself stays disabled.
        if (!activado)
            ftvtexto.setTextColor(fcolortextodisabled);
        if (activado)
            ftvtexto.setTextColor(fcolortexto);
        fbtn_setnull.setEnabled(activado);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = (LayoutInflater) fcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.componente_datepicker, this);
        ftvtexto= (TextView) view.findViewById(R.id.tvtexto);
        // Kept disabled as display-only; the color is set explicitly so it shows fcolortexto, and
        // setEnabled later changes only the color.
        ftvtexto.setEnabled(false);
        ftvtexto.setTextColor(fcolortexto);
        // Skipped in the layout editor, where formatting would go through the context-based
        // utilities.
        if (!isInEditMode()) {//trabajando referencia a fcontext
            ftvtexto.setText(getDateAsString(fdate));
        }

        fbtn_click = (ImageButton) view.findViewById(R.id.btn_click);
        fbtn_click.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!freadonly)
                    showDialogDate();
            }
        });
        fbtn_setnull=(ImageView) view.findViewById(R.id.btn_setnull);
        fbtn_setnull.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setDate(null), so with fechaactualsinull true it resets to
                // today instead of emptying the field, and no listener is notified.
                if (!freadonly)
                    setDate(null);
            }
        });
        if (fenablesettonull)
            fbtn_setnull.setVisibility(VISIBLE);
        else
            fbtn_setnull.setVisibility(GONE);

    }

    /**
     * Abrir el dialogo de fecha
     */
    private void showDialogDate() {
        DatePickerDialog.OnDateSetListener odsdate=new DatePickerDialog.OnDateSetListener() {
            // Ignores every callback after the first for this dialog, so the captured values are
            // those of the first confirmation.
            boolean fired=false;
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!fired) {
                    fired=true;
                    fyear = year;
                    fmonthOfYear = monthOfYear;
                    fdayOfMonth = dayOfMonth;
                }
            }
        };


        // These locals shadow the fields only to seed the dialog; the listener above still writes
        // the fields.
        int fyear=Utilidades.getYearMonthDayFromDate(fdate,Calendar.YEAR);
        int fmon=Utilidades.getYearMonthDayFromDate(fdate, Calendar.MONTH);
        int fday=Utilidades.getYearMonthDayFromDate(fdate, Calendar.DAY_OF_MONTH);
        DatePickerDialog dialogdate= new DatePickerDialog(getContext(), odsdate,fyear,fmon,fday);
        dialogdate.setOnCancelListener(mOnCancelListener);
        dialogdate.setOnDismissListener(mOnDismissListener);
        // Assumes a confirmation; cancelling clears it before onDismiss runs, since the dialog
        // calls the cancel listener ahead of the dismiss listener.
        isDataSet=true;
        dialogdate.show();
    }
    private DialogInterface.OnCancelListener mOnCancelListener= new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            isDataSet=false;
            Log.d("YourTag","Date Cancel");
        }
    };

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Builds the date from the fields onDateSet filled, refreshes the text and notifies
            // the listener, keeping the month zero-based throughout.
            if(isDataSet){
                Log.d("Info","Date Set");
                fdate=getDateFromYearMonthDay(fyear,fmonthOfYear,fdayOfMonth);
                ftvtexto.setText(getDateAsString(fdate));
                runListener(fdate,getDateAsString(fdate),fyear,fmonthOfYear,fdayOfMonth);
            }else {
                Log.d("YourTag", "Date Cancel");
            }
        }
    };
    /**
     * Does nothing when no listener is registered.
     */
    protected void runListener(Date date,String stringdate,int fyear,int fmonth, int fdayOfMonth ){
        if (flistenerdatechange!=null){
            flistenerdatechange.onDateDisplayPickerChange(this,date,stringdate,fyear,fmonth,fdayOfMonth);
        }
    }

}
