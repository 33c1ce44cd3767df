package cn.dallevan.base.utils.zipcomment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * Reads the archive comment by scanning backwards from the end of the file for the "end of central
 * directory" record, then reading the comment length stored in that record.
 */
public class ZipCommentHelper {
    /** length of "end of central directory" without the comment */
    private static final long MIN_EOCD_SIZE = 22;
    /** Offset of length-of-comment field in "end of central directory" */
    private static final long LOCATOR_OFFSET = 20;
    /** signature for "end of central directory" */
    protected static final ZipLong EOCD_SIG = new ZipLong(0x06054B50L);

    /**
     * Read file comment (up to 64k) from ZIP file.
     * <p/>
     * Returns null if the comment is empty; throws if no "end of central
     * directory" record is found.
     */
    private static byte[] readComment(RandomAccessFile pZipFile) throws IOException {
        byte[] comment = null;

        long cdLen = pZipFile.length();
        // With an empty comment the record is exactly 22 bytes, so its signature can start no
        // later than 22 bytes before the end. A file shorter than that gives a negative position,
        // and seek throws an IOException.
        long start = cdLen - MIN_EOCD_SIZE;
        pZipFile.seek(start);

        boolean found = false;
        byte[] sig = EOCD_SIG.getBytes();
        int b = pZipFile.read();

        // Each byte read is 0..255 while sig holds signed bytes. The equality test still works
        // because the four signature bytes (0x50, 0x4B, 0x05, 0x06) are all below 0x80.
        while (b != -1) {
            if (b == sig[0]) {
                b = pZipFile.read();
                if (b == sig[1]) {
                    b = pZipFile.read();
                    if (b == sig[2]) {
                        b = pZipFile.read();
                        if (b == sig[3]) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            // scan back
            pZipFile.seek(--start);
            // The scan restarts one byte before the previous start, not after the bytes a partial
            // match consumed, so a signature overlapping a failed partial match is still found.
            b = pZipFile.read();
        }

        if (!found) throw new ZipException("archive is not a ZIP archive");

        // Read entire comment.
        pZipFile.seek(start + LOCATOR_OFFSET);

        // start points at the first signature byte, and the 2-byte comment length sits 20 bytes
        // into the record.
        byte[] bShort = new byte[2];
        pZipFile.readFully(bShort);
        // Unsigned little-endian value, so the length is 0..65535. For example, bytes {0x10, 0x00}
        // give 16.
        ZipShort comLen = new ZipShort(bShort);

        // An empty comment yields null, not an empty array; callers must handle null.
        if (comLen.getValue() == 0) {
            return null;
        }
        comment = new byte[comLen.getValue()];
        pZipFile.read(comment);

        return comment;
    }

    /**
     * Read file comment (up to 64k) from ZIP file.
     * 
     * @param zipPath
     *            path of the ZIP file
     * @throws IOException
     *             if the file can't be read or isn't a ZIP archive
     */
    public static byte[] readComment(String zipPath) throws IOException {
        byte[] comment = null;

        RandomAccessFile zipFile = null;
        try {
            zipFile = new RandomAccessFile(zipPath, "r");
            comment = readComment(zipFile);
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }

        return comment;
    }

    /**
     * Utility class that represents a four byte integer with conversion rules
     * for the little endian byte order of ZIP files.
     */
    public static final class ZipLong implements Cloneable {

        private long value;

        /**
         * Create instance from a number.
         * 
         * @param value
         *            the long to store as a ZipLong
         */
        public ZipLong(long value) {
            this.value = value;
        }

        /**
         * Create instance from bytes.
         * 
         * @param bytes
         *            the bytes to store as a ZipLong
         */
        public ZipLong(final byte[] bytes) {
            this(bytes, 0);
        }

        /**
         * Create instance from the four bytes starting at offset.
         * 
         * @param bytes
         *            the bytes to store as a ZipLong
         * @param offset
         *            the offset to start
         */
        public ZipLong(final byte[] bytes, final int offset) {
            // The shift is done on an int and sign-extends into the long, so the 0xFF000000L mask
            // keeps the result within 0..2^32-1. For example, {0x50, 0x4B, 0x05, 0x06} becomes
            // 0x06054B50.
            value = (bytes[offset + 3] << 24) & 0xFF000000l;
            value += (bytes[offset + 2] << 16) & 0xFF0000;
            value += (bytes[offset + 1] << 8) & 0xFF00;
            value += (bytes[offset] & 0xFF);
        }

        /**
         * Get value as four bytes in little endian byte order.
         * 
         * @return the value as a byte array in little endian byte order
         */
        public byte[] getBytes() {
            byte[] result = new byte[4];
            // Only the low 32 bits of value are written, least significant byte first.
            result[0] = (byte) ((value & 0xFF));
            result[1] = (byte) ((value & 0xFF00) >> 8);
            result[2] = (byte) ((value & 0xFF0000) >> 16);
            result[3] = (byte) ((value & 0xFF000000l) >> 24);
            return result;
        }

        /**
         * Get value as Java long.
         * 
         * @return the value as a long
         */
        public long getValue() {
            return value;
        }

        /**
         * Override to make two instances with same value equal.
         * 
         * @param o
         *            another ZipLong object.
         * @return true if o is a ZipLong with the same value
         */
        @Override
        public boolean equals(final Object o) {
            if (o == null || !(o instanceof ZipLong)) {
                return false;
            }
            return value == ((ZipLong) o).getValue();
        }

        /**
         * Override to make two instances with same value equal.
         * 
         * @return the value stored in the ZipLong
         */
        @Override
        public int hashCode() {
            // Keeps only the low 32 bits, so equal values always give equal hashes.
            return (int) value;
        }
    }

    /**
     * Utility class that represents a two byte integer with conversion rules
     * for the little endian byte order of ZIP files.
     */
    public static final class ZipShort implements Cloneable {

        private int value;

        /**
         * Create instance from a number.
         * 
         * @param value
         *            the int to store as a ZipShort
         */
        public ZipShort(final int value) {
            this.value = value;
        }

        /**
         * Create instance from bytes.
         * 
         * @param bytes
         *            the bytes to store as a ZipShort
         */
        public ZipShort(final byte[] bytes) {
            this(bytes, 0);
        }

        /**
         * Create instance from the two bytes starting at offset.
         * 
         * @param bytes
         *            the bytes to store as a ZipShort
         * @param offset
         *            the offset to start
         */
        public ZipShort(final byte[] bytes, final int offset) {
            // The mask stops a negative high byte from sign-extending, keeping value in 0..65535.
            value = (bytes[offset + 1] << 8) & 0xFF00;
            value += (bytes[offset] & 0xFF);
        }

        /**
         * Get value as two bytes in little endian byte order.
         * 
         * @return the value as a byte array in little endian byte order
         */
        public byte[] getBytes() {
            byte[] result = new byte[2];
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value & 0xFF00) >> 8);
            return result;
        }

        /**
         * Get value as Java int.
         * 
         * @return the value as a Java int
         */
        public int getValue() {
            return value;
        }

        /**
         * Override to make two instances with same value equal.
         * 
         * @param o
         *            an object to compare
         * @return true if the objects are equal
         */
        @Override
        public boolean equals(final Object o) {
            if (o == null || !(o instanceof ZipShort)) {
                return false;
            }
            return value == ((ZipShort) o).getValue();
        }

        /**
         * Override to make two instances with same value equal.
         * 
         * @return the value stored in the ZipShort
         */
        @Override
        public int hashCode() {
            return value;
        }
    }
}
