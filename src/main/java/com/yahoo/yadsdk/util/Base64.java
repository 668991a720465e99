/*
 * Encodes bytes as standard Base64 text (A–Z, a–z, 0–9, +, /) with '=' padding, turning each three
 * input bytes into four output characters.
 */
package com.yahoo.yadsdk.util;

public class Base64 {

	static String alphabet =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ" + 
		"abcdefghijklmnopqrstuvwxyz" + 
		"0123456789" + 
		"+/";
	static byte[] alphabetBytes = new byte[64];
	
	static {
		for(int i=0; i<64; i++) {
			alphabetBytes[i] = (byte) alphabet.charAt(i);
		}
	}
	
    /**
     * Uses the platform default charset. A null input gives null.
     */
    public static String encode(String arg) {
    	return (arg == null ? null : encode(arg.getBytes()));
    }
    
    public static String encode(byte[] args) {
    	return (args == null ? null : encode(args, 0, args.length));
    }
    
    public static String encode(byte[] args, int offset, int len) {
    	// The output length is len rounded up to a multiple of 3, times 4/3. For len 1 that is 4
    	// bytes: two characters plus two '='.
    	byte encodedBytes[] = new byte[((len+2)/3)*4];
    	
    	byte tmp = 0;
    	
    	int bitcount=0;
    	byte firstByte=0;
    	
    	int idx=0;
    	
    	// bitcount is the position in the current 3-byte group. firstByte keeps the previous byte,
    	// whose low bits begin the next character. The masks drop sign-extended bits. For example,
    	// "Man" splits into 010011 010110 000101 101110, which gives TWFu.
    	for(int i=offset; i<len+offset; i++) {
    		switch(++bitcount) {
    		case 1:
    			tmp = args[i];
        		encodedBytes[idx++] = alphabetBytes[ (tmp >> 2) & 0x3f ];
    			break;
    		case 2:
    			tmp = args[i];
    			encodedBytes[idx++] = alphabetBytes[ ( (firstByte<<4) & 0x30 ) | ( (tmp>>4) & 0xf ) ];
    			break;
    		case 3:
    			tmp = args[i];
    			encodedBytes[idx++] = alphabetBytes[ ( (firstByte<<2) & 0x3c ) | ( (tmp>>6) & 3 ) ];
    			encodedBytes[idx++] = alphabetBytes[tmp&0x3f];
    			bitcount=0;
    			continue;
    		}
    		
    		firstByte = tmp;
    		
    	}
    	
    	// Leftover bits are zero-filled. One leftover byte gives two characters and "==" ("M"
    	// gives TQ==), and two leftover bytes give three characters and "=".
    	switch(bitcount) {
    	case 1:
    		encodedBytes[idx++] = alphabetBytes[ (firstByte<<4) & 0x30 ];
    		encodedBytes[idx++] = '=';
    		encodedBytes[idx++] = '=';
    		break;
    	case 2: 
    		encodedBytes[idx++] = alphabetBytes[ (firstByte<<2) & 0x3c ];
    		encodedBytes[idx++] = '=';
    		break;
    	default:
    		break;
    	}
    	
    	return new String(encodedBytes);
    }

}
