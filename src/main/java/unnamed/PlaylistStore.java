/*
 * Holds a playlist as two parallel vectors of names and urls, together with the selected index,
 * volume and locale. It fills them from the TeltaTixPlayList record store, from a link fetched on
 * a LinkLoader thread, or from numbered application properties, and writes playlist and locale
 * back to record stores. Every change made through add or notifyListener is pushed to the
 * ItemsView listener as an enumeration of names. The locale lives in record 1 of a separate
 * settings store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlaylistStore {

    /**
     * Parallel to urls: index i of both vectors is one entry, and the load and add paths append to
     * both together.
     */
    public Vector names;
    public Vector urls;
    /**
     * Set to -1 when no entry is selected.
     */
    public int selectedIndex;
    public int volume;
    public ItemsView listener;
    public MIDlet midlet;
    public String locale;
    /**
     * loadFromProperty waits on this monitor until it is notified.
     */
    final Object lock = new Object();

    public PlaylistStore(MIDlet midlet) {
        this.midlet = midlet;
        volume = 100;
        selectedIndex = -1;
        listener = null;
        names = new Vector();
        urls = new Vector();
    }

    /**
     * Builds a new entry from the url and name at index i, or returns null when i is outside urls.
     */
    public final PlaylistEntry getEntry(int i) {
        if (i >= 0 && i < urls.size()) {
            return new PlaylistEntry((String) urls.elementAt(i),
                    (String) names.elementAt(i));
        }
        return null;
    }

    /**
     * Accepts any value from -1 through names.size(); anything else throws
     * IndexOutOfBoundsException.
     */
    public final void setSelectedIndex(int i) {
        if (i <= names.size() && i >= -1) {
            selectedIndex = i;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void add(PlaylistEntry entry) {
        urls.addElement(entry.url);
        names.addElement(entry.name);
        notifyListener();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.showItems(names.elements(), names.size());
        }
    }

    /**
     * The list link is tried first, and numbered properties are read only when it leaves the list
     * empty. Reading stops at the first missing or empty RadioURL-n and never goes past n = 99, so
     * with RadioURL-1 and RadioURL-2 set and RadioURL-3 absent, two entries load. A missing title
     * falls back to the url.
     */
    public void loadFromAppProperties() {
        String linkUrl = midlet.getAppProperty("ListLinkURL");
        if (linkUrl != null) {
            loadFromProperty(linkUrl);
        }
        if (names.size() == 0) {
            int idx = 1;
            do {
                String url = midlet.getAppProperty("RadioURL-" + idx);
                if (url == null || url.length() == 0) {
                    break;
                }
                String title = midlet.getAppProperty("RadioTitle-" + idx);
                if (title == null || title.length() == 0) {
                    title = url;
                }
                names.addElement(title);
                urls.addElement(url);
                idx++;
            } while (idx < 100);
            String locale = midlet.getAppProperty("Locale");
            // The locale is set only on this path, with "en" when no Locale property is given.
            this.locale = locale != null ? locale : "en";
        }
    }

    /**
     * Blocks the calling thread until the loader notifies lock. If the loader cannot be started,
     * the method returns with the lists unchanged; any throwable during the wait clears both
     * lists.
     */
    public void loadFromProperty(String url) {
        if (url != null) {
            PlaylistParser parser = new PlaylistParser();
            try {
                // lock is held from the loader's start to the wait, so its notify cannot come
                // before the wait.
                synchronized (lock) {
                    try {
                        Thread loader = new Thread(new LinkLoader(this, parser, url));
                        loader.start();
                    } catch (Throwable t) {
                        System.out.println("Error 2: " + t);
                        t.printStackTrace();
                        // No loader will notify.
                        return;
                    }
                    // wait has no timeout, so this call blocks until the loader notifies lock.
                    lock.wait();
                }
            } catch (Throwable t) {
                System.out.println("ERROR in loadFromProps(): " + t);
                names.removeAllElements();
                urls.removeAllElements();
            }
        }
    }

    /**
     * Appends to the current lists rather than replacing them, reading a url and then a name as
     * UTF strings from each record. The store is not created, so a missing store leaves the lists
     * unchanged. With no comparator, RMS does not define the record order.
     */
    public void loadPlaylist() {
        try {
            RecordStore store = RecordStore.openRecordStore("TeltaTixPlayList", false);
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] data = e.nextRecord();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    urls.addElement(dis.readUTF());
                    names.addElement(dis.readUTF());
                } catch (IOException ignored) {
                }
            }
            e.destroy();
            store.closeRecordStore();
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreNotFoundException ignored) {
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Reads only record 1; a missing store or record leaves locale as it was.
     */
    public void loadLocale() {
        try {
            RecordStore store = RecordStore.openRecordStore("TeltaTixSettings", false);
            byte[] data = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            try {
                locale = dis.readUTF();
            } catch (IOException ignored) {
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreNotFoundException ignored) {
        } catch (RecordStoreException ignored) {
        }
    }

    /**
     * Overwrites the existing records in enumeration order with the entries in list order, then
     * adds records for any extra entries or deletes any leftover records, so the record count ends
     * equal to the list size. For example, 3 records and 5 entries give 3 overwrites and 2 adds; 5
     * records and 2 entries give 2 overwrites and 3 deletes.
     */
    public void savePlaylist() {
        Enumeration urlEnum = urls.elements();
        Enumeration nameEnum = names.elements();
        try {
            RecordStore store = RecordStore.openRecordStore("TeltaTixPlayList", true);
            RecordEnumeration e = store.enumerateRecords(null, null, false);
            while (e.hasNextElement() && urlEnum.hasMoreElements()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeUTF((String) urlEnum.nextElement());
                    dos.writeUTF((String) nameEnum.nextElement());
                    dos.close();
                    byte[] data = baos.toByteArray();
                    store.setRecord(e.nextRecordId(), data, 0, data.length);
                } catch (IOException ignored) {
                }
            }
            if (urlEnum.hasMoreElements()) {
                while (urlEnum.hasMoreElements()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    try {
                        dos.writeUTF((String) urlEnum.nextElement());
                        dos.writeUTF((String) nameEnum.nextElement());
                        dos.close();
                        byte[] data = baos.toByteArray();
                        store.addRecord(data, 0, data.length);
                    } catch (IOException ignored) {
                    }
                }
            } else if (e.hasNextElement()) {
                while (e.hasNextElement()) {
                    store.deleteRecord(e.nextRecordId());
                }
            }
            e.destroy();
            store.closeRecordStore();
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreNotFoundException ignored) {
        } catch (RecordStoreException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    public void saveLocale() {
        // No locale was loaded or chosen, so there is nothing to save.
        if (locale == null) return;
        try {
            RecordStore store = RecordStore.openRecordStore("TeltaTixSettings", true);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(locale);
                byte[] data = baos.toByteArray();
                // Adds the record when the store is empty; otherwise it overwrites record 1, the
                // record loadLocale reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                baos.close();
            } catch (IOException ignored) {
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException ignored) {
        } catch (RecordStoreNotFoundException ignored) {
        } catch (RecordStoreException ignored) {
        } catch (NullPointerException ignored) {
        }
    }
}
