/*
 * Converts bytes to standard Base64 text with '=' padding, and converts such text back to bytes.
 * encode packs each group of three bytes into a 24-bit int and reads it as four 6-bit indexes into
 * alphabet. decode looks each character up in codes, which the static block builds once; it maps
 * every non-Base64 character, '=' included, to -1.
 */
package cn.dallevan.channel.huawei.channelutils;

public class Base64Util {
    /**
     * Index 64 is '=', which encode uses for the missing positions of a short last group.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] codes = new byte[256];
 
    static {
        for (int i = 0; i < 256; i++){
            codes[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++){
            codes[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }
        codes['+'] = 62;
        codes['/'] = 63;
    }
 
    /**
     * 根据ASCII码来计算base64编码
     */
    public static String encode(byte[] data) {
        return encode(data,data.length);
    }
 
    public static String encode(byte[] data, int len) {
        // There are four output characters per started group of three bytes: len 1 gives 4 and len
        // 4 gives 8. len must not exceed data.length.
        char[] out = new char[((len + 2) / 3) * 4];
        for (int i = 0, index = 0; i < len; i += 3, index += 4) {
            boolean trip = false;//每三个一组，进行编码
            boolean quad = false;
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < len) {
                val |= (0xFF & (int) data[i + 1]);
                trip=true;
            }
            val <<= 8;
            if ((i + 2) < len) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // Example: the single byte 0x4D gives val 0x4D0000 and groups 19, 16, 0, 0. The last
            // two slots become '=', so the result is "TQ==".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[(val & 0x3F)];
            val >>= 6;
            out[index + 0] = alphabet[(val & 0x3F)];
        }
        return new String(out);
    }
 
    /**
     * 将base64字符解码成byte[]
     */
    public static byte[] decode(String data) {
        int len = data.length();
 
        for (int ix = 0; ix < data.length(); ix++){
            // The check for characters above 255 comes first so that codes is never indexed out of
            // range. Those characters and '=' are left out of the count.
            if ((data.charAt(ix)>255) || codes[data.charAt(ix)] < 0){
                    len--;
            }
        }
 
        // Each full set of four characters yields 3 bytes. A leftover of 3 or 2 characters yields
        // 2 or 1 bytes, and a single leftover character yields none.
        int len2 = len / 4 * 3; 
        if (len % 4 == 3){
            len2 += 2; 
        }
        if (len % 4 == 2){
            len2 += 1;
        }        
 
        byte[] out = new byte[len2];
 
        int shift = 0; 
        int accum = 0; 
        int index = 0;
 
        for (int ix = 0; ix < data.length(); ix++) {
            int value =( data.charAt(ix)>255)?-1 : codes[data.charAt(ix)]; 
            if (value >= 0) { 
                // accum is never masked: older bits fall off the top of the int, and only the 8
                // bits just above shift are read. Example: T (19) then Q (16) give accum 1232 and
                // shift 12, which drops to 4 and emits byte 77 (0x4D).
                accum <<= 6; 
                shift += 6; 
                accum |= value; 
                if (shift >= 8) { 
                    shift -= 8; 
                    out[index++] = (byte) ((accum >> shift) & 0xFF); 
                }
            }
        }
 
        if (index != out.length){
            return new byte[]{};
        }
 
        return out;
    }
 
}
