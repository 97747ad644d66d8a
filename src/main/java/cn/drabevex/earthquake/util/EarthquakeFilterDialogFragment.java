/*
 * Callers chain the setters to write up to three level strings into the arguments bundle, add
 * listeners, then call showFilterDialog. onCreateDialog reads the levels back and sets up one row
 * per level. OK reports the value-array entry at each spinner's position. Cancel, back press and
 * an outside touch all report the levels exactly as they were passed in. The listeners live only
 * in fields, not in the arguments, so after the system recreates the fragment they are null and no
 * callback runs.
 */
package cn.drabevex.earthquake.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;

/**
 * Dialog with one spinner per filter: distance, minimum magnitude and time. Each spinner starts at
 * the level it was given. A null level hides its row and is handed back as null.
 */
public class EarthquakeFilterDialogFragment extends AppCompatDialogFragment {
    private static final String ARG_RANGEL = "rangel";
    private static final String ARG_MAGL = "magl";
    private static final String ARG_TIMEL = "timel";

    /**
     * Either listener may be null; every callback site checks before calling.
     */
    private FilterListener confirmListener;
    private FilterListener cancelListener;

    public EarthquakeFilterDialogFragment() {
        // The levels live in the arguments so they survive the fragment being recreated.
        setArguments(new Bundle());
    }

    /**
     * A level that is never set reads back as null from getString, which hides its row; setters
     * must run before the dialog is created.
     */
    public EarthquakeFilterDialogFragment setRangeLevel(String value) {
        getArguments().putString(ARG_RANGEL, value);
        return this;
    }

    public EarthquakeFilterDialogFragment setMagnitudeLevel(String value) {
        getArguments().putString(ARG_MAGL, value);
        return this;
    }

    public EarthquakeFilterDialogFragment setTimeLevel(String value) {
        getArguments().putString(ARG_TIMEL, value);
        return this;
    }

    public EarthquakeFilterDialogFragment setOnConfirmListener(FilterListener listener) {
        confirmListener = listener;
        return this;
    }

    public EarthquakeFilterDialogFragment setOnCancelListener(FilterListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Does nothing when the activity is finishing. The tag lets the fragment manager find this
     * dialog by name.
     */
    public void showFilterDialog(EasyActivity activity) {
        if (ActivityStateChecker.isFinishing(activity)) {
            return;
        }
        show(activity.getSupportFragmentManager(), "EarthquakeFilterDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once; these same locals later decide which rows report null, so a hidden row stays
        // null on OK.
        final String rangel = getArguments().getString(ARG_RANGEL);
        final String magl = getArguments().getString(ARG_MAGL);
        final String timel = getArguments().getString(ARG_TIMEL);

        // Inflated without a parent because setView places the view inside the dialog's own
        // container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.earthquake_filter_dialog, null);
        final Spinner rangelSpinner = setupRow(view, R.id.filter_rangel_layout, R.id.filter_rangel_spinner, R.array.rangel_data_text, R.array.rangel_data_value, rangel);
        final Spinner maglSpinner = setupRow(view, R.id.filter_magl_layout, R.id.filter_magl_spinner, R.array.magl_data_text, R.array.magl_data_value, magl);
        final Spinner timelSpinner = setupRow(view, R.id.filter_timel_layout, R.id.filter_timel_spinner, R.array.timel_data_text, R.array.timel_data_value, timel);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.filter_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    // Reports value strings, not labels: a spinner left at position 2 reports the
                    // third entry of its value array.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) {
                            confirmListener.onFilterResult(EarthquakeFilterDialogFragment.this,
                                    getChosenValue(rangelSpinner, R.array.rangel_data_value, rangel),
                                    getChosenValue(maglSpinner, R.array.magl_data_value, magl),
                                    getChosenValue(timelSpinner, R.array.timel_data_value, timel));
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button press dismisses without cancelling, so onCancel does not also
                        // fire and the cancel listener runs once.
                        notifyCancel();
                    }
                })
                .create();
    }

    /**
     * Back press and outside touch count as Cancel.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    private void notifyCancel() {
        if (cancelListener != null) {
            // Re-reads the original levels from the arguments, so the caller gets back exactly
            // what it passed in and can keep its filter unchanged.
            cancelListener.onFilterResult(this, getArguments().getString(ARG_RANGEL), getArguments().getString(ARG_MAGL), getArguments().getString(ARG_TIMEL));
        }
    }

    /**
     * Fills the spinner with the labels and selects the given level. A null level hides the row.
     */
    private Spinner setupRow(View view, int layoutId, int spinnerId, int textsId, int valuesId, String level) {
        // A hidden row still returns its spinner, so the three locals in onCreateDialog are never
        // null; getChosenValue ignores it because the level is null.
        Spinner spinner = (Spinner) view.findViewById(spinnerId);
        if (level == null) {
            view.findViewById(layoutId).setVisibility(View.GONE);
            return spinner;
        }
        // Labels come from the text array and the stored value from the value array; the two must
        // line up index for index, since the spinner position is the only link.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(textsId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // An unknown level maps to position 0, so the first entry is shown and, on OK, reported in
        // its place.
        spinner.setSelection(EarthquakeUtil.getPosition(getContext(), valuesId, level));
        return spinner;
    }

    private String getChosenValue(Spinner spinner, int valuesId, String level) {
        if (level == null) {
            return null;
        }
        String[] values = getResources().getStringArray(valuesId);
        int position = spinner.getSelectedItemPosition();
        // Spinner reports -1 when nothing is selected; that and any index past the end fall back
        // to entry 0.
        return values[position >= 0 && position < values.length ? position : 0];
    }

    /**
     * Receives the dialog itself plus the three values, with null for each hidden row.
     */
    public interface FilterListener {
        void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangel, String magl, String timel);
    }
}
