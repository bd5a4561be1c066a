/*
 * Eases a camera toward its target: each tick closes 20% of the remaining x and y gap and 10% of
 * the depth gap, whatever dt is, while setPosition snaps the camera at once.
 */
package selnoria.world;

public class SelnoriaCamera { 
	public float camTargetY = 0;
	public float camTargetX = 0;
	public float camPosY = 0;
	public float camPosX = 0;
	public float camPosZ = 0;
	public float camTargetZ = 0;
	
	public void tick(float dt)
	{
		float stretch =.2f;
		// Example: with the camera at 0 and the target at 1, x goes to 0.2, then 0.36, then 0.488.
		camPosX +=stretch*(camTargetX-camPosX);
		camPosY +=stretch*(camTargetY-camPosY);
		camPosZ +=.1f*(camTargetZ-camPosZ);
	}	
	public void setTarget(float x, float y)
	{
		camTargetX = x;
		camTargetY = y;
	}
	public void setPosition(float x, float y)
	{
		camTargetX = x;
		camPosX = x;
		camTargetY = y;
		camPosY = y;
	}
	public float get_x()
	{
		return camPosX;
	}
	public float get_y()
	{
		return camPosY;
	}
	public float get_z()
	{
		return camPosZ;
	}
	public void setDepthTarget(float depth)
	{
		camTargetZ = depth;
	}
}
