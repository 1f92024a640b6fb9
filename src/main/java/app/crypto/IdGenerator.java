/*
 * Builds an id from 16 bytes: the time in seconds, the low 32 bits of System.nanoTime and two
 * random ints, each packed by intToBytes and then hex encoded by HexUtil.
 */
package app.crypto;

import java.util.Random;

public abstract class IdGenerator {

    // 16 bytes from the time in seconds, nano time and two random ints, hex encoded.
    public static String generateUniqueId() {
        int nowTime = (int)(System.currentTimeMillis() / 1000);
        int nanoTime = (int)(System.nanoTime());
        int randomNum1 = (new Random()).nextInt();
        int randomNum2 = (new Random()).nextInt();

        byte[] bt1 = intToBytes(nowTime);
        byte[] bt2 = intToBytes(nanoTime);
        byte[] bt3 = intToBytes(randomNum1);
        byte[] bt4 = intToBytes(randomNum2);

        byte[] newBytes = new byte[bt1.length + bt2.length + bt3.length + bt4.length];
        System.arraycopy(bt1, 0, newBytes, 0, 4);
        System.arraycopy(bt2, 0, newBytes, 4, 4);
        System.arraycopy(bt3, 0, newBytes, 8, 4);
        System.arraycopy(bt4, 0, newBytes, 12, 4);

        return HexUtil.toHexString(newBytes);
    }

    /**
     * Packs an int most significant byte first; 2 << 7 is 256, and casting the remainder to byte
     * keeps its low 8 bits. So 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes even
     * though -1 % 256 is -1.
     */
    private static byte[] intToBytes(int value){
        byte[] bs=new byte[4];
        bs[3]=(byte)(value % (2 << 7));
        bs[2]=(byte)((value >> 8) % (2 << 7));
        bs[1]=(byte)((value >> 16) % (2 << 7));
        bs[0]=(byte)((value >> 24) % (2 << 7));
        return bs;
    }
}
