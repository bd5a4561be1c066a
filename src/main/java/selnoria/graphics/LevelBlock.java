/*
 * Builds the mesh for a 5x5 chunk of level tiles as direct native-order buffers that are read
 * through Drawable. initBuffers must run first to allocate room for 25 quads. fillData then writes
 * four vertices, four texture coordinates, four colors and six indices per tile.
 * updateTileGraphics rewrites one tile's texture coordinates in place, and each tile type selects
 * a cell of an 8x8 atlas.
 */
package selnoria.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import selnoria.world.Level;

public class LevelBlock implements Drawable {
	public static final int BLOCK_WIDTH = 5;
	public static final int BLOCK_HEIGHT = 5;
	FloatBuffer vertexBuffer, colorBuffer, texBuffer;
	ShortBuffer  indexBuffer;	
	
	public FloatBuffer getColors() { return colorBuffer; }
	public ShortBuffer getIndices() { return indexBuffer; }
	public FloatBuffer getTexCoords() { return texBuffer; }
	public FloatBuffer getVertices() { return vertexBuffer; }	
	
	
	public void initBuffers() {
		final int num_tiles = BLOCK_WIDTH*BLOCK_HEIGHT;
		
		// Each tile is a quad of 4 vertices, so 25 tiles need 100 vertices; 4 RGBA floats of 4
		// bytes each give 1600 bytes.
		ByteBuffer cbb = ByteBuffer.allocateDirect( num_tiles*4*4*4); // num_vertices*num_channels*num_bytes
        cbb.order( ByteOrder.nativeOrder());
        colorBuffer = cbb.asFloatBuffer();
    
        ByteBuffer vbb = ByteBuffer.allocateDirect( num_tiles*4*3*4); // num_vertices*num_channels*num_bytes
        vbb.order( ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        
        ByteBuffer tbb = ByteBuffer.allocateDirect( num_tiles*4*2*4); // num_vertices*num_channels*num_bytes
        tbb.order( ByteOrder.nativeOrder());
        texBuffer = tbb.asFloatBuffer();

        // Two triangles per tile need 6 short indices, 150 in all; the largest index value is 99.
        ByteBuffer ibb = ByteBuffer.allocateDirect( num_tiles*6*2); // num_indices*num_bytes
        ibb.order( ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
	}
	
	private void addVertex( float x, float y, float z) {
 		vertexBuffer.put( x);
   		vertexBuffer.put( y);
   		vertexBuffer.put( z);
	}
	
    private static final float INV_NUM_FRAMES_X = 0.125f;
	private static final float INV_NUM_FRAMES_Y = 0.125f;
	/**
	 * Quads are drawn 0.5% larger than a tile so neighbours overlap slightly. TB and TT keep
	 * sampling 0.007 inside each cell's edges.
	 */
	private static final float SIZEMUL = 1.005f;
    private static final float TB = 0.007f;
    private static final float TT = 0.993f;
	
    /**
     * The low 3 bits of tex_id pick the atlas column and the rest pick the row. For example,
     * tex_id 10 gives slot (2,1), so u=0.007 maps to 0.007*0.125+0.25 = 0.250875.
     */
    private void putTexCoord( float x, float y, int tex_id) {
    	float slot_x = tex_id&7;
    	float slot_y = tex_id>>3;    	  
        float tx = x * INV_NUM_FRAMES_X + INV_NUM_FRAMES_X * slot_x;
		float ty = y * INV_NUM_FRAMES_Y + INV_NUM_FRAMES_Y * slot_y; 
		texBuffer.put( tx);
 		texBuffer.put( ty);
    }
	
    public void fillData( int sx, int sy, Level lvl) {
    	indexBuffer.rewind();
    	vertexBuffer.rewind();    	
    	texBuffer.rewind();
    	colorBuffer.rewind();
    	
    	int vertexIndex = 0;
    	float[] color = new float[4];
    	color[0] = 1.0f; color[1] = 1.0f; color[2] = 1.0f; color[3] = 1.0f;
    	for( int x = 0; x < BLOCK_WIDTH; x++) {
	    	for( int y = 0; y < BLOCK_HEIGHT; y++) {
	    		// Positions are in world units, centred on tile index times tile size. Because the
	    		// outer loop runs over x, tiles are stored column by column.
	    		int xi = x+sx, yi = y+sy;	    		
	    		int tile_type = lvl.getTileType( xi, yi);
	    		
	    		// Vertices go (x-,y-), (x+,y-), (x-,y+), (x+,y+), so triangles (0,1,2) and (2,1,3)
	    		// cover the quad.
	    		indexBuffer.put( (short) (vertexIndex + 0));
	    		indexBuffer.put( (short) (vertexIndex + 1));
	    		indexBuffer.put( (short) (vertexIndex + 2));
	    		indexBuffer.put( (short) (vertexIndex + 2));
	    		indexBuffer.put( (short) (vertexIndex + 1));
	    		indexBuffer.put( (short) (vertexIndex + 3));
	    		
	    		vertexIndex += 4;
	    		
	    		float base_x = xi*Level.tile_w;
	    		float base_y = yi*Level.tile_h;
	    		float thalf_x = SIZEMUL*Level.tile_w/2.0f;
	    		float thalf_y = SIZEMUL*Level.tile_h/2.0f;
	    		
	    		addVertex( base_x-thalf_x, base_y-thalf_y, -1.0f);
	    		addVertex( base_x+thalf_x, base_y-thalf_y, -1.0f);
	    		addVertex( base_x-thalf_x, base_y+thalf_y, -1.0f);
	    		addVertex( base_x+thalf_x, base_y+thalf_y, -1.0f);
	    		
	    		// Texture v runs opposite to y: the low-y vertices take TT and the high-y vertices
	    		// take TB.
	    		putTexCoord( TB, TT, tile_type);
	    		putTexCoord( TT, TT, tile_type);
	    		putTexCoord( TB, TB, tile_type);
	    		putTexCoord( TT, TB, tile_type);
	    		
	    		for( int i = 0; i < 4; i++)
	    			colorBuffer.put( color);    
	    	}
    	}
    	indexBuffer.rewind();
    	vertexBuffer.rewind();    	
    	texBuffer.rewind();
    	colorBuffer.rewind();
    }
    
    /**
     * x and y are block-local (0..4), and fillData must already have run. For example, x=2, y=3
     * starts at float (2*5+3)*8 = 104.
     */
    public void updateTileGraphics( int x, int y, int tileType) {
    	// 8 texture floats per tile, tiles stored column by column
    	texBuffer.position( (x*BLOCK_HEIGHT+y)*8);
        putTexCoord( TB, TT, tileType);
        putTexCoord( TT, TT, tileType);
        putTexCoord( TB, TB, tileType);
        putTexCoord( TT, TB, tileType);
        texBuffer.rewind();
    }
}
