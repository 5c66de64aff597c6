class SpriteMover {
	int [] position = new int[2];
	int direction;
	int speed;
	int [] lastPosition = new int[2]; 
	int [] delta = new int[2];
	
	public SpriteMover() {
		position[0] = 0;
		position[1] = 0;
		
		// move states parameters
		direction = 0;
		speed = 0;
	}
	
	// update position along the direction table
	public void update()
	{
		// direction wraps to 0..126. The table holds x,y pairs at indices 2*direction and
		// 2*direction+1, scaled by speed/16. For example, an entry of 32 at speed 4 moves 8.
	    direction %= 127;
	    position[0] += (Game.geometry.DirTable[direction << 1] * speed) / 16;
	    position[1] += (Game.geometry.DirTable[(direction << 1) | 1] * speed) / 16;
	    
		TileMap.scrollX= position[0];
		TileMap.scrollY = position[1];
	    
	    // delta is the previous position minus the current one, which is the opposite sign of this
	    // step's motion.
	    delta[0] = lastPosition[0] - position[0];
	    delta[1] = lastPosition[1] - position[1] ;
	    
	    lastPosition[0] = position[0];
	    lastPosition[1] = position[1];
	}
	
	// back to the start; direction and speed stay as the level file set them
	public void reset() {
		position[0] = 0;
		position[1] = 0;
		lastPosition[0] = 0;
		lastPosition[1] = 0;
	}
}
