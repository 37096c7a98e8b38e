/*
 * Shows a two-button confirm dialog built with AlertDialog.Builder and routes each button tap to
 * an optional callback. The negative button calls OnAlertDialogCancelListener and the positive
 * button calls OnAlertDialogOkListener, each receiving the dialog that was tapped.
 */
package com.alsavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog with cancel and OK buttons.
 */
public class DDAlert {

	public interface OnAlertDialogCancelListener {
		void onCancel(Dialog dialog);
	}

	public interface OnAlertDialogOkListener {
		void onOK(Dialog dialog);
	}

	/**
	 * Builds and shows the dialog in one call. Either listener may be null, in which case that
	 * button only closes the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String message, String cancelText,
			String okText, final OnAlertDialogCancelListener cancel, final OnAlertDialogOkListener ok) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (cancel != null) {
							cancel.onCancel((Dialog) d);
						}
					}
				}).setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (ok != null) {
							ok.onOK((Dialog) d);
						}
					}
				}).show();
	}
}
