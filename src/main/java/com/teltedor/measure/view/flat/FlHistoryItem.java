/*
 * Holds one layout edit as an action, a furniture number and up to two values for undo and redo.
 * The fields are set only by the constructors and never changed afterwards. Translate steps carry
 * a float[2] in value, and scale steps put the width factor in secondValue.
 */
package com.teltedor.measure.view.flat;

/**
 * 平面布局的一步编辑记录：动作、家具编号和撤销/重做所需的数值
 */
public class FlHistoryItem {

    public enum Action {
        ADD, REMOVE, SCALE, ROTATE, MIRROR, TRANSLATE, TOUCH_SCALE, DRAG_SCALE
    }

    private Action type;
    private String modelNo;
    /**
     * 旋转角度(Float)、平移量(float[2])、长度方向缩放(Float)；添加、删除时为 0
     */
    private Object value;
    /**
     * 宽度方向缩放
     */
    private Float secondValue;

    /**
     * For steps that need no value.
     */
    public FlHistoryItem(Action type, String modelNo) {
        this.type = type;
        this.modelNo = modelNo;
    }

    public FlHistoryItem(Action type, String modelNo, Object value) {
        this(type, modelNo);
        this.value = value;
    }

    /**
     * For two-factor scale steps; value holds the length factor.
     */
    public FlHistoryItem(Action type, String modelNo, Float value, Float secondValue) {
        this(type, modelNo, value);
        this.secondValue = secondValue;
    }

    public Action getType() {
        return type;
    }

    public String getModelNo() {
        return modelNo;
    }

    public Object getValue() {
        return value;
    }

    public Float getSecondValue() {
        return secondValue;
    }
}
