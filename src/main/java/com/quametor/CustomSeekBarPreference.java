/*
 * A dialog preference that stores a seek-bar position as an int and displays it shifted down by
 * ten, so a stored 10 reads as 0 and a stored 0 as −10. onBindDialogView loads the persisted
 * value, 10 if unset, into the bar and listens for moves. onDialogClosed saves the bar's position
 * only when the dialog is confirmed.
 */
package com.quametor;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oomglive.zen.R;

public final class CustomSeekBarPreference extends DialogPreference implements
        SeekBar.OnSeekBarChangeListener  {

    private SeekBar seekBar;
    private TextView valueText;

    public CustomSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
        // An unset preference starts at 10, which is shown as 0.
        seekBar.setProgress(this.getPersistedInt(10));
        valueText = (TextView) view.findViewById(R.id.textView1);
        valueText.setText("" + (seekBar.getProgress()-10));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Stores the raw progress, not the shifted value shown. Cancelling leaves the stored
            // value unchanged.
            persistInt(seekBar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromTouch) {
        // For example, progress 25 is shown as "15" and progress 3 as "-7".
        valueText.setText("" + (progress-10));
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
