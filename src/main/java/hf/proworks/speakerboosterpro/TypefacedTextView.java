/*
 * Only the (Context, AttributeSet) constructor exists, so this view is made by layout inflation;
 * the light family is set there, and Typeface.create falls back to the default family on devices
 * that lack it.
 */
package hf.proworks.speakerboosterpro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The value and type texts of the main screen, in a light family that the device has.
 */
public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
