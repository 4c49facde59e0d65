package com.teltedor.measure.widget.convenientbanner.holder;

/**
 * Creates one Holder per banner page.
 */
public interface HolderCreator<T> {

    T createHolder();
}
