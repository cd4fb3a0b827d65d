/*
 * Shows a horizontally scrolling strip built from an inflated layout, whose XSuperView child gets
 * page, click and navigation listeners bound to this view, while an AccountHelper started in the
 * constructor receives image requests that name this view's handler. The static helpers take the
 * view as their first argument so other classes can reach its state: they convert inner sizes and
 * positions back to the outer frame using viewWidth, viewHeight and the four margins, request item
 * images, renumber visible index labels, and park the focus frame, label and remark off screen.
 * Drawing adds a divider beside the title and queues one delayed handler message.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class XImageView extends HorizontalScrollView {
    private final int focusWidth = 32;
    private AbsoluteLayout absLayout = null;
    private final int focusHeight = 172;
    private final int expandedHeight = 224;
    private final int titleSize = 22;
    private final int labelSize = 19;
    private final int remarkSize = 19;
    private final int remarkGap = 19;
    private final int maxWidth = 251;
    private final int maxHeight = 141;
    private final int paddingLeft = 16;
    private final int paddingTop = 16;
    private final int paddingRight = 16;
    private final int paddingBottom = 16;
    private final int minWidth = 180;
    private Context context;
    private View rootView;
    ImageStateListener focusListener = null;
    IndexedSource gestureListener = null;
    SelectionMarker scrollListener = null;
    List items = new ArrayList();
    List indexLabels = new ArrayList();
    ImageView focusImage;
    private TextView titleView = null;
    private boolean showDivider = true;
    XSuperView superView = null;
    TextView labelView = null, remarkView = null;
    int pendingIndexA, pendingIndexL, pendingIndexD;
    private int scrollOffset = 0, lineSpacing = 50, dividerOffset = 0;
    int lastFocusedIndex = -1, lastPageIndex = -1, lastItemIndex = -1,
            lastScrollIndex = -1;
    boolean showIndexLabels = false, enabled = true;
    AccountHelper imageLoader = null;
    private boolean pingSent = false;
    int scrollPosition = 0;
    // id reported with checks, vertical offset of the frame and remark, top of the label
    int viewId = 0, topOffset = 0, labelTop = 0;
    int viewWidth = 182, viewHeight = 233;
    int marginTop = 24, marginBottom = 24, marginLeft = 24, marginRight = 24;
    Handler handler = new ImageHandler(this);

    /**
     * Inflation must come first, since every findViewById call below reads from the inflated tree,
     * and superView must be found before its listeners are set.
     */
    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ximageview,
                this, true);

        focusImage = (ImageView) rootView.findViewById(R.id.XHotFocus);
        absLayout = (AbsoluteLayout) findViewById(R.id.XImageViewAbsLayout);
        titleView = (TextView) rootView.findViewById(R.id.Title);
        labelView = (TextView) rootView.findViewById(R.id.XLabel);
        remarkView = (TextView) rootView.findViewById(R.id.XRemark);
        superView = (XSuperView) rootView.findViewById(R.id.mySuperView);
        superView.setPageListener(new ImageViewFocusListener(this));
        superView.setItemClickListener(new ImageViewCheckListener(this));
        superView.setNavigator(new ImageViewIndexProvider(this));
        // The fields declared at the end of the class get their starting values here, before the
        // loader is created and started.
        itemOffset = 32;
        contentRight = 0;
        contentBottom = 0;
        pendingCount = 0;
        currentIndex = 0;
        imageLoader = new AccountHelper();
        imageLoader.start();
    }

    // Maps an inner x position back to the outer frame, using the horizontal margins.
    static int frameX(XImageView view, int innerWidth, int innerX) {
        // The margin is scaled by innerWidth over the inner span: with viewWidth 182 and margins
        // 24 the span is 134, so innerWidth 134 and innerX 50 give 50 - 24 = 26.
        return innerX - (int) ((float) innerWidth
                / (view.viewWidth - view.marginLeft - view.marginRight) * view.marginLeft);
    }

    // Starts loading the image of the item at the given index, if it exists.
    static boolean loadItemImage(XImageView view, int index) {
        boolean loaded;
        // Out-of-range indices, including any index on an empty list, return false with no
        // request; otherwise the item's imageUrl and index go to the loader with this view's
        // handler.
        if (index >= 0 && index < view.items.size()) {
            view.imageLoader.request(view.handler,
                    ((ImageItem) view.items.get(index)).imageUrl, index, 2);
            loaded = true;
        } else {
            loaded = false;
        }
        return loaded;
    }

    // Maps an inner y position back to the outer frame, using the vertical margins.
    static int frameY(XImageView view, int innerHeight, int innerY) {
        int inner = view.viewHeight - view.marginTop - view.marginBottom;
        // When superView reports scale on load the ratio is shrunk by 8/9: with viewHeight 233 and
        // margins 24 the span is 185, so innerHeight 185 gives an offset of 24 normally but
        // int(21.33) = 21 when scaled.
        return innerY - (int) ((view.superView.isScaleOnLoad()
                ? innerHeight * 8.0F / 9.0F / inner
                : (float) innerHeight / inner) * view.marginTop);
    }

    // Scales an inner width up to the outer frame width.
    static int frameWidth(XImageView view, int innerWidth) {
        // With viewWidth 182 and margins 24, an innerWidth of 134 maps to 134 / 134 * 182 = 182;
        // the float cast avoids integer division before the multiply.
        return (int) ((float) innerWidth
                / (view.viewWidth - view.marginLeft - view.marginRight) * view.viewWidth);
    }

    // Scales an inner height up to the outer frame height.
    static int frameHeight(XImageView view, int innerHeight) {
        int inner = view.viewHeight - view.marginTop - view.marginBottom;
        // Uses the same 8/9 rule as frameY: innerHeight 185 maps to 233, or int(207.1) = 207 when
        // superView scales on load.
        return (int) ((view.superView.isScaleOnLoad()
                ? innerHeight * 8.0F / 9.0F / inner
                : (float) innerHeight / inner) * view.viewHeight);
    }

    // Numbers the visible items starting from the first visible index.
    static boolean updateIndexLabels(XImageView view) {
        if (view.showIndexLabels) {
            int count = view.superView.getVisibleCount();
            // Stops at whichever is smaller, the visible count or the number of label views;
            // numbers are one-based, so an initial index of 5 labels the first view 6.
            for (int i = 0; i < count && i < view.indexLabels.size(); i++) {
                ((TextView) view.indexLabels.get(i)).setText(
                        Integer.toString(view.superView.getInitialIndex() + i + 1));
            }
        }
        return true;
    }

    // Hides the focus frame, label and remark by moving them off screen.
    static boolean hideFocus(XImageView view) {
        view.focusImage.setVisibility(View.INVISIBLE);
        AbsoluteLayout.LayoutParams focusParams = (AbsoluteLayout.LayoutParams) view.focusImage
                .getLayoutParams();
        // Each widget is moved to y -1000 as well as made invisible, placing it outside the
        // layout's visible area.
        focusParams.x = 0;
        focusParams.y = -1000;
        view.focusImage.setLayoutParams(focusParams);
        view.labelView.setSelected(false);
        view.labelView.setVisibility(View.INVISIBLE);
        AbsoluteLayout.LayoutParams labelParams = (AbsoluteLayout.LayoutParams) view.labelView
                .getLayoutParams();
        labelParams.x = 0;
        labelParams.y = -1000;
        view.labelView.setLayoutParams(labelParams);
        view.remarkView.setVisibility(View.INVISIBLE);
        AbsoluteLayout.LayoutParams remarkParams = (AbsoluteLayout.LayoutParams) view.remarkView
                .getLayoutParams();
        remarkParams.x = 0;
        remarkParams.y = -1000;
        view.remarkView.setLayoutParams(remarkParams);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The divider runs at the title's vertical middle from 10 px right of the title to 50 px
        // left of the layout's right edge, in gray at about half alpha.
        if (showDivider == true) {
            contentRight = absLayout.getRight();
            int centerY = titleView.getTop() + titleView.getHeight() / 2, startX = titleView
                    .getRight() + 10, endX = contentRight
                    - 50;
            Paint paint = new Paint();
            paint.setColor(0x80B0B0B0);
            canvas.drawLine(startX, centerY, endX, centerY, paint);
        }
        // The flag lets the delayed message go out only on the first draw, not on every redraw.
        if (!pingSent) {
            pingSent = true;
            handler.sendEmptyMessageDelayed(0xA000000, 2000);
        }
    }

    private int itemOffset;
    private int contentRight;
    private int contentBottom;
    private int pendingCount;
    private int currentIndex;
}
