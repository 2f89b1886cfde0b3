/*
 * Runs a two-level side-scrolling action game on a Nokia full-screen canvas. run() works on its
 * own thread as one state machine keyed on state[0]: it loads texts and images, shows the title
 * and level menus, builds each level's tile maps, then steps and draws one game frame about every
 * 140 ms. All drawing goes into the Graphics that paint() last stored in g, so run() first waits
 * for a paint, and each screen ends with repaint() and serviceRepaints(). Key handlers only set
 * flags in keyboard[], which the frame code reads and often clears; soft keys are drawn by the
 * canvas and routed through commandAction. The player, its thrown weapon and all other objects
 * share the ms slot table, read against 4-bit tile codes from tileAt(), and the high score and
 * sound setting are kept as two-byte records.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runnable lets a separate thread run the whole game loop; CommandListener gathers soft-key
 * actions, which keyPressed forwards directly.
 */
public class CastlevaniaCanvas extends FullCanvas implements CommandListener, Runnable {
  /**
   * Set by the constructor; commandAction uses it only to end the application on the exit label.
   */
  private static MIDlet midlet;
  /**
   * Seeded from the clock; level 1 draws spawn heights and sides from it.
   */
  Random rand;
  /**
   * Image table from ImageLoader, indexed by fixed numbers. For objects the index is ms[i][10]
   * plus facing plus twice the frame, so images come in right/left pairs per frame.
   */
  Image imgs[];
  /**
   * Null until the first paint; run() and showTitleMenu draw into it from the game thread.
   */
  Graphics g;
  private Font font;
  /**
   * Horizontal offset used for menu frames, the background and the score text.
   */
  int addx;
  int addy;
  /**
   * Current level, 0 or 1; picks maps, spawn table, tile images and music. Set by the level menu,
   * and set to 1 when level 0 is finished.
   */
  int lev;
  int walk[];
  int attack[];
  int running[][];
  /**
   * Game-wide slots: 0 scene, 1 high score, 4 music track, 8 set to 1 once the camera locks, 9 map
   * part 0..2, 10 timer in frames, 11 camera x in pixels, 12 ammo for throws, 13 attack frame (-1
   * idle, 0, 1), 14 set on a throw frame, 15 length of the second bar, 17 platform under the
   * player (1..3, 0 none), 18 tether on, 19..24 x and dx of three platforms, 25..26 tether anchor,
   * 27..28 tether end.
   */
  int state[];
  long sys[];
  /**
   * Each part is 10 rows of 9 ints and each int packs 8 tile codes of 4 bits, so a part is 72 by
   * 10 tiles of 12 pixels, 864 by 120 pixels. tileAt reads the part chosen by state[9].
   */
  int mapPart0[][],mapPart1[][],mapPart2[][];
  // item positions (even rows, in tiles) and item kinds (odd rows) for each map part
  int items[][];
  /**
   * Twenty slots of 16 ints: [0] type (0 free, 1 player, 2 thrown weapon, 3 item holder, 4 dropped
   * item, 5 enemy), [1] sub-kind, [2] motion mode, [3] x, [4] y, [5] width, [6] height, [7] dx,
   * [8] dy, [9] facing (0 right, 1 left), [10] base image, [11] frame, [12] health, [13] counter,
   * [14] timer, [15] score value. Slot 0 is the player, whose y is its feet and [15] the score;
   * slot 1 is the weapon, whose [1] is its kind and [2] nonzero in flight.
   */
  int ms[][];
  
  private Command[] menu = new Command[1];
  
  boolean lock = true;
  /**
   * Earliest start of the next frame; shared by run() and the menu loops in showTitleMenu.
   */
  private long nextFrame;
  private SoundPlayer sp;
  private ImageLoader imageLoader;


  private static int ver = 0;

  private String[] gameTexts;
  private String[] labels;
  private String[] helpText;
  private String[] aboutText;
  private String[] controlsText;
  private String[] menuTexts;

  /**
   * Filled from fixed indices of the labels table in loadText. commandAction compares a pressed
   * command's label with each of these, so two equal labels would both act.
   */
  private String attackLabel,throwLabel,exit,back, aboutLabel,quitLabel, on, off, selectLabel;

  /**
   * While true the help screen shows the about text instead of the help text.
   */
  private boolean showingAbout = false;

  /**
   * True while the help screen loop runs; the back label uses it to choose between leaving help
   * and acting as select.
   */
  private boolean inHelp;
  /**
   * While true the game frame draws the pause screen and moves nothing.
   */
  private boolean paused;
  private boolean musicStopped = false;
  
  private int languageIndex;
  /**
   * -1 means no level's images are loaded, so the first pass through scene 3 always loads.
   */
  private int loadedLevel = -1;
  // keyboard[] slots: 0,2,4,5,6,8 = number keys, 10 = '*', 11 = '#',
  // 12..16 = game actions up, down, left, right, fire
  private boolean keyboard[] = new boolean[17];
  /**
   * [0] and [1] are the two soft-key commands, filled by addCommand, drawn by drawSoftKeys and
   * passed to commandAction on a soft-key press. Static, so shared by every instance.
   */
  protected static Command[] softKeys = new Command[2];
    
  /**
   * Only builds tables and defaults; texts, images and maps are loaded later by run().
   */
  public CastlevaniaCanvas(MIDlet midlet) {
    rand=new Random(System.currentTimeMillis());
    
    imgs = null;

    this.midlet = midlet;                  
    ms = new int[20][16]; 
    
    sp = new SoundPlayer();

    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    addx = 4;
    addy = 0; 
    lev = 0;
    // Leg frames indexed by ms[0][11] (0..3). attack[] is indexed by the attack frame state[13].
    walk = new int[] {6,8,10,8};
    attack = new int[] {18,20};
    // Legs image per player mode ms[0][2] (rows 0..5) and frame ms[0][11]; the drawn image adds
    // the facing. Value 28 also makes the sprite draw 6 pixels lower.
    running = new int[][] {
      new int[]{22,22,22,22}, new int[]{22,24,26,24},
      new int[]{28,28,28,28}, new int[]{30,24,30,24},
      new int[]{32,24,32,24}, new int[]{28,28,22,22}};
    state = new int[30];
    sys = new long[2];  
    
  }
    public void showNotify()
    {
    }

    /**
     * Hiding the app during play pauses the game and stops the music. musicStopped tells the
     * '*' handler to restart the track on resume.
     */
    public void hideNotify()
   {
    if(state[0]==6)
    {
     // Both labels stay blank until '*' resumes play and restores the throw and attack labels.
     UiUtil.setSoftKey(this, 1, "");
     UiUtil.setSoftKey(this, 2, "");
     try
     {
     sp.stopUnlessPaused();
     }
     catch(Exception e)
     { 
      e.printStackTrace();
     }
     musicStopped = true;
     paused = true;
    
    }
    }
  
    
  /**
   * Used at scene changes so a press made during loading or in the previous screen does not act in
   * the next one.
   */
  public void clearKeys()
  {
    
        for (int i = 0; i < keyboard.length; i++) {
            keyboard[i] = false;
        }
        
     
  }
  
  /**
   * Stores the Graphics for the game thread and draws only the soft-key band; everything else is
   * drawn by run() into the stored object before it asks for a repaint.
   */
  public void paint(Graphics graphics) {  

    // run() spins until this has been set at least once.
    g = graphics;  
    g.setFont(font);
    
    drawSoftKeys(g);    

  }
  
  
   /**
    * Restores the caller's colour so the frame code's colour is unchanged afterwards.
    */
   public void drawPauseScreen()
    {
     int c = g.getColor();
     g.setColor(0);
     g.fillRect(0,0,getWidth(),getHeight());
     g.setColor(0xffffff);
     
     UiUtil.drawCenteredOffset(g, gameTexts[6], 55, 10);
     
     g.setColor(c);
     

    }
    
    /**
     * val is the bar width in pixels from x 22; callers pass 0 to 80. The forced repaint shows the
     * bar while loading blocks the thread.
     */
    public void drawLoadingBar(int val)
    {
     g.setColor(0);
     g.fillRect(0,0,getWidth(),getHeight());
     g.setColor(0xffffff);
     
     UiUtil.drawCentered(g,"Castlevania", 12);
     g.setColor(0xff0000);
     g.fillRect(22,52,val,5);
     
     
     repaint();
     serviceRepaints();
    }
  
  /**
   * Tables are read in a fixed order from the language data. The labels indices below depend on
   * that order.
   */
  private void loadText()
  {
  drawLoadingBar(0);
  clearKeys();
    try
    {    
           
     drawLoadingBar(20);
     // Each readEntries call returns the next table, so the assignments below must keep this
     // order.
     LanguageReader r = new LanguageReader();
     languageIndex = r.findLanguageIndex();
     labels = r.readEntries();
     drawLoadingBar(30);
     menuTexts = r.readEntries();
     gameTexts = r.readEntries();
     drawLoadingBar(40);
     controlsText = r.readEntries();
     helpText = r.readEntries();
     drawLoadingBar(50);
     aboutText = r.readEntries();
     r.close();
    }
    catch(Exception e)
    {e.printStackTrace();}
    

      
    attackLabel = labels[0];
    throwLabel = labels[1];
    exit = labels[5];
    back = labels[6];
    quitLabel = labels[4];
    aboutLabel = labels[7];
    off = labels[2];
    on = labels[3];
    selectLabel = labels[8];
    drawLoadingBar(60);
    // Only creates the loader; a level's images are read by loadImages in scene 3.
    imageLoader = new ImageLoader("/images.dat",this);
  }

  /**
   * Game thread: loads texts, then runs one scene step per pass of the loop, each pass ending with
   * a repaint. Scenes 1 (title) and 3 and 67 block inside their own loops or waits.
   */
  public void run() {
    // This repaint makes paint() store g; the empty loop after it spins until that has happened,
    // since every later step draws into g.
    repaint();
    serviceRepaints();
    while(g==null);
    
    long now;
    
    loadText();
    
    while(lock) {
       
      state[6] = 0;

      // Sleeps out the rest of the frame but never more than 140 ms, then sets the next deadline
      // from the time after the sleep. Passes therefore start at least 140 ms apart, and a slow
      // frame is not made up by a shorter next one.
      now=System.currentTimeMillis(); 
      if(now<nextFrame) try { Thread.sleep(nextFrame-now>140L?140L:nextFrame-now); } catch(Exception ex) {};
      nextFrame=System.currentTimeMillis()+140L;

           
      // Runs once at start: the high score defaults to 5000 and is raised to the saved value if
      // that is larger.
      if(state[0] == 0) {
        state[1] = 5000;                                                        
        state[0] = 1;
        state[3] = 0;
        state[5] = 1;

        
        int hi;
         if((hi=persistInt(true,"HISCORE",0))>state[1]) state[1]=hi;
        // A saved 1 means sound was left off.
        sp.setPaused(persistInt(true,"SOUND",0)!=0);
        
               
         drawLoadingBar(80);     
      } 

             
                   
      else if(state[0] == 1) {
        // Scene 1 is reached again after every game, so a score beating the high score is saved
        // here. ms[0][15] is the last game's score, 0 on first start.
        if(ms[0][15] > state[1]) {
          state[1] = ms[0][15];
          persistInt(false,"HISCORE",state[1]);
        }        

        // Blocks in its own loops until the first menu entry is chosen.
        showTitleMenu();         
        
        state[0] = 2;
       
      }      
      else if(state[0] == 2) {
        // Level menu, redrawn every pass: the highlight moves 20 pixels per row with lev, and the
        // rows show menuTexts[15] followed by 3 and 4.
        g.setColor(0,0,0);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0,255,255);
        g.drawRect(addx+6,addy+25,108,65);
        g.setColor(255,255,255);
        UiUtil.drawCentered(g,menuTexts[7],addy+38);
        
        
        g.setColor(0,0,255);        
        g.fillRect(addx+30,addy+52+lev*20,56,font.getHeight()+2);
        g.setColor(255,255,255);
        UiUtil.drawCentered(g,menuTexts[15]+3,addy+53);
        UiUtil.drawCentered(g,menuTexts[15]+4,addy+73);     
        
        // Confirm with '*' or the attack soft key, fire, or 5. A held up or down key moves one row
        // per 140 ms pass, limited to rows 0 and 1.
        if(keyboard[10] || keyboard[16] || keyboard[5]) {
         if(lev == 0) state[0] = 23;

         else if(lev == 1) state[0] = 24;
        }
        
        else if (keyboard[12] || keyboard[2]) {          
          if(lev > 0) lev--;
        }
        else if (keyboard[13] || keyboard[8]) {          
          if(lev < 1) lev++;
        }    
      }
      else if(state[0] == 23) {
          UiUtil.setSoftKey(this, 1, "");
          UiUtil.setSoftKey(this, 2, "");

          // Scenes 23 and 24 only build the three map parts and the item table for level 0 or 1
          // and go on to scene 3. The end of level 0 also jumps to 24 after setting lev to 1.
          mapPart0 = new int[][]{
           new int[]{268435456, 16777216, 1, 268435504, 0, 0, 0, 0, 17},
           new int[]{268435456, 16777216, 1, 268435459, 0, 0, 0, 0, 17},
           new int[]{268435456, 16777216, 1, 268435469, 872415232, 0, 0, 0, 17},
           new int[]{0, 16777216, 1, 277872640, 50331648, 0, 0, 0, 17},
           new int[]{0, 16777216, 1, 279970065, 286261248, 0, 0, 0, 458769},
           new int[]{268435456, 16777216, 1, 268435456, 160, 10, 0, 0, 17},
           new int[]{17039364, 17895697, 268435457, 286261248, 1041, 17, 0, 0, 0},
           new int[]{235929614, 0, 268435457, 268435456, 0, 1024, 4194304, 1024, 0},
           new int[]{0, 0, 268435457, 268505360, 0, 0, 0, 160, 4369},
           new int[]{286331153, 286331153, 268435457, 268435457, 286331153, 286331153, 286331153, 286331153, 286331153}
    };

          mapPart1 = new int[][]{           
           new int[]{268435456, 0, 0, 0, 0, 272, 0, 3, 1},
           new int[]{268435456, 0, 0, 0, 0, 272, 0, 1024, 816840705},
           new int[]{268435456, 0, 0, 201326592, 0, 272, 0, 0, 50331649},
           new int[]{268435460, 3072, 0, 33554432, 0, 0, 0, 0, 34672641},
           new int[]{268435456, 0, 0, 536870912, 0, 0, 4194304, 184549376, 536870913},
           new int[]{268435985, 4352, 0, 0, 1126400, 67178496, 0, 2, 1},
           new int[]{268443648, 262144, 45058, 285212689, 17163, 273, 286331153, 286331153, 286331153},
           new int[]{268566528, 125239408, 32, 4, 48, 17825808, 0, 0, 0},
           new int[]{286457856, 286331153, 285217024, 1114112, 273, 268435472, 0, 0, 0},
           new int[]{268447744, 0, 0, 4369, 0, 16, 0, 0, 0}
           };
    
    
          mapPart2 = new int[][]{
           new int[]{0, 0, 0, 0, 1, 268435456, 0, 0, 1},
           new int[]{0, 0, 0, 0, 1, 268435468, 49152, 0, 1},
           new int[]{0, 49152, 0, 0, 1, 268435456, 0, 201326600, 1},
           new int[]{0, 0, 0, 0, 0, 3328, 851968, 229641472, 53248},
           new int[]{0, 16384, 0, 0, 0, 0, 0, 0, 458752},
           new int[]{0, 13, 53248, 0, 184549649, 286331153, 286331152, 17826065, 286331153},
           new int[]{0, 0, 0, 0, 69632, 268435456, 0, 0, 1},
           new int[]{4881, 286331153, 285217041, 285217041, 286261248, 268435456, 0, 0, 1114113},
           new int[]{48, 0, 0, 0, 0, 268435456, 0, 0, 1},
           new int[]{3, 0, 0, 0, 7829248, 268435456, 0, 0, 1}
    };

      
          items = new int[][]{
           new int[]{7,33,37,50},
           new int[]{12,9,12,11},
           new int[]{7,36,50,61},
           new int[]{9,3,9,6},
           new int[]{12,29,0,0},
           new int[]{11,9,0,0}           
           };

          state[0] = 3;
         
      }
      else if(state[0] == 24) {
          UiUtil.setSoftKey(this, 1, "");
          UiUtil.setSoftKey(this, 2, "");

          mapPart0 = new int[][]{
           new int[]{0, 0, 0, 0, 1621, 1431655765, 1431655765, 0, 512},
           new int[]{0, 0, 0, 0, 262245, 1431655765, 1431655765, 0, 8192},
           new int[]{0, 0, 0, 0, 6, 1431655765, 1431655766, 0, 69888},
           new int[]{0, 0, 16384, 1073742848, 1114112, 1700091222, 1717917008, 0, 4194304},
           new int[]{0, 0, 0, 0, 5570560, 106255712, 415056, 0, 17},
           new int[]{16384, 67108864, 0, 0, 290783232, 6641152, 25952, 67108868, 0},
           new int[]{0, 16384, 0, 0, 1431633920, 417792, 1536, 0, 4352},
           new int[]{286331153, 1048576, 69905, 286261521, 1431638272, 0, 285212672, 4097, 0},
           new int[]{1431655765, 5242880, 349525, 1431307605, 1431655680, 0, 1426063360, 20485, 1114112},
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}           
    };

          mapPart1 = new int[][]{           
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 129},
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 129},
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 129},
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 129},
           new int[]{0, 0, 0, 0, 0, 0, 0, 0, 129},
           new int[]{0, 0, 0, 2004318071, 2004287488, 0, 0, 0, 129},
           new int[]{0, 0, 0, 2004318071, 2004287488, 1996488704, 1996488704, 1996488704, 1996488833},
           new int[]{2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318092},
           new int[]{2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318071, 2004318080},
           new int[]{286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153, 286331153}
    };
      
    
          mapPart2 = new int[][]{
           new int[]{0, 0, 0, 0, 0, 0, 136, 557056, 142608513},
           new int[]{0, 0, 0, 0, 0, 0, 136, 557056, 142608513},
           new int[]{286331153, 286331153, 294129937, 286331153, 286331153, 286331153, 286331272, 557056, 142870657},
           new int[]{0, 0, 8912896, 1114112, 0, 0, 136, 557056, 142608513},
           new int[]{64, 64, 8929280, 4194304, 4194304, 4194304, 4194440, 4751360, 142608513},
           new int[]{0, 0, 8912896, 0, 0, 0, 136, 557060, 142606609},
           new int[]{0, 0, 8915985, 286331153, 286331153, 286331153, 285212812, 268992512, 142669953},
           new int[]{0, 0, 8917248, 0, 0, 0, 1048705, 268505088, 17827969},
           new int[]{286331153, 286331153, 286326784, 0, 0, 0, 1118481, 268992512, 142608513},
           new int[]{0, 0, 0, 0, 0, 0, 0, 17895697, 286331153}           
           };
    
          
          items = new int[][]{
           new int[]{4,35,57,63},
           new int[]{9,3,9,11},
           new int[]{0,0,0,0},
           new int[]{9,9,9,9},
           new int[]{6,26,50,68},
           new int[]{2,12,11,9}           
           };
    
       state[0] = 3;
       }  
      else if(state[0] == 3) {
        // Shows the level caption for one second with a busy wait, then loads images if needed.
        g.setColor(0);
        g.fillRect(0,0,120,120);
        g.setColor(0xffffff);
        // The caption number is lev+3, the same numbering as the level menu.
        g.drawString(gameTexts[3]+(lev+3), 40,60,0|g.BOTTOM|g.LEFT);
        repaint();
        serviceRepaints();
         
        long t = System.currentTimeMillis();
        while((System.currentTimeMillis()-t)<1000);
          
        // images are reloaded only when the level changes
        if (loadedLevel != lev) 
        {
          // Clears the old entries before loadImages runs, so this array no longer refers to the
          // old set while the new one is read.
          if(imgs != null)
          {
          for(int i=0;i<imgs.length;i++)
          {
           imgs[i] = null;
          }
          }
          imgs=imageLoader.loadImages(lev);
          loadedLevel = lev;
        }
        
          UiUtil.setSoftKey(this, 1, throwLabel);
          UiUtil.setSoftKey(this, 2, attackLabel);
        clearKeys();
        
        state[0] = 4;
      }      
      else if(state[0] == 4) {
                
          // Starts or restarts a level; a death also comes back here, so score, timer, health,
          // ammo and map part are all reset. Level 0 starts at the right end (x 852, camera 744)
          // facing left with track 0, level 1 at x 0 facing right with track 4.
          if(lev == 0) {
              
           
            state[11] = 744;
            ms[0][3] = 852;
            ms[0][4] = 96; 
            ms[0][9] = 1;            
            state[4] = 0;
          } else if(lev == 1) {            
            
            state[11] = 0;
            ms[0][3] = 0;
            ms[0][4] = 84;
            ms[0][9] = 0;            
            state[4] = 4;
          }         
          // 3000 frames, shown on the HUD as 300 because it is divided by 10.
          state[10] = 3000;
          state[9]=0;
          state[13] = -1;
          state[14] = 0;
          state[8] = 0;        
          // Five throws to start with; the second bar starts at 64.
          state[12] = 5;
          state[15] = 64;
            
          ms[0][0] = 1;
          ms[0][1] = 1;
          ms[0][2] = 0;
          ms[0][11] = 0;
          // Health 64; each enemy touch takes 8, so eight touches empty it.
          ms[0][12] = 64;
          ms[0][7] = 0;
          ms[0][8] = 0;
          ms[0][5] = 12;
          ms[0][6] = 24;
          ms[0][14] = ms[0][13] = ms[0][15] = 0;

          // Slot 1 is the weapon: type 2, kind 0 and not in flight, so '#' does nothing until a
          // picked-up item sets a kind.
          ms[1][0] = 2;          
          ms[1][1] = 0;
          ms[1][2] = 0;
          try
          {
          sp.playLooped(state[4],true);
          }
          catch(Exception e)
          {
           e.printStackTrace();
          }
          state[0] = 5;
      }     
      else if(state[0] == 5) {
        
          
        // Entered at level start and at each change of map part: frees every slot but the player
        // and weapon, places the player for the new part, then spawns that part's objects from
        // marker tiles.
        for(int i=2;i<20;i++) ms[i][0] = 0;
        if(lev == 0) {
         // Entry x per part; row 0 is used when arriving on an up stair (mode 3), row 1 on a down
         // stair (mode 4). Example: leaving part 0 upward sets state[9] to 1, so the player
         // appears at x 51, y 117 (120 pulled inside the map) with the camera at 0.
         int[][] arrivalX = {{0,51,87},{357,756,50}};
         
         if(ms[0][2] == 3 || ms[0][2] == 4) {
           ms[0][3] = arrivalX[ms[0][2]-3][state[9]];
           ms[0][4] = 120 - (ms[0][2]-3)*120;
           if(ms[0][4] == 0) ms[0][4] = 3;          
           if(ms[0][4]==120) ms[0][4] = 117;           
           state[11] = ms[0][3]-51;           
         } else {
           // Off the stairs: at level start state[9] is 0 and nothing moves; walking past the
           // right end of part 2 lands here and wraps to x 0 of part 0.
           if(state[9] == 2) {
             ms[0][3] = 0;
             state[11] = 0;
             state[9] = 0;
           }
         }
        } 
        else if(lev == 1) {
          // On the first entry after scene 4 the player is standing (mode 0), which keeps part 0.
          // Later entries step 0→1, 1→2 and 2→1, each with a fixed landing point.
          if(ms[0][2] == 0) state[9] = 0;
          else {
            if(state[9] == 0) {
              state[9] = 1;    
              ms[0][3] = 30;
              ms[0][4] = 108;              
            }
            else if(state[9] == 1) {
              state[9] = 2;
              ms[0][3] = 0;
              ms[0][4] = 96;
            }
            else if(state[9] == 2) {
              state[9] = 1;
              ms[0][3] = 108;
              ms[0][4] = 108;              
            }            
          }
          
          // Puts the player 54 pixels from the left edge, kept within 0..744, which is 864 map
          // pixels minus the 120-pixel screen.
          state[11] = ms[0][3]-54;
          if(state[11] < 0) state[11] = 0;
          else if(state[11] > 744) state[11] = 744;
          
          // Three platforms at x 132, 456 and 612, each moving 3 pixels per frame.
          state[19] = 132;
          state[20] = 3;
          state[21] = 456;
          state[22] = 3;
          state[23] = 612;
          state[24] = 3;
          state[17] = 0;
          state[18] = 0;
        }       
        // A weapon in flight is dropped on every part change.
        ms[1][2] = 0;
        int marker;
        
        // Scans all 72 by 10 tiles of the new part. Codes 9 and up spawn table row code-9, and
        // code 4 spawns row 0, the item holder, at the tile's top-left corner.
        for(int x=0;x<72;x++)
        for(int y=0;y<10;y++) {
          marker = tileAt(x*12, y*12);

          if (marker >= 9 || marker==4) {
            if(marker==4) marker = 9;
            spawnSprite(marker-9, x*12,y*12);
          }
        }        
        state[0] = 6;
      }     
      else if(state[0] == 6) {
          
          
        // While paused nothing moves and the pause screen is redrawn every pass.
        if(paused)
        { 
          drawPauseScreen();
          sp.updateRepeat();
        }
        else 
        {
        sp.updateRepeat();
        g.setColor(0);
        g.fillRect(0,0,getWidth(),getHeight());
        // One per frame down to 0, except during the level-end sequence (ms[0][13] above 0).
        if(state[10] > 0 && ms[0][13] <= 0) state[10]--;
         

        g.setClip(4,0,120,120);
        g.drawImage(lev == 0?imgs[76]:imgs[119],addx,0, 0|g.TOP|g.LEFT);
        g.drawImage(lev == 0?imgs[76]:imgs[119],addx+60,0, 0|g.TOP|g.LEFT);
        
        int tx,toffx,toffy;
        // Eleven columns so a partly scrolled column still fills the right edge. Example: camera
        // 100 gives 100%12 = 4, so the first column is the tile covering x 96..107, drawn at
        // screen x -4.
        for(int y=0;y<10;y++) {
          for(int x=0;x<11;x++) {
            tx = tileAt(state[11]+(x*12), y*12);            
            toffx = (x*12)-state[11]%12;
            toffy = (y*12);
            
            if(lev==0)
            {
            // Codes 2 and 3 draw one image twice, offset by 6 pixels, the upper copy on the right
            // for 2 and on the left for 3. Codes 4 and 9 up are spawn markers and draw nothing.
            if(tx == 1) {
              g.drawImage(imgs[35],toffx,toffy, 0|g.TOP|g.LEFT);                  

            } else if(tx == 2) {
              g.drawImage(imgs[75],toffx+6,toffy, 0|g.TOP|g.LEFT);
              g.drawImage(imgs[75],toffx,toffy+6, 0|g.TOP|g.LEFT);
            } else if(tx == 3) {
              g.drawImage(imgs[36],toffx,toffy, 0|g.TOP|g.LEFT);
              g.drawImage(imgs[36],toffx+6,toffy+6, 0|g.TOP|g.LEFT);
            } else if(tx == 5) {
              g.drawImage(imgs[39],toffx,toffy, 0|g.TOP|g.LEFT);
            } else if(tx == 6) {
              g.drawImage(imgs[40],toffx,toffy, 0|g.TOP|g.LEFT);            
            }
            }            
            else if(lev==1)
            {
             if(tx == 1) {
              g.drawImage(imgs[75],toffx,toffy, 0|g.TOP|g.LEFT);                  

            } else if(tx == 2) {
              g.drawImage(imgs[118],toffx+6,toffy, 0|g.TOP|g.LEFT);
              g.drawImage(imgs[118],toffx,toffy+6, 0|g.TOP|g.LEFT);
            } else if(tx == 5) {
              g.drawImage(imgs[79],toffx,toffy, 0|g.TOP|g.LEFT);
            } else if(tx == 6) {
              g.drawImage(imgs[80],toffx,toffy, 0|g.TOP|g.LEFT);            
            } else if(tx == 7) {
              g.drawImage(imgs[81],toffx,toffy, 0|g.TOP|g.LEFT);            
            } else if(tx == 8) {
              g.drawImage(imgs[39],toffx,toffy, 0|g.TOP|g.LEFT);            
            }
            }
            }
          }
          
          // Platforms exist only in level 1 part 0; each is drawn at y 101 when its screen x is
          // between -30 and 120.
          if(lev == 1 && state[9] == 0) {            
            if(state[19]-state[11] > -30 && state[19]-state[11] < 120)
            g.drawImage(imgs[82],state[19]-state[11],101, 0|g.TOP|g.LEFT);
            
            if(state[21]-state[11] > -30 && state[21]-state[11] < 120)       
            g.drawImage(imgs[82],state[21]-state[11],101, 0|g.TOP|g.LEFT);
            
            if(state[23]-state[11] > -30 && state[23]-state[11] < 120)   
            g.drawImage(imgs[82],state[23]-state[11],101, 0|g.TOP|g.LEFT); 
          }
           
        
        // HUD: score, weapon box with the weapon's icon, ammo count and timer.
        int iconOffset=0;
        g.setColor(0xffffff);
        g.drawString(gameTexts[7]+ms[0][15], addx+1, 17, 0|g.BOTTOM|g.LEFT);
         
        g.drawRect(70,4,13,13);
        // The icon of weapon kind 2 sits 3 pixels lower in the box.
        if(ms[1][1] == 2) iconOffset = 3;
        else iconOffset = 0;
         
        if(ms[1][1] != 0)  
        g.drawImage(imgs[ms[1][10]],71,5+iconOffset, 0|g.TOP|g.LEFT); 
         
        
        g.drawImage(imgs[68],85,8, 0|g.TOP|g.LEFT);
        g.drawString(" "+state[12], 90,17, 0|g.BOTTOM|g.LEFT);
         
        g.drawString("T:"+state[10]/10, 85,29, 0|g.BOTTOM|g.LEFT);
         
        // Each bar is four 1-pixel rows: health at y 17..20 with length ms[0][12], and, once the
        // camera has locked, the second bar at y 21..24 with length state[15].
        for(int i=0;i<4;i++) {
          g.setColor(255,255-(51*i),0);
          g.drawLine(3,17+i,3+ms[0][12],17+i);
          if(state[8] == 1) {
            g.setColor(112, 255-(34*i), 255);
            g.drawLine(3,21+i,3+state[15],21+i);
          }
        }
        int rnd;     
        if(lev != 0 && lev == 1) {
          rnd = Math.abs(rand.nextInt());
    
          // Part 1: while the camera is between 60 and 600, every 24 timer frames rows 1 and 2
          // enter at the left edge at a random height; on an even rnd each is moved to the right
          // edge heading left at 6 pixels per frame.
          if(state[9] == 1 && (state[11] > 60 && state[11] < 600) && state[10]%24 == 1) {
            
            int s;
            s = spawnSprite(1, state[11]-12,rnd%60);
            if(s >= 0) { 
              if(state[11] == 0 || (state[11] < 720 && rnd%2 == 0)) {
                ms[s][9] = 1; 
                ms[s][3] = state[11]+120;
                ms[s][7] = -6;
              }
            }
            s = spawnSprite(2, state[11]-12,rnd%60+12);
            if(s >= 0) {
              if(state[11] == 0 || (state[11] < 720 && rnd%2 == 0)) {
                ms[s][9] = 1;
                ms[s][3] = state[11]+120;
                ms[s][7] = -6;
              }
            }
          } else {
            int s;
            // Part 0: every 48 frames while the camera is under 300, row 4 appears 16 pixels above
            // the player's feet and keeps that y in ms[s][13] as the centre of its swing.
            // Otherwise every 30 frames row 5 appears at y 108, 12 to 46 pixels left of the
            // player, moved to the same distance right on an even rnd.
            if(state[9] == 0 && state[11] < 300 && state[10]%48 == 1
                && (s = spawnSprite(4, state[11]-12,ms[0][4]-16)) >= 0) {
                ms[s][13] = ms[s][4];
                if(state[11] == 0 || rnd%2 == 0) {                       
                  ms[s][3] = state[11]+120;                  
                  ms[s][7] *= -1;
                  ms[s][9] = 1;
                }
            } else if(state[9] == 0 && state[10]%30 == 1
                && (s = spawnSprite(5, ms[0][3]-12-rnd%35,108)) >= 0
                && (state[11] == 0 || rnd%2 == 0)) {
                  ms[s][3] = ms[0][3]+12+rnd%35;
                  ms[s][9] = 1;
            }
          }    
          // Each platform bounces within its range: 132..204, 456..552, 600..696. The test runs
          // before the move, so a platform at 207 turns and comes back to 204.
          if(state[9] == 0) {
            if(state[19] > 204 || state[19] < 132) state[20] *= -1;
            state[19] += state[20];            
            if(state[21] > 552 || state[21] < 456) state[22] *= -1;
            state[21] += state[22];            
            if(state[23] > 696 || state[23] < 600) state[24] *= -1;
            state[23] += state[24];
          }
        }
         
        int gdzie;


        // Slots are processed from 19 down to 0, so the player is drawn last, over everything.
        // Enemies therefore run before the player in the same frame, and a value they write into
        // ms[0] is already seen by the player code.
        for(int i=19;i>=0;i--) { 
          if(ms[i][0] == 1) {
            
            // The player's ms[14] counts down and rests at -1; it holds the hit cooldown (20), the
            // death delay (30), and 0 at level start.
            if(ms[i][14] >= 0)  ms[i][14]--;
            // About 29 frames after death mode starts, the music stops and scene 4 restarts the
            // level.
            if(ms[i][14] <= 1 && ms[i][2] == 7) {
              state[4] = -1;             
              try
              {
              sp.stop();
              }
              catch(Exception e)
              {
               e.printStackTrace(); 
              }
              
              state[0] = 4;
            }
            
            // Timer out: the player dies unless airborne (mode 5), already dying with the delay
            // running, or mode 5 is ended first.
            if(ms[i][14] <= 0 && (state[10] <= 0) && ms[i][2] != 5) {       
              ms[i][14] = 30;
              ms[i][8] = ms[i][7] = 0;              
              ms[i][2] = 7;
              
              state[4] = 1;   
              try
              {
              sp.playOnce(state[4]);
              }
              catch(Exception e)
              {
               e.printStackTrace(); 
              }

            }
              
            
             // Attack sequence: a press sets state[13] to 0, the next frame raises it to 1, and
             // the frame after resets it and state[14]. An attack thus lasts two frames and can
             // hit only on the second, and input waits until it ends.
             if(state[13] >= 0 && state[13] < 1) state[13]++;
              else { state[13] = -1; state[14] = 0;}
            
             // Input is read only with no attack running, the level-end counter at 0, and the
             // player neither hurt (6) nor dying (7).
             if(state[13] < 0 && ms[i][13] == 0 && (ms[i][2] != 6 && ms[i][2] != 7)) {
              // Fire stays set while held, so holding it repeats attacks; the '*' or soft-key flag
              // is cleared here, giving one attack per press.
              if(keyboard[10] || keyboard[16]) {
                keyboard[10] = false;
                state[13] = 0;
              }
              else if(keyboard[11] && (state[12] > 0 && ms[1][1] != 0) && ms[1][2] == 0) {
                keyboard[11] = false;                
                state[14] = 1;
                state[12]--;
                ms[1][2] = 1;
                ms[1][3] = ms[i][3];
                ms[1][4] = ms[i][4]-16;
                ms[1][9] = ms[i][9];
                ms[1][7] = 4-8*ms[i][9];
                ms[1][8] = 0;
                ms[1][13] = 0;
                if(ms[1][1] == 2) {
                  ms[1][7] *= 2;
                  ms[1][11] = ms[i][9];
                } if(ms[1][1] == 3) ms[1][8] = -12;
              } else if(keyboard[13] || keyboard[8]) {
                // The tile under the feet at the player's centre (x+6) and one tile to each side
                // decide between entering a stair, walking toward its start, or ducking. A stair
                // is entered only when x+6 is a multiple of 12. Example: x 21 gives 27, so over
                // code 3 the player walks left 3 per frame and reaches 18, where 24 is aligned.
                if(ms[i][2] == 0 || ms[i][2] == 1) {
                  ms[i][11] = (ms[i][11]+1)&3;
                  int tile = tileAt((ms[i][3]+6), ms[i][4]);
                  if(tile == 2) {        
                    ms[0][2] = 1;
                    ms[0][7] = 3;                  
                    ms[0][9] = 0;
                  } else if(tile == 3) {               
                    if(((ms[0][3]+6) % 12) == 0) {
                      ms[0][2] = 4;
                      ms[0][11] = 0;
                      ms[0][8] = 3;
                      ms[0][7] = 3;                    
                      ms[0][9] = 0;
                    } else {
                      ms[0][2] = 1;
                      ms[0][7] = -3;                  
                      ms[0][9] = 1;
                    }
                  } else if(tileAt((ms[0][3]+6-12), ms[0][4]) == 2) {       
                    if(((ms[0][3]+6) % 12) == 0) {
                      ms[0][2] = 4;
                      ms[0][11] = 0;
                      ms[0][8] = 3;
                    } else ms[0][2] = 1;                                          
                    ms[0][7] = -3;                  
                    ms[0][9] = 1;
                  } else if(tileAt((ms[0][3]+6+12), ms[0][4]) == 3) {
                    ms[0][2] = 1;
                    ms[0][7] = 3;                  
                    ms[0][9] = 0;                  
                  } else {
                      ms[i][2] = 2;
                      ms[i][11] = 0;
                      ms[i][7] = 0;
                  }
                } else if(ms[i][2] == 2) {
                  ms[i][7] = 0;                  
                  if(keyboard[15] || keyboard[6]) ms[i][9] = 0;
                  else if(keyboard[14] || keyboard[4]) ms[i][9] = 1;
                } else if(ms[i][2] == 4) {
                  ms[i][8] = 3;
                  ms[i][11] = (ms[i][11]+1)&3;
                  if(ms[i][9] == 0) ms[i][7] = 3;
                  else ms[i][7] = -3;
                } else if(ms[i][2] == 3) {
                  ms[i][8] = 3;
                  ms[i][2] = 4;                  
                  ms[i][11] = 0;
                  if(ms[i][9] == 0) {
                    ms[i][9] = 1;
                    ms[i][7] = -3;
                  } else {
                    ms[i][9] = 0;
                    ms[i][7] = 3;
                  }
                } 
              } else if(keyboard[12] || keyboard[2])  {
                // The tile the player stands in (y-1) is checked at the centre and one tile to
                // each side. With no stair found, up is a jump with dy -10, aimed by a held left
                // or right key.
                if(ms[i][2] == 0 || ms[i][2] == 1) {
                  int tile = tileAt(ms[0][3]+6, ms[0][4]-1);
                  if(tile == 2) {        
                    if(((ms[0][3]+6) % 12) > 0) {
                      ms[0][2] = 1;
                      ms[0][7] = -3;
                      ms[0][9] = 1;
                    } 
                    else {
                      ms[0][2] = 3;
                      ms[0][11] = 0;
                      ms[0][8] = -3;
                      ms[0][7] = 3;                    
                      ms[0][9] = 0;
                    }                    
                  } else if(tile == 3) {   
                    ms[0][2] = 1;
                    ms[0][7] = 3;                  
                    ms[0][9] = 0;
                  } else if(tileAt((ms[0][3]+6+12), ms[0][4]-1) == 2) {        
                    ms[0][2] = 1;
                    ms[0][7] = 3;                  
                    ms[0][9] = 0;
                    
                  } else if(tileAt((ms[0][3]+6-12), ms[0][4]-1) == 3) {                       
                    if(((ms[0][3]+6) % 12) == 0) {
                      ms[0][2] = 3;
                      ms[0][11] = 0;
                      ms[0][8] = -3;
                    } else ms[0][2] = 1;
                    ms[0][7] = -3;
                    ms[0][9] = 1;                
                  } else {
                    ms[i][8] = -10;
                    ms[i][2] = 5;                  
                    ms[i][11] = 0;
                    if(keyboard[15] || keyboard[6]) {
                      ms[i][9] = 0;
                      ms[i][7] = 3;
                    } else if(keyboard[14] || keyboard[4]) {
                      ms[i][9] = 1;
                      ms[i][7] = -3;
                    }
                  }
                } else if(ms[i][2] == 4) {
                  ms[i][8] = -3;
                  ms[i][2] = 3;
                  ms[i][11] = (ms[i][11]+1)&3;
                  if(ms[i][9] == 0) {
                    ms[i][9] = 1;
                    ms[i][7] = -3;
                  } else {
                    ms[i][9] = 0;
                    ms[i][7] = 3;
                  }
                } else if(ms[i][2] == 3) {
                  ms[i][8] = -3;
                  ms[i][11] = (ms[i][11]+1)&3;
                  if(ms[i][9] == 0) ms[i][7] = 3;
                  else ms[i][7] = -3;
                }
              } else if(keyboard[15] || keyboard[6]) {
                if(ms[i][2] == 0 || ms[i][2] == 2) {
                  ms[i][2] = 1;
                  ms[i][7] = 3;
                  ms[i][9] = 0;                  
                  ms[i][11] = 0;
                } else if(ms[i][2] == 1) {
                  ms[i][7] = 3;
                  ms[i][9] = 0;
                  ms[i][11] = (ms[i][11]+1)&3;
                } else if(ms[i][2] == 5 && ms[i][7] == 0) {
                  ms[i][7] = 3;
                  ms[i][9] = 0;
                  ms[i][11] = 0;
                } else if(ms[i][2] == 4) {
                  ms[i][7] = 3;
                  ms[i][11] = (ms[i][11]+1)&3;
                  if(ms[i][9] == 0) {
                    ms[i][8] = 3;                    
                  } else {
                    ms[i][2] = 3;
                    ms[i][9] = 0;
                    ms[i][8] = -3;
                    ms[i][11] = 0;
                  }
                } else if(ms[i][2] == 3) {
                  ms[i][7] = 3;
                  ms[i][11] = (ms[i][11]+1)&3;
                  if(ms[i][9] == 0) {
                    ms[i][8] = -3;                    
                  } else {
                    ms[i][2] = 4;
                    ms[i][9] = 0;
                    ms[i][7] = 3;
                    ms[i][8] = 3;                    
                    ms[i][11] = 0;
                  }
                }

              } else if(keyboard[14] || keyboard[4]) {
                if(ms[i][2] == 0 || ms[i][2] == 2) {
                  ms[i][2] = 1;
                  ms[i][7] = -3;
                  ms[i][9] = 1;
                  ms[i][11] = (ms[i][11]+1)&3;
                } else if(ms[i][2] == 1) {
                  ms[i][7] = -3;
                  ms[i][9] = 1;
                  ms[i][11] = (ms[i][11]+1)&3;   
                } else if(ms[i][2] == 5 && ms[i][7] == 0) {                  
                  ms[i][7] = -3;
                  ms[i][9] = 1;
                  ms[i][11] = 0;                  
                } else if(ms[i][2] == 4) {
                  ms[i][7] = -3;
                  if(ms[i][9] == 0) {
                    ms[i][2] = 3;
                    ms[i][9] = 1;
                    ms[i][8] = -3;
                    ms[i][11] = 0;                  
                  } else {
                    ms[i][8] = 3;
                    ms[i][11] = (ms[i][11]+1)&3;
                  }
                } else if(ms[i][2] == 3) {
                  ms[i][7] = -3;
                  if(ms[i][9] == 0) {
                    ms[i][2] = 4;
                    ms[i][9] = 1;
                    ms[i][8] = 3;                  
                    ms[i][11] = 0;                                      
                  } else {
                    ms[i][8] = -3;
                    ms[i][11] = (ms[i][11]+1)&3;
                  }
                } 
              } else {
               // No key: standing, walking and ducking all become standing; on a stair the player
               // stops where it is.
               if(ms[i][2] == 0 || ms[i][2] == 1 || ms[i][2] == 2) {  
                    ms[i][2] = 0;                    
                    ms[i][11] = 0;
                    ms[i][7] = 0;
                    ms[i][8] = 0;
                } else if(ms[i][2] == 3 || ms[i][2] == 4) {
                    ms[i][11] = 0;
                    ms[i][7] = 0;
                    ms[i][8] = 0;
                }            
              }
              
             } else ms[i][11] = 0;
            
            // stair direction and the stair tile expected under the player
            int stairDx = 0;
            int offy = 0;
            int stairTile = 0;
            int stairDy = 0;
            if(ms[i][2] == 3 && ms[i][9] == 0) {
              stairDx = 3;
              offy = -3;              
              stairTile = 2;
              stairDy = 1;
            } else if(ms[i][2] == 3 && ms[i][9] == 1) {
              stairDx = -3;
              offy = -3;              
              stairTile = 3;
              stairDy = 1;
            } else if(ms[i][2] == 4 && ms[i][9] == 0) {
              stairDx = 3;
              offy = 3;
              stairTile = 3;
              stairDy = 0;
            } else if(ms[i][2] == 4 && ms[i][9] == 1) {
              stairDx = -3;
              offy = 3;              
              stairTile = 2;
              stairDy = 0;
            }            
            
            // Stair mode ends when neither the tile at the player's centre nor the next step in
            // the travel direction holds the expected code, so the end of a stair returns the
            // player to standing.
            if(stairDx != 0 && tileAt(ms[i][3]+6, ms[i][4]-stairDy) != stairTile
                && tileAt(ms[i][3]+6+stairDx, ms[i][4]+offy) != stairTile) {
              ms[i][2] = 0;
              ms[i][11] = 0;
              ms[i][7] = 0;
              ms[i][8] = 0;
            }
            
            // Floor probe under both bottom corners (x and x+12) at the next y. A landing snaps
            // only when the move would enter a new 12-pixel row. Example: y 90 falling with dy 10
            // reaches 100, row 8 instead of row 7, so y becomes 96 and the player stands; with dy
            // 12 it would duck.
            int floor = tileAt(ms[i][3], ms[i][4]+ms[i][8]);
            if(floor != 1) floor = tileAt(ms[i][3]+12, ms[i][4]+ms[i][8]);
            if(ms[i][8] >= 0 && ms[i][2] != 3 && ms[i][2] != 4) {
              if(floor == 1) {
                if((ms[i][4]+ms[i][8])/12 != ms[i][4]/12) {
                  ms[i][4] = (ms[i][4]+ms[i][8])/12*12;
                  // A knocked-back player with no health left dies on landing instead of standing.
                  if(ms[i][2] == 6 && ms[0][12] <= 0) {
                    ms[i][14] = 30;
                    ms[i][2] = 7;
                    state[4] = 1;
                    try
                    {
                    sp.playOnce(state[4]);
                    }
                    catch(Exception e)
                    {
                     e.printStackTrace(); 
                    }
                  } else ms[i][2] = ms[i][8] > 10 ? 2 : 0;
                  ms[i][8] = 0;
                  ms[i][7] = 0;
                  ms[i][11] = 0;
                }
              } else if(ms[i][2] != 7 && floor < 0 && ms[i][4]-24 >= 120) {
                ms[i][14] = 30;
                ms[i][2] = 7;
                state[4] = 1;
                try
                {
                sp.playOnce(state[4]);
                }
                catch(Exception e)
                {
                 e.printStackTrace(); 
                }
                ms[i][8] = 0;
                ms[i][7] = 0;
                ms[i][11] = 0;
              }
            }
            
            // Walking with no floor under x+dx or x+dx+9 and no stair code at x+dx+6 or x+dx+8
            // starts a fall at dy 2.
            if( ms[i][2] == 1 
            && (tileAt((ms[i][3]+ms[i][7]),ms[i][4]) != 1)
            && (tileAt((ms[i][3]+ms[i][7]+9),ms[i][4]) != 1)
            && (tileAt((ms[i][3]+ms[i][7]+6),ms[i][4]) != 2)
            && (tileAt((ms[i][3]+ms[i][7]+8),ms[i][4]) != 2)
            && (tileAt((ms[i][3]+ms[i][7]+6),ms[i][4]) != 3)
            && (tileAt((ms[i][3]+ms[i][7]+8),ms[i][4]) != 3)
            ) 
            {
             ms[i][8] = 2;
             ms[i][2] = 5;
            }
            
            // The vertical move is skipped during an attack unless airborne. Gravity adds 2 per
            // frame up to 12 in the jump and knockback modes.
            if(state[13] < 0 || ms[i][2] == 5) ms[i][4] += ms[i][8];
            if((ms[i][2] == 5 || ms[i][2] == 6) && ms[i][8] < 12) ms[i][8] += 2;
            
            // In level 1 part 0 a platform catches a player overlapping its 18-pixel width with
            // feet at y 100..119: y is pinned to 101 and the platform's dx is added. Standing or
            // ducking within a platform range with no platform underneath starts a fall.
            if(lev == 1 && state[9] == 0) {
              state[17] = 0;
              for(int pl=0;pl<3;pl++) {
                if(ms[i][3]+9 > state[19+pl*2] && ms[i][3] < state[19+pl*2]+18
                    && ms[i][4] >= 100 && ms[i][4] < 120) {
                  ms[i][4] = 101;
                  ms[i][7] += state[20+pl*2];
                  ms[i][8] = 0;
                  if(ms[i][2] != 2 && ms[i][2] != 0) ms[i][2] = 1;
                  state[17] = pl+1;
                }
              }
              if(state[17] == 0 && (ms[i][2] == 0 || ms[i][2] == 2) && (ms[0][3] > 132 && ms[0][3] < 204
                  || ms[0][3] > 456 && ms[0][3] < 552 || ms[0][3] > 600 && ms[0][3] < 696)) {
                ms[i][2] = 5;
              }
            }
            
            // Motion against the facing, as in knockback, stops at a wall (code 1) at foot or head
            // row on the side being moved toward.
            if(ms[i][9] == 0 && ms[i][7] < 0 && (tileAt(ms[i][3]+ms[i][7],ms[i][4]-1) == 1
                || tileAt(ms[i][3]+ms[i][7],ms[i][4]-12-1) == 1) || ms[i][9] == 1 && ms[i][7] > 0
                && (tileAt(ms[i][3]+12+ms[i][7],ms[i][4]-1) == 1
                || tileAt(ms[i][3]+12+ms[i][7],ms[i][4]-12-1) == 1)) {
              ms[i][7] = 0;
            }
            
            // ahead is the leading edge: 12 facing right, 0 facing left. Off the stairs, offy is 0
            // here unless ducking sets 6. Sideways motion stops at a wall, at a code-6 tile at
            // head height, or at either screen edge, so the player cannot leave the camera window.
            int ahead = 12-12*ms[i][9];
            if(ms[0][2] == 2) offy = 6;
            if(ms[i][2] != 3 && ms[i][2] != 4 && ((tileAt(ms[i][3]+ms[i][7]+ahead,ms[i][4]-1)==1)
                || (tileAt(ms[i][3]+ms[i][7]+ahead,ms[i][4]-12-1)==1)
                || (tileAt(ms[i][3]+ms[i][7]+ahead,ms[i][4]-18+offy-1)==6)
                || (tileAt(ms[i][3]+ms[i][7]+12*ms[i][9],ms[i][4]-18+offy-1)==6)
                || (ms[i][3]+ms[i][7] < state[11]) || (ms[i][3]+ahead+ms[i][7] > state[11]+120))) ms[i][7] = 0;
            if(ms[i][2] == 5 || state[13] < 0) ms[i][3] += ms[i][7];
            // During an attack the x move above is skipped, so a platform still carries the player
            // here.
            if(lev == 1 && state[13] >= 0 && state[17] > 0) {              
              ms[i][3] += state[20+(state[17]-1)*2];
            }
            
            // Hurt and dying modes use their own images. Otherwise the legs come from running[]
            // and the torso from attack[] or walk[], each plus the facing.
            if(ms[0][2] == 6) {
              g.drawImage(imgs[12+ms[0][9]],ms[0][3]-state[11], ms[0][4]-24,  0|g.TOP|g.LEFT);
              g.drawImage(imgs[32+ms[0][9]],ms[0][3]-state[11], ms[0][4]-12,  0|g.TOP|g.LEFT);
            } else if(ms[0][2] == 7) {
              g.drawImage(imgs[14+ms[0][9]],ms[0][3]-state[11], ms[0][4]-12,  0|g.TOP|g.LEFT);
            } else {    
              int yoffduck;
              if(running[ms[0][2]][ms[0][11]] == 28) yoffduck = -6;
              else yoffduck = -12;
              g.drawImage(imgs[running[ms[0][2]][ms[0][11]]+ms[0][9]],ms[0][3]-state[11], ms[0][4]+yoffduck, 0|g.TOP|g.LEFT);
              int image = 0;
              if(state[13] >= 0) {
                // The attack image sits at -12 on frame 0 facing right and +12 on frame 1; facing
                // left it is +12 then -36 (−12+48−72). Frame 1 matches the hit box used on
                // enemies: 36 wide from x+12 or x-36.
                if(state[14] == 0)                  
                  g.drawImage(imgs[2+(state[13]*2)+ms[0][9]], (ms[0][3]-state[11])-12+(24*(ms[0][9]+state[13]))-(72*((ms[0][9]+state[13])/2)), ms[0][4]+yoffduck-12+(6*state[13]),  0|g.TOP|g.LEFT);
                image = attack[state[13]]+ms[0][9];
              } else image = walk[ms[0][11]]+ms[0][9];
            
              g.drawImage(imgs[image],ms[0][3]-state[11], ms[0][4]+yoffduck-12,  0|g.TOP|g.LEFT);
              
              
            }
          } else if(ms[i][0] == 5) {
             
              // ms[i][14] is the 3-frame cooldown after a hit, during which no further hit lands.
              if(ms[i][14] > 0) ms[i][14]--;
              
              if(lev == 0) {
                // Mode 0 waits. Only sub-kind 18 wakes, 30 frames after the camera locks, then
                // paces in mode 8 starting toward the player at 2 pixels per frame.
                if(ms[i][2] == 0) {
                  if(state[8] == 1 && ms[i][1]==18) {
                    ms[i][13]++;
                    if(ms[i][13] > 30) {                      
                      ms[i][2] = 8;
                      ms[i][13] = i*3;
                      if(ms[0][3]+6 > ms[i][3]) ms[i][7] = 2;
                      else ms[i][7] = -2;
                    }
                  }
                } else if(ms[i][2] == 1) {                  
                  // Ground enemies start still and wake when the player is within 60 pixels,
                  // moving toward it at 4; sub-kind 13 hops instead of walking.
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];
                  int pos = ms[0][3]-ms[i][3];
                  if(ms[i][7] == 0) {                    
                       if(pos < 60 && pos > -60) {
                         ms[i][7] = 4;
                         if(pos<0) { ms[i][9] = 1; ms[i][7] *= -1; }                         
                         if(ms[i][1]==13) { ms[i][2] = 5; ms[i][8] = -3; }                         
                       }                    
                  } else {                    
                    ms[i][11] = (ms[i][11]+1)&1;
                    // Sub-kind 13 keeps hopping toward the player, with a short high hop (dx 3, dy
                    // -10) inside 24 pixels.
                    if(ms[i][1]==13) { ms[i][2] = 5; ms[i][8] = -3; 
                        if(pos > 0) { ms[i][9] = 0; ms[i][7] =  4; if(pos < 24) { ms[i][7] = 3; ms[i][8] = -10; }
                        } else { ms[i][9] = 1; ms[i][7] = -4; if(pos > -24) { ms[i][7] = -3; ms[i][8] = -10; } }
                    } else if(tileAt((ms[i][3]+6),ms[i][4]+ms[i][6]) == 1)
                    {
                      // the spawned sprite index is kept in slot, so pos stays the distance
                      int slot;
                      // A shot comes when the counter before the increment is 1 mod 21, or after
                      // it is 1 mod 29. Example: 22 fires (22 mod 21 = 1), and 29 fires because it
                      // becomes 30 and 30 mod 29 = 1. The row-8 shot starts moving right and is
                      // turned when the enemy is right of the player.
                      if((ms[i][13]++ % 21 == 1 || ms[i][13]%29 == 1) && (slot = spawnSprite(8, ms[i][3],ms[i][4]+12)) >= 0 && ms[i][3] > ms[0][3]) ms[slot][7] *= -1;
                      else {
                        // Otherwise it faces the player and holds about 48 pixels away: farther
                        // than 48 it approaches at 4, nearer it backs off at 4.
                        if(pos > 0) {
                          ms[i][9] = 0;
                          if(pos > 48) ms[i][7] = 4;
                          else ms[i][7] = -4;
                        } else {
                          ms[i][9] = 1;
                          if(pos < -48) ms[i][7] = -4;
                          else ms[i][7] = 4;
                        }
                      }
                      if(tileAt((ms[i][3]+ms[i][7]+ms[i][9]*ms[i][5]),ms[i][4]+6) == 1) ms[i][7] = 0;

                      } else {
                    // With no floor under its centre it jumps with dy -8 in mode 5.
                    ms[i][8] = -8;
                    ms[i][2] = 5;
                    }
                  }
                } else if(ms[i][2] == 8) {
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];
                  
                  // Sub-kind 16 starts still and swoops (image 53, dx -4, dy 6) once its x is less
                  // than 48 pixels right of the player. Moving, it faces the player and eases its
                  // descent by 1 per frame once y+30 is past the player's feet.
                  if(ms[i][1] == 16) {
                    if(ms[i][7] != 0) { 
                      ms[i][11] = (ms[i][11]+1)&1;
                      if(ms[i][3]-ms[0][3] > 0) ms[i][9] = 1; else ms[i][9] = 0;                      
                      if((ms[i][4]+30 > ms[0][4]) && (ms[i][8] > 0)) ms[i][8]--;
                    } else if(ms[i][3]-ms[0][3] < 48) { ms[i][10]=53; ms[i][7] = -4; ms[i][8] = 6; }
                  } else if(ms[i][1] == 17) {
                    // Sub-kind 17 fires row 7 shots on the same counter pattern with 28 and 34,
                    // turned toward the player when it is to the right.
                    if((ms[i][13]++ % 28 == 1 || ms[i][13]%34 == 1) && (gdzie = spawnSprite(7, ms[i][3],ms[i][4]+12)) >= 0 && ms[i][3] > ms[0][3]) ms[gdzie][7] *= -1;
                  } else if(ms[i][1] == 18) {
                    // Sub-kind 18 holds the level-end counter at 0 while alive. It turns at
                    // counter values 0 and 10 mod 24 and near either screen edge, and fires row 6
                    // when the counter mod 32 equals its slot index, half of those with the
                    // vertical speed flipped.
                    ms[0][13] = 0;
                    if(ms[i][13]++ % 24 == 0 || ms[i][13]%24 == 10 || (ms[i][3] <= state[11]+2) || (ms[i][3] > state[11]+108)) ms[i][7] *= -1;
                    ms[i][11] = (ms[i][11]+1)&1;
                    if(ms[i][7] > 0) ms[i][9] = 0;
                    else ms[i][9] = 1;                    
                    if(ms[i][13]%32==i && (gdzie = spawnSprite(6,ms[i][3]+6, ms[i][4])) >= 0) {
                      if(ms[i][3] > ms[0][3]) {
                        ms[gdzie][7] *= -1;
                        ms[gdzie][9] = 1;
                      }
                      if(ms[i][13]%64==i) ms[gdzie][8] *= -1;
                    }
                  
                  }
                } else if(ms[i][2] == 5) {
                  // Airborne: gravity adds 2 per frame without limit, and a floor under the centre
                  // at y+height lands it on the row in mode 1. Sub-kind 21 never lands here and
                  // only flips its facing every frame.
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];
                  ms[i][8] += 2;
                  if(ms[i][1]==21) ms[i][9] = ms[i][9]==0 ? 1:0;
                  else if(tileAt((ms[i][3]+6),ms[i][4]+ms[i][6]) == 1)
                  {
                    ms[i][4] = (ms[i][4]/12)*12;                    
                    ms[i][8] = 0;                 
                    ms[i][2] = 1;                    
                  }
                }  
                
                // Death shows one frame facing 0 and one facing 1 (counter 0, then 1), then frees
                // the slot.
                if(ms[i][2] == 7) {
                  if(ms[i][13] == 0) {
                    ms[i][13]++;
                    ms[i][9] = 1;
                  } else ms[i][0] = 0;
                }

                // A ducking player attacks 6 pixels lower.
                int yoffduck = 0;
                if(ms[0][2] == 2) yoffduck = 6;
                // Hits land only on active enemies (not mode 0 or 7) out of cooldown: either the
                // attack's second frame, a 36 by 6 box at the player's front at y-18, or the
                // weapon in flight as a 12 by 12 box. Each hit takes 8 health.
                if(ms[i][14]==0 && ms[i][2] != 0 && ms[i][2] != 7)
                if((state[13]==1 && state[14] == 0 && overlaps(ms[0][3]+12-(48*ms[0][9]),ms[0][4]-18+yoffduck, ms[i][3],ms[i][4], 36, 6, ms[i][5],ms[i][6]) == 1)
                ||
                (ms[1][2]!=0 && overlaps(ms[1][3],ms[1][4], ms[i][3],ms[i][4], 12, 12, ms[i][5],ms[i][6]) == 1)) {
                  // Death moves the image 6 right and 2 down, switches to image 64 and adds the
                  // enemy's score; sub-kind 18 also starts the level-end counter.
                  if((ms[i][12] -= 8) <= 0) {
                    ms[i][2] = 7;
                    ms[i][11] = 0;
                    ms[i][7] = 0;
                    ms[i][8] = 0;
                    ms[i][3] += 6;
                    ms[i][4] += 2;
                    ms[i][9] = 0;                    
                    ms[i][10] = 64;
                    ms[i][13] = 0;
                    ms[0][15] += ms[i][15];
                    if(ms[i][1] == 18) ms[0][13] = 1;
                  } else
                  {
                   // A survivor is pushed back by one frame of its own motion and gets 3 frames of
                   // cooldown.
                   ms[i][3] -= ms[i][7];
                   ms[i][4] -= ms[i][8];
                   ms[i][14] = 3;
                  }                                                     
                  // Each hit on sub-kind 18 shortens the second bar by 4.
                  if(ms[i][1] == 18) state[15] -=4; 
                }
                
                // The player is hurt only once its cooldown is below 0. Its box is 8 wide from x+2
                // and 20 tall ending 2 above the feet, 6 shorter while ducking; the enemy box is
                // shrunk by 1 on each side. A hit knocks the player up (dy -6) and 3 per frame in
                // the enemy's direction (right if the enemy is still), takes 8 health, and gives
                // about 20 safe frames.
                if(ms[0][14]<0 && ms[i][2] != 0 && ms[i][2] != 7)
                if(overlaps(ms[0][3]+2,ms[0][4]-22+yoffduck, ms[i][3]+1,ms[i][4]+1, 8, 20-yoffduck, ms[i][5]-2,ms[i][6]-2)==1) {
                  ms[0][14] = 20;
                  ms[0][2] = 6;
                  ms[0][8] = -6;
                  ms[0][7] = 3;
                  if(ms[i][7] < 0) ms[0][7] = -3;
                  if(ms[0][12] > 0) ms[0][12] -= 8;
                }                 
                // Only moving enemies are freed when they leave the screen sideways or drop more
                // than their height below it.
                if(ms[i][7]!=0 && ((ms[i][3] < state[11]-ms[i][5]) || (ms[i][3] > state[11]+120) || (ms[i][4] > 120+ms[i][6]))) ms[i][0] = 0;
                if((ms[i][3]-state[11] < 120+ms[i][5]) && (ms[i][3]-state[11]+ms[i][5] > 0)) {
                  g.drawImage(imgs[ms[i][10]+(ms[i][9])+(ms[i][11]*2)],ms[i][3]-state[11], ms[i][4],                  0|g.TOP|g.LEFT);
                }
              
              }
              else if(lev == 1) {
              if(ms[i][2] == 0) {
                  // After the camera locks, sub-kind 17 turns left and after 30 frames releases a
                  // row-2 enemy with health 6400 aimed at the player, then paces in mode 8 at 3
                  // pixels per frame.
                  if(state[8] == 1 && ms[i][1]==17) {
                    ms[i][13]++;
                    ms[i][9] = 1;
                    if(ms[i][13] > 30) {     
                      if((gdzie = spawnSprite(2,ms[i][3],ms[i][4]-12)) >= 0) {
                        ms[gdzie][12] = 6400;
                        if(ms[i][3] > ms[0][3]) {
                          ms[gdzie][7] *= -1;                          
                          ms[gdzie][9] = 1;
                        }
                      }
                      ms[i][2] = 8;
                      ms[i][13] = i*3;
                      if(ms[0][3]+6 > ms[i][3]) ms[i][7] = 3;
                      else ms[i][7] = -3;
                    }
                  } else if(ms[i][1]==14) {
                    // Sub-kind 14 waits until the player is within 60 pixels, then charges at 6 in
                    // mode 1.
                    if(Math.abs(ms[0][3]-ms[i][3]) < 60) {
                      ms[i][2] = 1;
                      if(ms[0][3] > ms[i][3]) { ms[i][7] = 6; ms[i][9] = 0; }                      
                      else { ms[i][7] = -6; ms[i][9] = 1; }
                    }
                  } else if(ms[i][1]==22) {
                    // Sub-kind 22 starts the tether: the anchor and the tether end both begin at
                    // its position, state[18] becomes 1 and it moves left at 2.
                    if(Math.abs(ms[0][3]-ms[i][3]) < 60) {
                      ms[i][2] = 8;                      
                      ms[i][7] = -2;
                      state[27] = state[25] = ms[i][3];
                      state[28] = state[26] = ms[i][4];
                      state[18] = 1;                      
                    }
                  } else if(ms[i][1]==20) {
                    // Sub-kind 20 flies at its table speed until the player is between 24 pixels
                    // left and 36 pixels right of it, then drops at 7; below y 84 it hops in mode
                    // 1.
                    ms[i][3] += ms[i][7];
                    ms[i][4] += ms[i][8];                    
                    ms[i][11] = (ms[i][11]+1)&1;
                    if((ms[i][3]-ms[0][3] > -36) && (ms[i][3]-ms[0][3] < 24)) { ms[i][8] = 7; ms[i][7] = 0; }
                    if(ms[i][4] > 84) ms[i][2] = 1;
                  }
                } else if(ms[i][2] == 1 && state[15] > 0) {
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];
                  ms[i][11] = (ms[i][11]+1)&1;                  
                  if(ms[i][1] == 16) {
                    if(tileAt((ms[i][3]+6),ms[i][4]+ms[i][6]) != 1) { ms[i][2] = 5; ms[i][8] = 2; ms[i][7] = 0; }
                  } else if(ms[i][1]==20) {
                    ms[i][2] = 5;
                    ms[i][8] = -3;
                    int pos = ms[0][3]-ms[i][3];
                    if(pos > 0) { ms[i][9] = 0; ms[i][7] =  4; if(pos < 24) { ms[i][7] = 3; ms[i][8] = -10; }
                    } else { ms[i][9] = 1; ms[i][7] = -4; if(pos > -24) { ms[i][7] = -3; ms[i][8] = -10; } }
                  }
                } else if(ms[i][2] == 8) {
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];                  
                  // Sub-kind 15's dy is pulled 2 per frame toward the y kept in ms[13], so it
                  // overshoots and swings around that line.
                  if(ms[i][1] == 15) {
                    ms[i][11] = (ms[i][11]+1)&1;
                    if(ms[i][4] > ms[i][13]) ms[i][8] -= 2;
                    else ms[i][8] += 2;
                  } 
                  
                  else if(ms[i][1] == 21) {
                    ms[i][11] = (ms[i][11]+1)&1;
                  } 
                  
                  else if(ms[i][1]==22) {
                    // Sub-kind 22 stops moving left once the tether end is more than 40 pixels
                    // left of the anchor, then keeps its y between 20 and 10 pixels above the
                    // player's feet. If the player gets more than 240 pixels right of the anchor,
                    // the tether is removed and it dies.
                    if(ms[i][13]%5 == 1) ms[i][11] = (ms[i][11]+1)&1;
                    if(state[27]+40 < state[25]) ms[i][7] = 0;
                    if(ms[i][7] == 0) {
                      if(state[28] > ms[0][4]-10) ms[i][8] = -1;
                      else if(state[28] < ms[0][4]-20) ms[i][8] = 1;
                    }
                    state[27] = ms[i][3];
                    state[28] = ms[i][4];
                    
                    // Shots use the 28/34 counter pattern and come only while it is right of the
                    // player.
                    if(ms[i][13]++ % 28 == 1 || ms[i][13]%34 == 1) {
                      if(ms[i][3] > ms[0][3]) { ms[i][11] = 1; spawnSprite(7, ms[i][3],ms[i][4]); }
                    }
                    if(ms[0][3] - state[25] > 240) { state[18] = 0; ms[i][2]=7; }
                  } else if(ms[i][1]==17) {
                    // Same pacing as sub-kind 18 in level 0, turning at the camera x plus 96
                    // instead of 108.
                    ms[0][13] = 0;
                if(ms[i][13]++ % 24 == 0 || ms[i][13]%24 == 10 || (ms[i][3] <= state[11]+2) || (ms[i][3] > state[11]+96)) ms[i][7] *= -1;
                ms[i][11] = (ms[i][11]+1)&1;
                if(ms[i][7] > 0) ms[i][9]=0;
                else ms[i][9] = 1;                                    
                  } else if(ms[i][1] == 20) {
                    // Same swoop as sub-kind 16 in level 0, with image 93.
                    if(ms[i][7]!=0) { 
                      ms[i][11] = (ms[i][11]+1)&1;
                      if(ms[i][3]-ms[0][3] > 0) ms[i][9] = 1; else ms[i][9] = 0;
                      if((ms[i][4]+30 > ms[0][4]) && (ms[i][8] > 0)) ms[i][8]--;
                    } else if(ms[i][3]-ms[0][3] < 48) { ms[i][10]=93; ms[i][7] = -4; ms[i][8] = 6; }                    
                  }
                } else if(ms[i][2] == 5) {                  
                  // Gravity adds 2 while dy is under 10, and it lands only while falling.
                  ms[i][3] += ms[i][7];
                  ms[i][4] += ms[i][8];
                  if(ms[i][8]<10) ms[i][8] += 2;
                  if((ms[i][8] >= 0) && (tileAt((ms[i][3]+6),ms[i][4]+ms[i][6]) == 1)) {
                    ms[i][4] = (ms[i][4]/12)*12;                    
                    ms[i][8] = 0;
                    ms[i][2] = 1;
                    // On landing, sub-kind 14 reverses, and sub-kind 16 walks 3 per frame in its
                    // facing direction (3-6*facing).
                    if(ms[i][1]==14) { ms[i][7] *= -1;  ms[i][9] = 1&(ms[i][9]+1); }
                    else if(ms[i][1] == 16) ms[i][7] = 3-(6*ms[i][9]);
                  }
                } 
                
                
                if(ms[i][2] == 7) {
                  if(ms[i][13] == 0) {
                    ms[i][13]++;
                    ms[i][9] = 1;
                  } else ms[i][0] = 0;
                }
                
                int yoffduck = 0;
                if(ms[0][2] == 2) yoffduck = 6;
                // The player-touch box of sub-kind 17 is shrunk by 6 on each side instead of 1.
                int insetX = (ms[i][1]==17 ? 6:1);
                
                // Once the camera locks, sub-kind 20 turns back at the screen edges so it stays in
                // view.
                if(state[8] == 1 && ms[i][1]==20 && ((ms[i][3] <= state[11]) || ms[i][3] > state[11]+108)) { 
                  ms[i][7] *= -1; ms[i][9] = 1&(ms[i][9]+1);
                }
                if(ms[i][14]==0 && ms[i][2] != 0 && ms[i][2] != 7)
                if((state[13]==1 && state[14] == 0 && overlaps(ms[0][3]+12-(48*ms[0][9]),ms[0][4]-18+yoffduck, ms[i][3],ms[i][4], 36, 6, ms[i][5],ms[i][6]) == 1)
                ||
                (ms[1][2]!=0 && overlaps(ms[1][3],ms[1][4], ms[i][3],ms[i][4], 12, 12, ms[i][5],ms[i][6]) == 1)) {
                  if((ms[i][12] -= 8) <= 0) {
                    ms[i][2] = 7;
                    ms[i][11] = 0;
                    ms[i][7] = 0;
                    ms[i][8] = 0;
                    ms[i][3] += 6;
                    ms[i][4] += 2;
                    ms[i][9] = 0;                    
                    ms[i][10] = 107;
                    ms[i][13] = 0;
                    ms[0][15] += ms[i][15];
                    if(ms[i][1]==17) { ms[i][10] = 107; ms[0][13] = 1; }
                    else if(ms[i][1] == 22) state[18] = 0;                    
                  } else
                  {
                   ms[i][3] -= ms[i][7];
                   ms[i][4] -= ms[i][8];
                   ms[i][14] = 3;
                  }                                                     
                  // Hits on sub-kind 17 copy its health into the second bar.
                  if(ms[i][1] == 17) state[15] = ms[i][12];
                  // With weapon kind 2, any hit ends the weapon's flight.
                  if(ms[1][1] == 2) ms[1][2] = 0;
                }
                
                // The player is hurt only while the second bar is above 0.
                if((state[15] > 0) && ms[0][14]<0 && ms[i][2] != 0 && ms[i][2] != 7)
                
                if(overlaps(ms[0][3]+2,ms[0][4]-22+yoffduck, ms[i][3]+insetX,ms[i][4]+1, 8, 20-yoffduck, ms[i][5]-insetX*2,ms[i][6]-2)==1) {
                   ms[0][14] = 20;
                  ms[0][2] = 6;
                  ms[0][8] = -6;
                  ms[0][7] = 3;
                  if(ms[i][7] < 0) ms[0][7] = -3;
                  if(ms[0][12] > 0) ms[0][12] -= 8;
                }                 
                
                // Sub-kind 17 is never freed off screen, and sub-kind 16 is freed off screen even
                // when still.
                if(ms[i][1] != 17 && (ms[i][7]!=0||ms[i][1]==16) && ((ms[i][3] < state[11]-ms[i][5]) || (ms[i][3] > state[11]+120) || (ms[i][4] > 120+ms[i][6]))) ms[i][0] = 0;
                // Draws the tether from the anchor toward the tether end: six links at t/7 of the
                // distance. Example: anchor x 300 and end 258 put the t=5 link at 300 + 5*(-42)/7
                // = 270.
                if(state[18] == 1) {
                  g.drawImage(imgs[75],state[25]-state[11],state[26],  0|g.TOP|g.LEFT);
                  g.drawImage(imgs[99],state[25]-state[11],state[26],  0|g.TOP|g.LEFT);
                  for(int t=5;t>=0;t--) {
                    g.drawImage(imgs[99],(state[25]+t*(state[27]-state[25])/7)-state[11],state[26]+t*(state[28]-state[26])/7, 0|g.TOP|g.LEFT);
                  }
                }
                
                if((ms[i][3]-state[11] < 120+ms[i][5]) && (ms[i][3]-state[11]+ms[i][5] > 0)) {
                  g.drawImage(imgs[ms[i][10]+(ms[i][9])+(ms[i][11]*2)],ms[i][3]-state[11], ms[i][4],                  0|g.TOP|g.LEFT);       
                }
             
              }
              
              
                
              
          }   else if(ms[i][0] == 2) {
              // Moves only while in flight. Leaving the screen sideways (more than 12 left or past
              // 120) or below y 132 ends the flight, except kind 6, which reverses once (ms[13] 1)
              // and flies back.
              if(ms[i][2] != 0) {
                ms[i][3] += ms[i][7];
                ms[i][4] += ms[i][8];                
                if(((ms[i][3]-state[11] < -12) || (ms[i][3]-state[11] > 120)) || (ms[i][4] > 132) ) {
                  if(ms[i][1] == 6 && ms[i][13] == 0) {
                    ms[i][3] -= ms[i][7];
                    ms[i][7] *= -1;
                    ms[i][13] = 1;
                  } else {
                    ms[i][2] = 0;
                    ms[i][11] = 0;
                    ms[1][13] = 0;
                  }
                }
                // Kind 3 falls with gravity up to 12 and uses 3 as its drawing offset.
                if(ms[i][1] == 3) {
                  ms[i][11] = (ms[i][11]+1)&1;
                  if(ms[i][8] < 12) ms[i][8] += 2;                           
                  ms[i][9] = 3;
                }
                if(ms[i][1] == 6) {
                  ms[i][11] = (ms[i][11]+1)&1;
                } 
                // ms[i][9] is added to both drawing coordinates: the thrower's facing (0 or 1), or
                // 3 for kind 3.
                g.drawImage(imgs[ms[i][10]+ms[i][11]],(ms[i][3]+ms[i][9])-state[11], ms[i][4]+ms[i][9],  0|g.TOP|g.LEFT);
              }
            } else if(ms[i][0] == 3) {
              // Holders break only on the attack's second frame, with the same box as for enemies
              // against a 12 by 12 holder. They turn into a dropped item of the kind kept in
              // ms[13], with its image chosen here.
              int yoffduck;
              if(ms[0][2] == 2) yoffduck = 6;
              else yoffduck = 0;              
              if((state[13]==1 && state[14] == 0) && overlaps(ms[0][3]+12-(48*ms[0][9]),ms[0][4]-18+yoffduck, ms[i][3],ms[i][4], 36, 6, 12,12) == 1) {
                ms[i][0] = 4;
                ms[i][1] = ms[i][13];               
                
                ms[i][11] = 0;
                ms[i][13] = 0;
                if(ms[i][1]==11) ms[i][10] = 69;
                else if(ms[i][1]==10) ms[i][10] = 68;
                else if(ms[i][1]==9) ms[i][10] = 67;
                else if(ms[i][1]==12) ms[i][10] = 70;
                else if(ms[i][1]==3) ms[i][10] = 71;
                else if(ms[i][1]==6) { ms[i][10] = 73; }
              
                else if(ms[i][1]==2) ms[i][10] = 114;
              }
              // Drawn only between 6 pixels left of the screen and its right edge.
              if(ms[i][3] > state[11]-6) 
              if(ms[i][3] < state[11]+120)
                g.drawImage(imgs[ms[i][10]+ms[i][11]],ms[i][3]-state[11], ms[i][4],                  0|g.TOP|g.LEFT);
            } else if(ms[i][0] == 4) {
              // Falls 2 per frame until a floor is under it, and vanishes off screen or once its
              // counter passes 40.
              if(tileAt((ms[i][3]+6),ms[i][4]+12+2) != 1) {
                ms[i][4] += 2;
              }              
              if(((ms[i][3]-state[11] < -12) || (ms[i][3]-state[11] > 120)) || (ms[i][4] > 132) || (ms[i][13]++ > 40) ) ms[i][0] = 0;
              int bon = ms[i][1];
              if(overlaps(ms[0][3],ms[0][4]-24, ms[i][3],ms[i][4], 12,24, 12,12) == 1) {                 
                ms[i][0] = 0;
              
                // 11 adds 500 score, 9 adds 5 ammo, 10 adds 1, and 12 adds 24 health up to 64 (48
                // becomes 64). Any other kind becomes the weapon kind, and kinds 3, 6 and 2 also
                // set the weapon icon.
                if(bon == 11) ms[0][15] += 500;
                else if(bon == 9) state[12] += 5;
                else if(bon == 10) state[12]++;
                else if(bon == 12) {
                  ms[0][12] += 24;
                  if(ms[0][12] > 64) ms[0][12] = 64;
                } else                 
                  ms[1][1] = bon;
                if(bon == 3) ms[1][10] = 71;
                else if(bon == 6) { ms[1][10] = 73; }
              
                else if(bon == 2) ms[1][10] = 114;
                
              }
              g.drawImage(imgs[ms[i][10]],ms[i][3]-state[11], ms[i][4],                  0|g.TOP|g.LEFT);
            }
            
          }
          
          // With gdzie fixed at 8 this fills from y 106 to the bottom. It is drawn after the
          // objects, so it covers them.
          if(lev == 1 && state[9] == 0) {
            g.setColor(0x271b8f);
            gdzie = 8;
            if(gdzie < 5)
            g.fillRect(0, (108-gdzie), 150, 42+gdzie);
            else g.fillRect(0, (98+gdzie), 150, 52-gdzie);
          }
          
          // ms[0][13] counts frames from the level-end trigger: sound 2 on the second frame and no
          // sideways motion. At 61, level 0 moves on to scene 24 with lev 1, and level 1 ends in
          // scene 67; the remaining timer frames and 100 per ammo are added to the score.
          if(ms[0][13] > 0) {
            if(ms[0][13] == 2) {
              state[4] = 2;
              try
              {
              sp.playOnce(state[4]);
              }
              catch(Exception e)
              {
               e.printStackTrace(); 
              }
            } 
            
            ms[0][7] = 0;
            ms[0][13]++;
            if(ms[0][13] > 60) {
               if(lev == 0)
               {
                  lev = 1;
                  state[0] = 24;
                  
               }
               else
               {
                state[0] = 67;
               }  
               ms[0][15] += state[10];
              ms[0][15] += state[12]*100;
            }
            // A black rectangle grows from the left 3 pixels per frame after frame 20: at 40 it is
            // 60 wide, half the screen, and it covers the screen by frame 60.
            gdzie = ms[0][13]-20;
            if(gdzie < 0) gdzie = 0;
            else if(gdzie > 120) gdzie = 120;
            g.setColor(0);
            g.fillRect(0, 0, gdzie*3, 120);
          }
          // While unlocked the camera keeps the player 54 pixels from the left edge. Reaching the
          // left end of level 0 part 0 or the right end of level 1 part 2 locks it and switches to
          // looped track 3; the camera then stays put.
          if(state[8] == 0) {
            state[11] = ms[0][3]-54;
            if(ms[0][3] < 54) {              
              state[11] = 0;        
              if(lev == 0 && state[9] == 0) {
                state[8] = 1;      
                state[4] = 3;                
                try
                {
                sp.playLooped(state[4],true);
                }
                catch(Exception e)
                {
                 e.printStackTrace(); 
                }
                
              }
            } else if(state[11] > 744) {
              state[11] = 744;
              if(lev == 1 && state[9] == 2) {           
                state[8] = 1;      
                state[4] = 3;                
                try
                {
                sp.playLooped(state[4],true);
                }
                catch(Exception e)
                {
                 e.printStackTrace(); 
                }
              }
            }           
          }
          // Level 0 exits, each through scene 5: leaving the bottom on a down stair cycles parts
          // 0→2→1→0, leaving the top on an up stair 0→1→2→0, and x 852 in part 2 wraps to part 0.
          if(lev == 0) {
            if((ms[0][4] >= 120) && (ms[0][2] == 4)) {
              if(state[9] == 0) state[9] = 2;
              else if(state[9] == 1) state[9] = 0;
              else if(state[9] == 2) state[9] = 1;       
              state[0] = 5;
            } else if((ms[0][4] <= 0) && (ms[0][2] == 3)) {
              if(state[9] == 0) state[9] = 1;
              else if(state[9] == 1) state[9] = 2;
              else if(state[9] == 2) state[9] = 0;       
              state[0] = 5;
            } else if((ms[0][3] >= 852) && (state[9] == 2)) {
              state[0] = 5;           
            }
          } else if(lev == 1) {
            // Level 1 exits: leaving the top on an up stair, or reaching x 852 in part 1 facing
            // right with no tether.
            if((ms[0][4] <= 0) && (ms[0][2] == 3)) {              
              state[0] = 5;
            } else if(ms[0][3] >= 852 && state[9] == 1 && state[18] == 0 && ms[0][9] == 0) {
              state[0] = 5;
            }
          }
          
        }
      
      } else if(state[0] == 67) {
        // Final screen shown for 5 seconds with a busy wait, then back to scene 1, which saves a
        // new high score.
        UiUtil.setSoftKey(this, 1, "");
        UiUtil.setSoftKey(this, 2, "");
        g.setColor(0);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0xffffff);
        UiUtil.drawCentered(g,gameTexts[0],24);
        
        UiUtil.drawCentered(g,gameTexts[5],36);         
        UiUtil.drawCentered(g,gameTexts[1]+ms[0][15],60);
        UiUtil.drawCentered(g,gameTexts[2],84);
              
        repaint();
        serviceRepaints();

        long c=System.currentTimeMillis();
        while((System.currentTimeMillis()-c)<5000);
         paused = false;
         sp.reset();
        
        state[0] = 1;
      }  
      
      repaint();
      serviceRepaints();           

    }
  }
  

  /**
   * Puts row sprX of the current level's table into the first free slot at (x, y) and returns the
   * slot, or -1 when all slots are taken or lev is not 0 or 1. Columns: sub-kind, mode, dx, dy,
   * width, height, health, base image, score. From scene 4 on, slots 0 and 1 are taken, so spawns
   * land in 2..19. Every spawn zeroes ms[13] and ms[14], so callers set a counter after the call.
   */
  int spawnSprite(int sprX, int x, int y) {
   int table[][]; 
   
   if(lev == 0) {
     table = new int[][] {
      new int[]{7, 8, 0, 0, 6, 6,  1, 37, 0},
      new int[]{13, 1, 0, 0, 12, 12,  8, 42, 300},
      new int[]{14, 1, 0,0, 12, 24,  8, 46, 400},
      new int[]{16, 8, 0,0, 12, 12,  8, 52, 200},
      new int[]{17, 8, 0, 0, 12, 24, 32, 63, 400},
      new int[]{18, 0, 0, 0, 12, 24, 64, 57, 4000},
      new int[]{20, 8, 6, 1, 6, 6,  8, 61, 100},
      new int[]{19, 8, 5, 0, 6, 6,  8, 66, 100},
      new int[]{21, 5, 3, -8, 12, 12,  8, 50, 100}
    };
   } else  if(lev == 1) {
     table = new int[][] {
      new int[]{7, 8, 0, 0, 6, 6,  1, 77, 0},
      new int[]{21, 8, 6, 0, 24, 24, 8, 91, 300},
      new int[]{20, 0, 6, 0, 12, 12, 8, 95, 500},
      new int[]{22, 0, 0, 0, 48, 12, 64, 100, 300},
      new int[]{15, 8, 4, 4, 12, 12, 8, 83, 200},
      new int[]{16, 5, 0, -14, 12, 24,  8, 87, 300},
      new int[]{17, 0, 0, 0, 12, 36, 64, 103, 5000},
      new int[]{23, 8, -6, 0, 6, 6,  1, 109, 100}      
    };
   } else return -1;
   for(int i=0;i<20;i++)
       if(ms[i][0]==0) {
    ms[i][3] = x;
    ms[i][4] = y;
    ms[i][0] = 5;
    ms[i][1] = table[sprX][0];
    ms[i][2] = table[sprX][1];
    ms[i][11] = 0;
    ms[i][7] = table[sprX][2];
    ms[i][8] = table[sprX][3];
    ms[i][5] = table[sprX][4];
    ms[i][6] = table[sprX][5];
    ms[i][9] = 0;
    ms[i][12] = table[sprX][6];
    ms[i][10] = table[sprX][7];
    ms[i][13] = 0;
    ms[i][14] = 0;
    ms[i][15] = table[sprX][8];
    // Sub-kind 7 becomes a kind-3 object whose drop comes from items for the current part, matched
    // on tile column times 12, and is 10 otherwise. Example: level 0, part 0, x=33*12=396 gives 9.
    if(ms[i][1]==7) {
      ms[i][0] = 3;
      ms[i][13] = 10;
      for(int j=0;j<4;j++)
        if(x==items[state[9]*2][j]*12) {
          ms[i][13] = items[state[9]*2+1][j];
          return i;
        }
        return i;
    }
    return i;
  }
   return -1;
  } 
  /**
   * Returns 1 when box (x1, y1, w1, h1) touches or overlaps box (x2, y2, w2, h2), else -1; edges
   * that only meet count, since the tests use <=. Example: x1 10 with w1 8 meets x2 18 (distance
   * 8), but not x2 19.
   */
  int overlaps(int x1, int y1, int x2,int y2, int w1, int h1, int w2, int h2) {
    int dist = Math.abs(x1-x2);
    if( ( (((x1 >= x2) && (dist <= w2)) || ((x1 <= x2) && (dist <= w1))) )    
    && ( (((y1 >= y2) && (Math.abs(y1-y2) <= h2)) || ((y1 <= y2) && (Math.abs(y1-y2) <= h1))) ) ) return 1;
    return -1;
  }
  
  /**
   * Returns the tile code at pixel (x, y) in the part given by state[9], or -1 outside 0..863 by
   * 0..119.
   */
  int tileAt(int x, int y) {
    if(x >= 864 || x < 0 || y >= 120 || y < 0) return -1;
    int word,code;
    if(state[9] == 0) word = mapPart0[y/12][(x/12)/8];
    else if(state[9] == 1) word = mapPart1[y/12][(x/12)/8];
    else word = mapPart2[y/12][(x/12)/8];
    // Tiles are packed with the most significant nibble first. Example: x 130 is tile column 10,
    // so word 1 of the row, nibble 10%8 = 2, shifted down by (7-2)*4 = 20 bits.
    code = (word&(0x0000000F<<(7-(x/12)%8)*4))>>(7-((x/12)%8))*4;
    return code;      
  }
  
  /**
   * Every label test runs in turn with no early stop except in level select; throw and attack only
   * set the same flags as '#' and '*'.
   */
  public void commandAction(Command command, Displayable displayable) {
   // A soft key pressed before the first commands are set comes with no command.
   if(command == null) return;
   
   // In the title menu this key switches between the help and about texts through showingAbout.
   if(aboutLabel.equals(command.getLabel()))
   {
     if(showingAbout) 
     {
      inHelp = false;
      showingAbout = false;      
      keyboard[16] = true;
      keyboard[5] = true;
     } 
     else 
     { 
      showingAbout = true;
     }
   }
   // Select acts like key 5, which every menu loop accepts as confirm.
   if(selectLabel.equals(command.getLabel()))
   {
    keyboard[5] = true;
   }
   // Off pauses sound and turns the key into on; the setting is saved with 1 meaning paused.
   if(off.equals(command.getLabel()))
   {
   UiUtil.setSoftKey(this, 1, on);

   try
   {
   sp.pause();
   }
   catch(Exception e)
   { 
    e.printStackTrace();
   }
   persistInt(false,"SOUND",sp.isPaused()?1:0);
   }
   if(on.equals(command.getLabel()))
   {
   UiUtil.setSoftKey(this, 1, off);

   try
   {
   sp.resume();
   }
   catch(Exception e)
   { 
    e.printStackTrace();
   }
   persistInt(false,"SOUND",sp.isPaused()?1:0);
   }
   if(exit.equals(command.getLabel()))
   {
   midlet.notifyDestroyed();
   }
   // Quit leaves a paused game for the title screen.
   if(quitLabel.equals(command.getLabel()))   
   {
    UiUtil.setSoftKey(this, 1, "");
    UiUtil.setSoftKey(this, 2, "");
    paused = false;
    state[0]=1;
    
    sp.reset();
   }
   
      // Back in level select returns to the title; in help it leaves help; on the about text it
      // returns to help; elsewhere it acts as select, which ends the controls screen.
      if(back.equals(command.getLabel()))
    {
      if(state[0] == 2) {
        state[0] = 1;
        return;
      }
     if(!inHelp)
     {
      keyboard[16] = true;
      keyboard[5] = true;
     }
     else if(showingAbout)
     {
        showingAbout = false;
     }
     else
     {
     inHelp = false;
     keyboard[16] = true;
     keyboard[5] = true;
     }
    }
    
   
   if(throwLabel.equals(command.getLabel()))
   {
    keyboard[11] = true;    
   }
   else if(attackLabel.equals(command.getLabel()))
   {
    keyboard[10] = true;
   }
    
  }
  
  protected void keyPressed(int keycode) {
        
        switch (keycode)
        {
        // FullCanvas shows no commands, so its soft keys are passed to commandAction here.
        case KEY_SOFTKEY2:
        commandAction(softKeys[1], null);
        break;
        case KEY_SOFTKEY1:
        commandAction(softKeys[0], null);
        break;
        // '#' is the throw key; the game code clears the flag when a throw starts.
        case KEY_POUND:
        keyboard[11] = true;        
        break;
        case KEY_STAR:
        // During play '*' toggles the pause and switches the soft keys to the sound toggle and
        // quit while paused; in every other scene it acts as attack and confirm.
        if (state[0] == 6) 
        {     
        if(musicStopped) 
        {   
        try
        {
         sp.replayCurrent();
         musicStopped = false;
        }
        catch(Exception e)
        { 
            e.printStackTrace();
        }
        }
   
          paused = !paused;
    
    
    if(paused && !sp.isPaused())
        {
         UiUtil.setSoftKey(this, 1, off);
         UiUtil.setSoftKey(this, 2, quitLabel);
        }
        if(paused && sp.isPaused())
        {
         UiUtil.setSoftKey(this, 1, on);
         UiUtil.setSoftKey(this, 2, quitLabel);
        }
        
    if(!paused)
    {
     UiUtil.setSoftKey(this, 2, attackLabel);
     UiUtil.setSoftKey(this, 1, throwLabel);
    }
        break;
         }
        keyboard[10] = true;
        break;      
        case KEY_NUM0:
        keyboard[0] = true;
        break;
        // 1, 3, 7 and 9 set two direction slots each, up or down together with left or right.
        case KEY_NUM1:
        keyboard[2] = true;
        keyboard[4] = true;
        break;
        case KEY_NUM2:
        keyboard[2] = true;
        break;
        case KEY_NUM3:
        keyboard[2] = true;
        keyboard[6] = true;
        break;
        case KEY_NUM4:
        keyboard[4] = true;
        break;
        case KEY_NUM5:
        keyboard[5] = true;
        break;
        case KEY_NUM6:
        keyboard[6] = true;
        break;
        case KEY_NUM7:
        keyboard[8] = true;
        keyboard[4] = true;
        break;
        case KEY_NUM8:
        keyboard[8] = true;
        break;
        case KEY_NUM9:
        keyboard[8] = true;
        keyboard[6] = true;
        break;
        default:
        break;
        }
        
        
        // Game actions are checked as well, so one key can set both a number slot and an action
        // slot.
        switch (getGameAction(keycode)) {
            case UP:

                keyboard[12] = true;
                break;
            case LEFT:

                keyboard[14] = true;
                break;
            case RIGHT:

                keyboard[15] = true;
                break;
            case DOWN:

                keyboard[13] = true;
                break;
            case FIRE:

                keyboard[16] = true;
                break;
            default:
                break;
        }
     
    }
  
  /**
   * Clears the flags keyPressed sets; flags set by the soft keys through commandAction are cleared
   * only by the code that reads them.
   */
  protected void keyReleased(int keycode) {
        
    
        switch (keycode)
        {
        case KEY_POUND:
        keyboard[11] = false;        
        break;
        case KEY_STAR:
        keyboard[10] = false;
        break;      
        case KEY_NUM0:
        keyboard[0] = false;
        break;
        case KEY_NUM1:
        keyboard[2] = false;
        keyboard[4] = false;
        break;
        case KEY_NUM2:
        keyboard[2] = false;
        break;
        case KEY_NUM3:
        keyboard[2] = false;
        keyboard[6] = false;
        break;
        case KEY_NUM4:
        keyboard[4] = false;
        break;
        case KEY_NUM5:
        keyboard[5] = false;
        break;
        case KEY_NUM6:
        keyboard[6] = false;
        break;
        case KEY_NUM7:
        keyboard[8] = false;
        keyboard[4] = false;
        break;
        case KEY_NUM8:
        keyboard[8] = false;
        break;
        case KEY_NUM9:
        keyboard[8] = false;
        keyboard[6] = false;
        break;
        default:
        break;
        }
        
        
        switch (getGameAction(keycode)) {
            case UP:

                keyboard[12] = false;
                break;
            case LEFT:

                keyboard[14] = false;
                break;
            case RIGHT:

                keyboard[15] = false;
                break;
            case DOWN:

                keyboard[13] = false;
                break;
            case FIRE:

                keyboard[16] = false;
                break;
            default:
                break;
        }
     
    }
  
  /**
   * Blocking title and main menu: animates the title until any key is pressed, then runs the menu
   * in 113 ms frames until entry 0 is chosen. Controls and help are nested loops inside it.
   */
  private void showTitleMenu() {
  g.setClip(0,0,getWidth(),getHeight());
  long frameTime = 113;
  long now;
  UiUtil.setSoftKey(this, 2, "");
  UiUtil.setSoftKey(this, 1, exit);
  
  for(int i=0;i<keyboard.length;i++)
  {
   keyboard[i] = false;
  }
    
  Image  front = null, back = null;
  try
  {
  // The title images are loaded on each call.
  front = Image.createImage("/title.png");
  back = Image.createImage("/title_back.png");
  }
  catch(Exception e)
  {e.printStackTrace();}
  int start=0;
  while(true) {
    
    now=System.currentTimeMillis();
    if(now<nextFrame)
      try { Thread.sleep(nextFrame-now>frameTime?frameTime:nextFrame-now); } catch(Exception ex) {}
    nextFrame = System.currentTimeMillis()+frameTime;
    
    g.setColor(0x000000);
    g.fillRect(0,0,getWidth(),getHeight());
    g.setColor(0xffffff);
    
    UiUtil.drawCentered(g,menuTexts[11],70);     
    UiUtil.drawCentered(g,menuTexts[1],82);  
    UiUtil.drawCentered(g,menuTexts[2],94);  
    UiUtil.drawCentered(g,menuTexts[4],106);
    
    g.setColor(0);
    int xx;
   // Any set flag counts as a key press and is cleared before the menu opens.
   for(xx=0;xx<keyboard.length;xx++)
   {
       if(keyboard[xx])
       {
        keyboard[xx] = false; 
        break;
       }
   }
   if(xx < keyboard.length)  
   {
     
    int entry=0;
    UiUtil.setSoftKey(this, 2, selectLabel);
    clearKeys();
    
    
    int b=0;
   while(true) {
    now=System.currentTimeMillis();
    if(now<nextFrame)
      try { Thread.sleep(nextFrame-now>frameTime?frameTime:nextFrame-now); } catch(Exception ex) {}
    nextFrame = System.currentTimeMillis()+frameTime;
   
    g.setColor(0);
    g.fillRect(0,0,getWidth(),getHeight());
        
    // The highlight colour pulses over 32 frames: b%32 of 5 gives 0xff + 0x5000 = 0x0050ff, and 20
    // gives (31-20) = 11, so 0x00b0ff.
    if(b%32<16) g.setColor(0xff + b%32*0x1000);
    else g.setColor(0xff + (31-b%32)*0x1000);
    
    g.fillRect(4,24+entry*12,112,12);
    g.setColor(0x00ffffff);
    UiUtil.drawCentered(g,menuTexts[0],6);
    g.drawString(menuTexts[5],6,24,0|g.TOP|g.LEFT);  
    g.drawString(menuTexts[6],6,36,0|g.TOP|g.LEFT);  
    g.drawString(menuTexts[9],6,48,0|g.TOP|g.LEFT);  
    // Shows the sound entry with menuTexts[13] when sound is on and [14] when paused.
    g.drawString(menuTexts[12]+(!sp.isPaused()?menuTexts[13]:menuTexts[14]),6,60,0|g.TOP|g.LEFT);  
        
    switch(entry) {
      case 1: UiUtil.drawCentered(g,menuTexts[8],100); break;
      case 2: UiUtil.drawCentered(g,menuTexts[10],100); break;
      default: break;
    }
      // Entry 1 shows the controls, 2 help and about, 3 toggles sound, and 0 starts the game.
      if(keyboard[16] || keyboard[5])
      {keyboard[16] = false; keyboard[5] = false;
      if(entry == 1)
      {
       UiUtil.setSoftKey(this, 1, this.back);
       UiUtil.setSoftKey(this, 2, "");
       inHelp = false;
       
       while(true)
       {
       now=System.currentTimeMillis();
        if(now<nextFrame)
        try { Thread.sleep(nextFrame-now>frameTime?frameTime:nextFrame-now); } catch(Exception ex) {}
        nextFrame = System.currentTimeMillis()+frameTime;
   
    g.setColor(0);
    g.fillRect(0,0,getWidth(),getHeight());
        
    if(b%32<16) g.setColor(0xff + b%32*0x1000);
    else g.setColor(0xff + (31-b%32)*0x1000);
    
    int yof = -10;
    g.setColor(0x00ffffff);
    g.drawString(controlsText[3],36,yof+30-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[4],36,yof+42-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[5],36,yof+66-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[6],36,yof+78-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[7],36,yof+90-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[8],36,yof+102-12,0|g.TOP|g.LEFT);
    g.drawString(controlsText[9],36,yof+114-12,0|g.TOP|g.LEFT);  
    g.drawLine(50,yof+55-12,50,yof+63-12);
    g.drawLine(50,yof+55-12,48,yof+59-12);
    g.drawLine(50,yof+55-12,52,yof+59-12);
    g.drawString("<-",58,yof+54-12,0|g.TOP|g.LEFT);
    g.drawLine(70,yof+55-12,70,yof+63-12);
    g.drawLine(70,yof+63-12,68,yof+59-12);
    g.drawLine(70,yof+63-12,72,yof+59-12);
    g.drawString("->",78,yof+54-12,0|g.TOP|g.LEFT);
    // The arrow marks are drawn only when the language data gives index 0.
    if(languageIndex==0)
    {
    g.drawLine(38,yof+91-12,38,yof+99-12);
    g.drawLine(38,yof+91-12,36,yof+95-12);
    g.drawLine(38,yof+91-12,40,yof+95-12);
    g.drawLine(58,yof+91-12,58,yof+99-12);
    g.drawLine(58,yof+99-12,56,yof+95-12);
    g.drawLine(58,yof+99-12,60,yof+95-12);
      }
    g.setColor(0x000000ff);
    
    
    g.drawString(controlsText[0],0,yof+30-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[1],0,yof+42-12,0|g.TOP|g.LEFT);  
    g.drawString(controlsText[2],0,yof+54-12,0|g.TOP|g.LEFT);  
    // The digit groups match keyPressed: 1, 2 and 3 all set the up slot, 7, 8 and 9 the down slot,
    // and 4 and 6 left and right.
    g.drawString("1,2,3",0,yof+66-12,0|g.TOP|g.LEFT);  
    g.drawString("4,6",0,yof+78-12,0|g.TOP|g.LEFT);  
    g.drawString("2,8",0,yof+90-12,0|g.TOP|g.LEFT);  
    g.drawString("7,8,9",0,yof+102-12,0|g.TOP|g.LEFT);  
    g.drawString("*",0,yof+114-12,0|g.TOP|g.LEFT);  
    
    
     // Fire or 5, also set by the back and select soft keys, leaves the controls screen.
     if(keyboard[16] || keyboard[5])
      {
        break;
      }
         
    g.setColor(0xffffff);
      repaint();
      serviceRepaints();
       }
      
       keyboard[16] = false; keyboard[5] = false;
       UiUtil.setSoftKey(this, 1, exit);
       UiUtil.setSoftKey(this, 2, selectLabel);
      }
      // Help screen, where the second soft key switches to the about text through showingAbout.
      if(entry == 2) 
      {
       UiUtil.setSoftKey(this, 1, this.back);
       UiUtil.setSoftKey(this, 2, aboutLabel);
       inHelp = true;
      
      while(true)
       {
       now=System.currentTimeMillis();
        if(now<nextFrame)
        try { Thread.sleep(nextFrame-now>frameTime?frameTime:nextFrame-now); } catch(Exception ex) {}
        nextFrame = System.currentTimeMillis()+frameTime;
   // The about key in commandAction flips showingAbout, so each pass draws whichever text is
   // chosen; confirm returns to the menu from either.
   if(!showingAbout)
   {
    if(keyboard[16] || keyboard[5])
      {
        UiUtil.setSoftKey(this, 1, exit);
        UiUtil.setSoftKey(this, 2, selectLabel);
        keyboard[16] = false; keyboard[5] = false;
        break;
      }
    g.setColor(0);
    g.fillRect(0,0,getWidth(),getHeight());
        
    g.setColor(0x00ffffff);
    for(int  t=0;t<helpText.length;t++)
    UiUtil.drawCentered(g,helpText[t],t*12);         
    
    repaint();
    serviceRepaints();
   }
   else
   {
      
    g.setColor(0);
    g.fillRect(0,0,getWidth(),getHeight());
        
    g.setColor(0x00ffffff);
    
    for(int  t=0;t<aboutText.length;t++)
    UiUtil.drawCentered(g,aboutText[t],t*12);  
    
    if(keyboard[16] || keyboard[5])
      {
        UiUtil.setSoftKey(this, 1, exit);
        UiUtil.setSoftKey(this, 2, selectLabel);
        keyboard[16] = false; keyboard[5] = false;
        break;
      }
    repaint();
    serviceRepaints();
   }
    }
      }
      else if(entry == 3) 
      {
       // Flips the sound setting and saves it at once.
       sp.setPaused(!sp.isPaused());
       persistInt(false,"SOUND",sp.isPaused()?1:0);
      }
      // Gives the level menu a back key and returns; run() then moves to scene 2.
      if(entry == 0)  {
        UiUtil.setSoftKey(this, 1, this.back);
        return;
      }
      }
    // Up and down wrap around the four entries, from 0 to 3 and from 3 to 0.
    if(keyboard[12] || keyboard[2])
      {keyboard[12] = false; keyboard[2] = false;
         if(entry>0) entry--; else entry = 3;
      }
    if(keyboard[13] || keyboard[8])
      {keyboard[13] = false; keyboard[8] = false;
         if(entry<3) entry++; else entry = 0;
      }
    
        repaint();
        serviceRepaints();
        
      
      b++;
      
      
     }
    }
    
    
      // Title animation: the back image, then two rows of black 6-pixel squares every 12 pixels
      // shifted 1 pixel per frame, then the front image over them.
      g.drawImage(back,addx,0, 0|g.TOP|g.LEFT);
      for(int i=-1;i<10;i++) {
        g.fillRect(addx+((start) % 12) + i*12, 2, 6,6);
        g.fillRect(addx+((start) % 12) + i*12, 64-2, 6,6);
      }
      g.drawImage(front,addx,0, 0|g.TOP|g.LEFT);
        repaint();
        serviceRepaints();
  
        
    start++;
   
  }
    
    }
  /**
   * Writes data as record 1 of the named store, adding it when the store is empty. Returns false
   * on any failure, including a failed close.
   */
  private final boolean saveRecord(String path, byte[] data, int length)  {
    RecordStore recordStore = null;
    boolean ret = false;
    try {
      recordStore = RecordStore.openRecordStore(path, true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(data, 0, length);
      } else {
        recordStore.setRecord(1, data, 0, length);
      }
      ret = true;
    } catch (Exception ex) {
      ret = false;
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception ex) {
        ret = false;
      }
    }
    return ret;
  }
  
  /**
   * Reads record 1 of the named store, creating the store if missing; returns null on any failure.
   */
  private final byte[] loadRecord(String path) {
    byte[] response = null;
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(path, true);
      response = recordStore.getRecord(1);
    } catch (Exception ex) {
      response = null;
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception ex) {
      }
    }
    return response;
  }
  
  
  
  /**
   * Two-byte little-endian storage: a load returns the stored 0..65535, or value unchanged when
   * nothing can be read; a save keeps the low 16 bits and returns value. Example: 5000 is stored
   * as bytes 0x88, 0x13.
   */
  public int persistInt(boolean load, String path, int value) {
    try {
      if (load) {
        try {
          byte[] recordsData = loadRecord(path);
          // Masking after the shift removes the sign extension of the high byte.
          value=(((recordsData[0]&0xFF) | (0xFF00&(recordsData[1]<<8))));
        } catch (Exception ex) {
        }
      } else {
        byte[] bytes=new byte[2];
        bytes[0]=(byte)(value&0xFF);
        bytes[1]=(byte)((value>>8)&0xFF);
          saveRecord(path, bytes, 2);
      }
    } catch (Exception ex) {
    }
    return value;
  }
  
  /**
   * Replaces Displayable's addCommand without calling it, so commands are only kept here and drawn
   * by drawSoftKeys. The command type picks the slot, and other types are ignored.
   */
  public void addCommand(Command command) {
        if (command != null) {
            switch (command.getCommandType()) {
                case Command.SCREEN:
                case Command.OK:
                case Command.ITEM:
                    softKeys[0] = command;
                    break;
                case Command.BACK:
                case Command.CANCEL:
                case Command.HELP:
                case Command.STOP:
                case Command.EXIT:
                    softKeys[1] = command;
                    break;
                default:
                    break;
            }
        }
    }
  /**
   * Clears a slot only when it holds that exact command object.
   */
  public void removeCommand(Command command) {
        if (command == softKeys[0]) {
            softKeys[0] = null;
        } else if (command == softKeys[1]) {
            softKeys[1] = null;
        }
    }

    /**
     * Draws the soft-key band at the bottom: the left label at x 4 clipped to 62 pixels, and the
     * right label in the rest. An empty label blacks out its half.
     */
    protected void drawSoftKeys(Graphics graphics) {
     
        graphics.setFont(font);

        graphics.setClip(0, 112, 128, 16);
        graphics.setColor(0xFFFFFFFF);

        graphics.setColor(0xFF000000);
        graphics.fillRect(0, 114, 128, 16);
         
        graphics.setClip(0, 112, 62, 16);
        
        
        if (softKeys[0] != null) {
            if (softKeys[0].getLabel().length() == 0) {
                 
                graphics.setColor(0xFF000000);
                graphics.fillRect(0, 114, 62, 16);
            } else {                
                graphics.setColor(0xFFBBCCFF);
                graphics.drawString(softKeys[0].getLabel(), 4, 115, 0);
            }
        }
 
        graphics.setClip(62, 112, 66, 16);
         
        if (softKeys[1] != null) {
            int labelLength = font.stringWidth(softKeys[1].getLabel());

            if (softKeys[1].getLabel().length() == 0) {
                graphics.setColor(0xFF000000);
                graphics.fillRect(66, 114, 62, 16);
            } else {
                graphics.setColor(0xFFBBCCFF);
                // The right label ends at x 128, or starts at 62 if wider than 62. Example: a
                // 40-pixel label is drawn at x 88.
                graphics.drawString(softKeys[1].getLabel(),
                        labelLength > 62 ? 62 : 128 - labelLength,
                        115, 0);
            }
        }
        // Resets the clip so the game thread's next drawing is not confined to the band.
        graphics.setClip(0, 0, 128, 128);
            
    }

}
