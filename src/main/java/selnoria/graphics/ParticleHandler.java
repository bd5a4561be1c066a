/*
 * Keeps a fixed pool of quads as a ring buffer. insert overwrites the slot after the last one
 * used, even if that particle is still alive, and tick moves, spins and fades every live slot. The
 * quads, exists flags and vx/vy velocities are parallel arrays indexed by slot, and a slot stays
 * live until its alpha drops below zero.
 */
package selnoria.graphics;

public class ParticleHandler{
	
    private static final float NUM_PARTICLE_IMAGES_IN_TEXTURE = 2;
    /**
     * The arrays are sized from this value in the constructor, but the loops read it again each
     * time, so it must not change once a handler exists.
     */
    public static int           MAX_PARTICLES=30;
    
	private int                 currentParticle;
	public  VisualQuad          particles[];
	public  boolean             exists[];
	public  float               vx[],vy[];
	
	
	
	
	public ParticleHandler(){
		// Starting one past the end makes the first insert wrap to slot 0.
		currentParticle = MAX_PARTICLES;
		particles       = new VisualQuad[MAX_PARTICLES];
		exists          = new boolean[MAX_PARTICLES];
		vx              = new float[MAX_PARTICLES];
		vy              = new float[MAX_PARTICLES];
		
		for( int i= 0;i<MAX_PARTICLES;++i ){
			particles[i] =  new VisualQuad(0,0,0,0);
			exists[i]    = false;
		}
	}
	
	/**
	 * Random-coloured, nearly transparent sprite from texture cell 1; that branch in insert
	 * replaces the 0.4 gravity with 0.25, and alpha climbs to 1 in about 1.4 s before fading.
	 */
	public void insert_flower( float x,float y ){
		insert(x,y,
				(float)Math.random(),
				(float)Math.random(),
				(float)Math.random(),
				0.01f,
				1.5f,
				0.4f,
				1);
	}
	public void insert( float x,float y,float r,float g,float b,float a ){
		insert(x,y,r,g,b,a,1,0.5f,0);
	}
	public void insert( float x,float y,float r,float g,float b){
		insert(x,y,r,g,b,1,1,0.5f,0);
	}
	public void insert(
			float x,
			float y,
			float r,float g,float b,float a,
			float scale,
			float grav,
			int   texture
			){
		
		
		if( ++currentParticle >= MAX_PARTICLES )
			currentParticle = 0;
		
		exists[currentParticle]=true;
		vx[currentParticle] = ((float)(Math.random()-0.5))*0.5f;
		vy[currentParticle] = ((float)(Math.random()*0.15f));
		
		// Cell n spans u from n/2 to (n+1)/2, so texture 0 uses the left half and texture 1 the
		// right half.
		particles[currentParticle].updateTexCoords(texture/NUM_PARTICLE_IMAGES_IN_TEXTURE, (texture+1)/NUM_PARTICLE_IMAGES_IN_TEXTURE, 0, 1);
		particles[currentParticle].gravity=grav;
		if( texture==0 )particles[currentParticle].alpha_gain=-0.4f;
		if( texture==1 ){
			particles[currentParticle].alpha_gain=0.7f;
			particles[currentParticle].gravity   =0.25F;
			vy[currentParticle]=-0.15f;
		}
		
		particles[currentParticle].setColor(r, g, b,a);
		
		// Scale 1 gives a 0.2 by 0.2 quad centred on (x, y).
		particles[currentParticle].bx = x-0.1f*scale;
		particles[currentParticle].tx = x+0.1f*scale;
		particles[currentParticle].by = y-0.1f*scale;
		particles[currentParticle].ty = y+0.1f*scale;
		
		particles[currentParticle].rotation = 0;
		
		
		particles[currentParticle].updatePosition();
	}
	public void tick( float dt ){
		for( int i = 0;i<MAX_PARTICLES;++i ){

			// particle is valid
			if( exists[i] == true ){
				
				// fade, spin and move
				particles[i].adjustAlpha(particles[i].alpha_gain*dt);
				particles[i].rotation+=1*dt;
				// vy loses 0.8*gravity per second, so the default 0.5 gives 0.4 per second.
				vy[i]-=0.8f*dt*particles[i].gravity;
				particles[i].by+=vy[i]*dt;
				particles[i].ty+=vy[i]*dt;
				particles[i].bx+=vx[i]*dt;
				particles[i].tx+=vx[i]*dt;
				// Fading-in particles peak here and then fade at 0.55 per second.
				if( particles[i].getAlpha()>1 ){
					particles[i].setAlpha(1);
					particles[i].alpha_gain = -0.55f;
				}
				
				// kill fully faded particles
				if( particles[i].getAlpha()<0 ){
					exists[i]=false;
				}else{
					particles[i].updatePosition();
				}
			}
		}
	}
	
	public void clear(){
		for( int i =0;i<MAX_PARTICLES;++i ){
			exists[i] =false;
			// Equal bx and tx give a zero-width quad parked at x -100.
			particles[i].bx = -100;
			particles[i].tx = -100;
			particles[i].updatePosition();
		}
	}
}
