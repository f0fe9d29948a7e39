package zvs;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Hero;
import unnamed.Player;
import unnamed.BattleScreen;
import unnamed.Officer;
import unnamed.ResourceLoader;
import unnamed.UiGraphics;
import unnamed.Game;
import unnamed.Battle;
import unnamed.RequestTask;
import unnamed.GameMenu;
import unnamed.Command2;
import unnamed.Level;

public final class azvs extends MIDlet implements Runnable, CommandListener
{
	private Thread		thread;
	private GameMenu	subScreen;
	
	private boolean		initialized			= false;
	public StringItem	statusText			= null;
	public Gauge		progressGauge		= null;
	private Form		splashForm			= null;
	
	/* Application paused flag */
	public boolean		paused				= false;
	
	/* State Machine implementation */
	public int			state				= 0;
	
	/* Arguments for Event based Menus */
	public int			selectedSlot		= 0;
	public int			argA				= 0;
	public int			argB				= 0;
	
	public static Object lock			    = new Object();

	/* Input Box Text Buffer */
	public static StringBuffer inputBuffer	 = null;
	public Displayable	 previousScreen 	 = null;
	
	public static String memoryInfo(){
		// byteUsed holds the total heap, so the used figure is total minus free, both in KiB.
		long byteUsed		= (Runtime.getRuntime().totalMemory())/1024 ;
		long byteFree		= (Runtime.getRuntime().freeMemory())/1024;
		String mem			= new String("Bs : " + (byteUsed-byteFree) + "k Fr : " + (byteFree) + "k\n");
		return mem;
	}
	
	public final void commandAction(Command command, Displayable screen) {
		if ((command == List.SELECT_COMMAND) || (command.getCommandType() == Command.BACK)) {
			if (previousScreen != null) {
				Game.display.setCurrent(previousScreen);			
				// Cleared so a second SELECT or BACK does nothing.
				previousScreen = null;
			}
		}
	}
	
	/**
	 * <code>MIDlet</code> constructor. Stores the display and the MIDlet in static fields
	 * and starts the main thread.
	 */
	public azvs()
	{
		Game.display		= Display.getDisplay( this );
		Game.midlet			= this;
		thread				= new Thread( this );
		thread.start();
	}
	
	/**
	 * <code>MIDlet</code> thread's entry point. It waits for the splash screen, initializes
	 * the resources and then goes into the Menu Loop.
	 */
	public final void run() {
		// Polls until startApp has shown the splash form, so the progress calls below have
		// somewhere to render.
		while (!initialized || !splashForm.isShown()) {
			try {
					Thread.sleep( 500 );
			} catch( InterruptedException ie ) {
				
			}
		}
		Game.initDisplay();
		Game.updateProgress(300, "Localizing");
		Game.zvsCode = getAppProperty("ZVS-Code");
		// A negative result ends the MIDlet before any resources are loaded.
		if (Game.loadOptions() < 0) {
			Game.midlet.exitApp();
			return;
		}
		try {
			initResources();		
		} catch(Exception e) {
			exitApp();			
			return;
		}
		state				= 1;
		Game.updateProgress(500, "Init Menu");
		// Each pass handles one request and, except in state 3, sets the next state. State 0 ends
		// the thread.
		do {
			// Cleared on every pass, so only state 1 leaves a fresh RequestTask for the menu.
			Game.request = null;
			switch(state) {
				case 1:
					// Falls through into state 2 after resetting the level, so both states open
					// the menu with their own state value.
					Game.board.resetState();
					Game.request = new RequestTask();
					// falls through
				case 2:
					subScreen	= new GameMenu();
	                subScreen.enterMenu(state);
					subScreen = null;
	                splashForm = null;
					break;
				case 3:
					// Resources are released before waiting and are not reloaded here.
					Game.canvas.releaseAll();
					try {
						synchronized(lock) {
							// Blocks until another thread notifies lock, unless the state has
							// changed already. A state still at 3 waits again.
							if (state == 3) lock.wait();
						}
					} catch (java.lang.InterruptedException e) {
					}
					break;
				case 4:
					Game.board.units[selectedSlot].openHeroScreen(0, argA);
					break;
				case 5:
					Game.board.armies[selectedSlot].showMenu(0, argA);
					break;
				case 6:
					BattleScreen battleScreen	= Game.board.actionRunner;
					Command2 action		= battleScreen.state;
					battleScreen.buildMenu();
					battleScreen.showStatus();
					// A negative result is passed, negated, as slot flags, and then the loop
					// returns to the main menu in state 1.
					state				= action.execute();
					Game.board.enqueuePending(action);
					Game.board.actionRunner = null;
					if (state < 0) {
						subScreen	= new GameMenu();
						Game.board.endGame(-state);
						subScreen = null;
						state = 1;
					}
					break;
				case 7:
					// inputBuffer must be filled before entering this state. It is dropped once
					// used.
					Game.board.loadFromString(inputBuffer.toString());
					inputBuffer			= null;
					state				= 3;				
					break;
				case 8:
					Game.board.renderMinimap();
					state				= 3;
					break;
				case 9:
					if (Level.demoMap == 0) 
						Game.board.players[selectedSlot].openMenu();
					state				= 3;	
					break;
				case 10:
					Game.board.units[selectedSlot].addTroops(argA, argB);
					state				= 3;
					break;
				case 11:
					// bits 2..7 of the raw byte hold a count
					int cellByte		= Game.board.getCellByte(argB);
					// Bits 2..7 hold a 6-bit count (0..63) and bits 0..1 are kept. For example,
					// raw 0xB5 gives count 45. If 5 are used, 40 remain, and the byte is written
					// back as (40<<2)|1 = 0xA1.
					int available		= (cellByte & 0xFC) >> 2;
					int remaining		= available - Game.board.units[selectedSlot].recruit(argA, available);
					// Clamp so a used count above the stored count cannot write a negative value
					// into the field.
					if (remaining < 0) remaining = 0;
					cellByte			= (cellByte & (~0xFC)) | ((remaining << 2) & 0xFC);
					Game.board.setCellByte(argB, cellByte);
					state				= 3;	
					break;
				case 12:
					Game.showInfoNoTitle(selectedSlot, inputBuffer);
					inputBuffer			= null;
					state				= 3;				
					break;
				case 13:
					Game.board.units[selectedSlot].openTrade(argA);
					state				= 3;
					break;
				case 14:
					Game.board.units[selectedSlot].addExperience(argA);
					state				= 3;
					break;
				case 15:
					Game.board.units[selectedSlot].takeSiteReward();
					state				= 3;
					break;
				case 16:
					Game.board.players[selectedSlot].upgrade(argA);
					state				= 3;
					break;
				case 17:
					Game.showInfoNoTitle(argA, inputBuffer);
					Player p = Game.board.units[selectedSlot];
					p.openHeroScreen(1, 10);
					p.openHeroScreen(1, 10);
					state				= 3;
					break;
				default:
					break;
			}
			
		} while(state != 0);	
	}
	/**
	 * <code>MIDlet</code> notification indicating the application became active. On the
	 * first call it builds and shows the splash screen.
	 */
	public final void startApp() throws MIDletStateChangeException
	{
		try {
			if (!initialized)
			{
				splashForm = new Form("Strategonia 1.04a");
	
				/********* RESOURCES ************/
				Image logo = null;
				Image wl = null;
				try {
					logo = Image.createImage("/p/logo.png");
					wl = Image.createImage("/p/wl.png");
				} catch (IOException io) {
					// This is caught by the outer handler below, which logs the error and exits.
					throw new MIDletStateChangeException("Resource not found");
				}
				
				splashForm.append(new ImageItem(null,logo, ImageItem.LAYOUT_CENTER, "" ));
				splashForm.append(new ImageItem(null,wl, ImageItem.LAYOUT_CENTER, "Logo" ));
				progressGauge = new Gauge(null, false, 16, 0);
				splashForm.append(progressGauge);
				statusText = new StringItem(null, "");
				splashForm.append(statusText);
				Game.display.setCurrent(splashForm);
				// Set last, so the worker starts only once the splash is fully built. A later
				// resume skips rebuilding it.
				initialized = true;
			}
			paused			= false;
		} catch (Exception e) {
			Game.showErrorCode(10000, e);
			exitApp();
		}
	}

	/**
	 * <code>MIDlet</code> notification indicating the application entered a paused state.
	 * It sets the paused flag.
	 */
	public final void pauseApp()
	{
		paused			= true;
	}
	/**
	 * <code>MIDlet</code> notification indicating the application terminated. It shuts
	 * the game down.
	 */
	public final void destroyApp( boolean unconditional )
	{
		Game.shutdown();
	}
		
	/**
	 * Intialize the game engine. It loads the text tables, the graphics and the map
	 * resources.
	 *
	 * @throws Exception An error occurred while instantiating a game related object.
	 */
	private void initResources() throws Exception
	{
		Game.canvas = new ResourceLoader();		
		
		/* Multi Language Support */
		try {
			 Game.strings = Game.loadResourceLines("/l/0.txt");
			 Game.altStrings = Game.loadResourceLines("/l/o.txt");
			UiGraphics.loadFontTable();
			Hero.loadResources();
		    Player.loadTable();
		    Level.loadTextTables();
			Officer.loadResources();
		    Battle.loadTable();
		} catch (Exception e) {
			Game.showError("Cannot Load TXT Resource", e);
			exitApp();
			throw e;
		}
		Game.updateProgress(300, "Init Graph");
		Game.resources	= new UiGraphics();
		Game.updateProgress(0, "Load Graph");
		Game.resources.loadImages();
		Game.updateProgress(400, "Init Map");
		Game.canvas.makeCurrent();
		// The canvas has replaced the splash: progress calls must not set the display again,
		// since setCurrent is not synchronous and getCurrent may still return the splash.
		statusText			= null;
		Game.board		= new Level();
	}

	/**
	 * Shuts the game down and notifies the <code>MIDlet</code> that it can
	 * be destroyed.
	 *
	 * @see #destroyApp(boolean)
	 */
	public final void exitApp()
	{
		// MIDP does not call destroyApp after notifyDestroyed, so the shutdown happens first.
		destroyApp( false );
		notifyDestroyed();
	}

}
