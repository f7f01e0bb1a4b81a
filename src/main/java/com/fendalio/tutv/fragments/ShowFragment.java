/*
 * Shows a grid of browse options, the user's own lists followed by video categories, and opens the
 * matching screen when one is tapped. The static showData array drives both sides. The adapter
 * draws one cell per entry, and the click handler uses the same position to pick a fragment and to
 * read the url and title it passes as arguments. Positions 0 to 5 have their own fragments and
 * cell style, and every later position opens CategoryFragment with that entry's url. The first
 * three options open only for a logged-in, confirmed user; otherwise the login screen is shown.
 */
package com.fendalio.tutv.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalio.tutv.MainActivity;
import com.fendalio.tutv.R;
import com.fendalio.tutv.classes.CustomShowOptionItem;
import com.fendalio.tutv.fragments.user.UserFavoriteUsersFragment;
import com.fendalio.tutv.fragments.user.UserFavoriteVideosFragment;
import com.fendalio.tutv.fragments.user.UserSeeLaterVideosFragment;
import com.fendalio.tutv.fragments.user.UserVideosFragment;
import com.fendalio.tutv.utils.Utils;

public class ShowFragment extends Fragment {

	private GridView mGridView;	

    /**
     * Order matters here: the click switch and getView's style split both key on the array index,
     * so inserting an entry before position 6 shifts which fragment each option opens. Each entry
     * supplies an icon name that is resolved as a drawable, a title shown in the cell and passed
     * as name, and a url passed to the opened fragment.
     */
    static CustomShowOptionItem[] showData = new CustomShowOptionItem[] {
		
    	 	new CustomShowOptionItem("videos_favoritos", "Vídeos favoritos", "favorite-videos"),
	        new CustomShowOptionItem("videos_subidos", "Vídeos subidos", "uploaded-videos"),
	        new CustomShowOptionItem("canales_favoritos", "Canales favoritos", "favorite-users"),
	        new CustomShowOptionItem("ver_mas_tarde", "Ver más tarde", "see-later"),
	        new CustomShowOptionItem("mi_actividad", "Mi actividad", "history"),
	        new CustomShowOptionItem("populares", "Populares", "index"),
	        
	        new CustomShowOptionItem("animales_mascotas", "Animales y Mascotas", "animales-y-mascotas"),
	        new CustomShowOptionItem("anuncios", "Anuncios", "anuncios"),
	        new CustomShowOptionItem("arte_animaciones", "Arte y Animaciones", "arte-y-animaciones"),
	        new CustomShowOptionItem("belleza_moda", "Belleza y Moda", "belleza-moda"),
	        new CustomShowOptionItem("ciencia_tecnologia", "Ciencia y Tecnología", "ciencia-y-tecnologia"),
	        new CustomShowOptionItem("deportes", "Deportes", "deportes"),
	        new CustomShowOptionItem("entretenimiento", "Entretenimiento", "entretenimiento"),
	        new CustomShowOptionItem("gente", "Gente", "gente"),
	        new CustomShowOptionItem("humor", "Humor", "humor"),
	        new CustomShowOptionItem("motor", "Motor", "coches"),
	        new CustomShowOptionItem("musica", "Música", "musica"),
	        new CustomShowOptionItem("noticias_blogs", "Noticias y Blogs", "noticias-y-blogs"),
	        new CustomShowOptionItem("solidaridad_ong", "Solidaridad y ONG", "solidaridad-y-ong"),
	        new CustomShowOptionItem("politica", "Política", "politica"),
	        new CustomShowOptionItem("tutoriales", "Tutoriales", "tutoriales"),
	        new CustomShowOptionItem("viajes", "Viajes", "viajes"),
	        new CustomShowOptionItem("videojuegos", "Videojuegos", "videojuegos")
	};
    			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The show layout holds the grid that lists the options.
		View rootView = inflater.inflate(R.layout.show, container, false);	
		mGridView = (GridView) rootView.findViewById(R.id.showGridview);        
		mGridView.setAdapter(new ShowOptionsAdapter(getActivity()));
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	
	        	// Stays null when a required login is missing, which skips the transaction below.
	        	Fragment mfragment = null;
	        	
	        	// Positions 0 to 5 map to fixed screens. Any other position, 6 to 22 for the
	        	// category entries, falls to the default CategoryFragment.
	        	switch (position) {
	        		case 0:
	        			// Both checks must pass; an anonymous or unconfirmed user gets the login
	        			// screen and no navigation.
	        			if (Utils.userIsLogged(getActivity()) && Utils.userLoggedIsConfirmed(getActivity())) mfragment = new UserFavoriteVideosFragment();
	        			else ((MainActivity) getActivity()).showLoginActivity();
	        			break;
	        			
	        		case 1:
	        			if (Utils.userIsLogged(getActivity()) && Utils.userLoggedIsConfirmed(getActivity())) mfragment = new UserVideosFragment();
	        			else ((MainActivity) getActivity()).showLoginActivity();
	        			break;
	        			
	        		case 2:
	        			if (Utils.userIsLogged(getActivity()) && Utils.userLoggedIsConfirmed(getActivity())) mfragment = new UserFavoriteUsersFragment();
	        			else ((MainActivity) getActivity()).showLoginActivity();
	        			break;
	        			
					// Unlike positions 0 to 2, the see-later and history options open here without
					// a login check.
					case 3:
						mfragment = new UserSeeLaterVideosFragment();
						break;
					
					case 4:
						mfragment = new HistoryFragment();
						break;
	        		
	        		case 5:
	        			mfragment = new MainFragment();
	        			break;
	        		
	        		default:
	        			mfragment = new CategoryFragment();
	        			break;
	        	}    	
	        	
	        	if (mfragment != null) {
	        		
	        		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
	    			
	    			// The same position indexes showData; for example, tapping position 8 passes
	    			// that category's url and title.
	    			CustomShowOptionItem showItem = showData[position];
	    					    			
	    			//PASAMOS LA URL DE WS A LA CATEGORÍA
	    			Bundle args = new Bundle();
	    			// Every opened fragment receives these arguments, including the personal lists
	    			// and MainFragment.
	    			args.putString("url", showItem.url);
	    			args.putString("name", showItem.title);
	    			mfragment.setArguments(args);
	    			
	        		// Adding to the back stack lets Back return to this grid.
	        		fragmentManager.beginTransaction().replace(R.id.content_frame, mfragment).addToBackStack("tutv").commit();
	        	}
	        	
	        }
	    });	
		
		((MainActivity) getActivity()).setActionBarTitle("Ver");
		((MainActivity) getActivity()).refreshAdView();
		
        return rootView;
	}
	
	/**
	 * Draws one cell per showData entry. Item and id are just the position, because the click
	 * handler looks up entries in showData itself.
	 */
	private class ShowOptionsAdapter extends BaseAdapter {

		private Context context;
		
		public ShowOptionsAdapter(Context c) {
			context = c;			
		}
		
		public int getCount() {
			return showData.length;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = null;
			// The context must be an Activity, since its layout inflater is used.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			Typeface tf;
			
			// Positions 0 to 5 use the first cell layout with the roman font, and later positions
			// use the second layout with the bold font; for example, position 6, the first
			// category, gets the bold style.
			if (position < 6) {
				row = inflater.inflate(R.layout.show_grid_item1, parent, false);		     
				tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTSRoman.otf");
			}
			else {
				row = inflater.inflate(R.layout.show_grid_item2, parent, false);
				tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTSBold.otf");
			}				
	        
	        ShowHolder holder = new ShowHolder();
	        holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
	        holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
	        holder.txtTitle.setTypeface(tf);
	        
	        row.setTag(holder);
	        
	        CustomShowOptionItem item = showData[position];
	        holder.txtTitle.setText(item.title);
	        
	        // A non-empty icon name is looked up as a drawable in the app package; an empty name
	        // sets resource 0, which leaves no image.
	        if (!item.icon.equals(""))
        		holder.imgIcon.setImageResource(context.getResources().getIdentifier(item.icon , "drawable", context.getPackageName()));
	        else holder.imgIcon.setImageResource(0);
	        
	        return row;
		}
		
	}
	
	/**
	 * Keeps a cell's icon and title views together, stored as the row's tag.
	 */
	static class ShowHolder	{
		ImageView imgIcon;
		TextView txtTitle;
	}
	
	/**
	 * Reports the screen as show each time the fragment starts.
	 */
	@Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).sendViewAnalytics("show");
    }
}
