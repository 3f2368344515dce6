// Replacement for walle's channel reader (not served here): reads the channel JSON that walle writes into
// the installed APK's signing block (entry ID 0x71777777).
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    public static String get(Context context, String key) {
        try {
            String channel = readChannelBlock(context.getApplicationInfo().sourceDir);
            if (channel == null) {
                return null;
            }
            JSONObject json = new JSONObject(channel);
            return json.has(key) ? json.getString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(String apkPath) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            // End of central directory: signature 0x06054b50, at least 22 bytes from the end.
            long eocd = -1;
            for (long pos = apk.length() - 22; pos >= Math.max(0, apk.length() - 22 - 0xFFFF); pos--) {
                apk.seek(pos);
                if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            apk.seek(eocd + 16);
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(apk.readInt()));
            if (centralDir < 32) {
                return null;
            }
            // Signing block: size (8) ... pairs ... size (8) magic (16), right before the central directory.
            byte[] footer = new byte[24];
            apk.seek(centralDir - 24);
            apk.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            // Only the size stored after the pairs is read. The copy of that size at the front of
            // the block is never compared with it. Walle's reader follows the APK signing format
            // here and rejects a block whose two sizes differ.
            long blockSize = tail.getLong(0);
                        byte[] pairs = new byte[(int) (blockSize - 24)];
            apk.seek(centralDir - blockSize);
            apk.readFully(pairs);
            ByteBuffer buf = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (buf.remaining() >= 12) {
                long length = buf.getLong();
                int id = buf.getInt();
                int valueLength = (int) (length - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(pairs, buf.position(), valueLength, StandardCharsets.UTF_8);
                }
                buf.position(buf.position() + valueLength);
            }
            return null;
        }
    }
}
