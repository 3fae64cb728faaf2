/*
 * Holds an Android Context and declares an empty listener interface that callers cast to a
 * concrete type.
 */
package cloud.lorvovel;

import android.content.Context;

public class TrialStateHolder {
	public interface TrialStateListener {
	}

	public Context context;

	public TrialStateHolder(final Context context) {
		this.context = context;
	}
}
