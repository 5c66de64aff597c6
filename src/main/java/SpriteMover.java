class SpriteMover {
	int [] position = new int[2];
	int frame;
	int speed;
	int [] lastPosition = new int[2]; 
	int [] delta = new int[2];
	
	public SpriteMover() {
		position[0] = 0;
		position[1] = 0;
		
		// move states parameters
		frame = 0;
		speed = 0;
	}
	
	// update position along the direction table
	public void update()
	{
		// frame wraps to 0..126. The table holds x,y pairs at indices 2*frame and 2*frame+1,
		// scaled by speed/16. For example, an entry of 32 at speed 4 moves 8.
		int limit = 127;
	    frame %= limit;
	    position[0] += (Game.geometry.DirTable[frame << 1] * speed) / 16;
	    position[1] += (Game.geometry.DirTable[(frame << 1) | 1] * speed) / 16;
	    
		TileMap.scrollX= (int)position[0];
		TileMap.scrollY = (int)position[1];
	    
	    // delta is the previous position minus the current one, which is the opposite sign of this
	    // step's motion.
	    delta[0] = lastPosition[0] - position[0];
	    delta[1] = lastPosition[1] - position[1] ;
	    
	    lastPosition[0] = position[0];
	    lastPosition[1] = position[1];
	}
	
	// back to the start; frame and speed stay as the level file set them
	public void reset() {
		position[0] = 0;
		position[1] = 0;
		lastPosition[0] = 0;
		lastPosition[1] = 0;
	}
}
