/*
 * Background reader that polls the scale's serial device, collects bytes in a 1024-byte buffer,
 * and cuts them into frames with extractFrame. Each frame is routed by its header and size.
 * Replies go into a response buffer that callers wait for through getResponse. Status, data-record
 * and weight frames go to AclasScaler handlers and callbacks. The reader loop and caller threads
 * share hasResponse, responseLength and dataReady under this object's monitor, and storeResponse
 * wakes a waiting getResponse. While dataReady is set, framing is bypassed and raw bytes become
 * the response. start sets running before the loop begins, and shutdown clears it.
 */
package com.example.scaler;

import android.util.Log;

import com.example.data.St_PSData;
import com.example.util.FutureThreadPool;

import java.util.Arrays;

class ReceiveThread extends Thread {
    public final AclasScaler scaler;
    private ReceiveThread(AclasScaler scaler) {
        super();
        this.scaler = scaler;
        this.bufferSize = 1024;
        this.responseBufferSize = 512;
        this.totalReceived = 0;
        this.running = false;
        this.buffer = new byte[1024];
        this.readBuffer = new byte[512];
        this.lastBuffer = new byte[1024];
        this.lastLength = 0;
        this.sameLengthCount = 0;
        this.bufferLength = 0;
        this.hasResponse = false;
        this.waiting = false;
        this.responseBuffer = new byte[1024];
        this.responseLength = -1;
        this.dataReady = false;
        this.needsRecheck = false;
    }
    /**
     * The second argument is not used; construction delegates to the private constructor.
     */
    public ReceiveThread(AclasScaler scaler, ReceiveThread other) {
        this(scaler);
    }
    /**
     * While true, processBuffer hands every buffered byte to storeResponse unparsed instead of
     * extracting frames.
     */
    public synchronized void setDataReady(boolean ready) {
        this.dataReady = ready;
    }
    private final int bufferSize;
    private final int responseBufferSize;
    /**
     * Running total of bytes read since start, exposed through getTotalReceived.
     */
    private int totalReceived;
    private boolean running;
    private byte[] buffer;
    private byte[] readBuffer;
    /**
     * Snapshot of an unframed buffer, with its length and a count of polls it stayed unchanged,
     * used to drop stale partial data.
     */
    private byte[] lastBuffer;
    private int lastLength;
    private int sameLengthCount;
    /**
     * Number of valid bytes at the start of buffer, which holds unconsumed data from the device.
     */
    private int bufferLength;
    /**
     * True while responseBuffer holds a reply not yet taken by getResponse.
     */
    private boolean hasResponse;
    /**
     * True for the duration of a getResponse call; processBuffer then also passes raw or stale
     * bytes on as a reply.
     */
    private boolean waiting;
    private boolean dataReady;
    /**
     * Set by run when AclasScaler.shouldRecheck asks for it, and cleared when a frame with third
     * byte 65 or 84 arrives.
     */
    private boolean needsRecheck;
    private byte[] responseBuffer;
    private int responseLength;
    public int getTotalReceived() {
        return this.totalReceived;
    }
    /**
     * Wakes any getResponse wait and interrupts the thread to break its sleep. It then waits 150
     * ms so the loop can see running false before the data-ready mode and the scaler's raw buffer
     * are cleared.
     */
    public synchronized void shutdown() {
        this.running = false;
        notifyAll();
        interrupt();
        try {
            Thread.sleep(150L);
        }
        catch (Exception e) {

        }
        this.dataReady = false;
        Arrays.fill(AclasScaler.getRawBuffer(this.scaler), (byte)0);
    }
    /**
     * Each pass reads, parses, and may flag needsRecheck, with a 5 ms pause between passes.
     * Interrupts are swallowed, so only running=false ends the loop.
     */
    @Override
    public void run() {
        super.run();
        while (this.running) {
            int count = this.readData();
            if (count > 0) {
                this.totalReceived += count;
            }
            this.processBuffer();
            if (this.isDataReady() || !AclasScaler.shouldRecheck(this.scaler)) {
            }
            else {
                this.needsRecheck = true;
            }
            try {
                sleep(5L);
            }
            catch (Exception e) {
            }
        }
    }
    /**
     * running must be true before the thread starts, or run's loop would exit on its first check.
     */
    @Override
    public synchronized void start() {
        this.running = true;
        super.start();
    }
    private synchronized void clearDataReady() {
        this.dataReady = false;
    }
    /**
     * True only if the first len bytes match; for example, len 3 with arrays {1,2,3} and {1,2,4}
     * stops at index 2 and gives false. A len of 0 also gives false.
     */
    private boolean isSameBytes(byte[] s1, byte[] s2, int len) {
        boolean isSame = false;
        for(int i = 0; i < len; ++i) {
            if (s1[i] == s2[i]) {
                if (i == len - 1) {
                    isSame = true;
                }
            } else {
                break;
            }
        }
        return isSame;
    }
    public synchronized void resetResponse() {
        this.hasResponse = false;
        this.responseLength = 0;
    }
    /**
     * Returns a copy of the stored reply and clears it, so each reply is handed out once. With
     * autoReset, any reply already stored is discarded first, so only bytes stored after this call
     * count. When nothing is stored, it waits up to timeout ms for storeResponse's notify (0 waits
     * until notified) and returns null if nothing arrived.
     */
    public synchronized byte[] getResponse(int timeout, boolean autoReset) {
        byte[] result = null;
        this.waiting = true;
        AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + this.hasResponse + St_PSData.ALLATORIxDEMO("") + FutureThreadPool.ALLATORIxDEMO("") + this.responseLength + St_PSData.ALLATORIxDEMO("") + autoReset);
        if(autoReset) {
            this.hasResponse = false;
            this.responseLength = 0;
        }
        if (!this.hasResponse) {
            try {
                AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + timeout);
                this.wait(timeout);
                AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") + this.responseLength);
                if (this.responseLength > 0) {
                    result = new byte[this.responseLength];
                    System.arraycopy(this.responseBuffer, 0, result, 0, this.responseLength);
                    this.hasResponse = false;
                    this.responseLength = 0;
                } else {
                    AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + this.responseLength);
                }
            } catch (InterruptedException ie) {
                Log.e("", St_PSData.ALLATORIxDEMO("") + ie.toString());
            }
        } else if (this.responseLength > 0) {
            result = new byte[this.responseLength];
            System.arraycopy(this.responseBuffer, 0, result, 0, this.responseLength);
            this.hasResponse = false;
            this.responseLength = 0;
        }
        this.waiting = false;
        AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + (result == null ? St_PSData.ALLATORIxDEMO("") : String.valueOf(result.length)));
        return result;
    }
    public synchronized byte[] getResponse(int timeout) {
        return this.getResponse(timeout, false);
    }
    /**
     * Reads up to 512 bytes per call. If appending would reach 1024, the buffered bytes are
     * discarded first. For example, 600 buffered plus 500 read gives 1100, so the new 500 bytes
     * are written from position 0 and bufferLength becomes 500.
     */
    private int readData() {
        int bytesRead = AclasScaler.getComDevice(this.scaler).readData(this.readBuffer, 512, 20);
        if (bytesRead > 0) {
            if (this.bufferLength + bytesRead >= 1024) {
                this.bufferLength = 0;
            }
            System.arraycopy(this.readBuffer, 0, this.buffer, this.bufferLength, bytesRead);
            this.bufferLength += bytesRead;
            AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") + bytesRead + FutureThreadPool.ALLATORIxDEMO("") + this.bufferLength + St_PSData.ALLATORIxDEMO("") + AclasScaler.bytesToHexString(this.readBuffer, bytesRead));
        }
        return bytesRead;
    }
    public synchronized boolean isDataReady() {
        return this.dataReady;
    }
    /**
     * Appends to a pending reply while the total stays within 512, otherwise replaces it. For
     * example, 300 pending plus 250 new gives 550, so the reply becomes just the 250 new bytes.
     * Null data, arrays over 1024 bytes, or an out-of-range length are ignored without a notify.
     */
    private synchronized void storeResponse(byte[] data, int length) {
        if (data != null && data.length <= 1024 && length >= 0 && length <= data.length) {
            int offset = 0;
            if (this.hasResponse) {
                if (this.responseLength + length <= 512) {
                    offset = this.responseLength;
                    this.responseLength += length;
                } else {
                    AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") + this.responseLength + FutureThreadPool.ALLATORIxDEMO("") + length);
                    this.responseLength = length;
                    offset = 0;
                }
            } else {
                offset = 0;
                this.responseLength = length;
            }
            System.arraycopy(data, 0, this.responseBuffer, offset, length);
            this.hasResponse = true;
            AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") + this.responseLength + FutureThreadPool.ALLATORIxDEMO("") + length + St_PSData.ALLATORIxDEMO("") + AclasScaler.bytesToHexString(data, length));
            this.notify();
        }
    }

    /**
     * Lets other classes in the package reach the private synchronized clear, as ScalerHandler
     * does for message 1.
     */
    public static void clearDataReady(ReceiveThread thread) {
        thread.clearDataReady();
    }

    /**
     * Scans every start position up to sz-4 for the four-byte marker and keeps scanning after a
     * match, logging each one. A buffer shorter than 4 bytes gives false.
     */
    private boolean hasGotoMarker(byte[] dat, int sz) {
        boolean found = false;
        for(int i = 0; i < sz - 3; ++i) {
            if (dat[i] == 103 && dat[i + 1] == 111 && dat[i + 2] == 116 && dat[i + 3] == 111) {
                AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO(""));
                found = true;
            }
        }
        return found;
    }
    /**
     * Handles at most four frames per call: c counts 3, 2, 1, 0, and the loop stops on the pass
     * where c is 0. Any bytes left over wait for the next run iteration.
     */
    private void processBuffer() {
        int c = 3;

        while(true) {
            // In data-ready mode, the whole buffer becomes one reply and is emptied, so the check
            // at the loop end then exits.
            if (this.isDataReady()) {
                if (this.bufferLength > 0) {
                    this.storeResponse(this.buffer, this.bufferLength);
                    this.bufferLength = 0;
                }
            } else {
                if (this.bufferLength <= 0) {
                    break;
                }

                Integer length = -1;
                Integer offset = -1;
                AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + String.valueOf(c) + St_PSData.ALLATORIxDEMO("") + this.waiting + FutureThreadPool.ALLATORIxDEMO("") + this.bufferLength + St_PSData.ALLATORIxDEMO("") + AclasScaler.bytesToHexString(this.buffer, this.bufferLength));
                byte[] dat = AclasScaler.extractFrame(this.scaler, this.buffer, this.bufferLength, length, offset);
                if (dat == null) {
                    // No complete frame: a "goto" marker flushes the buffer, an unchanged buffer is dropped after repeated polls
                    if (!this.hasGotoMarker(this.buffer, this.bufferLength)) {
                        // A new buffer length takes a fresh snapshot and restarts the unchanged
                        // count.
                        if (this.lastLength != this.bufferLength) {
                            this.lastLength = this.bufferLength;
                            this.sameLengthCount = 0;
                            System.arraycopy(this.buffer, 0, this.lastBuffer, 0, this.bufferLength);
                        } else if (this.isSameBytes(this.buffer, this.lastBuffer, this.bufferLength) && this.sameLengthCount++ > 10) {
                            AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + String.valueOf(c) + St_PSData.ALLATORIxDEMO("") + this.waiting + FutureThreadPool.ALLATORIxDEMO("") + this.bufferLength + St_PSData.ALLATORIxDEMO("") + this.sameLengthCount);
                            if (this.waiting) {
                                this.storeResponse(this.buffer, this.bufferLength);
                            }
                            this.bufferLength = 0;
                            this.lastLength = 0;
                        }
                        AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") + String.valueOf(c) + St_PSData.ALLATORIxDEMO("") + this.bufferLength + FutureThreadPool.ALLATORIxDEMO("") + this.sameLengthCount);
                        return;
                    }
                    // On the marker, the whole buffer becomes the reply and data-ready mode
                    // starts, so later bytes skip framing until it is cleared.
                    this.storeResponse(this.buffer, this.bufferLength);
                    this.setDataReady(true);
                    this.bufferLength = 0;
                    return;
                }

                AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") +this.waiting+ St_PSData.ALLATORIxDEMO("") +dat.length+ FutureThreadPool.ALLATORIxDEMO("") +AclasScaler.bytesToHexString(dat, dat.length));
                // The last two bytes of the returned frame carry two unsigned counts. Their sum is
                // how many leading buffer bytes this frame consumed, and offset also selects the
                // frame type below.
                length = AclasScaler.toUnsigned(this.scaler, dat[dat.length - 2]);
                offset = AclasScaler.toUnsigned(this.scaler, dat[dat.length - 1]);
                // While a caller waits, the first length buffer bytes are given to it as a reply
                // before being discarded.
                if (length > 0 && this.waiting) {
                    this.storeResponse(this.buffer, length);
                }

                // Moves unconsumed bytes to the front. For example, with bufferLength 30, length 2
                // and offset 20, remain is 8, bytes 22..29 move to 0..7, and bufferLength becomes
                // 8.
                if (length + offset < this.bufferLength) {
                    int remain = this.bufferLength - (length + offset);

                    for(int i = 0; i < remain; ++i) {
                        this.buffer[i] = this.buffer[length + offset + i];
                    }

                    AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") +remain+ FutureThreadPool.ALLATORIxDEMO("") +length+ St_PSData.ALLATORIxDEMO("") +AclasScaler.bytesToHexString(this.buffer, length + remain));
                }

                this.bufferLength -= length + offset;
                // Clamps at 0 when the counts exceed what was buffered.
                if (this.bufferLength < 0) {
                    this.bufferLength = 0;
                }
                // 512 or more bytes still pending after a frame are all dropped.
                if (this.bufferLength >= 512) {
                    AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") +this.bufferLength+ St_PSData.ALLATORIxDEMO("") +length);
                    this.bufferLength = 0;
                }

                // Frames with offset 1 or 2 go straight to the reply. The others are dispatched on
                // their header bytes.
                if (offset != 2 && offset != 1) {
                    // These reply frames also mark the scaler ready before being stored for
                    // getResponse.
                    if (offset >= 7 && dat[0] == 2 && dat[1] == 85 && (dat[2] == -7 || dat[2] == 56 || dat[2] == 58)) {
                        if (!AclasScaler.isReady(this.scaler)) {
                            AclasScaler.setReady(this.scaler, true);
                        }

                        this.storeResponse(dat, dat.length);
                        AclasScaler.log(this.scaler, St_PSData.ALLATORIxDEMO("") +this.bufferLength);
                    }
                    else if (dat[0] == 18 && offset >= 16) {
                        if (!AclasScaler.isReady(this.scaler)) {
                            AclasScaler.setReady(this.scaler, true);
                        }

                        AclasScaler.handleStatus(this.scaler, dat);
                    } else if(offset >= 16 && dat[0] == 2 && dat[1] == 85 && dat[2] == -12) {
                        if (!AclasScaler.isReady(this.scaler)) {
                            AclasScaler.setReady(this.scaler, true);
                        }

                        if (AclasScaler.parseData(this.scaler, dat, AclasScaler.getReceivedData(this.scaler))) {
                            if (AclasScaler.getDataListener(this.scaler) != null) {
                                AclasScaler.getDataListener(this.scaler).onRcvData(AclasScaler.getReceivedData(this.scaler));
                            }
                        }
                    } else {
                        // Frames matching none of the headers above are tried as weight readings.
                        // If that fails, they are ignored or stored as replies.
                        AclasScaler.WeightInfo wi = AclasScaler.parseWeight(this.scaler, dat);
                        if (wi != null) {
                            if (AclasScaler.getTareState(this.scaler) == -1 && dat[0] == -85) {
                                AclasScaler.setTareState(this.scaler, 0);
                                AclasScaler.setReady(this.scaler, false);
                            }

                            // Weight is delivered only when a callback is registered. The last
                            // weight is updated after the callback, so the zero-tracking test
                            // compares against the previous reading.
                            if (AclasScaler.getCallback(this.scaler) != null) {
                                AclasScaler.WeightInfoNew wn = this.scaler.new WeightInfoNew(wi);
                                AclasScaler.setTareState(this.scaler, wn.isTare);
                                // Zero tracking is set only when it is already on, the new reading
                                // is in zero mode, and the previous reading was stable and not in
                                // zero mode.
                                if (AclasScaler.isZeroTracking(this.scaler) && wn.isZeroMode && AclasScaler.getLastWeight(this.scaler).isStable && true != AclasScaler.getLastWeight(this.scaler).isZeroMode) {
                                    AclasScaler.setZeroTracking(this.scaler, true);
                                }

                                AclasScaler.getCallback(this.scaler).onRcvData(wn);
                                AclasScaler.getLastWeight(this.scaler).setData(wn);
                            }
                        } else if (dat.length > 6 && dat[5] == 80 && dat[6] == 7) {
                            // frames of this kind are ignored
                        } else {
                            // Both branches store the frame; third byte 65 or 84 additionally
                            // clears needsRecheck.
                            if (dat.length > 3 && (dat[2] == 65 || dat[2] == 84)) {
                                if (this.needsRecheck) {
                                    this.needsRecheck = false;
                                }

                                this.storeResponse(dat, dat.length);
                            } else {
                                this.storeResponse(dat, dat.length);
                            }
                        }
                    }
                } else {
                    this.storeResponse(dat, dat.length);
                    AclasScaler.log(this.scaler, FutureThreadPool.ALLATORIxDEMO("") +this.bufferLength);
                }
            }

            if (this.bufferLength <= 0) {
                break;
            }

            if (c <= 0) {
                break;
            }
            --c;
        }

    }
}
