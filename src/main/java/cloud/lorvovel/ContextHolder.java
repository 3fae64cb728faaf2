/*
 * Wraps an Android Context so callbacks can pass it along, and declares the single-boolean result
 * callback used across the trial flow.
 */
package cloud.lorvovel;

import android.content.Context;

public class ContextHolder {
	public interface BooleanCallback {
		void onResult(boolean result);
	}

	public Context context;

	public ContextHolder(final Context context) {
		this.context = context;
	}
}
