/*
 * Supplies rows for a fixed navigation menu kept in a static array, which also backs the
 * ArrayAdapter. getView inflates or recycles a row and caches its icon and title views in a holder
 * tag. It then shows the entry's title and, when the icon number is positive, a drawable found by
 * name. The context must be an Activity, because its layout inflater is used.
 */
package com.fendalio.tutv.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalio.tutv.R;

public class MenuAdapter extends ArrayAdapter<CustomMenuItem>{
	Context context;
	int layoutResourceId;
	
	/**
	 * Array position is list position. An empty icon string gives icon 0, so that row shows no
	 * image.
	 */
	static CustomMenuItem menuData[] = {
		new CustomMenuItem("", "TU.TV", "home"),
		new CustomMenuItem("1", "Mi actividad", "history"),
		new CustomMenuItem("", "CATEGORIAS", ""),
		new CustomMenuItem("2", "Animales y Mascotas", "animales-y-mascotas"),
		new CustomMenuItem("3", "Anuncios", "anuncios"),
		new CustomMenuItem("4", "Arte y Animaciones", "arte-y-animaciones"),
		new CustomMenuItem("5", "Belleza y Moda", "belleza-moda"),
		new CustomMenuItem("6", "Ciencia y Tecnología", "ciencia-y-tecnologia"),
		new CustomMenuItem("7", "Deportes", "deportes"),
		new CustomMenuItem("9", "Entretenimiento", "entretenimiento"),
		new CustomMenuItem("8", "Gente", "gente"),
		new CustomMenuItem("10", "Humor", "humor"),
		new CustomMenuItem("11", "Motor", "coches"),
		new CustomMenuItem("12", "Música", "musica"),
		new CustomMenuItem("13", "Noticias y Blogs", "noticias-y-blogs"),
		new CustomMenuItem("14", "Solidaridad y ONG", "solidaridad-y-ong"),
		new CustomMenuItem("15", "Política", "politica"),
		new CustomMenuItem("16", "Tutoriales", "tutoriales"),
		new CustomMenuItem("17", "Viajes", "viajes"),
		new CustomMenuItem("18", "Videojuegos", "videojuegos"),
		new CustomMenuItem("19", "MIS COMPRAS", "premium"),
	};
	
	public MenuAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId, menuData);
		
		this.layoutResourceId = layoutResourceId;
		this.context = context;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MenuHolder holder = null;
       
        // When there is no recycled row, one is inflated and its child views are found once and
        // kept in the tag. Recycled rows reuse that holder.
        if(row == null) {
        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
           
            holder = new MenuHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
            
            // The font is set only at inflation, and recycled rows keep it.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/HelveticaNeueLTSLight.otf");
			holder.txtTitle.setTypeface(tf);
           
            row.setTag(holder);
        } else {
            holder = (MenuHolder)row.getTag();
        }
       
        CustomMenuItem item = menuData[position];
        holder.txtTitle.setText(item.title);
        // Icon 3, for example, resolves the drawable named menu_icon3 in this package.
        if (item.icon > 0) {
        	holder.imgIcon.setImageResource(
        		this.context.getResources().getIdentifier("menu_icon" + item.icon, "drawable", this.context.getPackageName())
        	);	
        } else {
        	// Clearing is needed because a recycled row may still show the icon of the entry it
        	// held before.
        	holder.imgIcon.setImageResource(0);
        }
       
        return row;
    }
   
    static class MenuHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
