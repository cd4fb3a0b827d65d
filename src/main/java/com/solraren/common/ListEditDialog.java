/*
 * Dialog that shows a list of strings, lets the user mark entries for removal, and hands the
 * marked entries to a ListEditCallback. setItems must be called before show. show rebuilds one row
 * per item and records each row in itemViews at the same index as its string. Delete only hides a
 * row; RecoverClickListener shows all rows again, and SaveClickListener collects the strings of
 * hidden rows.
 */
package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表编辑框
 */
public final class ListEditDialog extends Dialog {

	ListEditCallback callback = null;

	/**
	 * Strings to edit. itemViews must stay index-aligned with this list, because SaveClickListener
	 * maps hidden rows back to it by position.
	 */
	List items = null;
	// 列表区域
	private LinearLayout listArea = null;
	// 按钮 恢复
	private Button recoverButton = null;
	// 按钮 保存
	private Button saveButton = null;

	List itemViews = new ArrayList();
	boolean editing = false;

	/**
	 * 设置回调对象
	 */
	public final void setCallback(ListEditCallback cb) {
		callback = cb;
	}

	/**
	 * 设置数据
	 */
	public final void setItems(List data) {
		items = data;
	}

	/**
	 * 列表编辑中
	 */
	public final boolean isEditing() {
		return editing;
	}

	public ListEditDialog(Context context) {
		super(context);
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.list_edit_layout);
		// 设置窗体大小
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Only the width is changed; the other window attributes are kept.
		lp.width = 640;
		win.setAttributes(lp);
		// 标题
		this.setTitle(R.string.list_edit_title);
		listArea = (LinearLayout) this.findViewById(R.id.listEditArea);
		// 按钮
		recoverButton = (Button) this.findViewById(R.id.btnRecover);
		saveButton = (Button) this.findViewById(R.id.btnSave);
		// 监听器
		recoverButton.setOnClickListener(new RecoverClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back dismisses the dialog and clears editing, then still passes the key to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			this.dismiss();
			editing = false;
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void show() {
		// super.show runs onCreate on first display, so listArea is set before it is used below.
		super.show();
		editing = true;
		// Clearing both lists stops rows from an earlier show from being duplicated.
		listArea.removeAllViews();
		itemViews.clear();
		// A null or empty item list leaves the dialog with no rows.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				itemViews.add(inflateListItem((String) items.get(i)));
			}
		}
	}

	// 加入列表
	private LinearLayout inflateListItem(String text) {
		// 加载item layout
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.list_edit_item, null);
		// 设置item layout
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tv = (TextView) layout.findViewById(R.id.item_name);
		Button btnDel = (Button) layout.findViewById(R.id.item_del);
		// 设置内容
		tv.setText(text);

		// 注册删除按钮
		btnDel.setTag(layout);
		btnDel.setOnClickListener(new ListItemDeleteListener(this));

		listArea.addView(layout, lp);
		return layout;
	}
}
