/*
 * Dialog fragment that shows a message resource, with a price line added when one is given. It
 * reports its dismissal to the host activity, which must implement UnlockListener.
 */
package app.prefs.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells what the full version unlocks, with its price when known
 */
public class UnlockDialog extends DialogFragment {

	public interface UnlockListener {
		void onDialogDismissed();

		void onIapRestored();
	}

	/**
	 * The values travel as fragment arguments, so they are still there when the system recreates
	 * the dialog.
	 */
	public static UnlockDialog newInstance(int messageRes, String price) {
		UnlockDialog dialog = new UnlockDialog();
		Bundle args = new Bundle();
		args.putInt("message", messageRes);
		args.putString("price", price);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getString(getArguments().getInt("message"));
		String price = getArguments().getString("price");
		// The price must not be null, since isEmpty is called on it; an empty price leaves the
		// message as it is.
		if (!price.isEmpty()) {
			message = message + "\n" + price;
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Casts the activity to UnlockListener, so a host that does not implement it throws
	 * ClassCastException on dismiss.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		((UnlockListener) getActivity()).onDialogDismissed();
	}
}
