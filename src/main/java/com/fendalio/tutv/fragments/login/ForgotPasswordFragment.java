/*
 * Sends a password-recovery request for the nick typed into a form and shows the outcome. The
 * button handler checks the nick, shows a progress view and issues a GET through RestClient with
 * this fragment as its OnExecuteRest callback. OnRestExecute hides the progress view and reads the
 * JSON RESULT field. A result of 1 swaps EmailSentFragment into login_content_frame, and any other
 * outcome shows an error message in that same frame.
 */
package com.fendalio.tutv.fragments.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements OnExecuteRest{

	private Button sendButton;
	private EditText nickField;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forgot_password, container, false);
        
        nickField = (EditText) view.findViewById(R.id.nickForgotField);
        sendButton = (Button) view.findViewById(R.id.sendForgotButton);
        
        sendButton.setOnClickListener( new View.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	        	 forgotPasswordButtonClicked();
	         }
	      });
        
        return view;
    }
	
	public void forgotPasswordButtonClicked(){
		// Only an exactly empty field is rejected, so a nick made of spaces is still sent.
		if(nickField.getText().toString().equals("")){
			Utils.showMessageViewWithMessage((LoginActivity)getActivity(), "El nick no puede ser vacío", R.id.login_content_frame);
		}else{
			Utils.showActivityViewWithTitle((LoginActivity)getActivity(), "");
			if(getActivity().getApplicationContext() != null){
				// The nick is form-encoded into the last path segment, so "ana maria" becomes
				// "ana+maria"; the one-argument encode uses the platform default charset.
				String url = "https://api.videoportal.example/rest/json/passwordRecovery/" + URLEncoder.encode(nickField.getText().toString());
				
				RestClient client = new RestClient(url, getActivity().getApplicationContext());
				
				try {
					client.setRequestMethod(RestClient.RequestMethod.GET);
					// Registering this fragment routes the response to OnRestExecute below; any
					// exception while configuring or starting the request is only printed.
					client.setOnExecuteRest(this);

					client.execute(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		((LoginActivity) getActivity()).sendViewAnalytics("forgotPassword");
	}
	
	@Override
	public void OnRestExecute(RestClient client) {
		// The progress view is hidden before the activity check, so it is dismissed even when the
		// fragment has already been detached.
		Utils.hideActivityView();
		if(getActivity() == null){
			return;
		}
		
		if(client.getResponseCode() == 200){
			String jsonResponse = client.getResponse(); 
			JSONObject json;
			
			try {
				json = new JSONObject(jsonResponse);
				// getInt throws JSONException when RESULT is missing or not numeric, which falls
				// into the catch below and shows the same generic message as a bad response code.
				int result = json.getInt("RESULT");
				
				if(result == 1){
					EmailSentFragment emailSentFragment = new EmailSentFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					// Adding to the back stack lets the back button return from the confirmation
					// screen to this form.
					fragmentManager.beginTransaction()
					.replace(R.id.login_content_frame, emailSentFragment)
					.addToBackStack("logintutv").commit();
				}else{
					// Every RESULT other than 1 is turned into text by Utils.getErrorMessage and
					// shown in the login frame.
					Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(result), R.id.login_content_frame);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
			}
		}else{
			Utils.showMessageViewWithMessage((LoginActivity)getActivity(), Utils.getErrorMessage(0), R.id.login_content_frame);
		}
	}

}
