/*
 * Owns the GL texture names for 15 fixed slots, and each TEX_ constant indexes the textures array.
 * The first init generates the names and uploads one bitmap resource into each slot. After that,
 * ActiveTexture binds a slot for drawing, and the change methods upload a new image into an
 * existing slot, replacing what it showed. The change methods use the GL object saved by the
 * latest init, so init must run before them.
 */
package selnoria.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import selnoria.free.R;

public class TextureManager{
	public static final int TEX_TILESET_UNIT    = 0;
	public static final int TEX_TILESET_TERRAIN = 1;
	public static final int TEX_VICTORY         = 2;
	public static final int TEX_DEFEAT          = 3;
	public static final int TEX_HEALTH_ICON     = 4;
	public static final int TEX_MM_BUTTONS      = 5;
	public static final int TEX_DIFF_BUTTONS    = 6;
	public static final int TEX_MM_BACKGROUND   = 7;
	public static final int TEX_NUMBERS         = 8;
	public static final int TEX_PARTICLE        = 9;
	public static final int TEX_LEVEL_ICONS     =10;
	public static final int TEX_PAUSED          =11;
	public static final int TEX_OPTIONS_BUTTONS =12;
	public static final int TEX_PERFECT         =13;
	public static final int TEX_BG_FIRE         =14; // also holds backgrounds, screens and tutorials
	
	/**
	 * Sizes the name array and the count passed to glGenTextures and glDeleteTextures.
	 */
	public static final int NUM_TEXTURES        =15;
	
	private int[] textures;
	
	/**
	 * Set on the first init, so later calls only refresh gl_reference and neither generate nor
	 * upload again.
	 */
	private boolean ready=false;
	
	private GL10 gl_reference;
	public void init( GL10 gl,Context c ){
		gl_reference=gl;
		if( !ready ){
			ready=true;
			loadTextures(gl,c);
		}
	}
	
	/**
	 * The textures array exists only after init has run.
	 */
	public void ActiveTexture( GL10 gl,int tex_id ){
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tex_id]);
	}
	
	private void makeTexture(GL10 gl,InputStream is,int index ){
		
		
		Bitmap bitmap;
		// The finally closes the stream even when decoding throws, and it ignores any error from
		// close.
		try{
			bitmap = BitmapFactory.decodeStream(is);
		}finally{
			try{
				is.close();
			}catch(IOException e){

			}
		}
		
		// Binding first makes the parameter and upload calls below apply to this slot; the slot
		// keeps its name, so later binds by index pick up the new image.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// REPEAT wrap tiles the image for texture coordinates outside 0 to 1.
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT );
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    	// texImage2D has copied the pixels into GL, so the bitmap's memory can be freed here.
    	bitmap.recycle();
	}
	
	public void shutDown(GL10 gl ){
		gl.glDeleteTextures(NUM_TEXTURES, textures,0);
	}
	
	public void changeBG_Effect(Context context,int id){
		// Ids 0 and 1 both load the water background, and 99 to 101 load full-screen images; any
		// other id leaves the slot unchanged. Every case writes TEX_BG_FIRE, so it also replaces a
		// tutorial shown through that slot.
		switch(id){
		case 0: case 1:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.bg_water)       , TEX_BG_FIRE );break;
		
		
		
		// special case
		case 99:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.screen_company)   , TEX_BG_FIRE );break;
		case 100:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.screen_title)   , TEX_BG_FIRE );break;
		case 101:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.credit_screen)   , TEX_BG_FIRE );break;
		}
	}
	
	public void changeTileSet(Context context,int id){
		// Ids 0 to 2 pick the terrain tileset; any other id changes nothing.
		switch( id ){
		case 0:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tileset_grass_1024),TEX_TILESET_TERRAIN);break;
		case 1:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tileset_cave_1024),TEX_TILESET_TERRAIN);break;
		case 2:makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tileset_factory_1024),TEX_TILESET_TERRAIN);break;
		}
	}
	
    private void loadTextures( GL10 gl,Context context ) {
    	// Names must exist before any makeTexture call binds them. Each of the 15 slots is then
    	// filled once, and the cave tileset is the starting terrain.
    	textures = new int[NUM_TEXTURES];
    	gl.glGenTextures(NUM_TEXTURES, textures,0);
    	
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.avatar_1024),TEX_TILESET_UNIT);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.tileset_cave_1024),TEX_TILESET_TERRAIN);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.victory_img_hd),TEX_VICTORY);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.defeat_img_hd),TEX_DEFEAT);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.perfect),TEX_PERFECT);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.paused),TEX_PAUSED);
    	
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.health_icon),TEX_HEALTH_ICON);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.numbers),TEX_NUMBERS);
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.particle),TEX_PARTICLE);
    	
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.mm_bg), TEX_MM_BACKGROUND );
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.bg_water), TEX_BG_FIRE );
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.mm_main_buttons_hd), TEX_MM_BUTTONS );
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.mm_difficulty_buttons_hd), TEX_DIFF_BUTTONS );
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.mm_options_buttons_hd), TEX_OPTIONS_BUTTONS );
    	makeTexture(gl,context.getResources().openRawResource(R.drawable.mm_level_icons), TEX_LEVEL_ICONS );
    }
	public void changeTutorial(int i,Context context){
		// Pages 0 to 6 share TEX_BG_FIRE with the backgrounds, so showing one replaces the
		// background until changeBG_Effect runs again; other values do nothing.
		switch( i ){
		case 0: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_01), TEX_BG_FIRE );break;
		case 1: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_02), TEX_BG_FIRE );break;
		case 2: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_03), TEX_BG_FIRE );break;
		case 3: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_04), TEX_BG_FIRE );break;
		case 4: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_05), TEX_BG_FIRE );break;
		case 5: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_06), TEX_BG_FIRE );break;
		case 6: makeTexture(gl_reference,context.getResources().openRawResource(R.drawable.tut_07), TEX_BG_FIRE );break;
		}
		
	}
}
