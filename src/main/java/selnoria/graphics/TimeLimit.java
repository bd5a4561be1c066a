/*
 * Draws a time as five digit quads and a dot, from left to right: hundreds, tens, ones, dot,
 * tenths, hundredths. Each quad is 0.1 wide and 0.2 tall, measured from (xoff, yoff), with x
 * scaled by aspectRatio. Each one picks one of 12 cells of a shared strip, where cells 0 to 9 are
 * digits and cell 11 is the dot. update(time) shows a counted-up value, and update(current, limit)
 * shows the time remaining.
 */
package selnoria.graphics;

public class TimeLimit {
	VisualQuad dot_symbol;
	VisualQuad hundred_seconds;
	VisualQuad ten_seconds;
	VisualQuad seconds;
	VisualQuad desiseconds;
	VisualQuad centseconds;
	
	
	
	public TimeLimit( float aspectRatio ){
		init(aspectRatio,0.4f,0.7f);
	}
	
	public TimeLimit( float aspectRatio,float xoff,float yoff ){
		init(aspectRatio,xoff,yoff);
	}
	
	
	private void init(float aspectRatio,float xoff,float yoff ){
		final float height=0.2f;
		
		dot_symbol       = new VisualQuad((xoff+0.30f)*aspectRatio,yoff,(xoff+0.40f)*aspectRatio,yoff+height);
		hundred_seconds  = new VisualQuad((xoff+0.00f)*aspectRatio,yoff,(xoff+0.10f)*aspectRatio,yoff+height);
		ten_seconds      = new VisualQuad((xoff+0.10f)*aspectRatio,yoff,(xoff+0.20f)*aspectRatio,yoff+height);
		seconds          = new VisualQuad((xoff+0.20f)*aspectRatio,yoff,(xoff+0.30f)*aspectRatio,yoff+height);
		desiseconds      = new VisualQuad((xoff+0.40f)*aspectRatio,yoff,(0.50f+xoff)*aspectRatio,yoff+height);
		centseconds      = new VisualQuad((0.50f+xoff)*aspectRatio,yoff,(0.60f+xoff)*aspectRatio,yoff+height);
		dot_symbol.updateTexCoords(11f/12f,1,0,1);
		
	}
	
	
	/**
	 * The private update reads this, so callers set it before each batch of digits.
	 */
	private int color;
	private void update( VisualQuad q, int val ){
		switch(color){
		case 0: q.setColor(1, 0, 0); break;//red
		case 1: q.setColor(1, 1, 1); break;//white
		case 2: q.setColor(0.3f, 1, 0.3f); break;//green
		}
		q.updateTexCoords(val/12f, (val+1)/12f, 0, 1);
	}
	
	public void update( float time ){
		// Past 800, every quad shows the dot in red.
		if( time > 800 ){
			color=0;
			update(ten_seconds,    11);
			update(seconds,        11);
			update(desiseconds,    11);
			update(centseconds,    11);
			update(dot_symbol,     11);
			update(hundred_seconds,11);
			
		}else{
			color=2;
			// For 42.5 the five digits are 0, 4, 2, 5 and 0.
			update(hundred_seconds,(int) (time/100));
			update(ten_seconds,    ((int) (time/10))%10);
			update(seconds,        (int) (time%10));
			update(desiseconds,    ((int) (time*10 ))%10);
			update(dot_symbol,     11);
			update(centseconds,    ((int) (time*100))%10);
		}
		
	}

	public void update( float current_time, float limit_time ){
		// A limit under 1 means no limit, which is shown as white dots.
		if( limit_time<1f ){
			color = 1;
			update(ten_seconds,    11);
			update(seconds,        11);
			update(desiseconds,    11);
			update(centseconds,    11);
			update(dot_symbol,     11);
			update(hundred_seconds,11);
		}else{
			if( current_time<limit_time ){
				color = 1;
				// A limit of 60 and a current time of 12.25 leave 47.75, drawn as 0, 4, 7, 7 and
				// 5.
				update(hundred_seconds,(int) ((limit_time-current_time)/100));
				update(ten_seconds,    ((int) ((limit_time-current_time)/10))%10);
				update(seconds,        ((int) (limit_time-current_time    ))%10);
				update(desiseconds,    ((int) ((limit_time-current_time)*10 ))%10);
				update(centseconds,    ((int) ((limit_time-current_time)*100))%10);
			}else{
				// Once the limit is reached or passed, the display shows red zeros.
				color = 0;
				update(hundred_seconds,0);
				update(ten_seconds,    0);
				update(seconds,        0);
				update(desiseconds,    0);
				update(centseconds,    0);
			}
			update(dot_symbol,     11);
		}
	}
}
