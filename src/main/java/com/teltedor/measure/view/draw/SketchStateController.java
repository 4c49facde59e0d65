package com.teltedor.measure.view.draw;

/**
 * The states of the sketch's tool bars while a tool is being drawn; SketchFragment's
 * ToolsStateListener answers them.
 */
public class SketchStateController {

    public interface SketchStateListener {
        void onPrepareDraw();

        void onShowTools();

        void onHideTools();

        void onRestoreTools();
    }
}
