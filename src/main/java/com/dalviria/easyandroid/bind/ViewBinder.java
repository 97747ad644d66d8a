/*
 * Sets @Bind fields to views by reflection, and wraps common single-view calls so that each finds
 * a view by id and acts on it in one step. bind(Activity) starts the search at the window's decor
 * view and hands over to bind(Object, View), which walks the class chain.
 */
package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalviria.easyandroid.bind.annotation.Bind;

import java.lang.reflect.Field;

/**
 * Fills @Bind fields with views and offers short forms for common view calls.
 */
public class ViewBinder {

    public static void bind(Activity activity) {
        // The decor view is the top of the window's view tree, so views added through
        // setContentView are under it.
        bind(activity, activity.getWindow().getDecorView());
    }

    /**
     * Sets every @Bind field of the target's class and its superclasses (up to the android and
     * androidx classes) to the view with that id under root.
     */
    public static void bind(Object target, View root) {
        Class<?> clazz = target.getClass();
        // Moving up through the superclasses also fills @Bind fields declared in base classes; the
        // first class with a framework prefix ends the walk.
        while (clazz != null && !isFrameworkClass(clazz.getName())) {
            for (Field field : clazz.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // When no view under root has the id, findViewById yields null and the field
                    // becomes null. A view that does not fit the field's type makes set throw
                    // IllegalArgumentException, which is not caught here.
                    field.set(target, root.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field.getName(), e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(String name) {
        // A prefix test on the full class name, so java.lang.Object or android.app.Activity stops
        // the walk.
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    public static void setText(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void setText(View root, int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        root.findViewById(id).setOnClickListener(listener);
    }

    public static void setSelected(Activity activity, int id, boolean selected) {
        activity.findViewById(id).setSelected(selected);
    }

    public static void setBackgroundColor(Activity activity, int id, int color) {
        activity.findViewById(id).setBackgroundColor(color);
    }

    /**
     * VISIBLE when visible, otherwise GONE.
     */
    public static void setVisible(View root, int id, boolean visible) {
        root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
