/*
 * Shows a rope icon and a three-digit count in the top-left corner, with x scaled by aspectRatio;
 * each quad picks one of 12 equal cells of a horizontal strip, and cell 10 is the rope icon.
 */
package selnoria.graphics;

public class RopeCount{
	
	VisualQuad rope_symbol;
	VisualQuad hundred;
	VisualQuad ten;
	VisualQuad one;
	
	public RopeCount(float aspectRatio){
		rope_symbol = new VisualQuad(-0.95f*aspectRatio,0.6f,-0.85f*aspectRatio,0.7f);
		hundred     = new VisualQuad(-0.80f*aspectRatio,0.6f,-0.70f*aspectRatio,0.7f);
		ten         = new VisualQuad(-0.70f*aspectRatio,0.6f,-0.60f*aspectRatio,0.7f);
		one         = new VisualQuad(-0.60f*aspectRatio,0.6f,-0.50f*aspectRatio,0.7f);
		rope_symbol.updateTexCoords(10f/12f,11f/12f,0,1);
	}
	
	private void update( VisualQuad q, int val ){
		// For example, 7 maps to u 7/12 to 8/12.
		q.updateTexCoords(val/12f, (val+1)/12f, 0, 1);
	}
	
	public void update( int h,int t,int o ){
		update(hundred, h);
		update(ten, t);
		update(one, o);
	}
}
