/*
 * Registers itself with BaseCanvas and records the lifecycle as a state number: startApp sets 1,
 * pauseApp 2 and destroyApp 0. Only a start while the state is 0 shows a new GameState.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
  protected void startApp() {
    if (BaseCanvas.getState() == 0) {
      try { BaseCanvas.show(new GameState()); } catch (Exception exception) {}
    }
    BaseCanvas.setState(1);
  }

  protected void pauseApp() {
    BaseCanvas.setState(2);
  }

  protected void destroyApp(boolean unconditional) {
    BaseCanvas.setState(0);
  }

  public Joymaster() {
    BaseCanvas.register(this);
  }
}
