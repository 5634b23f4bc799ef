/*
 * Binds a date picker dialog to an EditText. show parses the field's text to choose the starting
 * date, and the listener instance it installs writes the chosen date back using DateUtil's
 * FORMAT_AS_DATE.
 */
package pritavan.uz.common.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Date;

import pritavan.uz.R;
import pritavan.uz.util.DateUtil;

public class MyDatePickerDialog implements DatePickerDialog.OnDateSetListener {

    public final EditText editText;

    public MyDatePickerDialog(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // DatePicker months are 0-based like Calendar's, so they pass straight through. Hour and
        // minute are zeroed, but seconds and milliseconds keep the values from the moment the date
        // was set.
        c.set(year, month, day, 0, 0);

        editText.setText(DateUtil.format(c.getTime(), DateUtil.FORMAT_AS_DATE));
    }

    private static Calendar parse(String string){
        Date d = DateUtil.parse(string);
        Calendar c = Calendar.getInstance();
        // When DateUtil.parse returns null, the calendar keeps the current date and time, so the
        // dialog opens on today.
        if(d != null){
            c.setTime(d);
        }

        return c;
    }

    /**
     * withClearButton adds a neutral Clear button that empties the field; without it the dialog
     * cannot remove a set date. The dialog opens on the field's current date.
     */
    public static void show(EditText editText, boolean withClearButton){

        Calendar c = parse(editText.getText().toString());

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);

        Context context = editText.getContext();

        // Each call creates a fresh listener bound to this EditText, and the dialog's confirm
        // button delivers the chosen date to its onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,R.style.DatePickerStyle, new MyDatePickerDialog(editText), year, month, date);

        if(withClearButton){
            datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.clear), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clearing bypasses onDateSet, so the field ends up empty rather than holding
                    // a formatted date.
                    editText.setText("");
                    dialogInterface.dismiss();
                }
            });
        }

        datePickerDialog.show();
    }
}
