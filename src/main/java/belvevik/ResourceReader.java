package belvevik;

import java.io.DataInputStream;
import java.io.InputStream;

import midlet.RecordStoreUtil;

public final class ResourceReader {

    // код < 0 = русская буква в cp1251 / 0xC0 замещаем на А ~~~ 0xFF замещаем на я
    public static char toChar(byte code) {
        if (code < 0) {
            switch (code) {
                case -88:
                    return 'Ё';
                case -72:
                    return 'ё';
                default:
                    // Maps the cp1251 block 0xC0..0xFF onto U+0410..U+044F. For 0xC0 (-64): 64 -
                    // 48 = 16, and 0x400 | 16 gives 0x410.
                    return (char) (0x400 | (code & 0x7f) - 48);
            }
        }
        return (char) code;
    }

    /**
     * A null stream gives null. A read error returns whatever was decoded before it.
     */
    private static StringBuffer readStream(InputStream stream) {
        StringBuffer buf = null;
        if (stream == null)
            return buf;
        DataInputStream dis = new DataInputStream(stream);
        int b = 0;
        buf = new StringBuffer();
        try {
            while ((b = dis.read()) != -1) {
                // Преобразуем байт cp1251 в символ unicode
                buf.append(toChar((byte) b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }

    public static StringBuffer readResource(String name) {
        // The resource is looked up through Object's class, so a name without a leading '/'
        // resolves inside the java/lang package.
        Class javaRulez = new Object().getClass();
        return readStream(javaRulez.getResourceAsStream(name));
    }

    public static StringBuffer readAsset(String recordName) {
        return readStream(RecordStoreUtil.readFirstStream(recordName));
    }
}
