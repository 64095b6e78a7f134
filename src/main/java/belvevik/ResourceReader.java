package belvevik;

import java.io.DataInputStream;
import java.io.InputStream;

import midlet.RecordStoreUtil;

public final class ResourceReader {

    // cp1251 0x80..0xBF: punctuation, signs and the Cyrillic letters outside А..я
    private static final String CP1251_80_BF =
            "\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039\u040a\u040c\u040b\u040f"
            + "\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014\ufffd\u2122\u0459\u203a\u045a\u045c\u045b\u045f"
            + "\u00a0\u040e\u045e\u0408\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407"
            + "\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb\u0458\u0405\u0455\u0457";

    // код < 0 = русская буква в cp1251 / 0xC0 замещаем на А ~~~ 0xFF замещаем на я
    public static char toChar(byte code) {
        if (code < 0) {
            switch (code) {
                case -88:
                    return 'Ё';
                case -72:
                    return 'ё';
                default:
                    // 0x80..0xBF come from the table. Maps the cp1251 block 0xC0..0xFF onto
                    // U+0410..U+044F. For 0xC0 (-64): 64 - 48 = 16, and 0x400 | 16 gives 0x410.
                    if (code < -64)
                        return CP1251_80_BF.charAt(code + 128);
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
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        return buf;
    }

    public static StringBuffer readResource(String name) {
        // The resource is looked up through Object's class, so a name without a leading '/'
        // resolves inside the java/lang package.
        Class objectClass = new Object().getClass();
        return readStream(objectClass.getResourceAsStream(name));
    }

    public static StringBuffer readRecordStore(String storeName) {
        return readStream(RecordStoreUtil.readFirstStream(storeName));
    }
}
