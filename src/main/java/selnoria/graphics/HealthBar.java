/*
 * Places one quad per hit point, left to right along the top edge, 0.14 apart before scaling by
 * aspect ratio. A max_hp below 1 leaves healthIcons null.
 */
package selnoria.graphics;

public class HealthBar {
	public VisualQuad[] healthIcons;
	
    public HealthBar( int max_hp, float screen_width_to_height) {
    	if( max_hp < 1)
    		System.out.println( "TOO SMALL MAX HP!");
    	else {
	    	healthIcons = new VisualQuad[max_hp];
	    	for( int i = 0 ; i < max_hp; i++) {
	    		healthIcons[i] = new VisualQuad( (-0.98f + i*0.14f)*screen_width_to_height, 0.75f,
						(-0.84f + i*0.14f)*screen_width_to_height, 0.98f);
	    	}
    	}
    }   	
}
