package solbevia.com.pslibimpresoras.Util.ImpresoraStar;

import java.io.ByteArrayOutputStream;

/**
 * Collects raw printer commands and text in order and hands them back as one byte array. Text is
 * encoded with the platform default charset; ints are sent as their low byte.
 */
public class CommandDataList {

    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void add(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public void add(String text) {
        // getBytes uses the device's default charset, so the same text can give different bytes on
        // different devices.
        add(text.getBytes());
    }

    public void add(int... commands) {
        for (int command : commands)
            data.write(command);
    }

    public byte[] getByteArray() {
        return data.toByteArray();
    }
}
