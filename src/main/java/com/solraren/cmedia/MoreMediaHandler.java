/*
 * Runs ActivityItemListMoreMedia's work on its handler, chosen by msg.what, using the shared rows,
 * rowPos, scrollPos and mediaData. It refreshes the title clock every minute and activates only
 * the rows near the focused one. It also applies the parsed media list, scrolls by fixed steps
 * while moving the focus popup, and refreshes all rows.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.model.XmlParser;

final class MoreMediaHandler extends Handler {
	final ActivityItemListMoreMedia m;

	MoreMediaHandler(ActivityItemListMoreMedia o) {
		m = o;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			// Do nothing
			break;
		case 4098:
			// Removing pending copies before rescheduling keeps a single 60-second clock chain
			// even if the message is sent more than once.
			m.handler.removeMessages(4098);
			m.titleView.setText(AppUtils.getTimeText());
			m.handler.sendEmptyMessageDelayed(4098, 60000);
			break;
		case 4101:
			m.handler.removeMessages(4101);
			break;
		case 4102:
            int focusRow = msg.arg1;
            int visibleRange = 0;
            // Rows farther than visibleRange from arg1 are deactivated and reset, and the first
            // and last rows get a wider range. With 6 rows, focus on row 0 keeps rows 0–2 active,
            // and focus on row 3 keeps rows 2–4 active.
            if (focusRow == 0 || focusRow == m.rows.size() - 1) {
                visibleRange = 2;
            }
            else {
                visibleRange = 1;
            }
            for (int i = 0; i < m.rows.size(); i++) {
                if(Math.abs(i - focusRow) > visibleRange) {

                    m.rows.get(i).setActive(false);
                    m.rows.get(i).reset();
                }
                else {
                	
                    m.rows.get(i).setActive(true);
                }
            }
			break;
		case 1:
			switch (msg.arg1) {
			default:
				break;
			case 36865:
				if (4099 == msg.arg2) {
					// A non-null parser result shows a parse-error toast, and processing then goes
					// on with whatever mediaData holds.
					if (null != XmlParser.parseMediaList((String) msg.obj, m.mediaData)) {
						CustomToast.makeInformationToast(m, "媒体解析错误，请稍后再试", 300);
					}
					
		            int tvType = 0;
					// The page number: a missing or non-numeric one keeps 0, which takes the
					// onMediaAvailable (first page) path; later pages are appended.
					try {
						tvType = Integer.parseInt(m.mediaData.getPageNo());
					} catch (Exception e) {
						// keep the default type
					}
					if (m.mediaData.getItemCount() > 0) { // 媒体可用
						if (tvType == 0) {
							m.onMediaAvailable();
						} else if (tvType > 0) {
							m.onMediaProcessing();
						}
					} else { // 媒体不可用
						CustomToast.makeInformationToast(m, "媒体不可用，请稍后再试", 300);
					}
				}
				break;
			case 36866:
				if (4099 == msg.arg2) {
                    if (m.waitLayout != null) {
                        m.waitLayout.setVisibility(View.INVISIBLE);
                    }
					if (0 == m.mediaData.getItemCount()) { // 媒体不可用
						CustomToast.makeInformationToast(m, "媒体下载失败，请稍后再试", 300);
					}
				}
				break;
			}
			break;
		case 4097:
			// An arg1 above 7 advances scrollPos by 386, otherwise by 234. The popup is offset by
			// scrollY minus the new scrollPos before the smooth scroll starts.
			if (7 < msg.arg1) {
				m.scrollPos += 386;
			} else {
				m.scrollPos += 234;
			}
			
			View v = m.rows.get(m.rowPos).getChildView(0);
			m.moveFocusPopup(v, m.scrollView.getScrollY() - m.scrollPos);
        	m.scrollView.smoothScrollTo(m.scrollView.getScrollX(), m.scrollPos);
		   break;
		case 4100:
		    if (1 == msg.arg2) {
		        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) msg.obj;
		        SystemClock.currentThreadTimeMillis();
		        m.focusPopup.getStartTime();
		        m.focusPopup.getStartTime();
		        FocusMover popup = m.focusPopup;
		        int x = params.x;
		        int y = params.y;
		        int width = params.width;
		        int height = params.height;
		        int flag = msg.arg1;
		    }
			break;
        case 4103:
            m.refreshAllRows();
            break;
		}
	}
}
