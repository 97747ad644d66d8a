/*
 * Builds an AlertDialog from arguments collected by chained setters and shows it as a fragment in
 * an EasyActivity. Text, item arrays and flags go into a private Bundle, while click listeners
 * stay in instance fields. showInActivity turns any resource-id entries into their text, installs
 * the Bundle as the fragment arguments and adds the fragment under a fresh static tag.
 * onCreateDialog then reads those arguments back, adds only the parts that are non-empty and
 * routes each click to the matching listener. Setters must therefore be called before
 * showInActivity, and dismissIfShowing can find only the instance shown last, since every show
 * replaces the shared tag.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.util.ErrorLogger;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;

/**
 * Alert dialog built from chained setters and shown through an EasyActivity.
 */
public class EasyAlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Shared by all instances and overwritten with the current time in milliseconds on each
     * showInActivity call, so it names the fragment added most recently; dismissIfShowing looks
     * the fragment up by this value.
     */
    public static String tag = "EasyAlertDialogFragment";

    /**
     * Collects every setter's values until showInActivity resolves its id entries and hands it
     * over via setArguments; onCreateDialog reads the same data back through getArguments.
     */
    private Bundle dialogArgs;

    /**
     * Listeners are kept on this instance rather than in the arguments Bundle; with a null
     * listener the button still shows and dismisses, it just reports nothing.
     */
    private ButtonListener positiveListener;
    private ButtonListener negativeListener;
    private ButtonListener neutralListener;
    /**
     * Shared by plain items and single-choice items, so whichever of those setters runs last
     * decides which listener receives the selected index.
     */
    private ButtonListener itemListener;
    /**
     * A non-null value here also forces the dialog to be cancelable in onCreateDialog, even if
     * setDialogCancelable(false) was called.
     */
    private ButtonListener cancelListener;
    private MultiChoiceListener multiChoiceListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    /**
     * Runs when the dialog is canceled by back press or an outside touch rather than by a button;
     * the listener always gets 0 as which, since no button or item is involved.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onButtonClick(this, 0);
        }
    }

    public EasyAlertDialogFragment() {
        dialogArgs = new Bundle();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each part below is added only when its argument is present and non-empty; a missing key
        // falls back to an empty string or a null array, so that part is left out of the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        CharSequence title = getArguments().getCharSequence("title", "");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }
        // The three buttons differ only in key and listener: a click first reports which, the
        // DialogInterface button constant, and then dismisses, so a listener cannot keep the
        // dialog open.
        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onButtonClick(EasyAlertDialogFragment.this, which);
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
                        negativeListener.onButtonClick(EasyAlertDialogFragment.this, which);
                    }
                    dismiss();
                }
            });
        }
        CharSequence neutralText = getArguments().getCharSequence("neutralText", "");
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onButtonClick(EasyAlertDialogFragment.this, which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[] items = getArguments().getCharSequenceArray("items");
        if (items != null && items.length > 0) {
            // which is the clicked item's index; picking an item closes the dialog.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemListener != null) {
                        itemListener.onButtonClick(EasyAlertDialogFragment.this, which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[] singleChoiceItems = getArguments().getCharSequenceArray("singleChoiceItems");
        if (singleChoiceItems != null && singleChoiceItems.length > 0) {
            // checkedItem defaults to -1, which leaves no entry preselected; a click reports its
            // index through itemListener and dismisses at once, so only one choice is made per
            // showing.
            builder.setSingleChoiceItems(singleChoiceItems, getArguments().getInt("checkedItem", -1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemListener != null) {
                        itemListener.onButtonClick(EasyAlertDialogFragment.this, which);
                    }
                    dismiss();
                }
            });
        }

        CharSequence[] multiChoiceItems = getArguments().getCharSequenceArray("multiChoiceItems");
        if (multiChoiceItems != null && multiChoiceItems.length > 0) {
            // Unlike the other lists this one never dismisses, so several items can be toggled;
            // each toggle reports the index and its new checked state, and the dialog closes
            // through a button or cancel.
            builder.setMultiChoiceItems(multiChoiceItems, getArguments().getBooleanArray("checkedItems"), new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onChoice(EasyAlertDialogFragment.this, which, isChecked);
                    }
                }
            });
        }


        Dialog dialog = builder.create();
        // The dialog resists back press and outside touch only when no cancel listener is set and
        // cancelable was set to false; the default is true. Example: setDialogCancelable(false)
        // plus setCancelListener(l) still gives a cancelable dialog.
        if (cancelListener == null && !getArguments().getBoolean("cancelable", true)) {
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }


    public EasyAlertDialogFragment setContent(CharSequence content) {
        dialogArgs.putCharSequence("content", content);
        return this;
    }

    /**
     * Writes the same content key, so setMessage and setContent overwrite each other.
     */
    public EasyAlertDialogFragment setMessage(CharSequence content) {
        return setContent(content);
    }

    public EasyAlertDialogFragment setTitle(CharSequence title) {
        dialogArgs.putCharSequence("title", title);
        return this;
    }

    /**
     * Stores only the resource id; showInActivity later reads positiveTextId, strips the trailing
     * Id and writes the string under positiveText, replacing any text given to setPositiveButton
     * whatever the call order.
     */
    public EasyAlertDialogFragment setPositiveButtonId(int positiveTextId, ButtonListener listener) {
        dialogArgs.putInt("positiveTextId", positiveTextId);
        positiveListener = listener;
        return this;
    }


    public EasyAlertDialogFragment setContentId(int contentId) {
        dialogArgs.putInt("contentId", contentId);
        return this;
    }

    public EasyAlertDialogFragment setMessageId(int contentId) {
        return setContentId(contentId);
    }

    public EasyAlertDialogFragment setTitleId(int titleId) {
        dialogArgs.putInt("titleId", titleId);
        return this;
    }

    /**
     * Has effect only while no cancel listener is set; see onCreateDialog.
     */
    public EasyAlertDialogFragment setDialogCancelable(boolean cancelable) {
        dialogArgs.putBoolean("cancelable", cancelable);
        return this;
    }


    public EasyAlertDialogFragment setNegativeButtonId(int negativeTextId, ButtonListener listener) {
        dialogArgs.putInt("negativeTextId", negativeTextId);
        negativeListener = listener;
        return this;
    }


    public EasyAlertDialogFragment setPositiveButton(CharSequence positiveText, ButtonListener listener) {
        dialogArgs.putCharSequence("positiveText", positiveText);
        positiveListener = listener;
        return this;
    }

    /**
     * Setting a cancel listener also makes the dialog cancelable.
     */
    public EasyAlertDialogFragment setCancelListener(ButtonListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public EasyAlertDialogFragment setNegativeButton(CharSequence negativeText, ButtonListener listener) {
        dialogArgs.putCharSequence("negativeText", negativeText);
        negativeListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setNeutralButton(CharSequence neutralText, ButtonListener listener) {
        dialogArgs.putCharSequence("neutralText", neutralText);
        neutralListener = listener;
        return this;
    }


    public EasyAlertDialogFragment setNeutralButtonId(int neutralTextId, ButtonListener listener) {
        dialogArgs.putInt("neutralTextId", neutralTextId);
        neutralListener = listener;
        return this;
    }

    /**
     * Finds the fragment by the current static tag, so only the most recently shown alert dialog
     * can be closed here; dismissAllowingStateLoss lets this run even after the activity state has
     * been saved.
     */
    public static void dismissIfShowing(EasyActivity activity) {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EasyAlertDialogFragment.tag);
            if (fragment != null && fragment instanceof EasyAlertDialogFragment) {
                EasyAlertDialogFragment dialogFragment = (EasyAlertDialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public interface ButtonListener {
        void onButtonClick(EasyAlertDialogFragment dialogFragment, int which);
    }

    public interface MultiChoiceListener {
        void onChoice(EasyAlertDialogFragment dialogFragment, int which, boolean isChecked);
    }

    /**
     * Plain list: the dialog closes on the first click.
     */
    public EasyAlertDialogFragment setItems(CharSequence[] items, ButtonListener listener) {
        dialogArgs.putCharSequenceArray("items", items);
        itemListener = listener;
        return this;
    }

    /**
     * The key ends in sId, so showInActivity reads it as a text array resource and stores the
     * result under items.
     */
    public EasyAlertDialogFragment setItemsId(int itemsId, ButtonListener listener) {
        dialogArgs.putInt("itemsId", itemsId);
        itemListener = listener;
        return this;
    }

    /**
     * Both single-choice setters write the same checkedItem key.
     */
    public EasyAlertDialogFragment setSingleChoiceItems(CharSequence[] items, int checkedItem, ButtonListener listener) {
        dialogArgs.putCharSequenceArray("singleChoiceItems", items);
        dialogArgs.putInt("checkedItem", checkedItem);
        itemListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setSingleChoiceItemsId(int itemsId, int checkedItem, ButtonListener listener) {
        dialogArgs.putInt("singleChoiceItemsId", itemsId);
        dialogArgs.putInt("checkedItem", checkedItem);
        itemListener = listener;
        return this;
    }

    /**
     * The checked flags go under checkedItems, the key both multi-choice setters write.
     */
    public EasyAlertDialogFragment setMultiChoiceItems(CharSequence[] items, boolean[] checkedItem, MultiChoiceListener listener) {
        dialogArgs.putCharSequenceArray("multiChoiceItems", items);
        dialogArgs.putBooleanArray("checkedItems", checkedItem);
        multiChoiceListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setMultiChoiceItemsId(int itemsId, boolean[] checkedItem, MultiChoiceListener listener) {
        dialogArgs.putInt("multiChoiceItemsId", itemsId);
        dialogArgs.putBooleanArray("checkedItems", checkedItem);
        multiChoiceListener = listener;
        return this;
    }

    /**
     * Does nothing while the activity is finishing. Otherwise the shared tag is renewed first, so
     * the fragment is added, and later found, under the new value.
     */
    public void showInActivity(EasyActivity activity) {
        if (!ActivityStateChecker.isFinishing(activity)) {
            EasyAlertDialogFragment.tag = System.currentTimeMillis() + "";
            // Resolve resource ids ("...sId" for arrays, "...Id" for text) into their values
            for (String argsKey : dialogArgs.keySet().toArray(new String[0])) {
                // Keys are copied to an array first because the loop writes new keys into the same
                // Bundle. A key ending in sId loses its last two characters and gets the text
                // array, e.g. itemsId becomes items and multiChoiceItemsId becomes
                // multiChoiceItems; this test comes first because those keys also end in Id.
                if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("sId")) {
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequenceArray(realKey, activity.getResources().getTextArray(dialogArgs.getInt(argsKey, 0)));
                } else if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("Id")) {
                    // Any other key ending in Id loses that suffix, so titleId becomes title and
                    // negativeTextId becomes negativeText; because this runs at show time and
                    // overwrites the plain key, an id setter wins over its text setter.
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequence(realKey, activity.getString(dialogArgs.getInt(argsKey, 0)));
                }
            }
            // Listeners are not part of these arguments; they stay in this instance's fields.
            setArguments(dialogArgs);
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(EasyAlertDialogFragment.this, EasyAlertDialogFragment.tag);
                // Commits synchronously, and the allowingStateLoss variant lets the add go through
                // even after the activity saved its state; any exception is logged and swallowed,
                // so the caller sees no error.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                ErrorLogger.log(e, e.getMessage());
            }
        }
    }


}
