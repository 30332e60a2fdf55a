/*
 * Subclasses the AppCompat AlertDialog and offers its three constructors, each passing its
 * arguments straight to the superclass with no behaviour added.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;

public class AppDialog extends AlertDialog {

	public AppDialog(@NonNull Context context) {
		super(context);
	}

	public AppDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	public AppDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
}
