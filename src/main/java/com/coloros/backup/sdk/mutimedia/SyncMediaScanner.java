/*
 * Runs MediaScannerConnection scans synchronously by blocking the calling thread until the scanner
 * service calls back. scanFiles opens one connection, scans each non-empty path in turn, waits for
 * that scan's onScanCompleted before starting the next, then disconnects; scanFile runs that flow
 * for a single path. The inner client and its callbacks share one lock object:
 * onMediaScannerConnected and onScanCompleted call notifyAll on it to wake the waiting caller, and
 * scannedUri carries each result from the callback back to that caller. The outer methods are
 * synchronized, so one instance runs one batch at a time.
 */
package com.coloros.backup.sdk.mutimedia;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.coloros.backup.sdk.utils.MyLogger;

import java.util.ArrayList;

public class SyncMediaScanner {
    private static final String TAG = "SyncMediaScanner";
    private static final boolean DEBUG = true;
    private Context mContext = null;


    public SyncMediaScanner(Context context) {
        mContext = context;
    }

    public synchronized Uri scanFile(String filePath) {
        Uri retUri = null;

        if (!checkFilePath(filePath)) {
            MyLogger.logD(TAG, "illegal file path");
            return retUri;
        }

        ArrayList<String> filesList = new ArrayList<String>();
        filesList.add(filePath);
        // The path was already checked, so the list holds exactly one entry, possibly a null Uri,
        // and index 0 is present.
        ArrayList<Uri> retUris = scanFiles(filesList);
        if (retUris != null) {
            retUri = retUris.get(0);
        }

        return retUri;
    }

    public synchronized ArrayList<Uri> scanFiles(ArrayList<String> filesList) {
        if (filesList == null) {
            MyLogger.logD(TAG, "illegal file list");
            return null;
        }

        // Invalid paths are skipped without a placeholder, so the result can be shorter than the
        // input and positions may not line up. For example, ["a", "", "b"] returns two Uris.
        ArrayList<Uri> retUris = new ArrayList<Uri>(filesList.size());
        ScanConnectionClient client = new ScanConnectionClient(mContext);
        client.connect();

        for (String filePath : filesList) {
            if (checkFilePath(filePath)) {
                retUris.add(client.scanFileAndWait(filePath));
            }
        }

        client.disconnect();
        return retUris;
    }

    private boolean checkFilePath(String filePath) {
        return filePath != null && !filePath.equals("");
    }

    private class ScanConnectionClient implements
            MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Monitor for both handshakes: callers wait on it for the connection and for each scan's
         * completion, and the two callbacks notify it.
         */
        private final Object lock = new Object();
        private MediaScannerConnection connection = null;
        private Uri scannedUri;

        public ScanConnectionClient(Context context) {
            connection = new MediaScannerConnection(context, this);
        }

        public void connect() {
            awaitConnection();
        }

        public void disconnect() {
            if (connection.isConnected()) {
                connection.disconnect();
            }
        }

        /**
         * Blocks until onScanCompleted notifies the lock. The scan is started under the lock, so
         * the callback can't notify before wait() begins.
         */
        public Uri scanFileAndWait(String filePath) {
            // The loop repeats awaitConnection because an interrupt can end its wait before the
            // connection is up.
            while (!connection.isConnected()) {
                awaitConnection();
            }

            synchronized (lock) {
                connection.scanFile(filePath, null);
                try {
                    lock.wait();

                    if (DEBUG) {
                        MyLogger.logD(TAG, "mMSC.scanFile,mLock.wait()");
                    }
                } catch (InterruptedException e) {
                    if (DEBUG) {
                        MyLogger.logD(TAG, "mMSC.scanFile,mLock.wait() InterruptedException");
                    }
                }
            }

            // Read after the wait returns. If the wait was interrupted, this is whatever value
            // scannedUri holds at that moment.
            return scannedUri;
        }

        @Override
        public void onMediaScannerConnected() {
            synchronized (lock) {
                lock.notifyAll();

                if (DEBUG) {
                    MyLogger.logD(TAG, "mMSC.isConnected()=true,mLock.notifyAll()");
                }
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Written before the lock is taken. The waiter reads it only after reacquiring the
            // lock, which happens once this synchronized block exits.
            scannedUri = uri;

            synchronized (lock) {
                lock.notifyAll();

                if (DEBUG) {
                    MyLogger.logD(TAG, "onScanCompleted,mLock.notifyAll()");
                }
            }
        }

        /**
         * connect only starts the binding. The loop rechecks isConnected after each wakeup, so a
         * notify from a scan does not end the wait early. It also checks before waiting, so a
         * connect callback that arrives first is not missed.
         */
        private void awaitConnection() {
            if (!connection.isConnected()) {
                connection.connect();
            }

            synchronized (lock) {
                try {
                    while (!connection.isConnected()) {
                        lock.wait();

                        if (DEBUG) {
                            MyLogger.logD(TAG, "mMSC.connect() fail...mLock.wait()");
                        }
                    }
                } catch (InterruptedException e) {
                    if (DEBUG) {
                        MyLogger.logD(TAG, "mMSC.connect() fail...mLock.wait() InterruptedException ");
                    }
                }
            }
        }
    }
}
