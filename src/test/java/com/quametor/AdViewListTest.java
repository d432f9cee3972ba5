/*
 * Launches AdViewList and reads its layout by child position. The first child of the content view
 * is the main layout. Its child 0 is the title, and child 1 is a ScrollView whose LinearLayout
 * holds one view per recommended app, three here.
 */
package com.quametor;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewListTest {

    @Test
    public void showsTheTitleAndOneEntryPerRecommendedApp() {
        AdViewList screen = Robolectric.setupActivity(AdViewList.class);
        ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Recommended Apps", ((TextView) main.getChildAt(0)).getText().toString());
        assertEquals(3, ((LinearLayout) ((ScrollView) main.getChildAt(1)).getChildAt(0)).getChildCount());
    }
}
