package com.evvinex.caredroid;

/**
 * Marker type only passed as an ignored constructor argument.
 */
public class CareDroidPicasso$1 {}
