package altera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Multi threaded save, load and access of preferences.
 * This class synchronizes on the preferences map for controlling access.
 * it creates a prefFileName file in a directory called .appName in the user's home.
 * it uses the properties class for all file IO.
 * this isn't particularly high availability, since the whole prefs file is rewritten at once.
 *
 * @param <T> the enum type used as preference keys
 */
public class Preferences<T extends Enum<T>> {
    private final HashMap<T, String> prefs = new HashMap<T, String>();
    //boolean is atomic 
    private volatile boolean prefsDirty = false;

    private final Class<T> clazz;
    private final File prefFile;
    private final ShutdownManager sdManager;

    /**
     * A missing or unreadable file leaves the preferences empty, because the IOException is
     * ignored; a first run therefore starts with no preferences.
     */
    public Preferences(Class<T> clazz, String appName, String prefFileName, ShutdownManager sdManager) {
        this.clazz = clazz;
        this.sdManager = sdManager;
        prefFile = getFileName(appName, prefFileName);
        File dir = prefFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Properties p = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(prefFile);
            p.load(in);
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
            System.out.println(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ee) {
                    System.out.println(ee);
                }
            }
        }
        // Entries whose name is not a constant of T are reported and dropped, so a renamed enum
        // constant loses its stored value.
        for (Map.Entry<Object, Object> e : p.entrySet()) {
            String key = (String) e.getKey();
            String value = (String) e.getValue();
            try {
                T realKey = Enum.valueOf(this.clazz, key);
                prefs.put(realKey, value);
            } catch (IllegalArgumentException eee) {
                System.out.println("Couldn't read key:" + key + " from file:" + prefFile);
            }
        }
    }

    public String get(T key) {
        synchronized (prefs) {
            return prefs.get(key);
        }
    }

    /**
     * Only the put that turns prefsDirty from false to true starts a SavingThread. Later puts made
     * before that thread writes go into the same save.
     */
    public void put(T key, String value) {
        synchronized (prefs) {
            prefs.put(key, value);
            boolean willStartSaveThread = !prefsDirty;
            prefsDirty = true;
            if (willStartSaveThread) {
                Thread t = new SavingThread();
                t.start();
            }
        }
    }

    private static File getFileName(String appName, String prefFileName) {
        File dir = new File(System.getProperty("user.home"), ("." + appName));
        return new File(dir, prefFileName);
    }

    /**
     * Holding prefs while building and storing keeps a concurrent put from changing the map
     * mid-write. The stream is closed before atomicRename, so all data is flushed first.
     */
    private void writeOut() {
        synchronized (prefs) {
            SafeFileOutputStream out = null;
            try {
                out = new SafeFileOutputStream(prefFile);
                Properties p = new Properties();
                for (Map.Entry<T, String> e : prefs.entrySet()) {
                    //store performs converting to iso-8859-1
                    p.put(e.getKey().name(), e.getValue());
                }
                p.store(out, "Debug GUI Preferences");
                out.close();
                out.atomicRename();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null,
                        ("Couldn't write out preferences file:" + e.getMessage()),
                        "IO Error", JOptionPane.ERROR_MESSAGE);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        //well, we did what we could.
                    }
                }
            }
        }
    }

    private class SavingThread extends Thread {
        public void run() {
            final Event appShuttingDown = sdManager.getShuttingDownEvent();
            final Event iAmDone = new Event();
            try {
                // Registering iAmDone lets the shutdown manager wait for this save. It is set in
                // finally, so the wait also ends when the save is interrupted.
                sdManager.addEventToWaitFor(iAmDone);
                // Waits up to 1000 * 60 = 60000 ms, or less once shutdown is signalled, so a burst
                // of changes is saved once.
                appShuttingDown.waitUntilSet(1000 * 60);
                // Clearing prefsDirty under the same lock as put means each put either lands
                // before this write or sees false and starts a new thread.
                synchronized (prefs) {
                    writeOut();
                    /*
                     * this really is safe - if the app shuts down, no  one else will get in
                     */
                    prefsDirty = false;
                }
            } catch (InterruptedException e) {
                //oh well
                return;
            } finally {
                iAmDone.set();
            }

        }

    }

}
