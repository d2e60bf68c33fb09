package game;

import java.io.DataInputStream;

/** A step read from a data stream: a type and the values that type carries */
public final class ScriptStep {

	int type;
	int dx;
	int dy;
	int value;
	
	/** Reads the type and, depending on it, the values from the stream */
	public ScriptStep(DataInputStream is) {
		try {
			type = is.readInt();
			
			// Type 9 reads dx and dy, and types 10, 15 and 16 read value. Every other type, listed
			// or not, reads nothing past the type.
			switch (type) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
				case 13:
				case 14:
					break;
				case 9:
					dx = is.readInt();
					dy = is.readInt();
					break;
				case 10:
					value = is.readInt();
					break;
				case 15:
					value = is.readInt();
					break;
				case 16:
					value = is.readInt();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
