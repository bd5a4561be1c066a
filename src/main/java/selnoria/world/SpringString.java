/*
 * A two-node rope: node 0 moves freely and is pulled toward node 1, a fixed fulcrum at the aim
 * point, by a spring that can only pull. tick rebuilds the force on node 0 and steps only that
 * node. updateBuffers then turns the two nodes into one thin triangle for drawing. setTarget
 * replaces both nodes and stores the caller's time, which alive and makeAccelerationSound later
 * compare against.
 */
package selnoria.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import selnoria.free.Game;
import selnoria.graphics.Drawable;

public class SpringString implements Drawable{
	public Node nodes[];
	/**
	 * With two parts, the loop in setTarget places only node 0, at the start point, and the
	 * fulcrum is added at the end point; updateBuffers reads only nodes 0 and 1.
	 */
	private final int parts = 2;
	private float ideal_distance;
	private final float k = 1.f; //spring constant
	private float birth_time;
	private float last_acceleration_sound_time;
	private final static float min_acc_sound_distance = 2.f;
	FloatBuffer vertexBuffer;
	FloatBuffer texBuffer;
	FloatBuffer colorBuffer;
	ShortBuffer indexBuffer;



	SpringString(float xs, float ys, float xe, float ye, float total_time)
	{
		initBuffers();
		setTarget(xs, ys, xe, ye, total_time);
	}
	public void setTarget(float xs, float ys, float xe, float ye, float total_time)
	{
		// An ideal distance of zero means the spring pulls whenever the nodes are apart.
		ideal_distance = 0;
		birth_time = total_time;
		// Resetting to 0 means the first sound after a new rope needs current_time above 2.
		last_acceleration_sound_time = 0;
		nodes = new Node[parts];
		for(int i = 0; i < parts-1; i++)
		{
			// i/(parts-1) interpolates from start to end; with parts=2 only i=0 runs, so the node
			// sits exactly at (xs, ys).
			float cx = xs + ((float)i/(parts-1))*(xe-xs);
			float cy = ys + ((float)i/(parts-1))*(ye-ys);
			nodes[i] = new Node(cx, cy, false);
		}
		nodes[parts-1] = new Node(xe,ye, true);
	}
	private boolean canMakeAccelerationSound(float current_time)
	{
		// Needs strictly more than 2 time units since the last sound; at exactly 2 it stays
		// silent.
		return ((current_time-last_acceleration_sound_time) > min_acc_sound_distance);
	}
	public boolean makeAccelerationSound(float current_time)
	{
		boolean result = false;
		// A squared speed above 1 means a speed above 1, with no square root needed.
		if(nodes[0].sqrVelocity() > 1.0f && canMakeAccelerationSound(current_time))
		{
			last_acceleration_sound_time = current_time;
			result = true;
		}
		return result;
	}
	public boolean alive(float total_time) 
	{
		// The rope counts as alive for 1.5 time units after the time passed to setTarget.
		return total_time < birth_time + 1.5f;
	}
	private float sqrDistance(Node first, Node second)
	{
		// Squared distance in scaled units, so each axis difference is multiplied by Game.SCALE
		// squared.
		return (first.x - second.x)*(first.x - second.x)*Game.SCALE*Game.SCALE + (first.y - second.y)*(first.y - second.y)*Game.SCALE*Game.SCALE;
	}
	public void tick(float dt)
	{
		// Node 0's forces are cleared first because the loop below adds to them with -=.
		nodes[0].fx = 0;
		nodes[0].fy = 0;
		for(int i = 0; i < parts-1; i++)
		{
			float dist = sqrDistance(nodes[i],nodes[i+1]);
			// The force is the separation vector times k times the scaled squared distance, so its
			// size grows with the cube of the gap; Node.tick then caps it at 0.5.
			float multiplier = Math.max(k*(dist-ideal_distance),0); //Ensure no pushy forces
			float dist_x = (nodes[i].x - nodes[i+1].x);
			float dist_y = (nodes[i].y - nodes[i+1].y);
			nodes[i].fx -= dist_x*multiplier;
			nodes[i].fy -= dist_y*multiplier;
		}		
		// Only node 0 is stepped; the fulcrum would ignore tick anyway.
		nodes[0].tick(dt);
	}
	@Override
	public void initBuffers() {
		// 48 bytes hold 12 floats: four color components for each of three vertices.
		ByteBuffer cbb = ByteBuffer.allocateDirect(6*4*2); 
        cbb.order(ByteOrder.nativeOrder());
        colorBuffer = cbb.asFloatBuffer();
            
        // Nine floats: x, y and z for three vertices.
        ByteBuffer vbb = ByteBuffer.allocateDirect(9*4); 
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer(); 
        
        // Six floats hold two texture coordinates per vertex; updateBuffers writes none.
        ByteBuffer tbb = ByteBuffer.allocateDirect(3*2*4);
        tbb.order(ByteOrder.nativeOrder());
        texBuffer = tbb.asFloatBuffer();
	
        // Three shorts: the indices of one triangle.
        ByteBuffer ibb = ByteBuffer.allocateDirect(3*2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();

	}
	@Override
	public FloatBuffer getColors() {
		return colorBuffer;
	}
	@Override
	public ShortBuffer getIndices() {
		return indexBuffer;
	}
	@Override
	public FloatBuffer getTexCoords() {
		return texBuffer;
	}
	@Override
	public FloatBuffer getVertices() {
		return vertexBuffer;
	}
	public void updateBuffers() {
        
        indexBuffer.rewind();
        vertexBuffer.rewind();
        texBuffer.rewind();
        colorBuffer.rewind();
        float v_x = nodes[0].x - nodes[1].x;
        float v_y = nodes[0].y - nodes[1].y;
        float m_x = -v_y; //this is a vector perpendicular to v
        float m_y = v_x;
        // Scales the perpendicular to length 0.01; the 0.000001 keeps the division finite when the
        // nodes coincide. Example: v=(1,0) gives m=(0,1) and offsets of about (0, 0.01).
        float magnitude = (float) (.01/Math.sqrt((m_x*m_x+m_y*m_y)+.000001));
        m_x = m_x*magnitude;
        m_y = m_y*magnitude;

        indexBuffer.put((short)0);
        indexBuffer.put((short)1);
        indexBuffer.put((short)2);

        
        // The triangle's base is 0.02 wide across node 0, its apex is at node 1, and every vertex
        // is at z=-1.
        vertexBuffer.put(nodes[0].x + m_x);
        
        vertexBuffer.put(nodes[0].y + m_y);

        vertexBuffer.put(-1f);

        vertexBuffer.put(nodes[1].x);
        
        vertexBuffer.put(nodes[1].y);

        vertexBuffer.put(-1f);        
        

        vertexBuffer.put(nodes[0].x - m_x);
        
        vertexBuffer.put(nodes[0].y - m_y);
        
        vertexBuffer.put(-1f);

   
        // The same four components go to all three vertices, filling the 12-float buffer.
        colorBuffer.put(1);
        colorBuffer.put(0);
        colorBuffer.put(0);
        colorBuffer.put(0);
        colorBuffer.put(1);
        colorBuffer.put(0);
        colorBuffer.put(0);
        colorBuffer.put(0);
        colorBuffer.put(1);
        colorBuffer.put(0);
        colorBuffer.put(0);
        colorBuffer.put(0);        
        
        // Rewound again so whatever reads the buffers starts at index 0.
        indexBuffer.rewind();
        vertexBuffer.rewind();
        texBuffer.rewind();
        colorBuffer.rewind();
	}
}
