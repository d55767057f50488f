package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.World;

public class Stalker_2 extends MIDlet {

   public Display display = null;
   public World splash = null;
   
   
   public Stalker_2() {
      display = Display.getDisplay(this);
      splash = new World(this);
      display.setCurrent(splash);
      splash.start();
   }
      

   public void startApp() {      
   }

   public void pauseApp() {   
   }

   public void destroyApp(boolean b) {
   }

   public void quit() {
      splash.quitRequested = true;
   }

}
