package app.dialog;

import a.b.j0;
import a.b.k0;
import a.c.b.c_2;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Only forwards each constructor to its base class and adds no behaviour.
 */
public class AppDialog extends c_2 {

	public AppDialog(@j0 Context context) {
		super(context);
	}

	public AppDialog(@j0 Context context, int themeResId) {
		super(context, themeResId);
	}

	public AppDialog(@j0 Context context, boolean cancelable, @k0 DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
}
