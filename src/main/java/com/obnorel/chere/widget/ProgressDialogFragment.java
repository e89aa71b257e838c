/*
 * Shows a dialog from the dialog_doing layout with a title and a message. The setters must run
 * before the dialog is built, because onCreateDialog reads the fields only once. The texts are
 * saved in the instance state and read back in onCreate, which runs before onCreateDialog.
 */
package com.obnorel.chere.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.obnorel.chere.R;

public class ProgressDialogFragment extends DialogFragment {
	private View dialogView;
	private String title,message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated dialog takes back the texts it showed.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			message = savedInstanceState.getString("message");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Same keys that onCreate reads back.
		savedInstanceState.putString("title", title);
		savedInstanceState.putString("message", message);
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with a null parent because the AlertDialog builder hosts the view.
		dialogView = getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_doing, null);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		tvTitle.setText(title);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tip);
		tvMessage.setText(message);
		builder.setView(dialogView);
		AlertDialog dialog = builder.create();

		return dialog;
	}
}
