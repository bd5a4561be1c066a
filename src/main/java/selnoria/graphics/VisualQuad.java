/*
 * Holds one textured, coloured rectangle as the vertex, colour, texture and index arrays that the
 * Drawable getters hand out. The corners bx,by and tx,ty and the rotation are public fields, and
 * callers must call updatePosition after changing them to rebuild the vertex buffer. The colour
 * and texture setters rewrite their buffers at once. approach and goaway move the rectangle
 * relative to target_x and target_y.
 */
package selnoria.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VisualQuad implements Drawable{
    FloatBuffer colorBuffer, vertexBuffer, texBuffer;
    ShortBuffer indexBuffer;
    
    
    private float tex_bx;
    private float tex_by;
    private float tex_tx;
    private float tex_ty;
    
    
    public float bx,by,tx,ty;
    public float target_x;
    public float target_y;
    public float rotation = 0;
    public float gravity;
    public float alpha_gain;
    
    Vector2 base;
    Vector2 offset;
    /**
     * Moves the centre a fraction p of the way to the target, so with centre 0, target 1 and p 0.1
     * it moves by 0.1. rotation becomes the squared distance before the move, which is 1 in that
     * example.
     */
    public void approach(float p) {
    	float distx = (target_x-(tx+bx)*0.5f);
    	float disty = (target_y-(ty+by)*0.5f);
    	float dx = distx*p;
    	float dy = disty*p;
    	rotation = distx*distx+disty*disty;
    	tx+=dx;
    	bx+=dx;
    	ty+=dy;
    	by+=dy;
    	updatePosition();
    }

    public void addToColor(float x){
    	r+=x;
    	g+=x;
    	b+=x;
    	updateColor();
    }
    
    public void setColor(float r_,float g_,float b_){
    	r=r_;
    	g=g_;
    	b=b_;
    	updateColor();
    }
    
    /**
     * Moves only left, by at least 0.8*p even when the centre is already on the target; y stays
     * unchanged.
     */
    public void goaway(float p) {
    	float distx = (target_x-(tx+bx)*0.5f);
    	float disty = (target_y-(ty+by)*0.5f);
    	float dx = Math.abs(distx*p)+0.8f*p;
    	rotation = distx*distx+disty*disty;
    	tx-=dx;
    	bx-=dx;
    	updatePosition();
    }

    
    
    
    public void updateTexCoords(float bx,float tx, float by, float ty){
    	tex_bx=bx;
    	tex_tx=tx;
    	tex_by=by;
    	tex_ty=ty;
    	
    	// Rewinding before writing starts at index 0, and rewinding after leaves the buffer ready
    	// to be read from the start.
    	texBuffer.rewind();
    	// Corners follow updatePosition's vertex order, so the top-right vertex gets (tex_tx,
    	// tex_by) and row tex_by lands on the top edge.
    	putTexCoord(tex_tx, tex_by);
    	putTexCoord(tex_tx, tex_ty);
    	putTexCoord(tex_bx, tex_ty);
    	putTexCoord(tex_bx, tex_by);
    	texBuffer.rewind();
    }
    
    public void adjustTexCoords(float dbx,float dtx, int dby, int dty){
    	tex_bx+=dbx;
    	tex_tx+=dtx;
    	tex_by+=dby;
    	tex_ty+=dty;
    	
    	texBuffer.rewind();
    	putTexCoord(tex_tx, tex_by);
    	putTexCoord(tex_tx, tex_ty);
    	putTexCoord(tex_bx, tex_ty);
    	putTexCoord(tex_bx, tex_by);
    	texBuffer.rewind();
    }
    
    
    private float r;
    public float getRed(){
    	return r;
    }
    private float g;
    private float b;
    private float alpha;
    public void setColor(float r_, float g_, float b_,float alpha_) {
    	r=r_;
    	b=b_;
    	g=g_;
    	alpha=alpha_;
    	
    	updateColor();
    }
    public float getAlpha(){
    	return alpha;
    }
    public void setAlpha(float a){
    	alpha=a;
    	updateColor();
    }
    public void adjustAlpha(float da){
    	alpha+=da;
    	updateColor();
    }
    /**
     * Every vertex gets the same RGBA, so the quad is one flat colour.
     */
    private void updateColor(){
    	colorBuffer.rewind();
		final float[] color = new float[] { r,g,b,alpha };
    	colorBuffer.put(color);
    	colorBuffer.put(color);
    	colorBuffer.put(color);
    	colorBuffer.put(color);
    	colorBuffer.rewind();
    }
    
    
    
    
    
    void updatePosition(){
    	vertexBuffer.rewind();
    	
    	// Centre plus or minus half the size gives the corners; for bx 0 and tx 2, the centre is 1
    	// and hx is 1.
    	base.x = bx+(tx-bx)*0.5f;
    	base.y = by+(ty-by)*0.5f;
    	float hx=(tx-bx)*0.5f;
    	float hy=(ty-by)*0.5f;
    	
    	offset.x = hx;
    	// Corners go top-right, bottom-right, bottom-left, top-left, matching the index order in
    	// initBuffers.
    	offset.y = hy;
		putVertex(base,offset);
	
    	offset.x = hx;
    	offset.y = -hy;
    	putVertex(base,offset);

    	offset.x = -hx;
    	offset.y = -hy;
    	putVertex(base,offset);

    	offset.x = -hx;
    	offset.y = hy;
    	putVertex(base,offset);
    	
    	vertexBuffer.rewind();
    }
    
    public VisualQuad(float bottom_x,float bottom_y,float top_x, float top_y){
    	bx=bottom_x;
    	by=bottom_y;
    	tx=top_x;
    	ty=top_y;
		// The target starts at the centre, so approach does nothing until a target is set.
		target_x = (tx+bx)*0.5f;
		target_y = (ty+by)*0.5f;
        base        = new Vector2();
    	offset      = new Vector2();
    	
    	alpha = 1;
    	b = 1;
    	g = 1;
    	r = 1;
		// The buffers must exist before the update calls below write into them; the defaults are
		// opaque white over the whole texture.
		initBuffers();
		updatePosition();
		updateColor();
        updateTexCoords(0, 1, 0, 1);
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
    
    @Override
    public void initBuffers() {
        {
            // Direct native-order buffers can be read by GL. Each size is floats per vertex times
            // 4 vertices times 4 bytes, so colour takes 4*4*4 = 64 bytes.
            ByteBuffer cbb = ByteBuffer.allocateDirect(4 * 4 * 4);
            cbb.order(ByteOrder.nativeOrder());
            colorBuffer = cbb.asFloatBuffer();
        }
        
        {
            ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 4 * 4);
            vbb.order(ByteOrder.nativeOrder());
            vertexBuffer = vbb.asFloatBuffer();
        }

        {
            ByteBuffer tbb = ByteBuffer.allocateDirect(2 * 4 * 4);
            tbb.order(ByteOrder.nativeOrder());
            texBuffer = tbb.asFloatBuffer();
        }

        {
            // Six 2-byte indices form triangles 0-1-2 and 0-2-3, splitting the quad along its
            // top-right to bottom-left diagonal.
            ByteBuffer ibb = ByteBuffer.allocateDirect(2 * 6);
            ibb.order(ByteOrder.nativeOrder());
            indexBuffer = ibb.asShortBuffer();
            
            indexBuffer.rewind();
            indexBuffer.put((short) 0);
            indexBuffer.put((short) 1);
            indexBuffer.put((short) 2);

            indexBuffer.put((short) 0);
            indexBuffer.put((short) 2);
            indexBuffer.put((short) 3);
            indexBuffer.rewind();
        }
    }


	private void putVertex( Vector2 base,Vector2 offset ) {
		offset.rotate(rotation);
		vertexBuffer.put(base.x+offset.x);
		vertexBuffer.put(base.y+offset.y);
		// Every vertex sits at z -1.
		vertexBuffer.put(-1.0f);
	}
    private void putTexCoord( float dx,float dy ) {
    	texBuffer.put(dx);
    	texBuffer.put(dy);
    }

}
