/*
 * A preference whose row shows a title, a summary and a SeekBar, keeping its integer value in the
 * progress field. The value is loaded in onSetInitialValue, either from storage or from the XML
 * default read by onGetDefaultValue, and is shown on the bar when the row is bound. Dragging
 * updates it, and releasing persists it and passes it to callChangeListener. Changes made to the
 * bar from code are ignored.
 */
package dk.dravavia.swanmobile.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.dravavia.swanmobile.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * The current value starts at 0. It is what binding shows and what getPersistedInt falls back
     * to when nothing is stored.
     */
    private int progress;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int styleRes) {
        super(context, attrs, styleRes);
        // The layout must contain a view with id seekbar, since binding uses it without a null
        // check. The title and summary views are optional.
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            CharSequence title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }

        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);

        SeekBar seekBar = (SeekBar)holder.findViewById(R.id.seekbar);
        // Rebinding a recycled view restores the stored value, so the bar does not keep an old
        // position.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code, including the setProgress during binding, are skipped.
        if (fromUser) {
            setProgress(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Takes the final position from the bar itself. It is persisted before callChangeListener,
        // whose result is not used, so the stored value stays even if a listener returns false.
        progress = seekBar.getProgress();

        if (shouldPersist()) {
            persistInt(progress);
        }

        callChangeListener(progress);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue the stored int is read, falling back to the current progress.
        // Otherwise the Integer comes from onGetDefaultValue, for example 0 when the XML gives
        // none.
        setProgress(restoreValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    private void setProgress(int progress) {
        // Only the field changes here; nothing is persisted or redrawn.
        if (progress != this.progress) {
            this.progress = progress;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to 0 when the attribute holds no integer.
        return a.getInt(index, 0);
    }
}
