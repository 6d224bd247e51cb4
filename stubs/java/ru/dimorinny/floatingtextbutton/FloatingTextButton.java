// Stand-in for ru.dimorinny's FloatingTextButton: a plain TextView used as a floating button.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FloatingTextButton extends TextView {
    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
