/*
 * Keeps one progress record in a local file using Java serialization. persist overwrites the file,
 * load reads it back and remove deletes it. All three are synchronized on the instance, so a load
 * cannot see a half-written file from a persist on the same instance. Errors are logged, not
 * thrown.
 */
package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 基于本地文件断点记录实现
 */
public class FileBaseBreakpointSupport implements BreakpointSupport<Serializable> {
    
    private static final String TAG = "FileBaseBreakpointSupport";

    private final File persistFile;

    public FileBaseBreakpointSupport(String path) {
        persistFile = new File(path);
    }

    public FileBaseBreakpointSupport(File persistFile) {
        this.persistFile = persistFile;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport#loadOdometer()
     */
    @Override
    public synchronized Serializable loadOdometer() {
        // Returns null when the file is missing, unreadable or fails to deserialize, so a bad file
        // looks the same as no saved state.
        if (persistFile != null && persistFile.exists()) {
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(persistFile);
                ois = new ObjectInputStream(fis);
                return (Serializable) ois.readObject();
            } catch (Exception e) {
                Log.e(TAG, "loadOdometer exception",e);
            } finally {
                IOUtil.close(fis);
                IOUtil.close(ois);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport#
     * removeOdometer()
     */
    @Override
    public synchronized void removeOdometer() {
        if (persistFile != null && persistFile.exists()) {
            // The delete result is not checked; a file that cannot be deleted stays and is loaded
            // next time.
            persistFile.delete();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lenovo.leos.cloud.lcp.file.pilot2.mthread.BreakpointSupport#
     * persistOdometer(java.io.Serializable)
     */
    @Override
    public synchronized void persistOdometer(Serializable odometer) {
        // A null odometer writes nothing and leaves any earlier file in place.
        if (odometer != null) {
            // Holding the odometer's lock while serializing keeps code that updates it under the
            // same lock from changing it mid-write.
            synchronized (odometer) {
                ObjectOutputStream oos = null;
                FileOutputStream fos = null;
                try {
                    // Opening the stream truncates the file, so the earlier record is lost even if
                    // serialization then fails.
                    fos = new FileOutputStream(persistFile);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(odometer);
                } catch (Exception e) {
                    Log.e(TAG, "persistOdometer Exception", e);
                } finally {
                    IOUtil.close(oos);
                    IOUtil.close(fos);
                }
            }
        }
    }
}
