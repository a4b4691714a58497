/*
 * Builds a title-less dialog whose only content is a spinner.
 */
package com.dordenix.arc.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtil {
	/**
	 * A spinner dialog; back closes it.
	 */
	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(true);
		return dialog;
	}
}
