/*
 * Entry point of the MIDlet: the constructor publishes itself and the shared game screen through
 * GameContext and initializes the game, startApp makes that screen current, and pauseApp forwards
 * pausing to it.
 */
package com.fs.arpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameContext;
import unnamed.GameScreen;

public class GameMidlet extends MIDlet {
    private GameScreen gameScreen = new GameScreen();
    private Display display;
    public GameMidlet() {
        GameContext.midlet = this;
        GameContext.gameScreen = gameScreen;
        display = Display.getDisplay(this);
        gameScreen.initGame();
    }
    
    public void startApp() {
        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
        gameScreen.pause();
    }

    public void destroyApp(boolean unconditional) {
    }

}
