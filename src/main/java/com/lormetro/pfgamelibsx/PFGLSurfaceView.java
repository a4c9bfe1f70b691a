/*
 * A cocos2d-x GL surface view that installs a PFEGLConfigChooser built with the stencil-buffer
 * flag, and gives the chooser the SurfaceHolder before the base class handles surface creation.
 */
package com.lormetro.pfgamelibsx;

import android.view.SurfaceHolder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PFGLSurfaceView extends Cocos2dxGLSurfaceView {
	PFEGLConfigChooser mEglConfigChooser = null;
	
	public PFGLSurfaceView(PFGameActivity activity, boolean appRequiresStencilBuffer) {
		super(activity);
		
		// Create the eglConfigChooser
		mEglConfigChooser = new PFEGLConfigChooser(appRequiresStencilBuffer);
		
		// Add the custom eglConfigChooser to our view
		this.setEGLConfigChooser(mEglConfigChooser);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mEglConfigChooser.setNativeSurfaceHolder(holder);
		
		super.surfaceCreated(holder);
	}
}
