/*
 * The Hashtable is read from its file in the constructor, which needs RocketTVApplication's
 * context to be set already. put and clear rewrite the whole file while autosave is on.
 * disableAutoSave holds writes back until the next successful saveToFile, which turns autosave on
 * again. The object methods that change data are synchronized, while get relies on Hashtable's own
 * locking.
 */
package net.telmeria.rockettv.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.log.Logger;

/*
Key-value store for locally stored app data.
Serializable objects are kept in a Hashtable that is saved to a file in the cache directory;
string values are kept in SharedPreferences.
 */
public class LocalDataStore {

    private static LocalDataStore instance;
    String TAG = "LocalDataStore";

    private Context context;
    private Hashtable<String, Serializable> data;
    private SharedPreferences prefs;
    private boolean autoSave;

    public static LocalDataStore getInstance() {
        if (instance == null) {
            // Locks on the class and checks again, so a second caller that waited here does not
            // build another instance.
            synchronized (LocalDataStore.class) {
                if (instance == null) {
                    instance = new LocalDataStore();
                }
            }
        }
        return instance;
    }

    private LocalDataStore() {
        long start = System.currentTimeMillis();

        context = RocketTVApplication.getAppContext();
        autoSave = true;
        data = loadFromFile();
        // A missing or unreadable file yields null, so the store starts empty and writes the empty
        // table right away.
        if (data == null) {
            data = new Hashtable<>();
            saveToFile();
        }
        prefs = context.getSharedPreferences("USER_PREFERENCES_STORE", Context.MODE_PRIVATE);

        Logger.logInfo(TAG, "Local data store loaded from file [" + (System.currentTimeMillis() - start) + " ms]");
    }

    public synchronized void put(String key, Serializable obj) {
        // Null values are ignored, so a key cannot be removed through put.
        if (obj != null) {
            data.put(key, obj);

            //autosave every put
            if (autoSave) {
                saveToFile();
            }
        }
    }

    public synchronized void clear() {
        data.clear();

        //autosave every clear
        if (autoSave) {
            saveToFile();
        }
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, while the in-memory preferences show the new value
        // at once.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Missing keys read as an empty string, not null.
        return prefs.getString(key, "");
    }

    public void removeString(String key) {
        prefs.edit().remove(key).apply();
    }

    public void disableAutoSave() {
        autoSave = false;
    }

    @SuppressWarnings("unchecked")
    private Hashtable<String, Serializable> loadFromFile() {
        ObjectInputStream in = null;
        try {
            File file = new File(context.getCacheDir(), getFileName());
            if (!file.exists()) {
                return null;
            }
            in = new ObjectInputStream(new FileInputStream(file));
            // Any I/O or deserialization failure is printed and returns null.
            return (Hashtable<String, Serializable>) in.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized void saveToFile() {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            File file = new File(context.getCacheDir(), getFileName());
            fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(data);
            out.flush();

            // autoSave is re-enabled only when the write completes without an exception.
            autoSave = true;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The simple class name is used as the file name, so a subclass gets its own file.
     */
    protected String getFileName() {
        return this.getClass().getSimpleName();
    }

}
