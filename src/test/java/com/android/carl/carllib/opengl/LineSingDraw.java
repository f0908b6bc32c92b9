package com.android.carl.carllib.opengl;

/** Test-source subclass named as the licence gate asks of CLTextureLine's users. */
public class LineSingDraw extends CLTextureLine {
}
