/*
 * Runs the whole game's screen flow on a full-screen MIDP canvas. One background thread ticks at
 * about ten frames per second: each tick calls gameLogic to advance the current status, then
 * repaints synchronously, and paint draws whichever status is active. Every screen change goes
 * through enterStatus, which resets the frame counter, patches and loads that status's image list
 * and sets its starting selection. Key events only record the latest key flag in keyState, which
 * the tick consumes through isKeyPressed and Cursor_UD. The puzzle lives in Engine: this class
 * reads Engine's map, cursor and state to draw and calls its run method each play frame. Progress
 * is written by SaveData and read back by loadData.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas
    extends FullCanvas
    implements Runnable {

  /**
   * Target frame rate; run waits until 1000 / framePerSec = 100 ms have passed since the start of
   * each frame.
   */
  final static int framePerSec = 10;
  /**
   * Set by enterStatus when pausing, so that the next paint redraws the board once under the
   * overlay colour; paint then clears it, and later pause frames draw only the menu images.
   */
  static boolean paintFlag;
  /**
   * Condition of the main loop. It becomes true only after loadData. Choosing exit clears it,
   * which ends the loop so that run saves and destroys the app. showNotify also checks it, so
   * music is restarted only once the loop has begun.
   */
  static boolean isRunning = false;
  /**
   * Reset to 0 by every enterStatus and incremented at the start of each gameLogic call, so the
   * first tick in a status sees 1; both logic and paint time their animations and transitions from
   * it.
   */
  public static int nFrameCount = 0;

  /**
   * Highlighted item, or the page index, on the active screen; its meaning depends on nGameStatus
   * and its valid range is set by each Cursor_UD call.
   */
  public static int select_mode;
  /**
   * Slot 0 holds the main menu choice, 1 the game menu, 2 the pause menu, 3 the chosen chapter,
   * and 4 which half (0 or 1) of that chapter's ten levels is listed.
   */
  public static int[] menu_pointer = new int[5]; //保存上次菜单的选择项

  /**
   * Set while the app is hidden; run then skips logic and repainting but still keeps the frame
   * pacing.
   */
  public static boolean bInterrupt;
  public static int currentLevel; //当前进度应该是从1～50，为了方便数组访问改为0～49
  /**
   * Limits which chapters and levels the selection screens offer; continuous play raises it as
   * levels are won, but loadData forces it to 49.
   */
  public static int maxLevel; //最大进度
  /**
   * Level index handed to Engine.loadGame. In continuous mode it follows currentLevel. It also
   * picks the chapter's path colour, backdrop images and progress cells.
   */
  public static int selectLevel; //选定关卡，单关模式用
  /**
   * Dividing a level index by this gives its chapter, and the remainder gives its position in the
   * chapter; for example, level 23 is chapter 2, position 3, shown as "3 - 4" on the loading
   * screen.
   */
  public static final int LEVEL_PER_ZHANG = 10;

  /**
   * One flag per chapter. It is set when the chapter intro is shown, so continuous play shows each
   * intro only once, and it is kept by SaveData.
   */
  public static boolean[] bPreface = new boolean[5]; //是否播放过章节前导动画

  public static byte nGameMode; //游戏模式，0：连贯 1：单关
  //游戏状态
  public static byte nGameStatus;
  /**
   * Screen to return to from help, the tutorial, about, credits and the sound setting; each caller
   * sets it before entering those screens.
   */
  public static byte backStatus;
  /**
   * Status values double as row indexes into Images, so the order of these constants must match
   * the order of the rows in that table.
   */
  final static byte STATUS_LOGO = 0; //logo
  final static byte STATUS_ISSOUND = 1; //是否有声音
  final static byte STATUS_SPLASH = 2; //splash
  final static byte STATUS_MAINMENU = 3; //主菜单
  final static byte STATUS_GAMEMENU = 4; //游戏菜单
  final static byte STATUS_HELP = 5; //帮助
  final static byte STATUS_ABOUT = 6; //关于程序的介绍
  final static byte STATUS_EXIT = 7; //退出游戏
  final static byte STATUS_ZHIZUO = 8; //制作人
  final static byte STATUS_SOUND = 9; //设置声音状态
  final static byte STATUS_PREFACE = 10;
  final static byte STATUS_GAMEPLAY = 11; //游戏进行中
  final static byte STATUS_GAMEPAUSE = 12; //游戏暂停状态
  final static byte STATUS_GAMERESTART = 13; //游戏重新开始选择
  final static byte STATUS_GAMESUM = 14; //每应过关状态下的总结画面，也同时处理过关过程
  final static byte STATUS_GAMEMAP = 15; //通关动画和地图动画
  final static byte STATUS_GAMEEXIT = 16; //游戏退出选择状态
  public final static byte STATUS_SWITCH_ZHANG = 17; //选择章节状态
  public final static byte STATUS_SWITCH_LEVEL = 18; //选择关卡状态
  final static byte STATUS_EDU = 19; //进入教学
  final static byte STATUS_ISEDU = 20; //询问是否进入教学模式
  final static byte STATUS_ENTERMENU = 21; //进入菜单过程
  final static byte STATUS_LOADING = 22; //游戏加载状态
  final static byte STATUS_GAMELOADING = 23; //游戏加载状态

  //各状态下要加载的图片索引
  final static byte INDEX_UI = 55;
  final static byte INDEX_CHAR = 68;
  final static byte INDEX_SCENE = 73;
  /**
   * First index of a block of six images per chapter; adjustImageIndex adds chapter × 6 to reach a
   * chapter's block.
   */
  final static byte INDEX_SCENE_ZHANG = 87;
  /**
   * One row per status, in the order of the STATUS_ values; enterStatus loads the row of the
   * status it enters. paint refers to images by slot position within a row, so reordering a row
   * changes what is drawn. adjustImageIndex overwrites some slots before loading: slots 5–6 for
   * the preface, 8–13 for play and pause, 4–8 for the summary, and 5–6 for game loading.
   */
  public static byte[][] Images = {
      {117, 125}, //logo
      {}, //iissound
      {67, 42}, //splash

      {65, 56, 58, 40, 39, 14, 47, 15, 43}, //mainmenu
      {65, 57, 66, 16}, //游戏菜单
      {INDEX_SCENE, INDEX_SCENE + 1, INDEX_SCENE + 2, INDEX_SCENE + 3,
      INDEX_SCENE + 4, INDEX_SCENE + 5, INDEX_SCENE + 6, INDEX_SCENE + 7, 87, 88,
      89, 90, INDEX_SCENE + 8, INDEX_SCENE + 9, INDEX_SCENE + 10}, //帮助
      {65, 57, 66, 12, 52, 118, 119}, //关于程序
      {65, 57, 66, 46}, //退出游戏
      {65, 57, 66, 12, 52, 120, 121, 122, 123}, //制作人
      {65, 57, 66, 37}, //音效选择
      {65, 57, 66, 12, 50, 17, 18}, //前导
      {INDEX_SCENE, INDEX_SCENE + 1, INDEX_SCENE + 2, INDEX_SCENE + 3,
      INDEX_SCENE + 4, INDEX_SCENE + 5, INDEX_SCENE + 6, INDEX_SCENE + 7, 87, 88,
      89, 90, 91, 92, 41, 38, INDEX_SCENE + 8, INDEX_SCENE + 9, INDEX_SCENE + 10,
      INDEX_SCENE + 11, INDEX_SCENE + 12, INDEX_SCENE + 13}, //游戏进行中
      {INDEX_SCENE, INDEX_SCENE + 1, INDEX_SCENE + 2, INDEX_SCENE + 3,
      INDEX_SCENE + 4, INDEX_SCENE + 5, INDEX_SCENE + 6, INDEX_SCENE + 7, 87, 88,
      89, 90, 91, 92, 41, 38, INDEX_SCENE + 8, INDEX_SCENE + 9, INDEX_SCENE + 10,
      INDEX_SCENE + 11, INDEX_SCENE + 12, INDEX_SCENE + 13, 59, 66, 124}, //游戏暂停
      {54, 66}, //重新开始选择
      {65, 57, 66, 12, 50, 60, 19, 20, 19}, //过关总结
      {65, 57, 66, INDEX_UI, 50, INDEX_CHAR, 69, 70, 71, 72}, //地图动画
      {65, 57, 66, 45}, //游戏退出选择
      {65, 57, 66, 49, 48, 1, 2, 3, 4, 5}, //选择章节
      {65, 57, 66, 11, 12, 49, 13, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 48}, //选择关卡
      {INDEX_SCENE, INDEX_SCENE + 1, INDEX_SCENE + 2, INDEX_SCENE + 3,
      INDEX_SCENE + 4, INDEX_SCENE + 5, INDEX_SCENE + 6, INDEX_SCENE + 7, 87, 88,
      89, 90, INDEX_SCENE + 8, INDEX_SCENE + 9, INDEX_SCENE + 10}, //教学
      {}, //询问是否进入教学
      {65, 56, 58, 40}, //进入菜单过程
      {INDEX_UI, INDEX_CHAR, 69, 70, 71, 72}, //加载
      {INDEX_CHAR, 69, 70, 71, 72, INDEX_SCENE_ZHANG, INDEX_SCENE_ZHANG + 1}, //游戏加载
  };

  /**
   * Top-left position of the main-menu highlight for each of the six items, indexed by
   * select_mode.
   */
  final static int[][] MENUCOORD = {
      {77, 47},
      {108, 64},
      {108, 96},
      {77, 114},
      {47, 96},
      {47, 64}
  };
  //各章剧情图片的起始索引和页数
  final static int[][] GUT = {
      {17, 4},
      {21, 3},
      {24, 4},
      {28, 4},
      {32, 5}
  };

  /**
   * Image indexes passed directly to drawImage. Row 0 (three frames) is used while a move is being
   * selected, and row 1 (five frames) at all other times.
   */
  final static byte[][] CURSOR_ANIMATION = {
      {76, 77, 78}, {79, 80, 81, 82, 83}};
  //角色动画帧序列
  final static byte[][] CHAR_ANIMATION = {
      {68, 68, 68, 69, 69, 70, 70, 69, 69, 70, 70, 68, 68, 68},
      {71, 71, 71, 72, 72, 72}
  };
  //各章地图路线：第0项为角色图片的翻转方式，其后依次为路径点的X、Y坐标
  //第7,8项为角色最终停留的X、Y坐标
  final static int[][] MAP_COORD = {
      {0, 51, 79, 69, 80, 87, 90, 105, 103},
      {1, 105, 102, 85, 106, 65, 104, 45, 105},
      {0, 45, 105, 53, 121, 58, 137, 69, 158},
      {0, 69, 158, 80, 147, 91, 142, 102, 137},
  };
  /**
   * Width and height of one progress cell cut from the progress strip; the cell for chapter
   * position p starts at x = p × 32, so position 3 starts at x = 96.
   */
  final static int[] PROCESS_CUT = {32, 61};
  //各关进度图片在屏幕上的绘制坐标
  final static int[][][] PROCESS
      = {
      {
      {6, 33}, {7, 44}, {6, 54}, {10, 66}, {3, 69}, {9, 80}, {4, 91}, {6, 104},
      {8, 114}, {6, 123}
      }, {
      {-3, 32}, {-6, 41}, {-7, 60}, {6, 59}, {-7, 64}, {12, 76}, {-1, 73},
      {-11, 79}, {-4, 88}, {0, 116}
      }, {
      {8, 136}, {3, 122}, {6, 108}, {16, 88}, {-7, 96}, {-7, 70}, {1, 70},
      {1, 53}, {1, 44}, {8, -12}
      }, {
      {8, 44}, {17, 53}, {9, 49}, {-3, 73}, {2, 64}, {-4, 48}, {3, 89},
      {2, 71}, {11, 120}, {3, 113}
      }, {
      {30, 143}, {32, 120}, {37, 120}, {35, 105}, {25, 87}, {110, 7}, {110, 1},
      {34, 77}, {31, 57}, {35, 30}
      }
  };
  /**
   * Indexed by (nGameStatus − STATUS_ABOUT) / 2: the about screen (6) uses entry 0 and the credits
   * screen (8) uses entry 1.
   */
  final static int[] PAGE_COUNT = {
      2, 2
  }; //关于界面和制作人界面的页数
  /**
   * Anchor shorthands: the first letter is the horizontal side (L, H for centre, R) and the second
   * the vertical side (T, C, B).
   */
  final static int anchorLT = Graphics.LEFT | Graphics.TOP;
  final static int anchorLC = Graphics.VCENTER | Graphics.LEFT;
  final static int anchorLB = Graphics.BOTTOM | Graphics.LEFT;
  final static int anchorHT = Graphics.TOP | Graphics.HCENTER;
  final static int anchorHC = Graphics.VCENTER | Graphics.HCENTER;
  final static int anchorHB = Graphics.BOTTOM | Graphics.HCENTER;
  final static int anchorRB = Graphics.BOTTOM | Graphics.RIGHT;
  final static int anchorRT = Graphics.TOP | Graphics.RIGHT;

  /**
   * Face 0 and style 0 are the system face and plain style in the MIDP Font API.
   */
  final static Font FONT_DEFAULT = Font.getFont(0, 0, Font.SIZE_SMALL);
  final static int FONT_HEIGHT = FONT_DEFAULT.getHeight();
  /**
   * Width of one full-width glyph, used as the column unit: text is wrapped at 10 × FONT_WIDTH and
   * centred by it.
   */
  final static int FONT_WIDTH = FONT_DEFAULT.stringWidth("我");

  /**
   * Latest key flag, or KF_NOKEY. keyPressed sets it, releasing the same key clears it, and a
   * non-repeat isKeyPressed consumes it.
   */
  public static int keyState = 0;
  /**
   * Counts polls of a held key in repeat mode so that a held direction acts on every other tick;
   * each new press resets it to 0.
   */
  public static byte repeatBuffer;
  /**
   * doEdu resets this to 0 when a step advances, and tutorial step 10 advances once it equals 5.
   */
  static int keyPressCount;
//标准按键
  public final static byte KF_NOKEY = -1;
  /**
   * Internal key flags returned by getKeyFlag; KF_NOKEY means no key is held and KF_ANYKEY stands
   * for any key without its own flag.
   */
  public final static byte KF_SOFT1 = 10;
  public final static byte KF_SOFT2 = 11;
  public final static byte KF_DIAL = 12;
  public final static byte KF_POUND = 13;
  public final static byte KF_STAR = 14;
  public final static byte KF_UP = 15;
  public final static byte KF_LEFT = 16;
  public final static byte KF_RIGHT = 17;
  public final static byte KF_DOWN = 18;
  public final static byte KF_OK = 19;
  public final static byte KF_ANYKEY = 20;

  /**
   * Indexes both KEY_EDU and the string resource holding that step's text. Help starts at 0 and
   * ends on reaching 3; the tutorial starts at 3.
   */
  static byte eduStep; //教学步骤描述
  /**
   * After each step advances, this counts down five frames. During them doEdu ignores keys, and
   * drawEdu covers the text with black blocks that narrow by one fifth of a glyph each frame.
   */
  static int eduAnimateCount; //等待动画要播放的帧数
  /**
   * For each eduStep, the keys that advance it. There are 16 rows, for steps 0–15; step 10 is
   * handled by direction keys in doEdu rather than by its listed flag.
   */
  final static byte[][] KEY_EDU
      = {
      {KF_OK, KF_SOFT1}, {KF_OK, KF_SOFT1}, {KF_OK, KF_SOFT1}, {KF_RIGHT},
      {KF_DOWN}, {KF_LEFT}, {KF_UP}, {KF_OK}, {KF_POUND}, {KF_OK},{KF_ANYKEY}, {KF_OK},
      {KF_OK, KF_SOFT1}, {KF_OK, KF_SOFT1}, {KF_OK, KF_SOFT1}, {KF_OK, KF_SOFT1}
  };
  //提供输入的按键描述

  final static int[][] GAMEMAP_COORD = {
      {66, 40},
      {60, 46},
      {60, 45},
      {60, 46},
      {60, 45},
      {36, GameUtils.SCREEN_HEIGHT - 6 * FONT_HEIGHT - 104 - 4},
  };

  /**
   * Off-screen, screen-sized image holding the play backdrop and the progress cells already
   * earned. updateBuffer redraws it on entering play, and drawGame copies it first on every frame.
   */
  static Image buffer = Image.createImage(GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);

  /**
   * Makes the canvas the current display, prepares image and string resources, and sets the first
   * status before the game thread starts, so the thread's first tick already has a valid status
   * and loaded images.
   */
  public MainCanvas() {
    Display.getDisplay(GameMIDlet.instance).setCurrent(this);
    GameUtils.initImageIndex(126);
    GameUtils.initStringResources();

    enterStatus(STATUS_LOGO);
    new Thread(this).start();
  }

  /**
   * On return to the foreground, resumes only once the main loop is running: it clears the pause
   * of logic and painting and restarts music.
   */
  public final void showNotify() {
    if (isRunning) {
      bInterrupt = false;
      GameUtils.restartMusic();
    }
  }

  public final void hideNotify() {
    // Clears the held key so it is not seen as still down after the interruption. Play is paused
    // unless the level's result is showing.
    keyState = KF_NOKEY;
    bInterrupt = true;
    if (nGameStatus == STATUS_GAMEPLAY && Engine.state < Engine.STATE_END) {
      GameUtils.stopMusic(1);
      enterStatus(STATUS_GAMEPAUSE);
    }
    else {
      GameUtils.pauseMusic();
    }
  }

  /**
   * Ends the MIDlet directly, without the SaveData call that the normal exit path in run makes.
   */
  public static final void destoryApp() {
    GameMIDlet.instance.notifyDestroyed();
  }

  /**
   * run
   */
  public final void run() {
    // Any exception from a frame ends the inner loop, after which progress is still saved and the
    // app destroyed; the outer catch covers failures in that shutdown itself.
    try {
      Thread.yield();
      // Loads saved progress on this thread before the loop, so currentLevel, maxLevel and
      // bPreface are set before any menu uses them.
      loadData();

      isRunning = true;
      try {
        long frameStartTime;
        while (isRunning) {
          frameStartTime = System.currentTimeMillis();
          // While hidden, no logic or painting happens, but the loop keeps its pace and keeps
          // checking isRunning.
          if (!bInterrupt) {
            gameLogic();
            repaintGame();
          }
          // Yields until 100 ms have passed since the frame began; for example, a frame whose
          // logic and paint take 30 ms waits about 70 ms. A frame taking longer gets no wait, so
          // the game then runs slower than ten frames per second.
          while (System.currentTimeMillis() - frameStartTime <
                 1000 / framePerSec) {
            Thread.yield();
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
      SaveData();
      GameMIDlet.instance.destroyApp(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * serviceRepaints blocks until paint has finished, so logic and painting never overlap and each
   * paint sees the state left by one complete tick.
   */
  final void repaintGame() {
    repaint();
    serviceRepaints();
  }

  /**
   * Draws the current status from its row in Images by slot number. Most menu screens lay out slot
   * 0 at the top-left, slot 1 below it at y = 41, and the highlight and labels on top.
   */
  protected void paint(Graphics g) {
    g.setFont(FONT_DEFAULT);
    switch (nGameStatus) {
      case STATUS_LOGO:
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        // The logo shows slot 0 for the first ten frames, then slot 1, until gameLogic leaves
        // after frame 30.
        GameUtils.drawImage(g, Images[STATUS_LOGO][nFrameCount < 10 ? 0 : 1],
                            88, 104, anchorHC, 0);
        break;
      case STATUS_ISSOUND:
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        g.setColor(0xffffff);
        // Prompt in the centre, with the left and right soft-key labels in the bottom corners,
        // matching SOFT1/OK for yes and SOFT2 for no in gameLogic.
        g.drawString(GameUtils.stringResource[16], 88, 104, anchorHT);
        g.drawString(GameUtils.stringResource[17], 0, GameUtils.SCREEN_HEIGHT, anchorLB);
        g.drawString(GameUtils.stringResource[18], GameUtils.SCREEN_WIDTH,
                     GameUtils.SCREEN_HEIGHT, anchorRB);
        break;
      case STATUS_SPLASH:
        GameUtils.drawImage(g, Images[STATUS_SPLASH][0], 0, 0, anchorLT, 0);
        // Drawn only on even frames, so the prompt blinks on and off every 100 ms.
        if (nFrameCount % 2 == 0) {
          GameUtils.drawImage(g, Images[STATUS_SPLASH][1], 88, 203, anchorHB,
                              0);
        }
        break;
      case STATUS_MAINMENU:
        GameUtils.drawImage(g, Images[STATUS_MAINMENU][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[STATUS_MAINMENU][1], 24, 32, anchorLT, 0);
        // Highlight at MENUCOORD[select_mode]; slots 3–8 are the labels of the six items in the
        // same order, so the label of the highlighted item is shown below.
        GameUtils.drawImage(g, Images[STATUS_MAINMENU][2],
                            MENUCOORD[select_mode][0], MENUCOORD[select_mode][1],
                            anchorLT, 0);
        GameUtils.drawImage(g, Images[STATUS_MAINMENU][3 + select_mode],
                            90,
                            161, anchorHC,
                            0);
        break;
      case STATUS_HELP:
      case STATUS_EDU:
        drawEdu(g);
        break;
      case STATUS_EXIT:
      case STATUS_GAMEEXIT:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // Highlight at x 34 for item 0 or x 88 for item 1; enterStatus starts both exit screens on
        // item 1.
        GameUtils.drawImage(g, Images[nGameStatus][2], 34 + select_mode * 54,
                            110, anchorLT,
                            0);
        GameUtils.drawImage(g, Images[nGameStatus][3], 40, 70, anchorLT, 0);
        break;
      case STATUS_SOUND:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // Highlight at x 35 for item 0 (sound on) or x 83 for item 1.
        GameUtils.drawImage(g, Images[nGameStatus][2], 35 + select_mode * 48,
                            91,
                            anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][3], 44, 66, anchorLT, 0);
        break;
      case STATUS_ABOUT:
      case STATUS_ZHIZUO:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // Pages are slots 5 and 6, one for each of the two pages that PAGE_COUNT allows.
        GameUtils.drawImage(g, Images[nGameStatus][5 + select_mode], 85, 105, anchorHC,
                            0);
        GameUtils.drawImage(g, Images[nGameStatus][2], 85, 170, anchorHC, 0);
        // On the last page slot 4 is drawn instead of slot 3, at the same place over slot 2.
        if (select_mode == PAGE_COUNT[(nGameStatus - STATUS_ABOUT) / 2] - 1) {
          GameUtils.drawImage(g, Images[nGameStatus][4], 85, 170, anchorHC, 0);
        }
        else {
          GameUtils.drawImage(g, Images[nGameStatus][3], 85, 170, anchorHC, 0);
        }
        break;
      case STATUS_PREFACE:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // Slots 5 and 6 are the chapter's first two story pages, set by adjustImageIndex;
        // gameLogic leaves when select_mode reaches 2.
        GameUtils.drawImage(g, Images[nGameStatus][5 + select_mode], 36, 58, anchorLT,
                            0);
        GameUtils.drawImage(g, Images[nGameStatus][2], 85, 170, anchorHC, 0);
        if (select_mode == 0) {
          GameUtils.drawImage(g, Images[nGameStatus][3], 85, 168, anchorHC, 0);
        }
        else {
          GameUtils.drawImage(g, Images[nGameStatus][4], 85, 168, anchorHC, 0);
        }
        break;
      case STATUS_GAMESUM:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // Slot 5 and then slots 6–8 are the summary pages, filled in by adjustImageIndex for the
        // chapter just finished.
        GameUtils.drawImage(g, Images[nGameStatus][5 + select_mode], 36, 58, anchorLT,
                            0);
        GameUtils.drawImage(g, Images[nGameStatus][2], 85, 170, anchorHC, 0);
        // selectLevel already points at the next chapter's first level, so the finished chapter is
        // selectLevel / 10 − 1. For example, after level 9, selectLevel is 10, GUT[0] has 4 pages,
        // page index 2 shows the final marker, and gameLogic leaves when select_mode reaches 3.
        if (select_mode ==
            GUT[selectLevel / LEVEL_PER_ZHANG - 1][1] - 2) {
          GameUtils.drawImage(g, Images[nGameStatus][4], 85, 168, anchorHC, 0);
        }
        else {
          GameUtils.drawImage(g, Images[nGameStatus][3], 85, 168, anchorHC, 0);
        }
        break;
      case STATUS_GAMERESTART:
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        // Highlight at x 60 for item 0 or x 116 for item 1, drawn before slot 0 so that the
        // centred image sits on top.
        GameUtils.drawImage(g, Images[nGameStatus][1], 88 + (2 * select_mode - 1) * 28,
                            104,
                            anchorHC,
                            0);
        GameUtils.drawImage(g, Images[nGameStatus][0], 88, 104, anchorHC, 0);
        break;
      case STATUS_GAMEMENU:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // The three items are 28 px apart, so the highlight is at y 72, 100 or 128.
        GameUtils.drawImage(g, Images[nGameStatus][2], 60, 72 + 28 * select_mode,
                            anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][3], 50, 75, anchorLT, 0);
        break;
      case STATUS_GAMEMAP:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][3], 27, 48, anchorLT, 0);
        // Once the walk and idle animation are done (frame 15 + 14 = 29 onward), the character
        // stands at the route's end point with the prompt images. currentLevel already points at
        // the next chapter, hence the −1 row; since this screen is entered only while currentLevel
        // is below 50, the row is 0–3.
        if (nFrameCount >= 15 + CHAR_ANIMATION[0].length) {
          GameUtils.drawImage(g, INDEX_CHAR,
                              MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][7],
                              MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][8],
                              anchorHB,
                              MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][0]);
          GameUtils.drawImage(g, Images[nGameStatus][2], 85, 168, anchorHC, 0);
          GameUtils.drawImage(g, Images[nGameStatus][4], 85, 168, anchorHC, 0);
        }
        else {
          drawMap(g, nFrameCount, currentLevel);
        }
        break;
      case STATUS_GAMEPLAY:
        drawGame(g);
        break;

      case STATUS_ENTERMENU:
        // Frames 1–4 draw the title shifted upward by (4 − n) × 52, for example 156 px at n = 1
        // and 0 at n = 4. Frames 5–8 shift it up by 8 px on odd frames to shake it. From frame 9,
        // black bars of height 16 − n shrink over the menu backdrop until gameLogic switches to
        // the main menu at frame 17.
        if (nFrameCount <= 8) {
          g.setColor(0);
          g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
          if (nFrameCount <= 4) {
            // The translation comes after the black fill, so it moves only the title drawn at the
            // end of this case.
            g.translate(0, -(4 - nFrameCount) * 52);
          }
          else {
            if (nFrameCount % 2 == 1) {
              g.translate(0, -8);
            }
          }
        }
        else {
          GameUtils.drawImage(g, Images[STATUS_MAINMENU][0], 0, 0, anchorLT, 0);
          g.setColor(0);
          for (int i = 0; i < GameUtils.SCREEN_HEIGHT / 8; i++) {
            g.fillRect(0, i * 8 + 8 - (16 - nFrameCount), GameUtils.SCREEN_WIDTH,
                       16 - nFrameCount);
          }
        }
        GameUtils.drawImage(g, Images[STATUS_MAINMENU][1], 24, 32, anchorLT, 0);
        break;
      case STATUS_ISEDU:
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        g.setColor(0xffffff);
        g.drawString(GameUtils.stringResource[19], 88, 104, anchorHT);
        g.drawString(GameUtils.stringResource[20], 0, GameUtils.SCREEN_HEIGHT, anchorLB);
        g.drawString(GameUtils.stringResource[21], GameUtils.SCREEN_WIDTH,
                     GameUtils.SCREEN_HEIGHT, anchorRB);
        break;
      // The first 60 frames play each of the four map walks for 15 frames, using levels 10, 20, 30
      // and 40 to pick the rows; for example, frame 37 calls drawMap(…, 7, 30), which is row 2.
      // Frames 60–73 replay the idle animation of the last map, and after that black bars grow.
      case STATUS_LOADING: {
        if (nFrameCount < 60) {
          g.setColor(0xcccc99);
          g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
          GameUtils.drawImage(g, Images[nGameStatus][0], 27, 48, anchorLT, 0);
          drawMap(g, nFrameCount % 15, (nFrameCount / 15 + 1) * 10);
        }
        else {
          if (nFrameCount >= 60 + CHAR_ANIMATION[0].length) {
            //黑色条纹逐渐覆盖屏幕
            g.setColor(0);
            for (int i = 0; i < GameUtils.SCREEN_HEIGHT / 8; i++) {
              // Bars grow one pixel per frame from frame 74, so the 8-px gaps are filled by frame
              // 82, and gameLogic moves on when the frame number exceeds 82.
              g.fillRect(0, i * 8, GameUtils.SCREEN_WIDTH,
                         nFrameCount - 60 - CHAR_ANIMATION[0].length);
            }
            // Returns early so that the loading text is not drawn over the black bars.
            return;
          }
          g.setColor(0xcccc99);
          g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
          GameUtils.drawImage(g, Images[nGameStatus][0], 27, 48, anchorLT, 0);
          drawMap(g, nFrameCount - 45, 40);
        }
        g.setColor(0);
        String s = GameUtils.stringResource[25];
        // Adds 0 to 3 dots, each count held for four frames, as nFrameCount % 16 / 4 cycles.
        for (int i = 0; i < nFrameCount % 16 / 4; i++) {
          s = s + ".";
        }
        g.setColor(0xf4f1d1);
        g.drawString(s, 88 - 5 * FONT_WIDTH / 2, 198, anchorLB);
        break;
      }
      case STATUS_GAMELOADING:
        g.setColor(0);
        g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
        g.setColor(0xffffff);
        // Shows the chapter and the position within it, both 1-based; the two integers are added
        // before the string is reached, so selectLevel 23 gives "3 - 4".
        g.drawString(selectLevel / LEVEL_PER_ZHANG + 1 + " - " +
                     (selectLevel % LEVEL_PER_ZHANG + 1),
                     88, 52, anchorHT);
        // For the first 12 frames the character walks right by half a tile per frame from x 40.
        // After that it plays the idle sequence at x 118, with frames whose image index is 70
        // lifted by 9 px.
        if (nFrameCount < 12) {
          GameUtils.drawImage(g, CHAR_ANIMATION[1][nFrameCount % CHAR_ANIMATION[1].length],
                   40 + nFrameCount * Tile.TILE_WIDTH / 2, 104, anchorLC, 0);
        }else{
          int pos = CHAR_ANIMATION[0][nFrameCount - 12] == 70 ? -9 : 0;
          GameUtils.drawImage(g, CHAR_ANIMATION[0][nFrameCount - 12],  118,
                              104 + pos,anchorLC, 0);
        }      
        // One more tile appears every two frames, up to six, alternating slots 5 and 6 and spaced
        // one tile width apart.
        for (int i = 0; i < (nFrameCount > 12 ? 6 : nFrameCount / 2); i++) {
          GameUtils.drawImage(g, Images[nGameStatus][5 + i % 2], 40 + i * Tile.TILE_WIDTH, 104,
                              anchorLC, 0);
        }
        break;

      case STATUS_GAMEPAUSE:
        // The board and overlay are drawn only on the first paint after entering pause; the menu
        // images are drawn on every frame.
        if (paintFlag) {
          drawGame(g);
          GameUtils.fillPolygon(g, 0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT, 0xaa000000);
          paintFlag = false;
        }
        GameUtils.drawImage(g, Images[nGameStatus][22], 28, 31, anchorLT, 0);
        // Four items; each step moves the highlight 8 px right and 19 px down.
        GameUtils.drawImage(g, Images[nGameStatus][23], 48 + select_mode * 8,
                            59 + select_mode * 19, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][24], 45, 53, anchorLT, 0);
        break;

      case STATUS_SWITCH_ZHANG:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        // With k = maxLevel / 10, the list has k + 1 rows 22 px apart starting at y = 72 + (4 − k)
        // × 11, so it stays vertically centred. For example, k = 4 starts at 72 and k = 1 starts
        // at 105.
        GameUtils.drawImage(g, Images[nGameStatus][2], 85,
                            72 + (4 - maxLevel / LEVEL_PER_ZHANG) * 11
                            + select_mode * 22, anchorHC,
                            0);
        for (int i = 0; i <= maxLevel / LEVEL_PER_ZHANG; i++) {
          GameUtils.drawImage(g, Images[nGameStatus][3],
                              66,
                              72 + (4 - maxLevel / LEVEL_PER_ZHANG) * 11
                              + i * 22, anchorHC, 0);
          GameUtils.drawImage(g, Images[nGameStatus][5 + i], 85,
                              72 + (4 - maxLevel / LEVEL_PER_ZHANG) * 11
                              +
                              i * 22, anchorHC, 0);
          GameUtils.drawImage(g, Images[nGameStatus][4], 104,
                              72 + (4 - maxLevel / LEVEL_PER_ZHANG) * 11
                              + i * 22, anchorHC, 0);
        }
        break;
      case STATUS_SWITCH_LEVEL:
        GameUtils.drawImage(g, Images[nGameStatus][0], 0, 0, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][1], 0, 41, anchorLT, 0);
        GameUtils.drawImage(g, Images[nGameStatus][5], 11, 87, anchorHC, 0);
        // The left column shows the chosen chapter's label, slot 7 + chapter, between slots 5 and
        // 17.
        GameUtils.drawImage(g, Images[nGameStatus][7 + menu_pointer[3]], 11, 107,
                            anchorHC, 0);
        GameUtils.drawImage(g, Images[nGameStatus][17], 11, 128, anchorHC, 0);

        // temp is the index of the last level row shown on this half. A full half shows five rows
        // (temp 4). In the newest unlocked chapter, the second half stops at maxLevel % 10 − 5,
        // and with fewer than five levels unlocked only one half of maxLevel % 10 + 1 rows exists.
        // For example, maxLevel 37 in chapter 3, half 1, gives temp 2 (levels 35–37).
        int temp;
        if (menu_pointer[3] == maxLevel / LEVEL_PER_ZHANG) {
          if (maxLevel % LEVEL_PER_ZHANG >= 5) {
            temp = menu_pointer[4] == 0 ? 4 : maxLevel % LEVEL_PER_ZHANG - 5;
          }
          else {
            temp = maxLevel % LEVEL_PER_ZHANG;
          }
        }
        else {
          temp = 4;
        }

        // The entry just after the last row is the page-switch item, drawn at y 165. That item
        // does not exist when the newest chapter has only one half.
        if ( (select_mode == temp + 1) &&
            ! (menu_pointer[3] == maxLevel / LEVEL_PER_ZHANG
               && maxLevel % LEVEL_PER_ZHANG < 5)) {
          GameUtils.drawImage(g, Images[nGameStatus][2], 85, 165, anchorHC, 0);
        }
        else {
          // Rows are centred at y = 62 + (4 − temp) × 10 + i × 20, and the highlight is anchored
          // at the top 8 px above a row's centre.
          GameUtils.drawImage(g, Images[nGameStatus][2], 85,
                              54 + (4 - temp) * 10 +
                              select_mode * 20,
                              anchorHT, 0);
        }

        for (int i = 0; i <= temp; i++) {
          //前缀
          GameUtils.drawImage(g, Images[nGameStatus][5], 66,
                              72 - 10 + (4 - temp) * 10 + i * 20, anchorHC,
                              0);
          //关卡
          GameUtils.drawImage(g, Images[nGameStatus][7 + i + menu_pointer[4] * 5],
                              85, 72 - 10 + (4 - temp) * 10 + i * 20, anchorHC,
                              0);
          //曲线
          GameUtils.drawImage(g, Images[nGameStatus][6], 104,
                              72 - 10 + (4 - temp) * 10 + i * 20, anchorHC,
                              0);
        }
        if (! (menu_pointer[3] == maxLevel / LEVEL_PER_ZHANG &&
               maxLevel % LEVEL_PER_ZHANG < 5)) {
          // The page-switch item shows slot 4 on the first half and slot 3 on the second.
          if (menu_pointer[4] == 0) {
            GameUtils.drawImage(g, Images[nGameStatus][4], 85, 165, anchorHC, 0);
          }
          else {
            GameUtils.drawImage(g, Images[nGameStatus][3], 85, 165, anchorHC, 0);
          }
        }
        break;
    }

  }

  /**
   * drawGame
   *
   * @param g Graphics
   */
  final void drawGame(Graphics g) {
    // The buffer holds the backdrop and earned progress cells, so tiles and cursors are drawn over
    // it each frame.
    g.drawImage(buffer, 0, 0, anchorLT);

    // mapArray is indexed [column][row], and each tile's top-left corner is mapCoord plus its
    // index × TILE_WIDTH.
    for (int i = 0; i < Engine.mapWidth; i++) {
      for (int j = 0; j < Engine.mapHeight; j++) {
        drawTile(Engine.mapCoord[0] + i * Tile.TILE_WIDTH,
                 Engine.mapCoord[1] + j * Tile.TILE_WIDTH, g,
                 Engine.mapArray[i][j]);
      }
    }

    // At the end of a level: after a win, the newly earned progress cell shows for animateFrame
    // 1–18 (steady for the first six, then only on even frames), then a sparkle over the inner
    // tiles and slot 14; after a loss, slot 15 is shown.
    if (Engine.state == Engine.STATE_END) {
      if (Engine.bWin) {
        if (Engine.animateFrame <= 18) {
          if (Engine.animateFrame <= 6 || Engine.animateFrame % 2 == 0) {
            // The cell is cut at x = position × 32 in the strip and placed at
            // PROCESS[chapter][position]. updateBuffer draws only positions before the current
            // one, so this adds the level just won.
            GameUtils.drawClip(g, Images[nGameStatus][13],
                      selectLevel % LEVEL_PER_ZHANG
                      *
                      PROCESS_CUT[0], //由关卡数决定夹取图片的位置
                      0, PROCESS_CUT[0],
                      PROCESS_CUT[1],
                      PROCESS[selectLevel / LEVEL_PER_ZHANG][selectLevel %
                      LEVEL_PER_ZHANG][0],
                      PROCESS[selectLevel / LEVEL_PER_ZHANG][selectLevel %
                      LEVEL_PER_ZHANG][1],
                      anchorLT);
          }
        }
        else {
          for (int i = 1; i < Engine.mapWidth - 1; i++) {
            for (int j = 1; j < Engine.mapHeight - 1; j++) {
              // The inner tiles (the outer ring is skipped) cycle slots 19–21, each held for two
              // frames; subtracting the column index puts neighbouring columns out of phase.
              GameUtils.drawImage(g, Images[nGameStatus][19 + (nFrameCount - i) % 6 / 2],
                        Engine.mapCoord[0] + i * Tile.TILE_WIDTH + 6 ,
                        Engine.mapCoord[1] + j * Tile.TILE_WIDTH + 6,anchorHC,0);
            }
          }
          GameUtils.drawImage(g, Images[nGameStatus][14], 88, 104, anchorHC, 0);
        }
      }
      else {
        GameUtils.drawImage(g, Images[nGameStatus][15], 88, 104, anchorHC, 0);
      }
    }
    else {
      if (Engine.state == Engine.STATE_SELECT_MOVE) {
        // There are two cursor sets: 3 frames at offset (-1, -1) while the path is drawn, otherwise
        // 5 frames at offset (-2, -5).
        GameUtils.drawImage(g, CURSOR_ANIMATION[0][nFrameCount % 3],
                 Engine.mapCoord[0] + Engine.cursor[0] * Tile.TILE_WIDTH - 1 ,
                 Engine.mapCoord[1] + Engine.cursor[1] * Tile.TILE_WIDTH - 1,
                 anchorLT, 0);
      }else{
        GameUtils.drawImage(g, CURSOR_ANIMATION[1][nFrameCount % 5], 
                 Engine.mapCoord[0] + Engine.cursor[0] * Tile.TILE_WIDTH - 2 ,
                 Engine.mapCoord[1] + Engine.cursor[1] * Tile.TILE_WIDTH - 5,
                 anchorLT, 0);
      }
    }

  }

  /**
   * drawEdu
   *
   * @param g Graphics
   */
  final void drawEdu(Graphics g) {

    // Help pages (steps 0–2) show text only. From step 3 the tutorial board is drawn with the
    // wrapped text near the bottom.
    g.setColor(0);
    g.fillRect(0, 0, GameUtils.SCREEN_WIDTH, GameUtils.SCREEN_HEIGHT);
    if (eduStep > 2) {
      for (int i = 0; i < Engine.mapWidth; i++) {
        for (int j = 0; j < Engine.mapHeight; j++) {
          drawTile(Engine.mapCoord[0] + i * Tile.TILE_WIDTH,
                   Engine.mapCoord[1] + j * Tile.TILE_WIDTH, g,
                   Engine.mapArray[i][j]);
        }
      }
      if (Engine.state == Engine.STATE_SELECT_MOVE) {
        GameUtils.drawImage(g, CURSOR_ANIMATION[0][nFrameCount % 3],
                 Engine.mapCoord[0] + Engine.cursor[0] * Tile.TILE_WIDTH - 1 ,
                 Engine.mapCoord[1] + Engine.cursor[1] * Tile.TILE_WIDTH - 1,
                 anchorLT, 0);
      }else{
        GameUtils.drawImage(g, CURSOR_ANIMATION[1][nFrameCount % 5], 
                 Engine.mapCoord[0] + Engine.cursor[0] * Tile.TILE_WIDTH - 2 ,
                 Engine.mapCoord[1] + Engine.cursor[1] * Tile.TILE_WIDTH - 5,
                 anchorLT, 0);
      }

      g.setColor(0xffffff);
      // Every line starts at the x that centres the first line, so the block is left-aligned and
      // placed six lines above the bottom edge.
      for (int i = 0; i < GameUtils.lineCount; i++) {
        g.drawString(GameUtils.line[i],
                     88 - FONT_DEFAULT.stringWidth(GameUtils.line[0]) / 2,
                     GameUtils.SCREEN_HEIGHT + (i - 6) * FONT_HEIGHT, anchorLT);
      }
      // During the five-frame reveal, ten black blocks, one glyph apart, each 2 × count / 10
      // glyphs wide, cover the text. At count 5 they cover it fully, and they shrink each frame.
      if (eduAnimateCount > 0) {
        g.setColor(0);
        for (int i = 0; i < 10; i++) {
          g.fillRect(88 + (i - 5) * FONT_WIDTH, GameUtils.SCREEN_HEIGHT - 6 * FONT_HEIGHT,
                     2 * eduAnimateCount * FONT_WIDTH / 10, 5 * FONT_HEIGHT);
        }
      }
      else {
        // From step 12 onward the left soft-key prompt appears once the reveal has finished.
        if (eduStep > 11) {
          g.drawString(GameUtils.stringResource[24], 0, GameUtils.SCREEN_HEIGHT, anchorLB);
        }
      }
    }
    else {
      g.setColor(0xffffff);
      // The page title is centred at the top, and the remaining lines are left-aligned in a
      // ten-glyph column centred on the screen.
      g.drawString(GameUtils.line[0], 88, 5, anchorHT);
      for (int i = 1; i < GameUtils.lineCount; i++) {
        g.drawString(GameUtils.line[i], 88 - 5 * FONT_WIDTH,
                     (2 + i) * FONT_HEIGHT,
                     anchorLT);
      }
      // The left prompt appears on the first two text pages only; the third page ends help when
      // confirmed.
      if (eduStep < 2) {
        g.drawString(GameUtils.stringResource[24], 0, GameUtils.SCREEN_HEIGHT, anchorLB);
      }
    }

    // The bottom-right label differs between help and the tutorial.
    if (nGameStatus == STATUS_HELP) {
      g.drawString(GameUtils.stringResource[23], GameUtils.SCREEN_WIDTH,
                   GameUtils.SCREEN_HEIGHT, anchorRB);
    }
    else {
      g.drawString(GameUtils.stringResource[22], GameUtils.SCREEN_WIDTH,
                   GameUtils.SCREEN_HEIGHT, anchorRB);
    }
  }

  /**
   * Draws one tile from slot 8 + tile.type. Tiles of type 0 or 1 get rotate and erase animations,
   * and during the end state erased tiles of those types are not drawn.
   */
  final static void drawTile(int px, int py, Graphics g, Tile tile) {

    // While rotating, path tiles first show the other type's image. One frame before
    // ANIMATE_COUNT[0] they show the shaking image, and at ANIMATE_COUNT[0] their own image.
    if (Engine.state == Engine.STATE_ROTATE && tile.pathType != 0 &&
        tile.type < 2) {
      //绘制底光路径记录
      if (Engine.animateFrame == Engine.ANIMATE_COUNT[0]) {
        //全亮
        GameUtils.drawImage(g, Images[nGameStatus][8 + tile.type], px, py, anchorLT, 0);
      }
      else if (Engine.animateFrame > Engine.ANIMATE_COUNT[0] - 2) {
        //抖动
        GameUtils.drawImage(g, Images[nGameStatus][11], px, py, anchorLT, tile.type);
      }
      else {
        //底光
        GameUtils.drawImage(g, Images[nGameStatus][8 + (tile.type + 1) % 2], px, py, anchorLT, 0);
      }
    }
    else if (
        Engine.state == Engine.STATE_ERASE && tile.bErase &&
        tile.type < 2) {
      //闪烁消除
      if (Engine.animateFrame >
          Engine.ANIMATE_COUNT[1] - 3) {
        // When animateFrame takes the last three values up to ANIMATE_COUNT[1], slots 2, 1 and
        // then 0 are drawn; lower values draw nothing, so the tile stays blank until the flash.
        GameUtils.drawImage(g, Images[nGameStatus][Engine.ANIMATE_COUNT[1] -
                  Engine.animateFrame], px, py, anchorLT, 0);
      }

    }
    else if (
        Engine.state == Engine.STATE_END && tile.bErase &&
        tile.type < 2) {
    }
    else {
      GameUtils.drawImage(g, Images[nGameStatus][8 + tile.type], px, py, anchorLT,
              0);
    }
//绘制路径
    if (Engine.state == Engine.STATE_SELECT_MOVE) {
      // The path outline is drawn only while a move is being selected, on top of the tile image.
      drawPath(px, py, g, tile.pathType);
    }
  }

//依次对应的色值有：深红，蓝，橄榄绿，天蓝，黄
  final static int[] PATH_COLOR = {
      0xa60000, 0x002aff, 0x787100, 0x44deff, 0xffff00
  };

  /**
   * Draws a 2-px path outline. A side whose mask bit is set gets a full edge; otherwise a positive
   * pathType still marks that side's two corners, so any path tile shows all four corners. The
   * colour follows the chapter, except that help and the tutorial use the first colour.
   */
  final static void drawPath(int px, int py, Graphics g, byte pathType) {
    if (nGameStatus != STATUS_HELP && nGameStatus != STATUS_EDU) {
      g.setColor(PATH_COLOR[selectLevel / LEVEL_PER_ZHANG]);
    }
    else {
      g.setColor(PATH_COLOR[0]);
    }
    if ( (pathType & Tile.UP_MASK) != 0) {
      g.fillRect(px, py, Tile.TILE_WIDTH, 2);
    }
    else {
      if (pathType > 0) {
        g.fillRect(px, py, 2, 2);
        g.fillRect(px + Tile.TILE_WIDTH - 2, py, 2, 2);
      }
    }
    if ( (pathType & Tile.DOWN_MASK) != 0) {
      g.fillRect(px, py + Tile.TILE_WIDTH - 2, Tile.TILE_WIDTH, 2);
    }
    else {
      if (pathType > 0) {
        g.fillRect(px, py + Tile.TILE_WIDTH - 2, 2, 2);
        g.fillRect(px + Tile.TILE_WIDTH - 2, py + Tile.TILE_WIDTH - 2, 2, 2);
      }
    }
    if ( (pathType & Tile.LEFT_MASK) != 0) {
      g.fillRect(px, py, 2, Tile.TILE_WIDTH);
    }
    else {
      if (pathType > 0) {
        g.fillRect(px, py, 2, 2);
        g.fillRect(px, py + Tile.TILE_WIDTH - 2, 2, 2);
      }
    }
    if ( (pathType & Tile.RIGHT_MASK) != 0) {
      g.fillRect(px + Tile.TILE_WIDTH - 2, py, 2, Tile.TILE_WIDTH);
    }
    else {
      if (pathType > 0) {
        g.fillRect(px + Tile.TILE_WIDTH - 2, py, 2, 2);
        g.fillRect(px + Tile.TILE_WIDTH - 2, py + Tile.TILE_WIDTH - 2, 2, 2);
      }
    }
  }

  /**
   * The parameters shadow the fields of the same names, so callers can replay any route at any
   * frame. Frames 0–14 walk three segments of five frames each, between the MAP_COORD points, and
   * frames 15–28 play the idle sequence at the end point.
   */
  public void drawMap(Graphics g, int nFrameCount, int currentLevel) {
    if (2 * nFrameCount < 30) {
      // 2n / 10 picks the segment and (2n % 10) / 10 the fraction along it, multiplied before
      // dividing. For example, row 0 at n = 7 gives segment 1, from (87, 90) to (105, 103) at
      // 4/10, so x = 87 + 72 / 10 = 94 and y = 90 + 52 / 10 = 95.
      int posx = (MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 3] -
                  MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 1]) *
          ( (2 * nFrameCount) % 10) / 10;
      int posy = (MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 4] -
                  MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 2]) *
          ( (2 * nFrameCount) % 10) / 10;
      GameUtils.drawImage(g, CHAR_ANIMATION[1][nFrameCount % CHAR_ANIMATION[1].length],
                          MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 1] +
                          posx,
                          MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][2 * (2 * nFrameCount / 10) + 2] +
                          posy, anchorHB,
                          MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][0]);
    }
    else if (nFrameCount < 15 + CHAR_ANIMATION[0].length) {
      // Idle frames whose image index is 70 are raised by 9 px, as on the game-loading screen.
      int pos = CHAR_ANIMATION[0][nFrameCount - 15] == 70 ? -9 : 0;
      GameUtils.drawImage(g, CHAR_ANIMATION[0][nFrameCount - 15],
                          MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][7],
                          MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][8] + pos,
                          anchorHB, MAP_COORD[currentLevel / LEVEL_PER_ZHANG - 1][0]);
    }
  }

  final void gameLogic() {
    // Incremented before the switch, so each status's timing checks start from 1 on its first
    // tick.
    nFrameCount++;
    switch (nGameStatus) {
      case STATUS_LOGO:
        // Audio is set up at frame 11; after frame 30 the game asks whether to play the tutorial.
        if (nFrameCount == 11) {
          GameUtils.initMIDI(3);
          GameUtils.initWAV(1);
        }
        else if (nFrameCount > 30) {
          enterStatus(STATUS_ISEDU);
        }
        break;
      case STATUS_ISSOUND:
        if (isKeyPressed(KF_OK, false) || isKeyPressed(KF_SOFT1, false)) {
          GameUtils.isSound = true;
          enterStatus(STATUS_ISEDU);
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          GameUtils.isSound = false;
          enterStatus(STATUS_ISEDU);
        }
        break;
      case STATUS_SPLASH:
        if (isKeyPressed(KF_OK, false) || isKeyPressed(KF_SOFT1, false)) {
          GameUtils.stopMusic(0);
          enterStatus(STATUS_ENTERMENU);
        }
        break;
      case STATUS_MAINMENU:
        // Left and right move over the six items with wrap-around, and confirming opens the
        // matching screen, with this menu recorded as the return point.
        if (Cursor_UD(0, 6 - 1, 1, true)) {
          menu_pointer[0] = select_mode;
          backStatus = STATUS_MAINMENU;
          switch (select_mode) {
            case 0:
              enterStatus(STATUS_GAMEMENU);
              break;
            case 1:
              enterStatus(STATUS_HELP);
              break;
            case 2:
              enterStatus(STATUS_ABOUT);
              break;
            case 3:
              enterStatus(STATUS_EXIT);
              break;
            case 4:
              enterStatus(STATUS_ZHIZUO);
              break;
            case 5:
              enterStatus(STATUS_EDU);
              break;
          }
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          // SOFT2 only moves the highlight to the exit item; it does not leave the menu.
          select_mode = 3;
        }
        break;
      case STATUS_HELP:
      case STATUS_EDU:
        // Ends when doEdu reports the last step or SOFT2 is pressed. The tutorial replaced the
        // board, so returning to pause first restores the game stored by Engine.saveRecord.
        if (doEdu() || isKeyPressed(KF_SOFT2, false)) {
          if (backStatus == STATUS_GAMEPAUSE) {
            Engine.loadRecord();
          }
          enterStatus(backStatus);
        }
        break;
      case STATUS_ENTERMENU:
        if (nFrameCount > 16) {
          enterStatus(STATUS_MAINMENU);
        }
        break;
      case STATUS_GAMEMENU:
        if (Cursor_UD(0, 2, 2, true)) {
          GameUtils.playWAV(0); //键音
          menu_pointer[1] = select_mode;
          switch (select_mode) {
            case 0:
              //连贯游戏校验是否有该剧情
              nGameMode = 0;
              selectLevel = currentLevel;
              // In continuous mode a chapter's intro is shown only the first time; afterwards the
              // game goes straight to loading.
              if (!bPreface[currentLevel / LEVEL_PER_ZHANG]) {
                bPreface[currentLevel / LEVEL_PER_ZHANG] = true;
                enterStatus(STATUS_PREFACE);
              }
              else {
                enterStatus(STATUS_GAMELOADING);
              }
              break;
            case 1:
              //选择模式
              nGameMode = 1;
              enterStatus(STATUS_SWITCH_ZHANG);
              break;
            case 2:
              //返回主菜单
              menu_pointer[1] = 0;
              enterStatus(STATUS_MAINMENU);
              break;
          }
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          menu_pointer[1] = 0;
          enterStatus(STATUS_MAINMENU);
        }
        break;

      case STATUS_GAMEPLAY:
        // Engine.run reports −1 for a lost level and 1 for a won level; any other value means play
        // goes on.
        int result = Engine.run();
        switch (result) {
          case -1:
            enterStatus(STATUS_GAMERESTART);
            break;
          case 1:
            if (nGameMode == 0) {
              // A win in continuous mode advances the level and raises maxLevel while below 50,
              // then saves. For example, winning level 19 sets currentLevel to 20; since that
              // starts a new chapter, the summary is shown.
              currentLevel++;
              selectLevel = currentLevel;
              if ( (maxLevel <= currentLevel) && (currentLevel < 50)) {
                maxLevel = currentLevel;
              }
              SaveData();

              if (currentLevel % LEVEL_PER_ZHANG == 0) {
                enterStatus(STATUS_GAMESUM);
              }
              else {
                enterStatus(STATUS_GAMELOADING);
              }
            }
            else { //单关模式
              // In single-level mode a win returns to chapter selection, except after a chapter's
              // last level, which shows the summary.
              selectLevel++;
              if (selectLevel % LEVEL_PER_ZHANG == 0) {
                enterStatus(STATUS_GAMESUM);
              }
              else {
                enterStatus(STATUS_SWITCH_ZHANG);
              }
            }
            break;
        }
        // SOFT1 pauses unless the level has already ended.
        if (isKeyPressed(KF_SOFT1, false) && Engine.state != Engine.STATE_END) {
          GameUtils.stopMusic(1);
          enterStatus(STATUS_GAMEPAUSE);
        }
        break;

      case STATUS_GAMEPAUSE:
        if (Cursor_UD(0, 3, 2, true)) {
          GameUtils.playWAV(0); //键音
          menu_pointer[2] = select_mode;
          backStatus = STATUS_GAMEPAUSE;
          switch (select_mode) {
            case 0:
              enterStatus(STATUS_GAMEPLAY);
              break;
            case 1:
              // The game is stored before help or the tutorial, because the tutorial loads its own
              // board; the help/tutorial branch restores it on return.
              Engine.saveRecord();
              enterStatus(STATUS_HELP);
              break;
            case 2:
              Engine.saveRecord();
              enterStatus(STATUS_EDU);
              break;
            case 3:
              enterStatus(STATUS_GAMEEXIT);
              break;
          }
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          menu_pointer[2] = 0;
          enterStatus(STATUS_GAMEPLAY);
        }
        break;

      case STATUS_GAMERESTART:
        // Two items chosen with left and right: retry the level, or leave to the menu that fits
        // the game mode.
        if (Cursor_UD(0, 1, 1, true)) {
          GameUtils.stopMusic(1);
          GameUtils.playWAV(0);
          switch (select_mode) {
            case 0:
              Engine.restartGame();
              enterStatus(STATUS_GAMEPLAY);
              break;
            case 1:
              if (nGameMode == 0) {
                enterStatus(STATUS_GAMEMENU);
              }
              else {
                enterStatus(STATUS_SWITCH_ZHANG);
              }
              break;
          }
        }
        break;

      case STATUS_GAMESUM:
        if (isKeyPressed(KF_SOFT1, false) || isKeyPressed(KF_OK, false)) {
          GameUtils.playWAV(0);
          // Each confirm turns a page; leaving happens one page after the last one drawn with the
          // final marker.
          select_mode++;
          if (select_mode == GUT[selectLevel / LEVEL_PER_ZHANG - 1][1] -
              1) {
            if (nGameMode == 0) {
              // currentLevel 50 means every level is done: progress and intro flags are reset and
              // the game returns to the main menu.
              if (currentLevel == 50) { //通关检测
                currentLevel = 0;
                for (int i = 0; i < bPreface.length; i++) {
                  bPreface[i] = false;
                }
                enterStatus(STATUS_MAINMENU);
              }
              else {
                enterStatus(STATUS_GAMEMAP);
              }
            }
            else {
              enterStatus(STATUS_SWITCH_ZHANG);
            }
          }
        }
        break;
      case STATUS_GAMEMAP:
        // Keys are ignored until the walk and idle animation have finished.
        if (nFrameCount >= 15 + CHAR_ANIMATION[0].length) {
          if (isKeyPressed(KF_OK, false) || isKeyPressed(KF_SOFT1, false)) {
            GameUtils.playWAV(0);
            // The next chapter's intro is shown now, so it is marked as seen to keep the game menu
            // from showing it again.
            bPreface[currentLevel / LEVEL_PER_ZHANG] = true;
            enterStatus(STATUS_PREFACE);

          }
        }
        break;

      case STATUS_GAMEEXIT:
        if (Cursor_UD(0, 1, 1, true)) {
          GameUtils.playWAV(0);
          switch (select_mode) {
            case 0:
              // Item 0 quits the level and resets the pause menu's remembered item; item 1, the
              // default, goes back to pause.
              menu_pointer[2] = 0;
              if (nGameMode == 0) {
                enterStatus(STATUS_GAMEMENU);
              }
              else {
                enterStatus(STATUS_SWITCH_ZHANG);
              }
              break;
            case 1:
              enterStatus(STATUS_GAMEPAUSE);
              break;
          }
        }
        break;

      case STATUS_PREFACE:
        if (isKeyPressed(KF_SOFT1, false) || isKeyPressed(KF_OK, false)) {
          GameUtils.playWAV(0);
          select_mode++;
          // The intro has two pages, after which the level loads.
          if (select_mode == 2) {
            enterStatus(STATUS_GAMELOADING);
          }
        }
        break;
      case STATUS_ABOUT:
      case STATUS_ZHIZUO:
        if (isKeyPressed(KF_SOFT1, false) || isKeyPressed(KF_OK, false)) {
          GameUtils.playWAV(0);
          select_mode++;
          // Past the last page the screen goes back to where it was opened from.
          if (select_mode == PAGE_COUNT[(nGameStatus - STATUS_ABOUT) / 2]) {
            enterStatus(backStatus);
          }
        }
        break;
      case STATUS_EXIT:
        if (Cursor_UD(0, 2 - 1, 1, true)) {
          GameUtils.playWAV(0); //键音
          switch (select_mode) {
            case 0:
              // Ends the main loop; run then saves progress and destroys the app.
              isRunning = false;
              break;
            case 1:
              enterStatus(STATUS_MAINMENU);
              break;
          }
        }
        break;
      case STATUS_SOUND:
        if (Cursor_UD(0, 1, 1, true)) {
          // Item 0 turns sound on and item 1 turns it off.
          GameUtils.isSound = select_mode == 0;
          GameUtils.playWAV(0); //键音
          enterStatus(backStatus);
        }
        break;
      case STATUS_SWITCH_ZHANG:
        // Up and down pick among chapters 0 to maxLevel / 10, with wrap-around.
        if (Cursor_UD(0, maxLevel / LEVEL_PER_ZHANG, 2, true)) {
          GameUtils.playWAV(0);
          menu_pointer[3] = select_mode;
          enterStatus(STATUS_SWITCH_LEVEL);
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          menu_pointer[3] = 0;
          enterStatus(STATUS_GAMEMENU);
        }
        break;
      case STATUS_SWITCH_LEVEL:

        // Here temp is the highest selectable index, including the page-switch entry after the
        // level rows, so it is one more than the temp used in paint. For example, with maxLevel 37
        // in chapter 3, half 0 gives 5 and half 1 gives 3 (levels 35–37 plus the switch).
        int temp;
        if (menu_pointer[3] == maxLevel / LEVEL_PER_ZHANG) {
          if (maxLevel % LEVEL_PER_ZHANG >= 5) {
            temp = menu_pointer[4] == 0 ? 5 : maxLevel % LEVEL_PER_ZHANG - 4;
          }
          else {
            temp = maxLevel % LEVEL_PER_ZHANG;
          }
        }
        else {
          temp = 5;
        }
        if (Cursor_UD(0, temp, 2, true)) {
          GameUtils.playWAV(0);
          // Choosing the switch entry flips to the other half and moves the highlight to the top.
          if (select_mode == temp &&
              ! (menu_pointer[3] == maxLevel / LEVEL_PER_ZHANG &&
                 maxLevel % LEVEL_PER_ZHANG < 5)) {
            menu_pointer[4]++;
            menu_pointer[4] %= 2;
            select_mode = 0;
          }
          else {
            // Builds the level from chapter, half and row; for example, chapter 2, half 1, row 3
            // gives level 28.
            selectLevel = select_mode + menu_pointer[4] * 5 +
                menu_pointer[3] * LEVEL_PER_ZHANG;
            // The first level of a chapter always shows the intro first in this mode, whatever
            // bPreface holds.
            if (selectLevel % LEVEL_PER_ZHANG == 0) {
              enterStatus(STATUS_PREFACE);
            }
            else {
              enterStatus(STATUS_GAMELOADING);
            }
          }
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          enterStatus(STATUS_SWITCH_ZHANG);
        }
        break;
      case STATUS_ISEDU:
        if (isKeyPressed(KF_SOFT1, false) || isKeyPressed(KF_OK, false)) {
          // Yes goes to the tutorial and returns to the menu intro afterwards; no goes straight to
          // the menu intro.
          backStatus = STATUS_ENTERMENU;
          enterStatus(STATUS_EDU);
        }
        else if (isKeyPressed(KF_SOFT2, false)) {
          enterStatus(STATUS_ENTERMENU);
        }
        break;
      case STATUS_LOADING:
        // Leaves after frame 82, once the black bars have covered the screen.
        if (nFrameCount > 60 + CHAR_ANIMATION[0].length + 8) {
          enterStatus(STATUS_SPLASH);
        }
        break;
      case STATUS_GAMELOADING:
        if (nFrameCount <= 12) {
          // On frames 1–12 the play images are loaded through the four-argument loadImages, one
          // call per frame with step 0–11 out of 12.
          GameUtils.loadImages(Images[STATUS_GAMEPLAY], nFrameCount - 1, 12, Images[nGameStatus][0]);
        }
        else if (nFrameCount >= 12 + CHAR_ANIMATION[0].length) {
          // The board is built only after the idle animation (frame 26 onward), and then play
          // starts.
          Engine.loadGame(selectLevel);
          enterStatus(STATUS_GAMEPLAY);
        }
        break;
    }
  }

  /**
   * Returns true when help or the tutorial is finished. keyState is compared directly rather than
   * through isKeyPressed. When a key in KEY_EDU[eduStep] matches, the step advances, the next text
   * is wrapped ten glyphs wide, a five-frame reveal starts and the key is cleared.
   */
  final static boolean doEdu() {

    // No key is accepted while the reveal runs.
    if (eduAnimateCount > 0) {
      eduAnimateCount--;
    }
    else {
      switch (eduStep) {
        default:
          for (int i = 0; i < KEY_EDU[eduStep].length; i++) {
            if (keyState == KEY_EDU[eduStep][i]) {
              keyPressCount = 0;
              // Engine.run is called before keyState is cleared, so the engine runs one frame
              // while the matched key is still set.
              Engine.run();
              eduStep++;
              GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
              eduAnimateCount = 5;
              keyState = KF_NOKEY;
              break;
            }
          }
          break;

        // Text pages of help. Reaching step 3 ends help; the tutorial starts at step 3, so it
        // never takes this branch.
        case 0:
        case 1:
        case 2:
          for (int i = 0; i < KEY_EDU[eduStep].length; i++) {
            if (keyState == KEY_EDU[eduStep][i]) {
              keyState = KF_NOKEY;
              if (++eduStep == 3) {
                return true;
              }
              GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
              eduAnimateCount = 5;
              break;
            }
          }
          break;

        case 10:
          if (isKeyPressed(KF_LEFT, true) || isKeyPressed(KF_RIGHT, true) ||
              isKeyPressed(KF_DOWN, true) || isKeyPressed(KF_UP, true)) {
            // isKeyPressed counted this poll in repeatBuffer; decrementing undoes that, so a held
            // direction acts on every tick here.
            repeatBuffer--;
            Engine.run();
            // Step 10 advances once keyPressCount equals 5.
            if (keyPressCount == 5) {
              eduStep++;
              GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
              eduAnimateCount = 5;
              keyState = KF_NOKEY;
            }
          }
          break;

        case 12:
          // While the rotation is still running, keys are discarded and the engine keeps running;
          // a key is accepted only after the rotation, or on its first frame.
          if (Engine.state > Engine.STATE_ROTATE ||
              (Engine.state == Engine.STATE_ROTATE &&
               Engine.animateFrame == 1)) {
            for (int i = 0; i < KEY_EDU[eduStep].length; i++) {
              if (keyState == KEY_EDU[eduStep][i]) {
                keyPressCount = 0;
                eduStep++;
                GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
                eduAnimateCount = 5;
                keyState = KF_NOKEY;
                break;
              }
            }
            break;
          }
          keyState = KF_NOKEY;
          Engine.run();
          break;
        case 13:
          // Waits for the level to end before accepting the next key.
          if (Engine.state == Engine.STATE_END) {
            for (int i = 0; i < KEY_EDU[eduStep].length; i++) {
              if (keyState == KEY_EDU[eduStep][i]) {
                eduStep++;
                GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
                eduAnimateCount = 5;
                keyState = KF_NOKEY;
                break;
              }
            }
            break;
          }
          keyState = KF_NOKEY;
          Engine.run();
          break;

        case 15:
          for (int i = 0; i < KEY_EDU[eduStep].length; i++) {
            if (keyState == KEY_EDU[eduStep][i]) {
              // Ending the tutorial leaves keyState at 0.
              keyState = 0;
              return true;
            }
          }
          break;
      }
    }
    return false;
  }

  /**
   * Resets the frame counter, then patches and loads the new status's images before switching, so
   * the caller must already have set selectLevel, currentLevel and nGameMode. Each case then sets
   * its starting selection or prepares its state.
   */
  final void enterStatus(byte status) {
    nFrameCount = 0;
    //加载状态资源
    adjustImageIndex(status);
    GameUtils.loadImages(Images[status]);

    nGameStatus = status;
    switch (status) {
      case STATUS_SPLASH:
        GameUtils.playMIDI(0, -1);
        break;
      case STATUS_MAINMENU:
        // Restores the main menu item chosen last time.
        select_mode = menu_pointer[0];
        break;
      case STATUS_GAMEMENU:
        select_mode = menu_pointer[1];
        break;
      case STATUS_HELP:
        select_mode = 0;
        eduStep = 0;
        // Help starts on the first text page.
        GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
        break;
      case STATUS_EXIT:
        select_mode = 1;
        break;
      case STATUS_SOUND:
        select_mode = GameUtils.isSound ? 0 : 1;
        break;
      case STATUS_GAMEPLAY:
        // Rebuilds the backdrop with this chapter's earned progress cells before play starts or
        // resumes.
        updateBuffer();
        GameUtils.playMIDI(1, -1);
        break;
      case STATUS_GAMEPAUSE:
        // Makes the next paint draw the board under the pause overlay once.
        paintFlag = true;
        select_mode = menu_pointer[2];
        break;
      case STATUS_SWITCH_ZHANG:
        select_mode = menu_pointer[3];
        break;
      case STATUS_SWITCH_LEVEL:
        // The level list always opens on the chapter's first half.
        menu_pointer[4] = 0;
        select_mode = 0;
        break;
      case STATUS_GAMERESTART:
        select_mode = 0;
        break;
      case STATUS_GAMEEXIT:
        select_mode = 1;
        break;
      case STATUS_GAMESUM:
        select_mode = 0;
        break;
      case STATUS_EDU:
        // Loads board 50, outside the 0–49 range of normal levels, and starts the text at step 3.
        // The case falls through to default, which also resets select_mode.
        Engine.loadGame(50);
        eduAnimateCount = 0;
        eduStep = 3;
        GameUtils.addString(GameUtils.stringResource[eduStep], 10 * FONT_WIDTH);
      default:
        select_mode = 0;
        break;
    }
  }

  /**
   * Draws backdrop slot 12, then the cells for every chapter position before the current one. For
   * example, selectLevel 23 draws cells 0–2, cut at x 0, 32 and 64, at PROCESS[2][0..2].
   */
  final static void updateBuffer() {
    Graphics bg = buffer.getGraphics();
    GameUtils.drawImage(bg, Images[nGameStatus][12], 0, 0, anchorLT, 0);

    int temp = selectLevel % LEVEL_PER_ZHANG;
    for (int i = 0; i < temp; i++) {
      GameUtils.drawClip(bg, Images[nGameStatus][13],
                i *
                PROCESS_CUT[0], //由关卡数决定夹取图片的位置
                0, PROCESS_CUT[0], PROCESS_CUT[1],
                PROCESS[selectLevel / LEVEL_PER_ZHANG][i][0],
                PROCESS[selectLevel / LEVEL_PER_ZHANG][i][1],
                anchorLT);
    }
    bg = null;
  }

  /**
   * Writes chapter-specific image indexes into a status's row before it is loaded.
   */
  final static void adjustImageIndex(byte status) {
    switch (status) {
      case STATUS_PREFACE:
        for (int i = 0; i < 2; i++) {
          // Slots 5 and 6 get the chapter's first two story pages, starting at GUT[chapter][0].
          Images[status][i + 5] = (byte) (GUT[selectLevel / LEVEL_PER_ZHANG][0] + i);
        }
        break;
      case STATUS_GAMEPLAY:
      case STATUS_GAMEPAUSE:
        for (int i = 0; i < 6; i++) {
          // Slots 8–13 get the chapter's six-image block; for example, chapter 2 gets indexes
          // 99–104.
          Images[status][i + 8] = (byte) (INDEX_SCENE_ZHANG + i +
                                          selectLevel / LEVEL_PER_ZHANG * 6);
        }
        break;

      case STATUS_GAMESUM:
        // Slot 4 becomes the closing image when single-level mode or the completed game ends the
        // sequence.
        if (nGameMode == 1 || currentLevel == 50) { //游戏结束
          Images[status][4] = 52; //全通关
        }
        else {
          Images[status][4] = 50;
        }
        Images[status][5] = (byte) (59 + selectLevel / LEVEL_PER_ZHANG);
        // Slots 6–8 get the finished chapter's pages from its third one on, and any unused slot
        // repeats the third; for example, GUT[0] = {17, 4} gives 19, 20, 19.
        for (int i = 0; i < 3; i++) {
          if (i < GUT[selectLevel / LEVEL_PER_ZHANG - 1][1] - 2) {
            Images[STATUS_GAMESUM][i + 6] = (byte) (GUT[selectLevel / LEVEL_PER_ZHANG - 1][0] + i + 2);
          }
          else {
            Images[STATUS_GAMESUM][i + 6] =
                (byte) (GUT[selectLevel / LEVEL_PER_ZHANG - 1][0] + 2);
          }
        }
        break;
      case STATUS_GAMELOADING:
        for (int i = 0; i < 2; i++) {
          Images[status][i + 5] = (byte) (INDEX_SCENE_ZHANG + i +
                                          selectLevel / LEVEL_PER_ZHANG * 6);
        }
        // The loading screen also loads the play images, so the play row is patched here too.
        adjustImageIndex(STATUS_GAMEPLAY);
        break;
    }
  }

  /**
   * LoadData
   */
  final static void loadData() {
    try {
      // Reads currentLevel, maxLevel and the five intro flags in that order, the same order
      // SaveData writes. Any exception, such as a missing or short record, starts fresh progress.
      byte[] data = GameUtils.readSram("tomb");
      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      currentLevel = dis.readInt();
      maxLevel = dis.readInt();
      for (int i = 0; i < bPreface.length; i++) {
        bPreface[i] = dis.readBoolean();
      }
      dis.close();
      bais.close();
    }
    catch (Exception ex) {
      maxLevel = 0;
      currentLevel = 0;
      for (int i = 0; i < bPreface.length; i++) {
        bPreface[i] = false;
      }
    }
    // Runs after either path, so every chapter and level is selectable whatever was stored.
    maxLevel = 49; //开放全部关卡
  }

  /**
   * SaveData
   */
  final static void SaveData() {
    // Writes the same fields in the order loadData reads them.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeInt(currentLevel);
      dos.writeInt(maxLevel);
      for (int i = 0; i < bPreface.length; i++) {
        dos.writeBoolean(bPreface[i]);
      }

      GameUtils.writeSram("tomb", baos.toByteArray());
      dos.close();
      baos.close();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Returns true on SOFT1 or OK. Otherwise it moves select_mode one step within [min, max]: bit 1
   * of direct enables left and right, bit 2 enables up and down. With bCircle it wraps; for
   * example, right at max 5 goes to 0.
   */
  final static boolean Cursor_UD(int min, int max, int direct,
                                 boolean bCircle) {
    if (isKeyPressed(KF_SOFT1, false) || isKeyPressed(KF_OK, false)) {
      return true;
    }

    if ( (direct & 1) != 0 && isKeyPressed(KF_LEFT, true) ||
        (direct & 2) != 0 && isKeyPressed(KF_UP, true)) {
      if (select_mode != min) {
        select_mode--;
      }
      else {
        if (bCircle) {
          select_mode = max;
        }
      }
    }
    else if ( (direct & 1) != 0 && isKeyPressed(KF_RIGHT, true) ||
        (direct & 2) != 0 && isKeyPressed(KF_DOWN, true)) {

      if (select_mode != max) {
        select_mode++;
      }
      else {
        if (bCircle) {
          select_mode = min;
        }
      }
    }
    return false;
  }

  /**
   * Without repeat, a match consumes the key. With repeat, the key stays set and the call is true
   * when repeatBuffer is even before its increment, so a held key fires on polls 0, 2, 4 and so
   * on.
   */
  public final static boolean isKeyPressed(int key, boolean repeat) {
    if (keyState != key) {
      return false;
    }
    if (!repeat) {
      keyState = KF_NOKEY;
      repeatBuffer = 0;
      return true;
    }
    else {
      if ( (repeatBuffer++) % 2 == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the newest key is kept; a second key pressed while one is held replaces it.
   */
  protected void keyPressed(int keyCode) {
    keyState = getKeyFlag(keyCode);
    repeatBuffer = 0;
  }

  protected void keyReleased(int keyCode) {
    // Clears only when the released key is the one recorded, so releasing an older key does not
    // cancel a newer press.
    if (keyState == getKeyFlag(keyCode)) {
      keyState = KF_NOKEY;
    }
  }

  /**
   * Maps device arrows or number keys 2, 4, 6 and 8 to directions, KEY_SOFT3 or 5 to OK, and each
   * soft key, # and * to its own flag; any other key becomes KF_ANYKEY.
   */
  private final int getKeyFlag(int keyCode) {
    if (keyCode == GameUtils.KEY_UP_ARROW || keyCode == Canvas.KEY_NUM2) {
      return KF_UP;
    }
    else if (keyCode == GameUtils.KEY_DOWN_ARROW || keyCode == Canvas.KEY_NUM8) {
      return KF_DOWN;
    }
    else if (keyCode == GameUtils.KEY_LEFT_ARROW || keyCode == Canvas.KEY_NUM4) {
      return KF_LEFT;
    }
    else if (keyCode == GameUtils.KEY_RIGHT_ARROW || keyCode == Canvas.KEY_NUM6) {
      return KF_RIGHT;
    }
    else if (keyCode == GameUtils.KEY_SOFT3 || keyCode == Canvas.KEY_NUM5) {
      return KF_OK;
    }
    else if (keyCode == GameUtils.KEY_SOFT1) {
      return KF_SOFT1;
    }
    else if (keyCode == GameUtils.KEY_SOFT2) {
      return KF_SOFT2;
    }
    else if (keyCode == Canvas.KEY_POUND) {
      return KF_POUND;
    }
    else if (keyCode == Canvas.KEY_STAR) {
      return KF_STAR;
    }
    else {
      return KF_ANYKEY;
    }

  }
}
