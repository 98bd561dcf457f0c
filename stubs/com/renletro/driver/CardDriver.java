package com.renletro.driver;

/**
 * Stand-in for the Landi terminal SDK's card driver, made by the search manager for the kind of
 * card it found (the SDK and the terminal can't be had).
 */
public abstract class CardDriver {
}
