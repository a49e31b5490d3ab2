/*
 * Shows a connection-error screen with a message and a retry button, and the button's click calls
 * the hosting MainActivity's onStartCheck. setTvErrorMessage only stores the text. The text
 * reaches the TextView when onCreateView runs, so it must be set before the view is created to
 * appear.
 */
package ua.elrerex.termitweb.features.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ua.elrerex.termitweb.R;

public class FragmentError extends Fragment {
	private View v;
	private Button btnRetry;
	private TextView tvErrorTextMessage;
	private String errorMessage = "";
	
	public FragmentError()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_connection_lost, null);
		tvErrorTextMessage = (TextView) v.findViewById(R.id.tvErrorTextMessage);
		tvErrorTextMessage.setText(errorMessage);
		btnRetry = (Button) v.findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).onStartCheck();
			}
		});
		return v;
	}

	public void setTvErrorMessage(String message)
	{
		errorMessage = message;
	}

}
