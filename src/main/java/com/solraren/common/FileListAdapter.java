/*
 * Feeds FileExploreDialog's entries list to its ListView, reading the list afresh on each call, so
 * the dialog's notifyDataSetInvalidated shows changes. Rows are inflated once and then recycled,
 * with a ViewHolder in each view's tag caching the name and icon views.
 */
package com.solraren.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

final class FileListAdapter extends BaseAdapter 
{ 	
	final FileExploreDialog dialog;
	private LayoutInflater inflater;

	public FileListAdapter(FileExploreDialog dialog) {
		this.dialog = dialog;
		this.inflater = (LayoutInflater) this.dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override 
	public final int getCount(){
		// Null-safe count; an empty list shows no rows.
		return (this.dialog.entries == null) ? 0 : this.dialog.entries.size();
	}
	
	@Override 
	public final Object getItem(int position) {
		// Returns the position itself, not the entry; the dialog indexes entries on its own.
		return position;
	}
	
	@Override
	public final long getItemId(int position) { 
		return position;
	} 
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override 
	public final View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder = null;
				
		// A null view means no recycled row is available, so one is inflated and its child lookups
		// are cached; otherwise the cached holder is reused.
		if(view == null){
			
			holder = new ViewHolder(this);
	        view = this.inflater.inflate(R.layout.file_explore_list_item, null);
	        
	        holder.nameView = (TextView)view.findViewById(R.id.item_name);
	        holder.iconView = (ImageView)view.findViewById(R.id.item_icon);
	        view.setTag(holder);
		}
		else{
			
			holder = (ViewHolder)view.getTag();
		}			

		FileEntry file = (FileEntry)this.dialog.entries.get(position);
		
		holder.nameView.setText(file.name);
		
		// The icon follows the directory flag, so ".." shows as a folder.
		if(file.directory){
			
			holder.iconView.setImageResource(R.drawable.file_explore_directory);			
		}
		else{
			
			holder.iconView.setImageResource(R.drawable.file_explore_file);
		}
			
		return view;
	} 	
}
