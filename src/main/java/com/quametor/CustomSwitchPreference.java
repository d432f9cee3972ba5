/*
 * A plain SwitchPreference subclass whose one constructor, taking attributes, is the one that
 * preference XML inflation calls.
 */
package com.quametor;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The switch of the ripple drag and particle touch settings (API 17 and up).
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
