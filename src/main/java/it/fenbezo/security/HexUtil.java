package it.fenbezo.security;

public class HexUtil {

    private static final String HEX = "0123456789ABCDEF";
    private static final char[] HEX_CHARS = HEX.toCharArray() ;

    //Metodo per la conversione di un byte array nella sua rappresentazione in stringa esadecimale
    public static String toHexString(byte[] bytes) {
        StringBuilder hexRepresentation = new StringBuilder();

        if(bytes != null){
            for (byte b : bytes) {
                int v = b & 0xFF;
                hexRepresentation.append(HEX_CHARS[v >>> 4]).append(HEX_CHARS[v & 0x0F]) ;

            }
        }
        return hexRepresentation.toString();
    }

    //Metodo per la conversione di una stringa esadecimale (maiuscola) nel corrispondente byte array
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0, o = 0; i < len; i += 2, o++) {
            data[o] = (byte) ((HEX.indexOf(s.charAt(i)) << 4) | (HEX.indexOf(s.charAt(i+1)) << 0));
        }
        return data;
    }

}
