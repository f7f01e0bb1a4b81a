package com.fendalio.tutv.fragments.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fendalio.tutv.R;

/**
 * 
 * Custom fragment to show a message and return to previous fragment when clicked
 * 
 *
 */
public class MessageFragment extends Fragment {
	
	private Button touchButton;
    
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.message, container, false);
		
		touchButton = (Button)view.findViewById(R.id.touchButton);	
		// The text comes from the arguments, so setMessage must be called before the fragment is
		// shown.
		touchButton.setText(getArguments().getString("message"));
		touchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	
	            FragmentManager fm = getActivity().getSupportFragmentManager();
	            // Popping the back stack returns to the screen shown before this one.
	            fm.popBackStack();		            			
				
			}
		});		
		
		return view;
		
	}
	
	public void setMessage(String message) {
		
		// kept in the arguments, so a fragment built again shows it too
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}
}
