/*
 * An AlertDialog that inflates a layout holding a DatePicker and a title TextView, adds OK and
 * Cancel buttons routed to its own onClick, and reports the picked date to an OnDateSetListener
 * when OK is pressed. The dialog registers itself as the picker's change listener, and saves and
 * restores the picker date in the instance-state Bundle under the keys year, month and day.
 * titleView comes from the inflated layout, so setTitle writes into that view rather than the
 * AlertDialog title area.
 */
package dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.fensaren.module_common.R;

import java.util.Calendar;

import app.common.util.StringResourceUtils;

/**
 * A simple dialog containing an {@link android.widget.DatePicker} and a title view.
 */
public class TitledDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {
    /**
     * The callback interface used to indicate the user confirmed the date
     * with the positive button.
     */
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Returns themeId unchanged, so the dialog is built with exactly the theme the caller passes.
     */
    @StyleRes
    public static int resolveTheme(@NonNull Context context, @StyleRes int themeId) {
        return themeId;
    }

    public OnDateSetListener listener;
    public final DatePicker datePicker;

    public TitledDatePickerDialog(@NonNull Context context, @StyleRes int themeResId,
                             @Nullable OnDateSetListener listener, int year, int month, int dayOfMonth) {
        // Delegates with a null Calendar, so year, month and dayOfMonth are used as given.
        this(context, themeResId, listener, null, year, month, dayOfMonth);
    }

    @NonNull
    public DatePicker getDatePicker() {
        return datePicker;
    }

    public TextView titleView;

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (listener != null) {
                    // Clearing focus first lets an entry still being edited in the picker settle
                    // before its year, month and day are read.
                    datePicker.clearFocus();
                    listener.onDateSet(datePicker, datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onDateChanged(@NonNull DatePicker view, int year,
                              int month, int day) {
        // Re-initialises the picker with the date it just reported, keeping this dialog registered
        // as its change listener.
        datePicker.init(year, month, day, this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; a missing key reads as 0.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        datePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", datePicker.getYear());
        state.putInt("month", datePicker.getMonth());
        state.putInt("day", datePicker.getDayOfMonth());
        return state;
    }

    public void setOnDateSetListener(@Nullable OnDateSetListener listener) {
        this.listener = listener;
    }

    public TitledDatePickerDialog(@NonNull Context context, @StyleRes int themeResId, @Nullable OnDateSetListener listener,
                             @Nullable Calendar date, int year, int month, int dayOfMonth) {
        super(context, resolveTheme(context, themeResId));

        final Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        final View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);

        // Both buttons route to this dialog's onClick, which tells them apart by the which
        // argument.
        setButton(BUTTON_POSITIVE, StringResourceUtils.getString2(R.string.common_ok), this);
        setButton(BUTTON_NEGATIVE, StringResourceUtils.getString2(R.string.common_cancel), this);

        // A non-null Calendar overrides the three int arguments; its month is zero-based, so 15
        // March gives month 2, the same form the DatePicker uses.
        if (date != null) {
            year = date.get(Calendar.YEAR);
            month = date.get(Calendar.MONTH);
            dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        }

        datePicker = view.findViewById(R.id.datePicker);
        // The picker is initialised before listener is stored, and this dialog becomes its
        // OnDateChangedListener.
        datePicker.init(year, month, dayOfMonth, this);

        this.listener = listener;
        this.titleView = view.findViewById(R.id.date_picker_title);
    }
}
