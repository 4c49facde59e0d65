package com.teltedor.measure.model;

/**
 * Points reward reply: the amount of coins just credited.
 */
public class UserIntegrate {
    public int amount;
}
