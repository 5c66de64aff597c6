/**
 * Holds ten parallel value, flag and timer slots plus a count, all zeroed on construction and
 * again by clear.
 */
class SlotTable {
	int count=0;
	int [] values=new int[10];
	byte [] flags=new byte[10];
	int [] timers=new int[10];

	public SlotTable() {
		count=0;
		for (index=0;index<10;index++) {
			values[index] = 0;
			flags[index] = 0;
			timers[index] = 0;
		}
	}

	// clear
	public void clear() {
		count = 0;
		for (index=0;index<10;index++) {
			values[index] = 0;
			flags[index] = 0;
			timers[index] = 0;
		}
	}
	
	int index;
}
