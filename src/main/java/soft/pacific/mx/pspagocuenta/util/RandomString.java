package soft.pacific.mx.pspagocuenta.util;

import java.util.Random;

/**
 * Builds strings of a fixed length from the given symbols, each one picked with the given random
 * source; used for the payment reference.
 */
public class RandomString {

    private final Random random;
    private final char[] simbolos;
    private final char[] buffer;

    public RandomString(int longitud, Random random, String simbolos) {
        this.random = random;
        this.simbolos = simbolos.toCharArray();
        // The buffer is reused by every call, so calls from different threads must not overlap.
        this.buffer = new char[longitud];
    }

    public String nextString() {
        for (int i = 0; i < buffer.length; i++) {
            // An empty symbol set makes nextInt(0) throw IllegalArgumentException.
            buffer[i] = simbolos[random.nextInt(simbolos.length)];
        }
        return new String(buffer);
    }

}
