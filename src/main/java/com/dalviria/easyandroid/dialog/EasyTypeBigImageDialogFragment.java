/*
 * Shows a translucent dialog holding a square image loaded from a string source, with a close
 * control and an image tap that can start an EasyTypeAction. Chained setters put image, type,
 * action, args and a cancelable flag into a private Bundle. showInActivity first closes any
 * big-image dialog still showing, renews the static tag, resolves resource-id entries, installs
 * the Bundle as arguments and adds the fragment. onCreateDialog reads those arguments to load the
 * image and to decide what a tap does.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.util.ErrorLogger;
import com.dalviria.easyandroid.util.image.ImageLoader;
import com.dalviria.easyandroid.helper.system.ActivityStateChecker;
import com.dalviria.easyandroid.view.squareview.SquareImageView;

public class EasyTypeBigImageDialogFragment extends AppCompatDialogFragment {

    /**
     * Renewed with the current millisecond time on each show; showInActivity uses the old value to
     * close the previous dialog before replacing it.
     */
    public static String tag = "EasyTypeBigImageDialogFragment";
    private Bundle dialogArgs;

    public static EasyTypeBigImageDialogFragment newInstance() {
        return new EasyTypeBigImageDialogFragment();
    }

    public EasyTypeBigImageDialogFragment() {
        dialogArgs = new Bundle();
    }

    public static void dismissIfShowing(EasyActivity activity) {
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(EasyTypeBigImageDialogFragment.tag);
            if (fragment != null && fragment instanceof EasyTypeBigImageDialogFragment) {
                EasyTypeBigImageDialogFragment dialogFragment = (EasyTypeBigImageDialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public EasyTypeBigImageDialogFragment setDialogCancelable(boolean cancelable) {
        dialogArgs.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyTypeBigImageDialogFragment setAction(String action) {
        dialogArgs.putString("action", action);
        return this;
    }

    public EasyTypeBigImageDialogFragment setArgs(String args) {
        dialogArgs.putString("args", args);
        return this;
    }

    public EasyTypeBigImageDialogFragment setImage(String image) {
        dialogArgs.putString("img", image);
        return this;
    }

    public EasyTypeBigImageDialogFragment setType(String type) {
        dialogArgs.putString("type", type);
        return this;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        // Here cancelable defaults to false, so without setDialogCancelable(true) neither back
        // press nor an outside touch closes the dialog.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("cancelable", false));
        setCancelable(getArguments().getBoolean("cancelable", false));
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.easy_type_big_image_dialog_layout, null);
        SquareImageView imageView = (SquareImageView) ViewBinder.findView(rootView, R.id.easy_type_big_image_dialog_image);
        ImageLoader.with(getContext()).load(getArguments().getString("img")).into(imageView);
        ViewBinder.setOnClickListener(rootView, R.id.easy_type_big_image_dialog_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the close work even after the activity state was
                // saved.
                dismissAllowingStateLoss();
            }
        });
        ViewBinder.setOnClickListener(rootView, R.id.easy_type_big_image_dialog_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts an action only when both type and action are non-empty; otherwise
                // it does nothing, and in either case the dialog stays open. title and args may be
                // null when passed on.
                if (!TextUtils.isEmpty(getArguments().getString("type")) && !TextUtils.isEmpty(getArguments().getString("action"))) {
                    EasyTypeAction.start(getActivity(), getArguments().getString("title"), getArguments().getString("type"), getArguments().getString("action"), getArguments().getString("args"));
                }
            }
        });
        // After the content view is attached, the window width is fixed to 4/5 of the screen width
        // in integer pixels, e.g. 1080 * 4 / 5 = 864, while the height wraps the content.
        dialog.setContentView(rootView);
        // A wrapping window would shrink the square image to the close label's width.
        dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public void showInActivity(EasyActivity activity) {
        if (!ActivityStateChecker.isFinishing(activity)) {
            // Closes the dialog registered under the old tag before the tag changes, so a new
            // image replaces the one shown last rather than stacking on top of it.
            EasyTypeBigImageDialogFragment.dismissIfShowing(activity);
            EasyTypeBigImageDialogFragment.tag = System.currentTimeMillis() + "";
            // Resolve resource ids ("...sId" for arrays, "...Id" for text) into their values
            for (String argsKey : dialogArgs.keySet().toArray(new String[0])) {
                // Keys are copied to an array first because the loop writes into the same Bundle;
                // sId keys are checked before Id keys since they also end in Id, and each match
                // drops its last two characters to form the target key.
                if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("sId")) {
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequenceArray(realKey, activity.getResources().getStringArray(dialogArgs.getInt(argsKey, 0)));
                } else if (!TextUtils.isEmpty(argsKey) && argsKey.endsWith("Id")) {
                    String realKey = argsKey.substring(0, argsKey.length() - 2);
                    dialogArgs.putCharSequence(realKey, activity.getString(dialogArgs.getInt(argsKey, 0)));
                }
            }
            setArguments(dialogArgs);
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(EasyTypeBigImageDialogFragment.this, EasyTypeBigImageDialogFragment.tag);
                // Synchronous add that is allowed after state saving; exceptions are logged and
                // not rethrown, so the caller gets no error.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                ErrorLogger.log(e, e.getMessage());
            }
        }
    }
}
