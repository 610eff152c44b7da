/*
 * Backs a file list with three parallel lists of names, paths and type codes, all read at the row
 * position. Each row view is inflated once and then recycled, with its label and icon views kept
 * in a holder stored in the view's tag. The icon comes from the type code: none, the folder
 * bitmap, or an image that PickFileListActivity's shared fileCache loads into the icon view, with
 * defaultIcon passed along.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class FileListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * The lists are the caller's own objects and must stay the same length, since names alone sets
	 * getCount and every index comes from it.
	 */
	private ArrayList<String> names = null;
	private ArrayList<String> paths = null;
	private ArrayList<Integer> types = null;
	private Bitmap folderBitmap;
	private Drawable defaultIcon;
	
	public FileListAdapter(Context context, ArrayList<String> names, ArrayList<String> paths, ArrayList<Integer> types)
	{
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		defaultIcon = resources.getDrawable(R.drawable.ic_menu_front_page);
		folderBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_folder);
		this.names = names;
		this.paths = paths;
		this.types = types;
	}

	public final int getCount()
	{
		return names.size();
	}

	public final Object getItem(int position)
	{
		// The position itself serves as the item, so callers look the entry up in their own lists.
		return position;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_item_icon_text, null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text);
			holder.icon  = (ImageView) convertView.findViewById(R.id.icon);
			// Keeping the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 0 clears the icon, 1 shows the folder, and 2 shows the folder for an entry named up
		// in any case, otherwise the file's image; any other code leaves the icon the recycled
		// view already had.
		switch (types.get(position))
		{
		case 0:
			holder.icon.setImageBitmap(null);
			break;
		case 1: // Folder
			holder.icon.setImageBitmap(folderBitmap);
			break;
		case 2:
			if (names.get(position).equalsIgnoreCase("up")) 
			{
				holder.icon.setImageBitmap(folderBitmap);
			}
			else 
			{
				    PickFileListActivity.fileCache.displayImage(paths.get(position),
                            holder.icon,
                            defaultIcon);
			}
			break;
		}

		holder.label.setText(names.get(position));
		return convertView;
	}

}
