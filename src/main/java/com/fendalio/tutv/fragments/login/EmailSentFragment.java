/*
 * Inflates the email_sent screen, whose only button closes the hosting LoginActivity through its
 * finishActivity method, and reports an "emailSent" view to that activity's analytics on every
 * start.
 */
package com.fendalio.tutv.fragments.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalio.tutv.LoginActivity;
import com.fendalio.tutv.R;

public class EmailSentFragment extends Fragment {

	private Button showVideosButton;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_sent, container, false);
        
        showVideosButton = (Button) view.findViewById(R.id.showVideosButton);
        
        showVideosButton.setOnClickListener( new View.OnClickListener(){
	         @Override
	         public void onClick(View v) {
	        	 showVideosButtonClicked();
	         }
	      });
        
        return view;
    }
	
	/**
	 * The cast requires the host to be a LoginActivity; any other host would throw
	 * ClassCastException.
	 */
	public void showVideosButtonClicked(){
		((LoginActivity)getActivity()).finishActivity();
	}
	
	@Override
	public void onStart(){
		// onStart runs each time the fragment becomes visible, including a return through the back
		// stack, so the view can be reported more than once.
		super.onStart();
		((LoginActivity) getActivity()).sendViewAnalytics("emailSent");
	}
}
