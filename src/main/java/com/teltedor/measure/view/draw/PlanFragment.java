/*
 * Shows the current sketch as a floor plan fitted to the view. Like Model3DFragment, it shows the
 * plan at once when the application's DrawModel has walls; otherwise it waits for event 26 and
 * adds the plan on the UI thread. PlanView shares one Matrix with FloorPlanRenderer, recomputes it
 * whenever the view size changes, and has the renderer draw through it.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.widget.FloorPlanRenderer;

/**
 * 平面图: the current sketch drawn by FloorPlanRenderer with its openings and the dimension chains
 * (scale plate), fitted to the screen.
 */
public class PlanFragment extends BaseFragment implements EventBus.EventListener {
    private FrameLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plan, container, false);
        content = (FrameLayout) rootView.findViewById(R.id.fl_plan);
        // Opened from the house hub, the sketch is still loading: its walls come with event 26.
        if (Model3DFragment.hasWalls()) {
            showPlan();
        } else {
            EventBus.register(26, this);
        }
        return rootView;
    }

    @Override
    public void onEvent(int type, EventBus.Event event) {
        // Events that arrive before walls exist leave the listener registered for the next one.
        if (!Model3DFragment.hasWalls()) {
            return;
        }
        EventBus.unregister(26, this);
        content.post(new Runnable() {
            @Override
            public void run() {
                showPlan();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also covers the case where the view is destroyed before any walls arrived.
        EventBus.unregister(26, this);
    }

    private void showPlan() {
        // The model is read once, when the view is made; a null model gives a view that draws
        // nothing.
        content.addView(new PlanView(getContext(), FWApplication.getInstance().getDrawModel()));
    }

    private static class PlanView extends View {
        private final DrawModel drawModel;
        private final Matrix matrix = new Matrix();
        private final FloorPlanRenderer renderer;

        PlanView(Context context, DrawModel drawModel) {
            super(context);
            this.drawModel = drawModel;
            // The renderer keeps this same Matrix, so the values set in onSizeChanged are the ones
            // it draws with.
            renderer = drawModel == null ? null : new FloorPlanRenderer(context, drawModel, matrix);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (drawModel == null) {
                return;
            }
            // the house and its dimension chains fit with a margin of a fifth of the view
            float[] size = drawModel.getHouseSize();
            PointF center = drawModel.getCenterPoint();
            float scale = 1;
            // A size with a zero side keeps the scale at 1 instead of dividing by zero.
            if (size[0] > 0 && size[1] > 0) {
                // For example, a 1080 by 1920 view and a house of 10000 by 8000 give min(0.0864,
                // 0.192) = 0.0864.
                scale = Math.min(w * 0.8f / size[0], h * 0.8f / size[1]);
            }
            matrix.reset();
            // The house center is first moved to the view center and then scaled around it, so the
            // house stays centred at any scale.
            matrix.postTranslate(w / 2f - center.x, h / 2f - center.y);
            matrix.postScale(scale, scale, w / 2f, h / 2f);
            renderer.setMatrix(matrix);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Without a model there is no renderer, and only the view's background is drawn.
            if (renderer != null) {
                renderer.draw(canvas, true, true);
            }
        }
    }
}
