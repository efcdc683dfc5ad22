/*
 * Holds the single context given at construction.
 */
package app.net;

import android.content.Context;

public class ContextHolder {
	private Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}
}
