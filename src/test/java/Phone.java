import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The phone of the tests: MicroEmulator's default device without a window, set up as its Headless
 * host does, with an in-memory record store and the JAD of the build. FreeFall is created as the
 * host creates it, and the test runs the frames of the game loop itself, one by one, with the
 * loop's shortest frame time, and paints each into an image of the screen.
 */
public final class Phone {
    public static final int FIRE = Canvas.KEY_NUM5;
    public static final int UP = Canvas.KEY_NUM2;
    public static final int DOWN = Canvas.KEY_NUM8;
    public static final int LEFT = Canvas.KEY_NUM4;
    public static final int RIGHT = Canvas.KEY_NUM6;
    public static final int SOFT_LEFT = -21;
    public static final int SOFT_RIGHT = -22;

    static boolean ready;
    public static FreeFall midlet;
    public static Image screen;

    static void setUp() {
        // The emulator is set up once, and later starts reuse it.
        if (ready) {
            return;
        }
        final EmulatorContext context = new EmulatorContext() {
            final DisplayComponent displayComponent = new NoUiDisplayComponent();
            final InputMethod inputMethod = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        // Records are kept in memory, so they survive start(false) within a run, and a fresh start
        // deletes them.
        params.add("--rms");
        params.add("memory");
        // getAppProperty answers from the build's JAD, as with the start command's --propertiesjad
        new Common(context) {
            {
                try {
                    // The build must have written target/FreeFall.jad before the tests run, or
                    // setUp throws.
                    jad.read(new FileInputStream("target/FreeFall.jad"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        ready = true;
    }

    /** Starts the game as the phone does; fresh starts with an empty record store. */
    public static FreeFall start(boolean fresh) throws RecordStoreException {
        setUp();
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        // listRecordStores gives null when no store exists, and then there is nothing to delete.
        if (fresh && RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("FF records");
        }
        GameData.unloadResources();
        midlet = new FreeFall();
        MIDletBridge.setCurrentMIDlet(midlet);
        // startApp without its thread: t set is the loop running, and frames() are its turns
        Display.getDisplay(midlet).setCurrent(midlet.canvas);
        // The thread is never started; frames() drives the game loop in the test's own thread.
        FreeFallCanvas.paused = false;
        FreeFallCanvas.t = new Thread(midlet.canvas);
        screen = Image.createImage(FreeFallCanvas.A_SCREEN_W, FreeFallCanvas.A_SCREEN_H);
        return midlet;
    }

    /** Starts the game and skips the splash pages and the title to the idle main menu. */
    public static void toMainMenu(boolean fresh) throws RecordStoreException {
        start(fresh);
        // Up to ten presses skip the splash pages and the title until the menu is idle.
        for (int i = 0; i < 10 && !(FreeFallCanvas.screenState == 3 && !FreeFallCanvas.showTitle); i++) {
            press(FIRE);
        }
        settle();
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each frame passes delta 42 in 1/1024 seconds, about 41 ms.
            FreeFallCanvas.delta = 42;
            FreeFallCanvas.frame();
            // Painting every frame runs the paint code along with the logic.
            midlet.canvas.paint(screen.getGraphics());
        }
    }

    /** A press of one frame; in the menu, then the frames until its curtain is open again. */
    public static void press(int key) {
        hold(key, 1);
        // The extra frame lets the game see the key released before the next press.
        frames(1);
        settle();
    }

    public static void hold(int key, int count) {
        midlet.canvas.keyPressed(key);
        frames(count);
        midlet.canvas.keyReleased(key);
    }

    public static void settle() {
        // Only the menu, screenState 3, has a curtain to wait for, and 100 frames bound the wait.
        for (int i = 0; i < 100 && FreeFallCanvas.screenState == 3 && FreeFallCanvas.transitionStep != 0; i++) {
            frames(1);
        }
    }
}
