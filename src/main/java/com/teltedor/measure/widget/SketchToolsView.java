/*
 * A tool palette built from an inflated layout of image tiles. On each touch-down it hit-tests the
 * raw screen point against the tiles in a fixed order, marks the hit tile selected, stores a
 * numeric type code for it in selectedCode, logs a tracking event for most tiles and posts that
 * code on the event bus under channel 6. It also listens on channels 5 and 8: both clear every
 * tile's selection, and 5 also hides the palette, posts channel 7 and re-enables the attached
 * fragment's tools. selectedCode is written by findTouchedView and read right after by
 * handleTouch.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.view.draw.SketchFragment;

public class SketchToolsView extends LinearLayout implements EventBus.EventListener {
    /**
     * Optional; it is used only when channel 5 arrives, to call setToolsClickable(true), and is
     * supplied through setFragment.
     */
    private SketchFragment fragment = null;
    public ImageView doorView;
    private ImageView beamView;

    private ImageView straightWindowView;
    private ImageView waveWindowView;

    private ImageView stinkpotView;
    private ImageView specificWayView;

    private ImageView weakBoxView;
    private ImageView highBoxView;

    private ImageView arcWallView;
    private ImageView passView;
    private ImageView roomView;
    private ImageView arcWindowView, cornerWindowView;
    private ImageView stairView;
    private ImageView partitionWallView;

    private Context context;

    /**
     * Written by findTouchedView just before it returns a hit, then copied into the posted event;
     * when nothing is hit it keeps its previous value but nothing is posted.
     */
    private int selectedCode;

    private View contentView;

    /**
     * When false, handleTouch returns before hit testing, so no tile is selected or posted; the
     * superclass still receives the event.
     */
    private boolean touchEnabled = true;

    public SketchToolsView(Context context) {
        this(context, null);
    }

    public SketchToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // contentView is this view and initViews finds the tiles inside it.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_sketch_tools, this);
        initViews();
    }

    private void initViews() {
        doorView = (ImageView) contentView.findViewById(R.id.tv_doors);
        beamView = (ImageView) contentView.findViewById(R.id.tv_beams);
        straightWindowView = (ImageView) contentView.findViewById(R.id.tv_straight_window);
        waveWindowView = (ImageView) contentView.findViewById(R.id.tv_wave_window);
        stinkpotView = (ImageView) contentView.findViewById(R.id.tv_stinkpot);
        specificWayView = (ImageView) contentView.findViewById(R.id.tv_specific_way);
        weakBoxView = (ImageView) contentView.findViewById(R.id.tv_weak_box);
        highBoxView = (ImageView) contentView.findViewById(R.id.tv_high_box);
        arcWallView = (ImageView) contentView.findViewById(R.id.tv_arc_wall);
        passView = (ImageView) contentView.findViewById(R.id.tv_pass);
        roomView = (ImageView) contentView.findViewById(R.id.iv_room);
        arcWindowView = (ImageView) contentView.findViewById(R.id.tv_arc_window);
        cornerWindowView = (ImageView) contentView.findViewById(R.id.tv_corner_window);
        stairView = (ImageView) contentView.findViewById(R.id.tv_stair);
        partitionWallView = (ImageView) contentView.findViewById(R.id.tv_partition_wall);

        // Subscribes to channels 5 and 8, which onEvent handles; these are the only paths that
        // clear tile selection.
        EventBus.register(5, this);
        EventBus.register(8, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers selection, so a tile is chosen at the moment of touch; move
        // and up events go straight to the superclass.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleTouch(event);
        }
        return super.onTouchEvent(event);
    }

    private void handleTouch(MotionEvent event) {
        if (!touchEnabled) {
            return;
        }
        // Raw coordinates are screen-based, matching isPointInView, which compares against each
        // tile's location on screen rather than inside this layout.
        float x = event.getRawX();
        float y = event.getRawY();
        PointF point = new PointF(x, y);
        ImageView otherView = findTouchedView(point);
        if (otherView != null) {
            // The other tiles are not cleared here; touching two tiles leaves both selected until
            // channel 5 or 8 arrives.
            otherView.setSelected(true);

            // The event carries the code chosen by findTouchedView; touching the straight window
            // tile, for example, posts code 1001 on channel 6.
            EventBus.SelectionEvent frameSelectionAction = new EventBus.SelectionEvent();
            frameSelectionAction.code = selectedCode;
            EventBus.post(6, frameSelectionAction);
        }
    }

    // Finds the tool under the screen point, records its statistics event and stores its type code
    private ImageView findTouchedView(PointF point) {
        // Tiles are tested in this fixed order and the first hit wins, so if two tiles overlap the
        // earlier branch takes the touch; the last four tiles set a code but record no tracking
        // event.
        if (isPointInView(beamView, point)) {
            recordEvent("hxgl_ct_gjnr_fl");
            selectedCode = 2003;
            return beamView;
        } else if (isPointInView(straightWindowView, point)) {
            recordEvent("hxgl_ct_gjnr_zc");
            selectedCode = 1001;
            return straightWindowView;
        } else if (isPointInView(waveWindowView, point)) {
            recordEvent("hxgl_ct_gjnr_pc");
            selectedCode = 1002;
            return waveWindowView;
        } else if (isPointInView(stinkpotView, point)) {
            recordEvent("hxgl_ct_gjnr_db");
            selectedCode = 2001;
            return stinkpotView;
        } else if (isPointInView(specificWayView, point)) {
            recordEvent("hxgl_ct_gjnr_zz");
            selectedCode = 2002;
            return specificWayView;
        } else if (isPointInView(weakBoxView, point)) {
            recordEvent("hxgl_ct_gjnr_wb");
            selectedCode = 3001;
            return weakBoxView;
        } else if (isPointInView(highBoxView, point)) {
            recordEvent("hxgl_ct_gjnr_qb");
            selectedCode = 1004;
            return highBoxView;
        } else if (isPointInView(doorView, point)) {
            recordEvent("hxgl_ct_gjnr_md");
            selectedCode = 1003;
            return doorView;
        } else if (isPointInView(passView, point)) {
            recordEvent("hxgl_ct_gjnr_pass");
            selectedCode = 1005;
            return passView;
        } else if (isPointInView(arcWallView, point)) {
            recordEvent("hxgl_ct_gjnr_hxq");
            selectedCode = 3002;
            return arcWallView;
        } else if (isPointInView(roomView, point)) {
            recordEvent("hxgl_ct_gjnr_fj");
            selectedCode = 4001;
            return roomView;
        } else if (isPointInView(arcWindowView, point)) {
            selectedCode = 1006;
            return arcWindowView;
        } else if (isPointInView(cornerWindowView, point)) {
            selectedCode = 1007;
            return cornerWindowView;
        } else if (isPointInView(stairView, point)) {
            selectedCode = 2008;
            return stairView;
        } else if (isPointInView(partitionWallView, point)) {
            selectedCode = 2009;
            return partitionWallView;
        }
        // No tile contains the point: selectedCode is left unchanged and handleTouch posts
        // nothing.
        return null;
    }

    /**
     * Fetches the tracker with the application instance on every call and passes the event name
     * through unchanged.
     */
    private void recordEvent(String event) {
        EventTracker tracker = EventTracker.getInstance(FWApplication.getInstance());
        tracker.trackEvent(event);
    }

    private boolean isPointInView(ImageView view, PointF point) {
        Rect viewRect = new Rect();
        // With no scrolling the drawing rect is (0, 0, width, height); the lines below shift it to
        // screen position, so a 100x80 tile at screen (300, 500) becomes (300, 500, 400, 580).
        view.getDrawingRect(viewRect);
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        viewRect.left = xy[0];
        viewRect.top = xy[1];
        viewRect.right += xy[0];
        viewRect.bottom += xy[1];
        // Fractions are truncated before the integer test; Rect.contains excludes the right and
        // bottom edges, so in the example above (399, 540) hits and (400, 540) misses.
        int ix = (int) point.x;
        int iy = (int) point.y;
        return viewRect.contains(ix, iy);
    }

    @Override
    public void onEvent(int code, EventBus.Event event) {
        // Channel 5 is a full reset: clear, hide, post 7 and re-enable the fragment's tools;
        // channel 8 only clears the highlight.
        if (code == 5) {
            clearSelection();
            // INVISIBLE keeps the palette's space in the layout, unlike GONE.
            setVisibility(INVISIBLE);

            EventBus.post(7);

            if (fragment != null) {
                fragment.setToolsClickable(true);
            }
        } else if (code == 8) {
            clearSelection();
        }
    }

    /**
     * Must list every tile; a tile found in initViews but left out here would stay highlighted
     * after a reset.
     */
    private void clearSelection() {
        doorView.setSelected(false);
        beamView.setSelected(false);
        straightWindowView.setSelected(false);
        waveWindowView.setSelected(false);
        stinkpotView.setSelected(false);
        specificWayView.setSelected(false);
        weakBoxView.setSelected(false);
        highBoxView.setSelected(false);
        arcWallView.setSelected(false);
        passView.setSelected(false);
        roomView.setSelected(false);
        arcWindowView.setSelected(false);
        cornerWindowView.setSelected(false);
        stairView.setSelected(false);
        partitionWallView.setSelected(false);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setFragment(SketchFragment fragment) {
        this.fragment = fragment;
    }

}
