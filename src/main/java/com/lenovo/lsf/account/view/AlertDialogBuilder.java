package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Chainable builder of the account screens' dialogs. Its buttons take a View.OnClickListener (the
 * button that was pressed is passed to it, null allowed for "just close"); a press always closes
 * the dialog, after the listener has run.
 */
public class AlertDialogBuilder {
	private final AlertDialog.Builder mBuilder;

	public AlertDialogBuilder(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setTitle(int titleId) {
		mBuilder.setTitle(titleId);
		return this;
	}

	public AlertDialogBuilder setMessage(int messageId) {
		mBuilder.setMessage(messageId);
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		mBuilder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setView(View view) {
		mBuilder.setView(view);
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		mBuilder.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
		mBuilder.setPositiveButton(textId, wrap(listener));
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
		mBuilder.setNegativeButton(textId, wrap(listener));
		return this;
	}

	public AlertDialog create() {
		return mBuilder.create();
	}

	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
					listener.onClick(button);
				}
				dialog.dismiss();
			}
		};
	}
}
