/**
 * Snapshot of Engine's static state, taken in the constructor. arraycopy on mapArray copies only
 * column references, so the snapshot and Engine share the same Tile objects.
 */
public class Record {
	byte state;
	Tile[][] mapArray;
	byte mapWidth,mapHeight;
	int[] mapCoord=new int[2];
	byte[] cursor=new byte[2];
	byte animateType,animateFrame;
	boolean bWin;
	public Record(){
		state=Engine.state;
		animateType=Engine.animateType;
		animateFrame=Engine.animateFrame;
		bWin=Engine.bWin;
		mapWidth=Engine.mapWidth;mapHeight=Engine.mapHeight;
		mapArray=new Tile[mapWidth][mapHeight];
		System.arraycopy(Engine.mapArray,0,mapArray,0,mapArray.length);
		System.arraycopy(Engine.mapCoord,0,mapCoord,0,mapCoord.length);
		System.arraycopy(Engine.cursor, 0, cursor, 0, cursor.length);
	}
}
