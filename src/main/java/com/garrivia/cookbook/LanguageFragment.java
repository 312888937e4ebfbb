/*
 * Lets the user pick the app language from a radio group. Done stores the checked button's tag
 * under "lang", sets "firstrun" to false, and relaunches the activity with its own intent. Screens
 * such as GridFragment then read the new value when they are created. Back clears the back stack
 * and shows HomeFragment with the first menu title.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.garrivia.Italianrecipes.R;

public class LanguageFragment extends SherlockFragment
{
	SharedPreferences prefs;
	String selected_language="en";
	static Context activity_context;
	public LanguageFragment()
	{

	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		final View rootView=inflater.inflate(R.layout.custom,container,false);
		prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);  
		// Defaults to "en" here, while GridFragment defaults to "DEFAULT".
		selected_language=prefs.getString("lang","en");
		Button done_lan=(Button)rootView.findViewById(R.id.buttondone);
		activity_context=getActivity();
		done_lan.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				RadioGroup rgroup=(RadioGroup)rootView.findViewById(R.id.radioGroup1);
				RadioButton rbut=(RadioButton)rootView.findViewById(rgroup.getCheckedRadioButtonId());
				// Each radio button's tag is the language code that gets stored; the two
				// preference edits commit separately.
				prefs.edit().putString("lang",rbut.getTag().toString()).commit();
				prefs.edit().putBoolean("firstrun",false).commit();
				selected_language=rbut.getTag().toString();
				// The intent is taken before finish(), and startActivity relaunches it so the
				// whole UI is rebuilt under the new language.
				Intent intent=getActivity().getIntent();
				getActivity().finish();
				startActivity(intent);
			}
		});
		rootView.setFocusableInTouchMode(true);
	    rootView.requestFocus();
	    rootView.setOnKeyListener( new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey( View v,int keyCode,KeyEvent event )
	        {
	            boolean ret=false;
	            if( keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
	            {
	            	Fragment frag=new HomeFragment();
	        		FragmentManager fragmentManager=getFragmentManager();
	        		// Popping inclusively empties the stack before HomeFragment replaces whatever
	        		// the container holds.
	        		getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        		fragmentManager.beginTransaction().replace(R.id.frame_container,frag).commit();
                    ((MainActivity)getActivity()).setTitle(((MainActivity)getActivity()).navMenuTitles[0]);
	                ret=true;
	            }
	            return ret;
	        }
	    });

		return rootView;
	}
}
