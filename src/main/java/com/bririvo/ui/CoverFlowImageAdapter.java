package com.bririvo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless-looking gallery adapter: positions wrap around the view list (or the image id array),
 * so any position maps to a real view.
 */
public class CoverFlowImageAdapter extends BaseAdapter {

	/** The parent context. */
	private Context myContext;

	/** Views shown in the gallery, repeated endlessly. */
	private List<View> views;

	
	private int width;
	
	private int height;
	
	public  int[] ids;
	
	public CoverFlowImageAdapter(Context c,List< View> views,int width,int  height) {
		myContext = c;
		this.views = views;
		this.width = width;
		this.height = height;
	}
	
	public CoverFlowImageAdapter(Context c,int[]  ids,int width,int  height) {
		myContext = c;
		this.ids = ids;
		this.width = width;
		this.height = height;
	}

	
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Reports an effectively unbounded count so the gallery never reaches an end; real items
		// repeat by modulo.
		return Integer.MAX_VALUE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		/* Use created views. */
		View view = new View(myContext);
		
		// Wraps the position into the list, e.g. position 7 with 3 views gives view 1; built with
		// the id array, each position gets an image of the id it wraps to.
		if (views == null) {
			ImageView img = new ImageView(myContext);
			img.setImageResource(ids[position % ids.length]);
			view = img;
		} else
			view = views.get(position % views.size());
		
		
		// Every item gets the fixed size given at construction, overriding the view's own params.
		Gallery.LayoutParams params = new Gallery.LayoutParams(this.width, this.height);
		view.setLayoutParams(params);
		
		return view;
	}

}
