/*
 * Computes CRC32 and Adler-32 checksums of byte arrays, files and streams. crc32 and adler32 pass
 * the 32-bit value through int2ByteArray and then base16, which gives eight uppercase hex digits,
 * most significant byte first. The getAdlerByFile and computeAdler32 overloads instead return the
 * unsigned value as a decimal string or a long. Files are read through
 * computeAdler32(InputStream), which consumes the stream and closes it.
 */
package com.lenovo.leos.cloud.lcp.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * @Title: CrcAdlerUtil
 * @Package com.lenovo.leos.cloud.lcp.common.util
 * @Description: CRC/Adler工具类
 */
public final class CrcAdlerUtil {

    private CrcAdlerUtil() {
    }

    /**
     * 计算 CRC32
     */
    public static String crc32(byte[] input) {
        CRC32 crc = new CRC32();
        crc.update(input);
        // Casting the long checksum to int keeps its low 32 bits, which is all the checksum holds;
        // e.g. 0xCBF43926 becomes bytes CB F4 39 26 and the string "CBF43926".
        return base16(int2ByteArray((int)crc.getValue()));
    }

    /**
     * 计算 adler32
     */
    public static String adler32(byte[] input) {
        Adler32 adler = new Adler32();
        adler.update(input);
        return base16(int2ByteArray((int)adler.getValue()));
    }

    private static String base16(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String temp = Integer.toHexString(data[i] & 0xff);
            // Pads a single-digit byte so that each byte yields exactly two characters: 0x0A gives
            // "0A", not "A".
            if (temp.length() == 1) temp = "0" + temp;
            sb.append(temp.toUpperCase(Locale.ENGLISH));
        }
        return sb.toString();
    }

    /**
     * Splits num into four bytes, most significant first; each unsigned shift is truncated to its
     * low eight bits by the byte cast.
     */
    private static byte[] int2ByteArray(int num) {
        return new byte[] { (byte)(num >>> 24), (byte)(num >>> 16), (byte)(num >>> 8), (byte)(num) };
    }

    private static final int BYTE_MASK = 0xFF;

    /**
     * 计算文件的 adler 值
     *
     * @param srcPath 文件绝对路径
     * @return 该文件的 adler 值，文件不存在或读取失败时返回空串
     */
    public synchronized static String getAdlerByFile(String srcPath) {
        return getAdlerByFile(new File(srcPath));
    }

    /**
     * Unlike adler32(byte[]), this returns the unsigned value in decimal, e.g. "1" for an empty
     * array, since Adler-32 starts at 1.
     */
    public synchronized static String getAdlerByFile(byte[] data) {
        Adler32 adler = new Adler32();
        adler.update(data);
        return String.valueOf(adler.getValue());
    }

    public synchronized static String getAdlerByFile(File srcFile) {
        String adlerValue = "";
        // A null or missing file yields the empty string, and so does a read failure, after its
        // stack trace is printed.
        if (srcFile != null && srcFile.exists()) {

            try {
                InputStream stream = new FileInputStream(srcFile);
                // computeAdler32 closes the stream itself, so it is not closed here.
                adlerValue = String.valueOf(computeAdler32(stream));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            adlerValue = "";
        }
        return adlerValue;
    }

    public static long computeAdler32(InputStream inputStream) throws IOException {
        try {
            Adler32 adler = new Adler32();
            int bufferSize = 10240;
            byte bf[] = new byte[bufferSize];
            int len;
            // Reads in 10240-byte chunks and feeds only the len bytes actually read, so a short
            // final read adds no stale buffer content.
            while ((len = inputStream.read(bf, 0, bufferSize)) != -1) {
                adler.update(bf, 0, len);
            }
            return adler.getValue();
        } finally {
            // The stream is closed even when a read throws, so passing it in hands over ownership.
            IOUtil.close(inputStream);
        }
    }

    public static long computeAdler32(byte[] inputBytes) {

        Adler32 adler = new Adler32();
        adler.update(inputBytes);
        return adler.getValue();
    }

}
