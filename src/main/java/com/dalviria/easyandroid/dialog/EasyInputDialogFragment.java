/*
 * Shows a text-input dialog as a fragment in an EasyActivity, built from values gathered by
 * chained setters. Setters fill a private Bundle with text, hint, title, button labels and a
 * cancelable flag, while the two InputListeners stay in fields. showInActivity resolves
 * resource-id entries into text, installs the Bundle as arguments and adds the fragment under a
 * fresh static tag. onCreateDialog inflates the input layout, prefills the EditText and wires each
 * button to hand that EditText to its listener before dismissing; once the dialog shows, the field
 * takes focus and the soft keyboard is requested.
 */
package com.dalviria.easyandroid.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.util.ErrorLogger;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;

public class EasyInputDialogFragment extends AppCompatDialogFragment {

    /**
     * Both buttons use this callback and receive the live EditText, so the listener reads the
     * entered text itself before the dialog is dismissed.
     */
    public interface InputListener {
        void onConfirm(EasyInputDialogFragment dialog, EditText editText);
    }

    /**
     * Reassigned to the current time in milliseconds on every show and shared by all instances, so
     * dismissIfShowing targets only the latest input dialog.
     */
    public static String tag = "EasyInputDialogFragment";

    private Bundle dialogArgs;

    private InputListener positiveListener;
    private InputListener negativeListener;

    public static EasyInputDialogFragment newInstance() {
        return new EasyInputDialogFragment();
    }

    public EasyInputDialogFragment() {
        dialogArgs = new Bundle();
    }

    public EasyInputDialogFragment setTitleId(int titleId) {
        dialogArgs.putInt("titleId", titleId);
        return this;
    }

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.Builder.setView attaches it to the dialog
        // later.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_input_dialog_layout, null);
        EditText editText = (EditText) ViewBinder.findView(dialogView, R.id.easy_input_dialog_edit);
        // content prefills the field and hint shows while it is empty; both default to empty text.
        editText.setText(getArguments().getCharSequence("content", ""));
        editText.setHint(getArguments().getCharSequence("hint", ""));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Unlike the alert dialog, the title is set even when it is empty.
        builder.setTitle(getArguments().getCharSequence("title", ""));
        builder.setView(dialogView);
        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener runs before dismiss, so it still sees the field's final text;
                    // with a null listener the button just closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    dismiss();
                }
            });
        }
        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    dismiss();
                }
            });
        }

        Dialog dialog = builder.create();
        // cancelable defaults to true and controls both back press and outside touches.
        setCancelable(getArguments().getBoolean("cancelable", true));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable", true));

        // Focus and keyboard are requested only once the dialog is shown, when the EditText sits
        // in a visible window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                focusAndShowKeyboard(editText);
            }
        });

        return dialog;
    }


    public EasyInputDialogFragment setContent(CharSequence content) {
        dialogArgs.putCharSequence("content", content);
        return this;
    }

    public EasyInputDialogFragment setTitle(CharSequence title) {
        dialogArgs.putCharSequence("title", title);
        return this;
    }

    public EasyInputDialogFragment setHint(String hint) {
        dialogArgs.putCharSequence("hint", hint);
        return this;
    }

    public EasyInputDialogFragment setContentId(int contentId) {
        dialogArgs.putInt("contentId", contentId);
        return this;
    }

    public EasyInputDialogFragment setHintId(int hintId) {
        dialogArgs.putInt("hintId", hintId);
        return this;
    }

    public EasyInputDialogFragment setDialogCancelable(boolean cancelable) {
        dialogArgs.putBoolean("cancelable", cancelable);
        return this;
    }


    public EasyInputDialogFragment setPositiveButton(CharSequence positiveText, InputListener listener) {
        dialogArgs.putCharSequence("positiveText", positiveText);
        positiveListener = listener;
        return this;
    }

    public EasyInputDialogFragment setNegativeButton(CharSequence negativeText, InputListener listener) {
        dialogArgs.putCharSequence("negativeText", negativeText);
        negativeListener = listener;
        return this;
    }


    /**
     * showInActivity turns positiveTextId into positiveText, overriding any label from
     * setPositiveButton regardless of call order.
     */
    public EasyInputDialogFragment setPositiveButtonId(int positiveTextId, InputListener listener) {
        dialogArgs.putInt("positiveTextId", positiveTextId);
        positiveListener = listener;
        return this;
    }

    public EasyInputDialogFragment setNegativeButtonId(int negativeTextId, InputListener listener) {
        dialogArgs.putInt("negativeTextId", negativeTextId);
        negativeListener = listener;
        return this;
    }

    /**
     * Uses the static tag, so only the input dialog shown last is looked up; nothing happens if it
     * is absent or already hidden.
     */
    public static void dismissIfShowing(EasyActivity activity) {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EasyInputDialogFragment.tag);
            if (fragment != null && fragment instanceof EasyInputDialogFragment) {
                EasyInputDialogFragment dialogFragment = (EasyInputDialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }


    /**
     * Skips everything while the activity is finishing; the tag is renewed before the add so later
     * lookups match this instance.
     */
    public void showInActivity(EasyActivity activity) {
        if (!ActivityStateChecker.isFinishing(activity)) {
            EasyInputDialogFragment.tag = System.currentTimeMillis() + "";
            // Resolve resource ids ("...sId" for arrays, "...Id" for text) into their values
            for (String argsKey : dialogArgs.keySet().toArray(new String[0])) {
                // Keys are copied to an array first because the loop writes new keys into the same
                // Bundle; the sId test precedes the Id test since every sId key also ends in Id.
                if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("sId")) {
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequenceArray(realKey, activity.getResources().getStringArray(dialogArgs.getInt(argsKey, 0)));
                } else if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("Id")) {
                    // Drops the trailing Id and stores the string, e.g. hintId becomes hint and
                    // contentId becomes content, so id values replace text set directly under the
                    // same key.
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequence(realKey, activity.getString(dialogArgs.getInt(argsKey, 0)));
                }
            }
            setArguments(dialogArgs);
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(EasyInputDialogFragment.this, EasyInputDialogFragment.tag);
                // Adds synchronously even after state is saved; failures are logged and not
                // rethrown.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                ErrorLogger.log(e, e.getMessage());
            }
        }
    }

    /**
     * Does nothing for a null field; SHOW_IMPLICIT makes this an implicit keyboard request rather
     * than a forced one.
     */
    public void focusAndShowKeyboard(EditText editText) {
        /*requestFocus*/
        if (editText != null) {
            editText.requestFocus();
            /*弹出键盘*/
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
