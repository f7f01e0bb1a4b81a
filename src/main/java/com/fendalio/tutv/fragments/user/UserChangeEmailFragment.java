/*
 * Sends the address typed in the form to the changeEmail endpoint as a JSON POST and shows the
 * outcome in the login frame. A progress view goes up on the click and is hidden when the reply
 * returns. RESULT 1 in the reply means success, and any other value is turned into text by
 * Utils.getErrorMessage. A non-200 status shows a general error.
 */
package com.fendalio.tutv.fragments.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.interfaces.OnExecuteRest;
import com.fendalio.tutv.utils.RestClient;
import com.fendalio.tutv.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeEmailFragment extends Fragment implements OnExecuteRest {

	private EditText newEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_change_email, container, false);

		newEmail = (EditText) view.findViewById(R.id.newEmail);
		Button sendEmailButton = (Button) view.findViewById(R.id.sendEmailButton);
		sendEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmailClicked();
			}
		});

		return view;
	}

	private void sendEmailClicked() {
		Utils.showActivityViewWithTitle((LoginActivity) getActivity(), "");
		String url = "https://api.videoportal.example/rest/json/changeEmail";
		RestClient client = new RestClient(url, getActivity().getApplicationContext());
		try {
			JSONObject obj = new JSONObject();
			// If building the body fails, the error is only printed and the POST goes out with no
			// body, because RestClient writes one only when an entity is set.
			obj.put("email", newEmail.getText().toString());
			client.AddEntity(new StringEntity(obj.toString(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.setRequestMethod(RestClient.RequestMethod.POST);
		client.setOnExecuteRest(this);
		client.execute(url);
	}

	@Override
	public void onStart() {
		super.onStart();
		((LoginActivity) getActivity()).sendViewAnalytics("changeEmail");
	}

	@Override
	public void OnRestExecute(RestClient client) {
		// Hidden before the activity check, so the progress view does not stay up when the
		// fragment has been detached.
		Utils.hideActivityView();
		if (getActivity() == null) {
			return;
		}
		if (client.getResponseCode() == 200) {
			try {
				// A reply that is not JSON or lacks RESULT only prints the exception, leaving no
				// message on screen.
				int result = new JSONObject(client.getResponse()).getInt("RESULT");
				if (result == 1) {
					Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "Se le ha enviado un nuevo código de verificación a su nuevo email.\r\nRevise el correo por favor", R.id.login_content_frame);
				} else {
					Utils.showMessageViewWithMessage((LoginActivity) getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Utils.showMessageViewWithMessage((LoginActivity) getActivity(), "Ha ocurrido un error, vuelva a intentarlo más tarde", R.id.login_content_frame);
		}
	}
}
