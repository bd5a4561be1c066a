/*
 * Models the player character: hit points, a rope supply, position, velocity, and a textured quad
 * it builds for drawing. tick applies gravity, moves the position, refills hero_health and spins
 * the sprite; updateBuffers then turns that state into four vertices, texture coordinates and
 * colors, which a Drawable consumer reads through the getters. hero_health works as a 0-to-1
 * recovery timer: a full-strength hit drops it to 0, tick refills it, and it both tints the sprite
 * and softens hits taken meanwhile. The constructor runs initBuffers before updateBuffers, which
 * relies on the buffers existing.
 */
package selnoria.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import selnoria.free.Game;
import selnoria.graphics.Drawable;
import selnoria.graphics.Vector2;

public class JB_Hero implements Drawable {

    /**
     * Sets current and maximum together and restores hero_health to 1, so the next hit lands at
     * full strength.
     */
    public void setHP(int heroMaxHp) {
		hp = heroMaxHp;
        maxhp = heroMaxHp;
        hero_health = 1;
	}

	public int getHP() {
		return hp;
	}

    public int getMaxHP() {
        return maxhp;
    }

	/**
	 * A hit at full recovery zeroes hero_health and costs the full amount; a hit during recovery
	 * costs one less. Example: hp 3, damage 2 at full recovery leaves hp 1 and returns true;
	 * damage 2 again while hero_health is 0.5 costs 1, leaving hp 0 and returning false.
	 */
	public boolean takeDamage(int damage) {
        if(hero_health < .99f) {
            damage--;
        } else {
            hero_health = 0;
        }
		hp -= damage;
		return hp > 0;
	}

	public void setRopes(int ropes) {
		this.ropes = ropes;
	}

	public int getRopes() {
		return ropes;
	}

	public boolean hasRopes() {
		return ropes > 0;
	}

	/**
	 * Rotation resets because tick stops spinning the sprite while attached, so the hero hangs
	 * upright.
	 */
	public void useRope() {
		ropes--;
		attached = true;
        rotation = 0;
	}

	public void detachFromRope() {
		attached = false;
	}

    public void tick(float deltaT) {
        // Velocity is updated before position, so this frame's move already includes this frame's
        // gravity.
        v_y -= 0.8f * deltaT;

        // Recovery refills at one unit per unit of deltaT and caps at 1, so a hit wears off after
        // one time unit.
        hero_health += deltaT;
        if(hero_health > 1) hero_health = 1;

        setTargetX(getTargetX() + v_x * deltaT);
        setTargetY(getTargetY() + v_y * deltaT);

        // reset fear
        if(sqrVelocity() < 3) {
            hasSignaledFear = false;
        }

        // A dead hero keeps spinning at 0.4 times the normal speed, that is 6 per time unit.
        if(getHP() <= 0) {
            rotation += GRAPHICAL_ROTATION_SPEED * deltaT * 0.4f;
        } else if(!attached) {
            rotation += GRAPHICAL_ROTATION_SPEED * deltaT;
        }
    }

    /**
     * Impact speed above 1.5 costs one hit point; anything slower costs none.
     */
    public int collisionDamage(float s) {
        return s > 1.5f ? 1 : 0;
    }

    private int maxhp;
	private int hp;
	private int ropes;

    private float rotation;
    private boolean attached;
    private float target_x;
    private float target_y;
    float v_x;
    float v_y;
    float hero_health;
    boolean hasSignaledFear;

    private final float GRAPHICAL_ROTATION_SPEED = 15;

    private final float hero_w = .17f / Game.SCALE;
    private final float hero_h = .17f / Game.SCALE;
    private final float sizemul = 0.95f;

    JB_Hero() {
		hp = 0;
		ropes = 0;
        v_y = 0;
        v_x = 0;
        setTargetX(0.5f);
        setTargetY(0.5f);
        hero_health = 1;
        hasSignaledFear = false;
        initBuffers();
        updateBuffers();
    }

    FloatBuffer vertexBuffer;
    FloatBuffer texBuffer;
    FloatBuffer colorBuffer;
    ShortBuffer indexBuffer;

    @Override
    public void initBuffers() {

        // Allocate room for four vertices, each with four color values
        ByteBuffer cbb = ByteBuffer.allocateDirect(4*4*4);
        cbb.order(ByteOrder.nativeOrder());
        colorBuffer = cbb.asFloatBuffer();

        // Allocate room for four vertices, each consisting of three values
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * 4 * 3);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        // Allocate room for four vertices, each consisting of two values
        ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 4 * 2);
        tbb.order(ByteOrder.nativeOrder());
        texBuffer = tbb.asFloatBuffer();

        // Allocate room for the six indices, each consisting of two bytes
        ByteBuffer ibb = ByteBuffer.allocateDirect(3 * 2 * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();

        indexBuffer.rewind();

        // Two triangles: 0 1 2 and 0 2 3
        indexBuffer.put((short) 0);
        indexBuffer.put((short) 1);
        indexBuffer.put((short) 2);
        indexBuffer.put((short) 0);
        indexBuffer.put((short) 2);
        indexBuffer.put((short) 3);

        indexBuffer.rewind();
    }

    /**
     * The texture is split into four equal columns, each a quarter of its width.
     */
    private final float INV_NUM_FRAMES = 0.25f;
    private Vector2 base = new Vector2();
    private Vector2 offset = new Vector2();

    /**
     * offset is rotated in place; the caller reassigns it before each call. The rotation sign
     * flips with horizontal direction so the spin mirrors with the sprite.
     */
    private void putVertex(Vector2 base, Vector2 offset) {
        if(v_x < 0) {
            offset.rotate(rotation);
        } else {
            offset.rotate(-rotation);
        }

        vertexBuffer.put(base.x + offset.x);
        vertexBuffer.put(base.y + offset.y);
        vertexBuffer.put(-1);
    }

    /**
     * Column 2 is drawn when dead, 0 when on a rope, 1 otherwise; x XOR texMode mirrors the quad.
     * Example: frame 1, x 1, texMode 1 gives 0 * 0.25 + 0.25 = 0.25, whereas texMode 0 gives 0.5.
     */
    private void putTexCoord(int x, int y, int texMode, int tex_id) {
        int frame = 1;
        if(getHP() <= 0) {
            frame = 2;
        } else if(attached) {
            frame = 0;
        }
        texBuffer.put((x ^ texMode) * INV_NUM_FRAMES + frame * INV_NUM_FRAMES);
        texBuffer.put(y);
    }

    public void updateBuffers() {

        // Set the vertex buffer to read the first coordinate
        vertexBuffer.rewind();
        texBuffer.rewind();
        colorBuffer.rewind();
        // The normal is the velocity turned by 90 degrees; normal_length actually holds the
        // inverse length, and the tiny addend prevents dividing by zero. Scaling both by it yields
        // unit vectors.
        float normal_x = -v_y;
        float normal_y = v_x;
        float normal_length = (float) (1/Math.sqrt(normal_x * normal_x + normal_y * normal_y + 0.000001));
        normal_x *= normal_length;
        normal_y *= normal_length;
        float velocity_x = v_x * normal_length;
        float velocity_y = v_y * normal_length;

        // An inverse length above 100 means a speed below about 0.01, too small for a meaningful
        // direction.
        if(normal_length > 100) {
            // We're not moving, just draw the thing
            normal_x = 0;
            normal_y = 1;
            velocity_x = 1;
            velocity_y = 0;
        }

        float half_x = sizemul * hero_w / 2.0f;
        float half_y = sizemul * hero_h / 2.0f;
        int tex_coord_mode = 0;
        // Turning both axes by 180 degrees keeps velocity_x non-positive, and the texture mirror
        // makes the sprite face the movement.
        if(velocity_x > 0) {
            velocity_x *= -1;
            velocity_y *= -1;
            normal_x *= -1;
            normal_y *= -1;
            tex_coord_mode = 1;
        }

        base.x = target_x;
        base.y = target_y;
        // Each corner is base plus or minus the direction plus or minus the normal, scaled by half
        // the drawn size, in the order of the index diagram.
        offset.x = (velocity_x + normal_x) * half_x;
        offset.y = (velocity_y + normal_y) * half_y;
        putVertex(base, offset);
        offset.x = (velocity_x - normal_x) * half_x;
        offset.y = (velocity_y - normal_y) * half_y;
        putVertex(base, offset);
        offset.x = (-velocity_x - normal_x) * half_x;
        offset.y = (-velocity_y - normal_y) * half_y;
        putVertex(base, offset);
        offset.x = (-velocity_x + normal_x) * half_x;
        offset.y = (-velocity_y + normal_y) * half_y;
        putVertex(base, offset);

        //  2 --- 1
        //  |  \  |
        //  |   \ |
        //  3 --- 0
        putTexCoord(1,1,tex_coord_mode, 0);
        putTexCoord(1,0,tex_coord_mode, 0);
        putTexCoord(0,0,tex_coord_mode, 0);
        putTexCoord(0,1,tex_coord_mode, 0);

        // Red stays full while green and blue follow hero_health, so a freshly hit hero is drawn
        // red and fades back to untinted as it recovers.
        float[] color = {1, hero_health, hero_health, 1};
        colorBuffer.put(color);
        colorBuffer.put(color);
        colorBuffer.put(color);
        colorBuffer.put(color);

        // Rewinding lets consumers read each buffer from its first element.
        vertexBuffer.rewind();
        texBuffer.rewind();
        colorBuffer.rewind();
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

    public void setTargetX(float target_x) {
        this.target_x = target_x;
    }

    public float getTargetX() {
        return target_x;
    }

    public void setTargetY(float target_y) {
        this.target_y = target_y;
    }

    public float getTargetY() {
        return target_y;
    }

    public void setVelocity(float vx, float vy) {
        v_x = vx;
        v_y = vy;
    }

    public float getWidth() {
        return hero_w;
    }

    public float getHeight() {
        return hero_h;
    }

    public float sqrVelocity() {
        return v_x * v_x + v_y * v_y;
    }
}
