/*
 * Asks whether to share the app through a three-button dialog shown as soon as the view is
 * created. Each button passes a different value to MainActivity.setRunlimit, then clears the back
 * stack, puts HomeFragment in the container and resets the title to the first menu entry. The yes
 * button also opens a share chooser with the share_url text.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.garrivia.Italianrecipes.R;

import java.util.ArrayList;
import java.util.List;

public class ShareFragment extends SherlockFragment {

	
	ProgressDialog pd;
	AlertDialog alertDialog;

	   
	List<Integer> imagePaths = new ArrayList<Integer>();
	
	public ShareFragment(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
       View rootView = inflater.inflate(R.layout.tutorial, container, false);
		
        alertDialog = new AlertDialog.Builder(getActivity()).create();
      alertDialog.setTitle("Spread The Joy..");
      alertDialog.setMessage("Enjoy cookbook? Would you like to share the app with your friends..");

      
      
      // Button slots do not match their labels: the positive slot is labeled no and records 2, the
      // neutral slot later records 1, and the negative slot yes records 0.
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "no", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
    	  
    	  ((MainActivity) getActivity()).setRunlimit(2);
    	  
    	  Fragment fragment = new HomeFragment();

			FragmentManager fragmentManager = getFragmentManager();
			// Popping everything, inclusive, before the replace leaves HomeFragment as the only
			// screen; all three buttons do the same reset.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			// update the title

			((MainActivity) getActivity()).setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
		
        }
      });
      
      alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "later", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
    	  
          	((MainActivity) getActivity()).setRunlimit(1);
          	Fragment fragment = new HomeFragment();

  			FragmentManager fragmentManager = getFragmentManager();
  			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  			fragmentManager.beginTransaction()
  					.replace(R.id.frame_container, fragment).commit();

  			// update the title

  			((MainActivity) getActivity()).setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
         }
        });
      
      
      alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
        	  ((MainActivity) getActivity()).setRunlimit(0);
        	  
        	  // Shares the share_url string resource as plain text with a fixed subject, and
        	  // returns home in the same click.
        	  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
              sharingIntent.setType("text/plain");
              String shareBody = getString(R.string.share_url);
              sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "The Cook Book: All in one recipe application");
              sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
              startActivity(Intent.createChooser(sharingIntent, "Share via"));
        	  Fragment fragment = new HomeFragment();

  			FragmentManager fragmentManager = getFragmentManager();
  			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  			fragmentManager.beginTransaction()
  					.replace(R.id.frame_container, fragment).commit();

  			// update the title

  			((MainActivity) getActivity()).setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
         }
        });
      
      // With cancel turned off, neither back nor a tap outside closes the dialog, so one of the
      // three buttons must be pressed.
      alertDialog.setCancelable(false);
      alertDialog.show();
      return rootView;
	}

	@Override
	public void onDestroyView() {
		// The prompt goes with its screen, so a rotation leaves no window behind.
		alertDialog.dismiss();
		super.onDestroyView();
	}
}
