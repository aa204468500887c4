/**
 * One board cell: types 0 and 1 flip on rotate when pathType is non-zero and can be flagged
 * erased, while higher types never change. pathType holds the UP, DOWN, LEFT and RIGHT bits of the
 * drawn path.
 */
public class Tile {
	static final byte TILE_WIDTH=13;
	static final byte UP_MASK=1<<0;
	static final byte DOWN_MASK=1<<1;
	static final byte LEFT_MASK=1<<2;
	static final byte RIGHT_MASK=1<<3;
	public byte type;
	public boolean bErase;
	public byte pathType;
	public Tile(byte tileType){
		type=tileType;
		reset();
	}
	public final void reset(){
		pathType=0;
		bErase=false;
	}
	public final void resume(){
		bErase=false;
		rotate();
	}
	public final void mask(byte mask){
		pathType|=mask;
	}
	public final void unMask(byte mask){
		pathType&=~mask;
	}
	public final void rotate(){
		if (type < 2) {
			if (pathType != 0) {
				type++;
				type %= 2;
			}
		}
	}
	public final void Erase(){
		if (type < 2){
			bErase = true;
		}
		
	}
}
