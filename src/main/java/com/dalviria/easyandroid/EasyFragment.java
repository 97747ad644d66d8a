package com.dalviria.easyandroid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment of the library: keeps its EasyActivity and its view, and runs initData() once the
 * subclass's onViewCreated has finished.
 */
public class EasyFragment extends Fragment {

    protected EasyActivity activity;

    protected View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EasyActivity) {
            activity = (EasyActivity) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initData();
    }

    /**
     * Hook for loading the fragment's data; the views set up in onViewCreated already exist.
     */
    public void initData() {
    }

    /**
     * Adds a string argument; call before the fragment is added.
     */
    public EasyFragment putArgument(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(key, value);
        return this;
    }
}
