/*
 * MIDlet entry point: the constructor gets the Display, builds a World tied to this MIDlet, shows
 * it and starts it, while quit only raises the world's quitRequested flag.
 */
package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.World;

public class Stalker_2 extends MIDlet {

   public Display display = null;
   public World world = null;
   
   
   public Stalker_2() {
      display = Display.getDisplay(this);
      world = new World(this);
      display.setCurrent(world);
      world.start();
   }
      

   public void startApp() {      
   }

   public void pauseApp() {   
   }

   public void destroyApp(boolean b) {
   }

   public void quit() {
      // Only sets a flag on the world; nothing is torn down here.
      world.quitRequested = true;
   }

}
