// Replacement for the numberpicker library's NumberPicker: the platform's NumberPicker, usable
// from layouts.
package numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
