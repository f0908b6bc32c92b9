/*
 * A TextView subclass that adds only the two standard constructors, with no extra behaviour.
 */
package com.android.carl.carllib.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GLTextView extends TextView{

	public GLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GLTextView(Context context){
		super(context);
	}
}
