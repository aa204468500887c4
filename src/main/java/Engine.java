/**
 * Runs one board as a per-tick state machine: run moves from free cursor movement to path drawing,
 * then a rotate animation, the erase check and an ending animation. It returns 0 during play, 1
 * after a win and -1 after a loss. loadGame must come first to read the board and place the
 * cursor. selectMove edits Tile pathType bits as the path grows or shrinks, and checkErase decides
 * bWin. All state is static, so saveRecord and loadRecord can snapshot it through Record.
 */
public class Engine {
	static byte state;
	static final byte STATE_INIT_GAME=0;
	static final byte STATE_FREE_MOVE=1;
	static final byte STATE_SELECT_MOVE=2;
	static final byte STATE_ROTATE=3;
	static final byte STATE_ERASE=4;
	static final byte STATE_END=5;
	static boolean bWin;
	static Tile[][] mapArray;
	static byte mapWidth,mapHeight;
	static int[] mapCoord=new int[2];
	static byte[] cursor=new byte[2];
	static byte animateType,animateFrame;
	/**
	 * Tick counts by animateType: 0 is rotate, 1 is erase, 2 is the losing end and 3 is the
	 * winning end.
	 */
	static final byte[] ANIMATE_COUNT={7,8,10,30};

	static Record record;
	static final int run(){
		int result=0;
		switch(state){
		case STATE_INIT_GAME:
		break;
		case STATE_FREE_MOVE:
			// The order left, right, up, down matches selectMove directions 0 to 3.
			if(MainCanvas.isKeyPressed(MainCanvas.KF_LEFT, true)&&cursor[0]>0){
				cursor[0]--;
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_RIGHT, true)&&cursor[0]<mapWidth-1){
				cursor[0]++;
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_UP, true)&&cursor[1]>0){
				cursor[1]--;
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_DOWN, true)&&cursor[1]<mapHeight-1){
				cursor[1]++;
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_OK, false)){
				// All four bits mark the start tile of the path that selectMove then extends.
				mapArray[cursor[0]][cursor[1]].mask((byte)(Tile.UP_MASK|Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
				state=STATE_SELECT_MOVE;
			}
		break;
		case STATE_SELECT_MOVE:
			if(MainCanvas.isKeyPressed(MainCanvas.KF_LEFT, true)){
				selectMove(0);
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_RIGHT, true)){
				selectMove(1);
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_UP, true)){
				selectMove(2);
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_DOWN, true)){
				selectMove(3);
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_OK, false)){
				setAnimate(0);
				state=STATE_ROTATE;
			}
			else if(MainCanvas.isKeyPressed(MainCanvas.KF_POUND, false)){
				// Pound abandons the path: every tile is reset and the cursor stays where the path
				// ended.
				for(int i=0;i<mapWidth;i++){
					for(int j=0;j<mapHeight;j++){
						mapArray[i][j].reset();
					}
				}
				state=STATE_FREE_MOVE;
			}
		break;
		case STATE_ROTATE:
			// This is a pre-decrement, so a count of 7 rotates the tiles on the seventh tick.
			if(--animateFrame==0){
				for(int i=0;i<mapWidth;i++){
					for(int j=0;j<mapHeight;j++){
						mapArray[i][j].rotate();
					}
				}
				// Only bWin, which checkErase sets, picks the ending below.
				checkErase();
				setAnimate(1);
				state=STATE_ERASE;
			}
		break;
		case STATE_ERASE:
			if(--animateFrame==0){
				if(bWin){
					setAnimate(3);
				}
				else{
					setAnimate(2);
				}
				state=STATE_END;
				if(MainCanvas.nGameStatus==MainCanvas.STATUS_GAMEPLAY){
					GameUtils.stopMusic(1);
					if(bWin) GameUtils.playMIDI(2, 1);
				}
			}
		break;
		case STATE_END:
			// This is a post-decrement, so an ending lasts its count plus one tick, which is 31
			// for a win. After a win in gameplay, the decrement is undone while tune 2 still
			// plays, so the ending waits.
			if(animateFrame--==0){
				if(bWin){
					if(MainCanvas.nGameStatus==MainCanvas.STATUS_GAMEPLAY){
						if(GameUtils.isPlaying(2)){
							animateFrame++;
							break;
						}
					}
					result=1;
				}
				else{
					result=-1;
				}
			}
		break;
		}
		return result;
	}
	static final void setAnimate(int type){
		animateType=(byte) type;
		animateFrame=ANIMATE_COUNT[animateType];
	}
	// direction: 0 left, 1 right, 2 up, 3 down
	static final boolean selectMove(int direction){
		switch(direction){
		case 0:
			if(cursor[0]>0&&(mapArray[cursor[0]-1][cursor[1]].pathType&Tile.RIGHT_MASK)==0){
				// Example from a fresh start tile of 15: moving left, the start becomes 15&~4 = 11
				// and the neighbour 4|1|2 = 7. Moving right again passes since 11&4 = 0, clears
				// the neighbour to 0 and restores the start to 11|4 = 15.
				if (mapArray[cursor[0] - 1][cursor[1]].pathType != 0) {
					mapArray[cursor[0]][cursor[1]].unMask((byte)(Tile.UP_MASK|Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
					cursor[0]--;
					mapArray[cursor[0]][cursor[1]].mask(Tile.RIGHT_MASK);
				} else {
					mapArray[cursor[0]][cursor[1]].unMask(Tile.LEFT_MASK);
					cursor[0]--;
					mapArray[cursor[0]][cursor[1]].mask((byte)(Tile.LEFT_MASK|Tile.UP_MASK|Tile.DOWN_MASK));
				}
				MainCanvas.keyPressCount++;
				return true;
			}
		break;
		case 1:
			if(cursor[0]<mapWidth-1&&(mapArray[cursor[0]+1][cursor[1]].pathType&Tile.LEFT_MASK)==0){
				if(mapArray[cursor[0]+1][cursor[1]].pathType!=0){
					mapArray[cursor[0]][cursor[1]].unMask((byte)(Tile.UP_MASK|Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
					cursor[0]++;
					mapArray[cursor[0]][cursor[1]].mask(Tile.LEFT_MASK);					
				}
				else {
					mapArray[cursor[0]][cursor[1]].unMask(Tile.RIGHT_MASK);
					cursor[0]++;
					mapArray[cursor[0]][cursor[1]].mask((byte)(Tile.RIGHT_MASK|Tile.UP_MASK|Tile.DOWN_MASK));
				}
				MainCanvas.keyPressCount++;
				return true;
			}
		break;
		case 2:
			if(cursor[1]>0&&(mapArray[cursor[0]][cursor[1]-1].pathType&Tile.DOWN_MASK)==0){
				if(mapArray[cursor[0]][cursor[1]-1].pathType!=0){
					mapArray[cursor[0]][cursor[1]].unMask((byte)(Tile.UP_MASK|Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
					cursor[1]--;
					mapArray[cursor[0]][cursor[1]].mask(Tile.DOWN_MASK);					
				}
				else {
					mapArray[cursor[0]][cursor[1]].unMask(Tile.UP_MASK);
					cursor[1]--;
					mapArray[cursor[0]][cursor[1]].mask((byte)(Tile.UP_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
				}
				MainCanvas.keyPressCount++;
				return true;
			}
		break;
		case 3:
			if(cursor[1]<mapHeight-1&&(mapArray[cursor[0]][cursor[1]+1].pathType&Tile.UP_MASK)==0){
				if(mapArray[cursor[0]][cursor[1]+1].pathType!=0){
					mapArray[cursor[0]][cursor[1]].unMask((byte)(Tile.UP_MASK|Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
					cursor[1]++;
					mapArray[cursor[0]][cursor[1]].mask(Tile.UP_MASK);					
				}
				else {
					mapArray[cursor[0]][cursor[1]].unMask(Tile.DOWN_MASK);
					cursor[1]++;
					mapArray[cursor[0]][cursor[1]].mask((byte)(Tile.DOWN_MASK|Tile.LEFT_MASK|Tile.RIGHT_MASK));
				}
				MainCanvas.keyPressCount++;
				return true;
			}
		break;
		}
		return false;
	}
	/**
	 * Skips the one-cell border: with mapWidth 6 it compares columns 1 to 4 of rows 1 to
	 * mapHeight-2. A row of equal types is flagged for erasing, and any unequal row clears bWin.
	 * Returns whether any row matched.
	 */
	static final boolean checkErase(){
		bWin=true;
		boolean bEraseCheck=false;
		for (int j = 1; j < mapHeight-1; j++) {
			byte tileType = mapArray[1][j].type;
			boolean bRowMatch = true;
			for (int i = 2; i < mapWidth-1; i++) {
				if (tileType != mapArray[i][j].type) {
					bRowMatch = false;
					bWin = false;
					break;
				}
			}
			if (bRowMatch) {
				for(int i=1;i<mapWidth-1;i++){
					mapArray[i][j].Erase();
				}
				bEraseCheck=true;
			}
		}
		return bEraseCheck;
	}
	/**
	 * Skips earlier entries by their 3-byte lengths and drops this entry's length. It then reads
	 * width, height and the tile types column by column.
	 */
	static final void loadGame(int level){
		try {
			if (mapArray != null) {
				mapArray=null;
				System.gc();
			}
			GameUtils.fileOpen(GameUtils.MAP_FILE_INDEX);
			GameUtils.skipFile(level);
			GameUtils.readInt(GameUtils.dis, 3);
			mapWidth = (byte) GameUtils.dis.read();
			mapHeight = (byte) GameUtils.dis.read();
			mapArray = new Tile[mapWidth][mapHeight];
			for (int i = 0; i < mapWidth; i++) {
				for (int j = 0; j < mapHeight; j++) {
					mapArray[i][j] = new Tile((byte) GameUtils.dis.read());
				}
			}
			GameUtils.fileClose();
			// Centres the board: with mapWidth 6, the x offset is (8-6)*13/2 = 13 pixels.
			// GAMEMAP_COORD has one row per chapter.
			mapCoord[0] = MainCanvas.GAMEMAP_COORD[level/MainCanvas.LEVEL_PER_ZHANG][0]+(8-mapWidth)*Tile.TILE_WIDTH/2;
			// The same centring on 11 rows, using the tile width: mapHeight 9 gives (11-9)*13/2 =
			// 13.
			mapCoord[1] = MainCanvas.GAMEMAP_COORD[level/MainCanvas.LEVEL_PER_ZHANG][1]+(11-mapHeight)*Tile.TILE_WIDTH/2;
			// This is the top-left inner cell, the first one checkErase compares.
			cursor[0] = cursor[1] = 1;
			animateType = 0;
			// Reached only if every read succeeded; an exception leaves state unchanged.
			state = STATE_FREE_MOVE;
		} catch (Exception e) {
		}
	}
	
	static final void saveRecord(){
		record=new Record();
	}
	static final void loadRecord(){
		// Needs saveRecord first; record is dropped afterwards, so a snapshot restores once.
		state=record.state;
		animateType=record.animateType;
		animateFrame=record.animateFrame;
		bWin=record.bWin;
		mapWidth=record.mapWidth;mapHeight=record.mapHeight;
		mapArray=new Tile[mapWidth][mapHeight];
		System.arraycopy(record.mapArray,0,mapArray,0,mapArray.length);
		System.arraycopy(record.mapCoord,0,mapCoord,0,mapCoord.length);
		System.arraycopy(record.cursor,0,cursor,0,cursor.length);
		record=null;
	}
	static final void restartGame() {
		// resume clears bErase and flips types 0 and 1 on tiles that have path bits. The bits
		// stay, and play returns to path selection.
		for (int i = 0; i < mapWidth; i++) {
			for (int j = 0; j < mapHeight; j++) {
				mapArray[i][j].resume();
			}
		}
		animateType = 0;
		state = STATE_SELECT_MOVE;
	}
	
}
