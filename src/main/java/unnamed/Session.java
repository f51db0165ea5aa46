/*
 * Starts the application. startApp puts up the loading screen and a worker thread, and run loads
 * lines, stops, links, vehicle icons, calendar and stop names. It then builds the main screen and
 * the favorites store and shows the screen. The other classes reach the loaded data through the
 * public fields, and exit ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: loads the timetable behind the loading screen, then shows the lines. */
public final class Session extends MIDlet implements Runnable {
    public ProgressListener progress;
    public RouteData routes;
    public CalendarData calendar;
    public StopNames stopNames;
    public FavoritesStore favorites;
    public Screen screen;

    protected void startApp() {
        // startApp can run again after a pause; the null check stops a second load from starting.
        if (progress == null) {
            progress = new ProgressListener();
            progress.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(progress);
            (new Thread(this)).start();
        }
    }

    public void run() {
        try {
            // Every loader ticks the same progress screen, whose count keeps rising across the
            // files.
            routes = new RouteData("/Data/linky.fff", progress);
            routes.loadStops(progress);
            routes.loadLinks(progress);
            // Vehicle icons are sized to the height of the soft-key font.
            routes.loadVehicleIcons(CalendarUtils.softKeyFontHeight);
            calendar = new CalendarData("/Data/kalendar.fff", progress);
            calendar.load(progress);
            stopNames = new StopNames("/Data/zastavky.fff", progress);
            screen = new Screen(this);
            // Favorites are made after the screen because their constructor takes it; the screen
            // shows only after all data has loaded.
            favorites = new FavoritesStore(routes, this, screen);
            Display.getDisplay(this).setCurrent(screen);
        } catch (Exception e) {
            // Any load failure replaces the loading screen with an error alert.
            Display.getDisplay(this).setCurrent(new Alert("Chyba", e.toString(), null, AlertType.ERROR));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
