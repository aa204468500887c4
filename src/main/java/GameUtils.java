/*
 * Gathers shared helpers: key and screen constants, an image cache, packed resource file reads,
 * sound calls, text loading and wrapping, record store access and drawing. The image cache keeps
 * Image objects in images and links them in a doubly linked list by use, from least recent at
 * header to most recent at tail. loadImage evicts from header while free memory is below LOW_MEM.
 * Resource reads share the static dis stream, so fileOpen must come before skipFile, readInt or
 * loadFile, and fileClose after them.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameUtils {
	public static final int
		KEY_UP_ARROW = -1,
		KEY_DOWN_ARROW = -2,
		KEY_LEFT_ARROW = -3,
		KEY_RIGHT_ARROW = -4,
		KEY_SOFT1 = -6,
		KEY_SOFT2 = -7,
		KEY_SOFT3 = -5,
		SCREEN_WIDTH = 176,
		SCREEN_HEIGHT = 208,
		MAP_FILE_INDEX = 0;
	
	
	/**
	 * Set once at class load to two fifths of the heap size at that time; a heap of 1,000,000
	 * bytes gives 400,000.
	 */
	public static final long LOW_MEM = 
		Runtime.getRuntime().totalMemory() * 2L / 5L;

	public static Image[] images;
	public static byte[][] imgIndex; //通过imgIndex[i][1]（后继）与imgIndex[i][0]（前驱）构造已加载图片的双向链表，header为表头，tail为表尾
	private static byte header;
	private static byte tail;
	/*************************************************************
	 * description:<BR>
	 * initImageIndex use for init images data and the image link list.<BR>
	 * 
	 * parameter: imgCount is the sum of images in the game<BR>
	 * return: void<BR>
	 *************************************************************/
	public static void initImageIndex(int imgCount){
		
		images = new Image[imgCount];
		
		imgIndex = new byte[imgCount][2];
		
		// -1 marks an empty list, and each link starts pointing at its own index. Indexes are
		// bytes, so imgCount must stay under 128.
		tail = -1;
		header = -1;
		for (byte i = 0; i < imgCount; ++i) {
		 for (byte j = 0; j < imgIndex[0].length; ++j) {
			imgIndex[i][j] = i;
		 }
		}
	}
	
	
	/*************************************************************
	 * description:<BR>
	 * loads the listed images; the first image of the list is never released
	 * while making room for the others
	 * 
	 * parameter: the request images list
	 * return: void<BR>
	 *************************************************************/
	public static void loadImages(byte[] imgs){
		int count=imgs.length;
		for(int i=0;i<count;i++)
		{
			loadImage(imgs[i],imgs[0]);
		}
	}
	public static void loadImages(byte[] imgs,int currentFrame,int totalFrame,byte startImage){
		int count=imgs.length;
		// Loads one slice per call so a list spreads over totalFrame calls: with 10 images and 4
		// frames, frames 0 to 3 load indexes 0-1, 2-4, 5-6 and 7-9.
		for(int i=currentFrame*count/totalFrame;i<(currentFrame+1)*count/totalFrame;i++)
		{
			loadImage(imgs[i],startImage);
		}
	}
	private static void loadImage(byte imgID, byte start) {
		if (imgID >= images.length)
			return;//表示参数确实无效
		if (images[imgID] != null) {//image has been loaded
			if(tail!=imgID){//要留意的是：tail，header，两个指针可能同时都指向同一个图片下标值
				//将该图片从链表中摘出，移到表尾
				if(header==imgID)
					header=imgIndex[imgID][1];
				else{
					imgIndex[imgIndex[imgID][0]][1]=imgIndex[imgID][1];
					imgIndex[imgIndex[imgID][1]][0]=imgIndex[imgID][0];
				}
				
				imgIndex[tail][1]=imgID;
				imgIndex[imgID][0]=tail;
				tail=imgID;
			}
		} else {
			// Eviction stops when memory suffices, the list empties or header reaches start, so
			// start and every image after it survive.
			while (Runtime.getRuntime().freeMemory() < LOW_MEM
					 && header != -1 && header != start) { // release images from the head, but never the start image
				images[header] = null;
				System.gc();
				if (header != tail){
					header = imgIndex[header][1];
				}
				else {
					tail = -1;
					header = -1;
				}
			}

			try {
				// A failed load is swallowed; images[imgID] stays null and the index is still
				// linked at tail below.
				images[imgID] = Image.createImage("/" + imgID + ".png");
			} catch (Exception e) {

			}
			// An empty list makes this image both header and tail.
			if (header == -1)
				tail=header=imgID;
			else{
				imgIndex[tail][1]=imgID;
				imgIndex[imgID][0]=tail;
				tail=imgID;
			}
		}
	}
	public static void releaseImage(byte imgID) {
		if (imgID >= images.length)
			return;//表示参数确实无效
		if (images[imgID] != null) {//image has been loaded
			if(tail!=imgID){//要留意的是：tail，header，两个指针可能同时都指向同一个图片下标值
				if(header==imgID)
					header=imgIndex[imgID][1];
				else{
					imgIndex[imgIndex[imgID][0]][1]=imgIndex[imgID][1];
					imgIndex[imgIndex[imgID][1]][0]=imgIndex[imgID][0];
				}
			}
			else if (header == imgID) {//表中只有这一张图片
				header = tail = -1;
			}
			else {//当前的图片下标值为tail表尾。
				// The predecessor becomes tail with its successor pointing to itself, as after
				// initImageIndex.
				imgIndex[imgIndex[imgID][0]][1]=imgIndex[imgID][0];
				tail=imgIndex[imgID][0];
			}
			images[imgID]=null;
			System.gc();//释放内存；清除图片内存区域
		}}
	/**当前打开的数据文件流**/
	public static InputStream dis = null;
	
	/*********************************************
	 * 功能： 指定读取某个数据文件
	 * 输入参数： 文件号
	 * 输出参数： 无
	 * 返回值： 无
	 ********************************************/
	public static void fileOpen(int i) {
		try {
			// Only one resource stream is open at a time; the previous one is closed.
			if (dis != null) {
				dis.close();
			}
			dis = "".getClass().getResourceAsStream(
					"/" + i + ".bin");
		} catch (Exception e) {
		}
	}
	
	/*********************************************
	 * 功能： 关闭当前所选择的数据文件
	 * 输入参数： 无
	 * 输出参数： 无
	 * 返回值： 无
	 ********************************************/
	final static void fileClose() {
		if (dis != null) {
			try {
				dis.close();
				dis = null;
			} catch (Exception e) {
			}
		}
	}
	
	/*********************************************
	 * 功能： 跳过当前所选择的数据文件
	 * 输入参数： 跳过文件的数量
	 * 输出参数： 无
	 * 返回值： 无
	 ********************************************/
	final static void skipFile(int i) {
		try {
			while (i > 0) {
				// Each entry starts with a 3-byte little-endian length; the loop skips i entries.
				int count = readInt(dis, 3);
				dis.skip(count);
				i--;
			}
		} catch (Exception e) {
		}
	}
	
	/*********************************************
	 * 功能： 读取当前已选择的数据文件中的数据
	 * 输入参数： 无
	 * 输出参数： 无
	 * 返回值： 读取到的数据
	 ********************************************/
	final static byte[] loadFile() {
		// Reads one length-prefixed entry at the current position and returns null if that fails.
		byte[] readData = null;
		try {
			int count = readInt(dis, 3);
			readData = new byte[count];
			dis.read(readData);
		} catch (Exception e) {
		}
		return readData;
	}
	
	/*********************************************
	 * 功能： 读取int型数据
	 * 输入参数： 读取参数，缓存流，读取字节数
	 * 输出参数： 无
	 * 返回值： 读取到的数据
	 ********************************************/
	final static int readInt(InputStream is, int count) {
		// Reads count bytes, from 1 to 4, little-endian: bytes 0x10, 0x02, 0x00 give 16 + 2*256 =
		// 528. An exception returns -1.
		int cell = 0;
		try {
			cell = is.read();
			if (count > 1)
				cell += is.read() << 8;
			if (count > 2)
				cell += is.read() << 16;
			if (count > 3)
				cell += is.read() << 24;
		} catch (Exception ex) {
			ex.printStackTrace();
			cell = -1;
		}
		return cell;
	}
	
	
	/******************************************************************************************************
	 * Music
	 *******************************************************************************************************/
	static int pausedPlayer = -1;
	static boolean isSound;

	static final void initMIDI(int count) {
	}


	static final void initWAV(int count) {
	}
	static final void loadSoundMIDI(int i) {
	}
	static final void loadSoundWav(int i) {}
	
	static final void playMIDI(int j, int loopcount) {
	}

	static final boolean isPlaying(int j) {
		return false;
	}

	static final void playWAV(int j) {
	}
	
	static final void stopMusic(int j) {
	}
	
	static final void pauseMusic() {
	}
	
	static final void restartMusic() {
	}
	
	
	
	
	/*************************************************************
	 * 初始化文字内容所在的数据文件
	 *************************************************************/
	static String[] stringResource;

	static final void initStringResources() {
		try{
			// s.bin holds an int count, then for each string an int length and that many chars.
			DataInputStream dis = new DataInputStream("a".getClass().getResourceAsStream("/s.bin"));
			int num = dis.readInt();
			stringResource = new String[num];
			for(int i = 0;i<num;i++){
				stringResource[i] = readString(dis);
			}
			dis.close();
		}catch(IOException e){
			// An IOException restarts the whole read from the start of the file.
			GameUtils.initStringResources();
		}
	}

	public static final String readString(DataInputStream dis) throws IOException{
		int n = dis.readInt();
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i<n;i++){
			// readChar takes two bytes per character, so a string of n chars uses 4 + 2n bytes.
			sb.append(dis.readChar());
		}
		return sb.toString();
	}
	/*************************************************************
	 * 文字换行算法
	 *************************************************************/
	static String[] line = new String[20];
	static int lineCount;

	/**
	 * Splits str into line[0..lineCount-1], each at most charWidth pixels wide in FONT_DEFAULT. A
	 * backtick forces a break and is dropped. A character that would overflow starts the next
	 * line, and line holds at most 20 lines.
	 */
	static void addString(String str, int charWidth){
		lineCount = 0;
		int nfirst = 0;
		int nLen = 0;
		StringBuffer sb = new StringBuffer();
		while (nfirst + nLen < str.length()){
			if (str.charAt(nfirst + nLen) == '`'){
				line[lineCount++] = sb.toString();
				sb.delete(0, sb.length());
				nLen++;
				nfirst += nLen;
				nLen = 0;
			}else if (MainCanvas.FONT_DEFAULT.substringWidth(str, nfirst, nLen + 1) <= charWidth){
				sb.append(str.charAt(nfirst + nLen));
				nLen++;
			}else{   
				line[lineCount++] = sb.toString();
				sb.delete(0, sb.length());
				// The overflowing character is not consumed; it is measured again as the first of
				// the new line.
				nfirst = nfirst + nLen;
				nLen = 0;
			}
		}
		// Emits the last partial line; a trailing backtick adds no empty line after it.
		if (sb.length() > 0){
			line[lineCount++] = sb.toString();
		}
		sb = null;
	}
	
	
	/*************************************************************
	 * 方法内容：RecordStore读写工具方法
	 *************************************************************/
	public static byte[] readSram(String recordStoreName){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(recordStoreName, false);
			// Reads only record 1; any failure, including a missing store, returns null.
			byte[] temp = rs.getRecord(1);
			rs.closeRecordStore();
			return temp;
		}catch (Exception e){ 
			try{ if (rs != null) rs.closeRecordStore(); }catch (Exception e2){ }
		}
		return null;
	}

	/**
	 * Keeps a single record with ID 1. A failed write is dropped, and the store is closed.
	 */
	public static void writeSram(String recordName, byte[] data){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(recordName, true);
			// A new store's first record gets ID 1, the ID that later writes overwrite.
			if (rs.getNumRecords() == 0){
				rs.addRecord(data, 0, data.length);
			}else{
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e){ 
			try{ if (rs != null) rs.closeRecordStore(); }catch (Exception e2){ }
		}
	}
	
	
	/*************************************************************
	 * 方法内容：用mark对image进行翻转或旋转
	 *************************************************************/
	public static final void drawImage(Graphics g, byte index, int x, int y, int anchor, int mark)
	{
		// Any value but 1 to 4 draws unflipped through plain Graphics.
		switch(mark)
		{
		case 1:
			mark=DirectGraphics.FLIP_HORIZONTAL;//水平翻转
			break;

		case 2:
			mark=DirectGraphics.FLIP_VERTICAL;//垂直翻转
			break;

		case 3:
			mark=DirectGraphics.ROTATE_180;//旋转180度
			break;

		case 4:
			mark=DirectGraphics.ROTATE_90;//旋转90度
			break;

		default:
			mark= 0;
			break;
		}
		if( mark==0){
			g.drawImage(images[index], x, y, anchor);
		}else{			
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(images[index], x, y, anchor, mark);
		}
	}
	/*************************************************************
	 * 方法内容：按源区域剪切绘制图片
	 * Inputs :src,dest ,width,height
	 *************************************************************/
	public static final void drawClip(Graphics g, byte index, int x_src, int y_src, int width,
			int height,int x_dest,int y_dest,int anchor){
		
	        // Draws the width by height window whose top-left is (x_src, y_src) in the image at
	        // (x_dest, y_dest). With a top-left anchor, source (26, 0) and destination (50, 40),
	        // the image is drawn at (24, 40).
	        int oldWidth = g.getClipWidth();
	        int oldHeight = g.getClipHeight();
	        g.setClip(x_dest, y_dest, width, height);//防止超出指定矩形区域
	        g.clipRect(x_dest, y_dest, width, height); //clip相当于设置一个目标区域的矩形进行相交运算	       	        
	        g.drawImage(images[index], x_dest-x_src , y_dest-y_src, anchor); //定位绘制时，相当于把点定位到屏幕的左上角，所以减去余数，回到新的坐标体系中。
	        // The restored clip starts at (0, 0) and keeps only the old size.
	        g.setClip(0,0,oldWidth,oldHeight);//恢复剪切区域
		
	}
	
	/*************************************************************
	 * 方法内容：用指定颜色填充矩形区域
	 *************************************************************/
	public static final void fillPolygon(Graphics g,int x,int y,int width,int height,int color){
			// Drops the top byte, so an ARGB value such as 0xFF336699 sets 0x336699.
			g.setColor(color & 0xffffff);
			g.fillRect(x, y, width, height);
	}

}
