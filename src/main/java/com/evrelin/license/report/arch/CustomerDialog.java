/*
 * AlertDialog subclass that only passes the context to the platform constructor.
 */
package com.evrelin.license.report.arch;

import android.app.AlertDialog;
import android.content.Context;

public class CustomerDialog extends AlertDialog {

	protected CustomerDialog(Context context) {
		super(context);

	}

}
