/*
 * Turns messages from ActivitySettingsWallPaper into screen updates, reading and writing that
 * activity's fields directly. One message fills the custom gallery. It builds customNames and a
 * loadedBitmaps list whose indexes match customFiles. Another message carries a gallery position
 * in arg1, keeps the bitmaps near that position decoded and recycles the rest. The gallery fill
 * must come first, since the second message indexes loadedBitmaps and uses loaderSource.
 */
package com.solraren.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solraren.common.CustomToast;
import com.solraren.tv.R;

import java.io.File;

final class WallpaperHandler extends Handler {
	final ActivitySettingsWallPaper paper;
	
	WallpaperHandler(ActivitySettingsWallPaper activity) {
		super();
		this.paper = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
			case 4097: {
				this.paper.updateTime();
				break;
			}
			
			case 4098: {
				ActivitySettingsWallPaper.applyCustomBackground(this.paper);
				break;
			}
			
			case 4099: {
				// At most 30 pictures are shown. Each loop pass adds exactly one loadedBitmaps
				// entry, so index i always matches customFiles[i].
				if(this.paper.customFiles.size() != 0) {
					if(this.paper.customFiles.size() > 30) {
						this.paper.idleCount = 30;
					}
					else {
						this.paper.idleCount = this.paper.customFiles.size();
					}

					int i = 0;
					for(; i < this.paper.idleCount; ++i) {
						this.paper.customNames.add(((File)this.paper.customFiles.get(i)).getName());

						try {
							// With many pictures only the first few are decoded up front
							if(this.paper.idleCount > 12) {
								// Above 12 pictures only indexes 0 to 3 start decoded. For
								// example, 20 files leave entries 4 to 19 null until the selection
								// comes near them.
								if(i < 4) {
									this.paper.loadedBitmaps.add(BitmapFactory.decodeFile(((File)this.paper.customFiles.get(i)).getPath(), ActivitySettingsWallPaper.decodeOptionsFor((File)this.paper.customFiles.get(i))));
								}
								else {
									this.paper.loadedBitmaps.add(null);
								}
							}
							else {
								this.paper.loadedBitmaps.add(BitmapFactory.decodeFile(((File)this.paper.customFiles.get(i)).getPath(), ActivitySettingsWallPaper.decodeOptionsFor((File)this.paper.customFiles.get(i))));

							}
						}
						catch(Throwable ex) {
							// If decoding throws, for example by running out of memory, no entry
							// was added for i. A null is added to keep the indexes aligned, and
							// the loop goes on with the next file.
							if(this.paper.loadedBitmaps.size() <= i) {
								this.paper.loadedBitmaps.add(null);
							}
							CustomToast.makeIconToast(this.paper, 1, "图片过多,加载失败!", 125);
						}
					}

					this.paper.loaderSource = new WallPaperLoadingAdapter(this.paper, this.paper, this.paper.loadedBitmaps);
					this.paper.loaderSource.createViews();
					this.paper.customerGallery.setAdapter(this.paper.loaderSource);
					this.paper.customerGallery.setSelection(0);
					this.paper.focusImage.setVisibility(View.VISIBLE);
					this.paper.lineText.setVisibility(View.VISIBLE);
					this.paper.addText.setVisibility(View.VISIBLE);
					this.paper.localGallery.setVisibility(View.GONE);
					this.paper.customerGallery.setVisibility(View.VISIBLE);
					this.paper.loadingLayout.setVisibility(View.GONE);
					this.paper.customerGallery.setOnItemClickListener(this.paper);
					this.paper.customerGallery.setOnItemSelectedListener(this.paper);
					break;
				}

				// With no files, the loading view is hidden and the settings_wallpaper_nousb text
				// is shown. The gallery itself is left unchanged.
				this.paper.focusImage.setVisibility(View.VISIBLE);
				this.paper.loadingLayout.setVisibility(View.GONE);
				CustomToast.makeIconToast(this.paper, 2, this.paper.getResources().getString(R.string.settings_wallpaper_nousb), 125);
				break;
			}

			case 4100: {
				// Keep the selected picture and its neighbours decoded, release the far ones
				int position = msg.arg1;
				// A recycled bitmap counts as missing, so a picture released by an earlier message
				// is decoded again.
				if(this.paper.loadedBitmaps.get(position) == null || ((Bitmap)this.paper.loadedBitmaps.get(position)).isRecycled()) {
					Bitmap bitmap = BitmapFactory.decodeFile(((File)this.paper.customFiles.get(position)).getPath(), ActivitySettingsWallPaper.decodeOptionsFor((File)this.paper.customFiles.get(position)));
					this.paper.loadedBitmaps.set(position, bitmap);
				}

				if(position - 1 >= 0 && this.paper.loadedBitmaps.get(position - 1) == null) {
					Bitmap previousBitmap = BitmapFactory.decodeFile(((File)this.paper.customFiles.get(position - 1)).getPath(), ActivitySettingsWallPaper.decodeOptionsFor((File)this.paper.customFiles.get(position - 1)));
					this.paper.loadedBitmaps.set(position - 1, previousBitmap);
				}

				// The last position has no next neighbour to load, because this bound uses the
				// list size.
				if(position + 1 <= this.paper.loadedBitmaps.size() - 1 && this.paper.loadedBitmaps.get(position + 1) == null) {
					Bitmap nextBitmap = BitmapFactory.decodeFile(((File)this.paper.customFiles.get(position + 1)).getPath(), ActivitySettingsWallPaper.decodeOptionsFor((File)this.paper.customFiles.get(position + 1)));
					this.paper.loadedBitmaps.set(position + 1, nextBitmap);
				}

				// Indexes more than three before or after the position are recycled and set to
				// null. For example, position 10 among 30 pictures keeps 7 to 13 and clears 0 to 6
				// and 14 to 29.
				if(position - 3 >= 0) {
					int i = 0;
					while(i < position - 3) {
						if(this.paper.loadedBitmaps.get(i) != null) {
							((Bitmap)this.paper.loadedBitmaps.get(i)).recycle();
						}

						this.paper.loadedBitmaps.set(i, null);
						++i;
					}
				}

				if(position + 3 <= this.paper.loadedBitmaps.size() - 1) {
					int i = this.paper.loadedBitmaps.size() - 1;
					while(i > position + 3) {
						if(this.paper.loadedBitmaps.get(i) != null) {
							((Bitmap)this.paper.loadedBitmaps.get(i)).recycle();
						}

						this.paper.loadedBitmaps.set(i, null);
						--i;
					}
				}

				System.gc();
				// The adapter is notified so the gallery rebinds its rows to the new or nulled
				// bitmaps.
				this.paper.loaderSource.notifyDataSetChanged();
				break;
			}
		}

		super.handleMessage(msg);
	}
	
	
}
