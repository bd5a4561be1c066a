/*
 * A GLSurfaceView that creates a World and a SelnoriaRenderer, installs the renderer, and turns
 * touch and key input into renderer calls. Each call is wrapped in a Runnable and passed to
 * queueEvent, so the renderer methods run on the GL thread and not on the UI thread. Touches are
 * counted, so only the first finger down sends a position and only the last finger up releases the
 * rope.
 */
package selnoria.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import selnoria.graphics.SelnoriaRenderer;
import selnoria.world.World;

public class SelnoriaUI extends GLSurfaceView {
	private World world;
	private SelnoriaRenderer renderer;

	/**
	 * Number of fingers currently down. It is raised on each ACTION_DOWN and lowered on each
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private int touches = 0;
	
	public SelnoriaUI( Context context,  SharedPreferences settings, Handler actions) {
		super( context);
		world = new World(context);
		renderer = new SelnoriaRenderer( world, context, settings, actions);
		this.setRenderer( renderer);
		setFocusableInTouchMode( true);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN) {
			touches++;
			// Only the first finger sends a click. Pixels map to -1..1: a touch at x=540 on a
			// 1080-wide view gives 2*540/1080-1 = 0.
			if( touches == 1)
				sendPosition( 2*event.getX()/getWidth() - 1.0f, 2*event.getY()/getHeight() - 1.0f);
		}
		if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touches--;
			if( touches == 0)
				sendReleaseRope();
			// Clamps the count. Otherwise an UP or CANCEL with no matching DOWN would leave it
			// negative, and the next DOWN would not reach 1 and send a position.
			if( touches < 0)
				touches = 0;
		}
		return true;
	}

	private void sendPosition( final float x, final float y) {
		queueEvent( new Runnable() {
			public void run() {
				renderer.onClick( x, y);
			}
		});
	}
	
	private void sendReleaseRope() {
		queueEvent( new Runnable() {
			public void run() {
				renderer.releaseRope();
			}
		});
	}
	
	private void sendBackPressed() {
		queueEvent( new Runnable() {
			public void run() {
				renderer.onBack();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
	    boolean handled = false;
	    // Back is consumed on its first key-down so the default handling does not run. The action
	    // itself is sent from onKeyUp.
	    if( keyCode == KeyEvent.KEYCODE_BACK) {
	      if( e.getRepeatCount() == 0) {	      
	         handled = true;
	      }
	    }    
	    if( !handled) handled = super.onKeyDown( keyCode, e);
	    return handled;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent e) {
	    boolean handled = false;
	    if( keyCode == KeyEvent.KEYCODE_BACK) {	 
	    	sendBackPressed();
	        handled = true;	        
	    }    
	    if( !handled) handled = super.onKeyUp( keyCode, e);
	    return handled;
	}
	
	@Override
	public boolean onKeyLongPress( int keyCode, KeyEvent e) {
		System.out.println( "Long key: " + keyCode);
		return true;
	}
	
	public void pauseMusic() {
		queueEvent( new Runnable() {
			public void run() {
				renderer.pauseMusic();
			}
		});
	}
	
	public void continueMusic() {
		queueEvent( new Runnable() {
			public void run() {
				renderer.continueMusic();
			}
		});
	}
	
}
