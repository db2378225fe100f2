/*
 * Computes a 128-bit digest of a string's default-charset bytes and returns it as 32 lowercase hex
 * characters. md5Hex pads the input and splits it into 64-byte blocks. readData loads each block
 * as sixteen little-endian words, and process compresses it. The chaining values a, b, c, d and
 * the word buffer x are static fields shared by process, ff, gg and hh. md5Hex sets them at its
 * start and zeroes them at its end.
 */
package com.mx.calnovan;

public final class Md5 {
    private static final char[] HEX_DIGITS = 
        { '0', '1', '2', '3', '4', '5', '6', '7', 
          '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    // Rotates a 32-bit value left by n bits.
    private static int cshift(int l, int n) {
        // The bits wrapped to the low end are masked with n one-bits, 0x7fffffff >> (31 - n), so
        // sign bits shifted in by >> are dropped.
        return n == 0? l:
               (l << n & 0xffffffff | (l >> 32 - n) & 0x7fffffff >> (32 - n -1));
    }
    
    /**
     * The sixteen words of the block being compressed, filled by process and read by ff, gg and hh
     * through index k.
     */
    private static int[] x = new int[16]; 
    
    private static int a, b, c, d;
    
    /**
     * Round-one step: takes bits of c where b is 1 and bits of d where b is 0, adds block word k,
     * adds no constant, then rotates by s.
     */
    private static int ff(int a, int b, int c, int d, int k, int s) {
        int temp = a + ((b & c) | (~b & d)) + x[k];
        temp = cshift(temp, s);
        return temp;
    }
    
    private static int gg(int a, int b, int c, int d, int k, int s) {
        int temp = a + ((b & c) | (b & d) | (c & d)) + x[k] + 0x5A827999;
        temp = cshift(temp, s);
        return temp;
    }
    
    private static int hh(int a, int b, int c, int d, int k, int s) {
        int temp = a + (b ^ c ^ d) + x[k] + 0x6ED9EBA1;
        temp = cshift(temp, s);
        return temp;
    }
    
    /**
     * Three rounds of sixteen steps in the MD4 compression layout. The first round takes words 0
     * to 15 in order with shifts 3, 7, 11, 19. The second takes them in column order with
     * 0x5A827999, and the third in bit-reversed order with 0x6ED9EBA1. The values saved in _a to
     * _d are added back at the end.
     */
    private static void process(int[] data) {
        // load block
        for (int i = 0; i < 16; i++) {
            x[i] = data[i];
        }
        // Round 1
        int _a = a;
        int _b = b;
        int _c = c;
        int _d = d;
        
        a = ff(a, b, c, d, 0, 3);
        d = ff(d, a, b, c, 1, 7);
        c = ff(c, d, a, b, 2, 11);
        b = ff(b, c, d, a, 3, 19);
        a = ff(a, b, c, d, 4, 3);
        d = ff(d, a, b, c, 5, 7);
        c = ff(c, d, a, b, 6, 11);
        b = ff(b, c, d, a, 7, 19);
        a = ff(a, b, c, d, 8, 3);
        d = ff(d, a, b, c, 9, 7);
        c = ff(c, d, a, b, 10, 11);
        b = ff(b, c, d, a, 11, 19);
        a = ff(a, b, c, d, 12, 3);
        d = ff(d, a, b, c, 13, 7);
        c = ff(c, d, a, b, 14, 11);
        b = ff(b, c, d, a, 15, 19);
        // Round 2
        a = gg(a, b, c, d, 0, 3);
        d = gg(d, a, b, c, 4, 5);
        c = gg(c, d, a, b, 8, 9);
        b = gg(b, c, d, a, 12, 13);
        a = gg(a, b, c, d, 1, 3);
        d = gg(d, a, b, c, 5, 5);
        c = gg(c, d, a, b, 9, 9);
        b = gg(b, c, d, a, 13, 13);
        a = gg(a, b, c, d, 2, 3);
        d = gg(d, a, b, c, 6, 5);
        c = gg(c, d, a, b, 10, 9);
        b = gg(b, c, d, a, 14, 13);
        a = gg(a, b, c, d, 3, 3);
        d = gg(d, a, b, c, 7, 5);
        c = gg(c, d, a, b, 11, 9);
        b = gg(b, c, d, a, 15, 13);
        // Round 3
        a = hh(a, b, c, d, 0, 3);
        d = hh(d, a, b, c, 8, 9);
        c = hh(c, d, a, b, 4, 11);
        b = hh(b, c, d, a, 12, 15);
        a = hh(a, b, c, d, 2, 3);
        d = hh(d, a, b, c, 10, 9);
        c = hh(c, d, a, b, 6, 11);
        b = hh(b, c, d, a, 14, 15);
        a = hh(a, b, c, d, 1, 3);
        d = hh(d, a, b, c, 9, 9);
        c = hh(c, d, a, b, 5, 11);
        b = hh(b, c, d, a, 13, 15);
        a = hh(a, b, c, d, 3, 3);
        d = hh(d, a, b, c, 11, 9);
        c = hh(c, d, a, b, 7, 11);
        b = hh(b, c, d, a, 15, 15);

        //commit
        
        a += _a;
        b += _b;
        c += _c;
        d += _d;
        
        a &= 0xffffffff;
        b &= 0xffffffff;
        c &= 0xffffffff;
        d &= 0xffffffff;
    }
    
    /**
     * Packs bytes little-endian: bytes 01 02 03 04 give the word 0x04030201. Each byte is masked
     * after shifting, so a negative byte's sign extension does not leak.
     */
    private static void readData(int[] i, byte[] attr, int offset) {
        for(int k=0; k<16; k++) {
            i[k] = 0;
            i[k] |= (attr[4*k + offset+3] << 24) & 0xff000000;
            i[k] |= (attr[4*k + offset+2] << 16) & 0x00ff0000;
            i[k] |= (attr[4*k + offset+1] << 8) & 0x0000ff00;
            i[k] |= (attr[4*k + offset+0]) & 0x000000ff;
        }
    }
    
    private static void longToChar(byte[] out, int offset, int l) {
        out[offset] = (byte) (l & 0xff);
        out[offset+1] = (byte) ((l >> 8) & 0xff);
        out[offset+2] = (byte) ((l >> 16) & 0xff);
        out[offset+3] = (byte) ((l >> 24) & 0xff);
    }
    
    public static String md5Hex(String s) {
        
        byte[] input = s.getBytes();
        byte[] output = new byte[16];
        byte[] buffer = new byte[128];
        int ilen = input.length;
        
        int i;
        int offset = 0;
        int[] blockData = new int[16];
        long total = 8 * ilen;
        a = 0x67452301;
        b = 0xEFCDAB89;
        c = 0x98BADCFE;
        d = 0x10325476;
        
        // Whole blocks are compressed while more than 64 bytes remain, so 0 to 64 bytes are left;
        // exactly 64 bytes leaves a full block for the tail.
        while (ilen > 0x40) {
            readData(blockData, input, offset);
            process(blockData);
            offset += 0x40;
            ilen -= 0x40;
        }
        for (i = 0; i < 128; i++) {
            buffer[i] = offset + i < input.length ? offset + i < input.length ? input[offset + i] : (byte)0 : (byte)0;
        }
        // Marker byte after the data. The bit count goes at byte 56 when it fits: 10 bytes put
        // 0x80 at 10 and 80 at 56, while 60 or 64 bytes need a second block with the count at 120.
        // Only the low 32 bits of the count are written.
        buffer[ilen] = (byte)0x80;
        if (ilen <= 0x37) {
            longToChar(buffer, 0x38, (int)total);
            readData(blockData, buffer, 0);
            process(blockData);
        } else {
            longToChar(buffer, 0x78, (int)total);
            readData(blockData, buffer, 0);
            process(blockData);
            readData(blockData, buffer, 0x40);
            process(blockData);
        }
        for (i = 0; i < 128; i++)
            buffer[i] = 0;
        readData(blockData, buffer, 0);

        longToChar(output, 0, a);
        longToChar(output, 0x4, b);
        longToChar(output, 0x8, c);
        longToChar(output, 0xc, d);
        a = b = c = d = 0;
        
        // encode
        
        int len = output.length;
        char[] out = new char[len * 2];
        
        i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        
        for (; i < len; i++) {
            k = output[i];
            l = k;
            // The unsigned shift and the masks handle negative bytes: byte -1 gives 15 and 15, so
            // "ff".
            out[j++] = HEX_DIGITS[(l >>> 4) & 0xf];
            out[j++] = HEX_DIGITS[l & 0xf];
        }
        
        return new String(out);
    }
}
