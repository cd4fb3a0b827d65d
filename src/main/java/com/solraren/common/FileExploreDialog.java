/*
 * Shows a file picker over removable storage, with the immediate subdirectories of fixed mount
 * points as top-level entries. show() posts a refresh message that DialogHandler answers by
 * calling loadRoots. Rows live in the shared entries list, which FileListAdapter renders and
 * onItemClick indexes by position. navigateTo rebuilds that list for each folder, and picking a
 * file hands its path to the listener. A delayed timeout message dismisses the dialog; every
 * dismissal in this class also clears visible, which isActive reports.
 */
package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileExploreDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Each root is scanned only if it exists, and depth 1 makes its direct subdirectories the
	 * top-level entries.
	 */
	static final StorageRoot storageRoots[] = new StorageRoot[] {
		new StorageRoot("/mnt/share/USB/"),
		new StorageRoot("/mnt/usb_storage/"),
	};
	
	private final String logTag = "XFileExploreDialog";
	
	private List filters = new ArrayList();
	private final int refreshWhat = 0x101;
	private final int timeoutWhat = 0x102;

	private TextView pathView = null;
	private ListView fileList = null;
	private FileListAdapter fileAdapter = null;
	/**
	 * Shared with FileListAdapter, which reads it on each redraw; change it, then call
	 * notifyDataSetInvalidated.
	 */
	List entries = new ArrayList();
	boolean visible = false;
	
	/**
	 * Zero until startTimeout, so show() alone arms no timeout.
	 */
	private int timeoutMillis = 0;
	
	private String currentPath = "";

	private List rootFiles = null;
	private FileChooserListener listener = null;
	private Handler handler = new DialogHandler(this);
	private List history = new ArrayList();
	
	public FileExploreDialog(Context context, List filters) {
		super(context);

		if(filters != null){
			this.filters.addAll(filters);
		}
	}

	/**
	 * Depth-first: each directory is added before its children, and depth 1 stops at the direct
	 * children. Errors are swallowed.
	 */
	private void collectDirectories(List result, File dir, int depth){
		
		if (depth <= 0)
			return;
		
		try{
			File[] files = dir.listFiles();
			if(files == null)
				return;
			
			for(File file : files){
				
				if(file.isDirectory()){
					
					result.add(file);					
					collectDirectories(result, file, depth - 1);
				}
			}
		}
		catch(Exception e){
		}
	}
	
	private boolean matchesFilter(String fileName) {
		
		if(this.filters.size() == 0)
			return true;
		
		Iterator iter = this.filters.iterator();
		while(iter.hasNext()){
			
			String extension = (String)iter.next();
			// With filter ".apk", "Game.APK" matches but "game.apk.txt" does not.
			if(fileName.toLowerCase().endsWith(extension.toLowerCase())){
				return true;
			}
		}

		return false;
	}

	private boolean navigateTo(String path) {

		try{
			
			if(path.equals("..")){
				
				boolean up = false;
				String currentPath = this.currentPath;
				
				if(rootFiles != null){
					Iterator iter = rootFiles.iterator();
					while(iter.hasNext()){
						
						File rootFile = (File)iter.next();
						// At one of the listed root folders, ".." goes back to the root listing
						// instead of the parent folder.
						if(currentPath.equals(rootFile.getPath())){
							up = true;
							break;
						}
					}										
				}
				
				if(up){
					loadRoots();
					return true;
				}
					
				// E.g. "/mnt/usb_storage/sda1/music" becomes "/mnt/usb_storage/sda1".
				path = this.currentPath.substring(0, this.currentPath.lastIndexOf("/"));
			}
			
			File file = new File(path);
			
			// A missing path, or any exception such as listFiles returning null, gives false, and
			// onItemClick then dismisses the dialog.
			if (file.exists()) {
				
				File[] files = file.listFiles();
	
				entries.clear();
				entries.add(new FileEntry(this, "..", "..", true));

				// idx marks where the next directory goes, so the order is "..", then directories,
				// then matching files, each group in listFiles order.
				int idx = 1;
				for (File f : files) {
										
					if(f.isDirectory()){
						entries.add(idx, new FileEntry(this, f.getName(), f.getPath(), f.isDirectory()));
						idx++;
					}
					else if(this.matchesFilter(f.getName())){
						entries.add(new FileEntry(this, f.getName(), f.getPath(), f.isDirectory()));
					}
				}
	
				fileAdapter.notifyDataSetInvalidated();
	
				this.setCurrentPath(path);
				
				return true;
			}
		}
		catch(Exception e){
		}

		return false;
	}
	
	private String describeFilters(){
		
		String textFilters = "";
		
		// Filters ".apk" and ".zip" give ".apk | .zip"; none gives "*.*".
		if(this.filters.size() == 0){
			textFilters = "*.*";
		}
		else{
						
			Iterator iter = this.filters.iterator();
			while(iter.hasNext()){
				
				String extension = (String)iter.next();
				if(textFilters.length() > 0)
					textFilters += " | ";
				
				textFilters += extension;
			}
		}
		
		return textFilters;
	}		
		
	private void setCurrentPath(String currentPath) {

		this.currentPath = currentPath;
		this.pathView.setText(this.currentPath);
	}		
	
	final void loadRoots() {
		
		List roots = new ArrayList();
		
		for(StorageRoot storage : storageRoots){
			
			File file = new File(storage.path);
			if(file.exists()){

				this.collectDirectories(roots, file, storage.depth);
			}
		}
		
		entries.clear();
		
		Iterator iter = roots.iterator();
		while(iter.hasNext()){
			File file = (File)iter.next();			
			entries.add(new FileEntry(this, file.getName(), file.getPath(), file.isDirectory()));
		}

		this.fileAdapter.notifyDataSetInvalidated();
		
		// With no device found, the label and currentPath hold a message instead of a path.
		if(entries.size() == 0){

            String message = getContext().getResources().getString(R.string.file_explore_nodevice);

			this.setCurrentPath(message);
		}
		else{
			this.setCurrentPath("/");
		}
		
		this.rootFiles = roots;
	}
	
	/*
	 * HANDLER: Reset timeout
	 */
	private void resetTimeout(){
		
		// Removing the pending timeout first leaves one countdown, restarted from now.
		this.handler.removeMessages(timeoutWhat);
		
		if (timeoutMillis > 0) {
		
			this.handler.sendEmptyMessageDelayed(timeoutWhat, timeoutMillis);
		}
	}
	
	public final void startTimeout(){
		
		// 60,000 ms; the countdown restarts only when show() or startTimeout() runs.
		this.timeoutMillis = 60 * 1000;		
		this.resetTimeout();
	}
	
	public final void setListener(FileChooserListener listener) {
		
		this.listener = listener;
	}	
	
	public final boolean isActive(){
		return visible;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected final void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		
		this.setContentView(R.layout.file_explore_layout);
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		layoutParams.width = (int)(1280 * 0.5);		
		window.setAttributes(layoutParams);
		
		String title = getContext().getResources().getString(R.string.file_explore_title);
		this.setTitle(title + "    " + "[  " + this.describeFilters() + "  ]");
 		
		pathView = (TextView) findViewById(R.id.textCurPath);
		fileList = (ListView) findViewById(R.id.listFiles);
		fileList.setOnItemClickListener(this);

		fileAdapter = new FileListAdapter(this);
		fileList.setAdapter(fileAdapter);	
	}	
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Positions index entries directly, because FileListAdapter.getItem returns only the
		// position.
		if (position >= 0 && position < this.entries.size()) {

			FileEntry selectedItem = (FileEntry) this.entries.get(position);
			if (selectedItem.directory) {
				
				if(this.navigateTo(selectedItem.path) == false){
					
					this.dismiss();
					this.visible = false;
				}
			}
			else if(this.listener != null){

				this.listener.onFileChosen(selectedItem.path);

				this.dismiss();
				this.visible = false;
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		switch
		(keyCode) {

		case (KeyEvent.KEYCODE_BACK): {
			
			// Back closes the dialog instead of going up a folder; super still receives the key
			// afterwards.
			this.dismiss();
			this.visible = false;

			break;
		}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public final void show(){
		
		super.show();
		this.visible = true;
		
		// Loading runs later from the handler's queue, after onCreate has built the path label and
		// the adapter that loadRoots uses.
		this.handler.sendEmptyMessage(this.refreshWhat);
		this.resetTimeout();
	}
}
