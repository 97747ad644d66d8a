package com.dalviria.easyandroid.helper.span;

import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder whose append chains as a SpanBuilder.
 */
public class SpanBuilder extends SpannableStringBuilder {

    /**
     * Appends text; null appends nothing.
     */
    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text != null ? text : "");
        return this;
    }
}
