/*
 * A point mass stepped by explicit Euler integration: tick first moves the position by the old
 * velocity, then adds the capped force, downward gravity and damping to the velocity. Fulcrum
 * nodes never move.
 */
package selnoria.world;

public class Node {
	public float x;
	public float y;
	public float vx;
	public float vy;
	public float fx;
	public float fy;
	private final float c = 11.0f;
	public boolean fulcrum;
	public Node()
	{
		init(0.0f,0.0f, false);
	}
	public Node(float x_, float y_)
	{
		init(x_,y_, false);
	}
	public Node(float x_, float y_, boolean isFulcrum)
	{
		init(x_,y_, isFulcrum);
	}
	public void init(float x_, float y_, boolean isFulcrum)
	{
		x = x_;
		fx = 0.0f;
		vx = 0.0f;
		y = y_;
		fy = 0.0f;
		vy = 0.0f;
		fulcrum = isFulcrum;
	}
	public void tick(float dt)
	{
		if(!fulcrum)
		{
		x +=vx*dt;
		y +=vy*dt;
		// limit the applied force to a magnitude of 0.5
		float f_total = (float)Math.sqrt(fx*fx+fy*fy);
		float f_div = 1;
		if(f_total > .5f)
		{
			f_div = f_total/0.5f;
		}
		vx +=dt*c*fx/f_div;
		vy +=dt*c*fy/f_div-.8f*dt;
		// Velocity halves per unit of dt, so the damping does not depend on frame rate: dt=1 gives
		// 0.5, and dt=0.016 gives about 0.989.
		float entropy = (float)Math.pow(.5, dt);
		vx*=entropy;
		vy*=entropy;
		}
	}
	public float sqrVelocity()
	{
		return vx*vx+vy*vy;
	}
	
}
