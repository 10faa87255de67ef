/*
 * Stand-in for Beckhoff's TcJavaToAds (de.beckhoff.jni.tcads.AdsCallDllFunction), for TwinCAT's
 * ADS router and for the PLCs behind it. Each target, AMS net id and port, is one PLC kept in
 * this process: its %M memory (index group 0x4020) and its symbols, reached by a handle got by
 * name (group 0xF003), then by that handle (group 0xF005) and released (group 0xF006). Bytes are
 * kept as the caller sends them, in the PLC's little-endian order.
 */
package de.beckhoff.jni.tcads;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import de.beckhoff.jni.JNIByteBuffer;
import de.beckhoff.jni.JNILong;

public class AdsCallDllFunction {
    /** The net id of this machine's router. */
    static final String LOCAL_NET_ID = "127.0.0.1.1.1";
    static final long ERR_SERVICE_NOT_SUPPORTED = 0x701;
    static final long ERR_INVALID_GROUP = 0x702;
    static final long ERR_INVALID_OFFSET = 0x703;
    static final long ERR_INVALID_NOTIFICATION = 0x714;
    static final Map<Integer, String> STATES = Map.of(2, "RESET", 4, "START", 5, "RUN", 6, "STOP");

    private static final AtomicLong lastPort = new AtomicLong(30000);
    private static final AtomicLong lastNotification = new AtomicLong();
    private static final Map<String, Plc> plcs = new HashMap<>();
    private static final Map<Long, ScheduledFuture<?>> notifications = new HashMap<>();
    private static final ScheduledExecutorService cycles = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "ADS notifications");
        thread.setDaemon(true);
        return thread;
    });

    /** One PLC: its memory, and its symbols by name and their values by handle. */
    private static class Plc {
        final byte[] memory = new byte[4096];
        final Map<String, Integer> handles = new HashMap<>();
        final List<byte[]> values = new ArrayList<>(); // handle n holds values.get(n - 1)

        synchronized long read(long group, long offset, JNIByteBuffer buffer) {
            int length = buffer.getUsedBytesCount();
            if (group == 0x4020) {
                if (offset < 0 || offset + length > memory.length)
                    return ERR_INVALID_OFFSET;
                buffer.setByteArray(Arrays.copyOfRange(memory, (int) offset, (int) offset + length));
            } else if (group == 0xF005) {
                if (!known(offset))
                    return ERR_INVALID_OFFSET;
                buffer.setByteArray(Arrays.copyOf(values.get((int) offset - 1), length));
            } else
                return ERR_INVALID_GROUP;
            return 0;
        }

        synchronized long write(long group, long offset, byte[] data) {
            if (group == 0x4020) {
                if (offset < 0 || offset + data.length > memory.length)
                    return ERR_INVALID_OFFSET;
                System.arraycopy(data, 0, memory, (int) offset, data.length);
            } else if (group == 0xF005) {
                if (!known(offset))
                    return ERR_INVALID_OFFSET;
                values.set((int) offset - 1, data);
            } else if (group == 0xF006) { // a handle is released; here each symbol keeps its one handle
                if (!known(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt()))
                    return ERR_INVALID_OFFSET;
            } else
                return ERR_INVALID_GROUP;
            return 0;
        }

        private boolean known(long handle) {
            return handle >= 1 && handle <= values.size();
        }

        /** A symbol is made, with a zero value, on the first lookup of its name. */
        synchronized int handle(String name) {
            return handles.computeIfAbsent(name, n -> {
                values.add(new byte[0]);
                return values.size();
            });
        }

        synchronized void control(int adsState) {
            if (adsState == 2) { // a reset PLC returns to its initial values
                Arrays.fill(memory, (byte) 0);
                Collections.fill(values, new byte[0]);
            }
        }
    }

    private static String target(AmsAddr addr) {
        return addr.getNetIdString() + ":" + addr.mPort;
    }

    private static Plc plc(AmsAddr addr) {
        synchronized (plcs) {
            return plcs.computeIfAbsent(target(addr), t -> new Plc());
        }
    }

    public static long adsPortOpen() {
        return lastPort.incrementAndGet();
    }

    public static long adsPortClose() {
        return 0;
    }

    public static long getLocalAddress(AmsAddr addr) {
        addr.setNetIdString(LOCAL_NET_ID);
        return 0;
    }

    public static long adsSyncReadReq(AmsAddr addr, long group, long offset, long length, JNIByteBuffer data) {
        return plc(addr).read(group, offset, data);
    }

    public static long adsSyncWriteReq(AmsAddr addr, long group, long offset, long length, JNIByteBuffer data) {
        return plc(addr).write(group, offset, Arrays.copyOf(data.getByteArray(), (int) length));
    }

    /** Group 0xF003 alone: writes a symbol's name, reads back its 4-byte handle. */
    public static long adsSyncReadWriteReq(AmsAddr addr, long group, long offset, long readLength,
            JNIByteBuffer readData, long writeLength, JNIByteBuffer writeData) {
        if (group != 0xF003)
            return ERR_INVALID_GROUP;
        String name = new String(writeData.getByteArray(), 0, (int) writeLength, StandardCharsets.US_ASCII)
                .replaceAll("\0+$", "");
        int handle = plc(addr).handle(name);
        readData.setByteArray(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(handle).array());
        return 0;
    }

    public static long adsSyncWriteControlReq(AmsAddr addr, int adsState, int devState, long length, JNIByteBuffer data) {
        if (!STATES.containsKey(adsState))
            return ERR_SERVICE_NOT_SUPPORTED;
        plc(addr).control(adsState);
        System.out.println("ADS stand-in: PLC " + target(addr) + " " + STATES.get(adsState));
        return 0;
    }

    /** Cyclic mode (3) alone: each cycle hands the listeners the PLC's bytes at group and offset. */
    public static long adsSyncAddDeviceNotificationReq(AmsAddr addr, long group, long offset,
            AdsNotificationAttrib attrib, long user, JNILong notification) {
        if (attrib.getNTransMode() != 3)
            return ERR_SERVICE_NOT_SUPPORTED;
        Plc plc = plc(addr);
        long handle = lastNotification.incrementAndGet();
        long cycle = Math.max(1, attrib.getDwChangeFilter() / 10000); // 100 ns units to ms
        Runnable send = () -> {
            JNIByteBuffer data = new JNIByteBuffer((int) attrib.getCbLength());
            synchronized (notifications) { // none is sent once deleted
                if (notifications.containsKey(handle) && plc.read(group, offset, data) == 0)
                    AdsCallbackObject.notifyListeners(addr, new AdsNotificationHeader(data.getByteArray()), user);
            }
        };
        synchronized (notifications) {
            notifications.put(handle, cycles.scheduleAtFixedRate(send, cycle, cycle, TimeUnit.MILLISECONDS));
        }
        notification.setLong(handle);
        return 0;
    }

    public static long adsSyncDelDeviceNotificationReq(AmsAddr addr, JNILong notification) {
        synchronized (notifications) {
            ScheduledFuture<?> cycle = notifications.remove(notification.getLong());
            if (cycle == null)
                return ERR_INVALID_NOTIFICATION;
            cycle.cancel(false);
        }
        return 0;
    }
}
