/*
 * Only forwards: it starts MainActivity and finishes itself at once, so it never stays on the back
 * stack.
 */
package hf.proworks.speakerboosterpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity, also opened by the booster notification. It opens MainActivity and finishes.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
