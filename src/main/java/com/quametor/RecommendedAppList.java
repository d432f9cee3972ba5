/*
 * Reads two parallel string arrays once, then builds one clickable entry per name, either as views
 * in a LinearLayout or as preferences in a category; both forms use the platform's default app
 * icon and a store details Intent built from AppConfig.
 */
package com.quametor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oomglive.zen.R;

/**
 * Shows the recommended apps of the resource lists recommended_names and recommended_packages,
 * each with an icon and its name; a click opens the app's store page. Each call replaces what the
 * container holds.
 */
public final class RecommendedAppList {

    public enum RecdListType { NodeRce }

    private final Context context;
    /**
     * names[i] and packages[i] describe the same app; the loops run over names.length, so packages
     * must be at least as long.
     */
    private final String[] names, packages;

    public RecommendedAppList(Context context) {
        this.context = context;
        names = context.getResources().getStringArray(R.array.recommended_names);
        packages = context.getResources().getStringArray(R.array.recommended_packages);
    }

    public void showInLayout(LinearLayout layout, RecdListType type) {
        // Clearing first keeps repeated calls from stacking entries.
        layout.removeAllViews();
        for (int i = 0; i < names.length; i++) {
            LinearLayout entry = new LinearLayout(context);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(icon());
            // A square of AppConfig.iconSize pixels.
            entry.addView(icon, new LinearLayout.LayoutParams(AppConfig.iconSize, AppConfig.iconSize));
            TextView name = new TextView(context);
            name.setText(names[i]);
            entry.addView(name);
            // Built once per entry and captured by the listener.
            final Intent intent = storePage(packages[i]);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(intent);
                }
            });
            layout.addView(entry);
        }
    }

    public void showInPreference(PreferenceCategory category, RecdListType type) {
        // Same clearing as in the layout form.
        category.removeAll();
        for (int i = 0; i < names.length; i++) {
            Preference entry = new Preference(context);
            entry.setTitle(names[i]);
            entry.setIcon(icon());
            // A preference holding an Intent starts it when clicked, so no listener is needed.
            entry.setIntent(storePage(packages[i]));
            category.addPreference(entry);
        }
    }

    private Drawable icon() {
        // The platform's default app icon, used for every entry.
        return context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }

    private static Intent storePage(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getProductUrl(packageName)));
    }
}
