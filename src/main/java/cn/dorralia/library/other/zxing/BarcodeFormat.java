/*
 * Small registry of barcode formats: the NONE and QRCODE constants, with ALL_FORMATS holding the
 * formats that lookups can find.
 */
package cn.dorralia.library.other.zxing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Enumerates barcode formats known to this package.
 */
public class BarcodeFormat {
    public static final BarcodeFormat NONE = new BarcodeFormat(0, "NONE");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<BarcodeFormat>();

    static {
        ALL_FORMATS.add(QRCODE);
    }

    private int mId;
    private String mName;

    public BarcodeFormat(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Linear search of ALL_FORMATS. NONE is not in the list, so getFormatById(64) returns QRCODE,
     * while 0 or any unknown id falls through to NONE.
     */
    public static BarcodeFormat getFormatById(int id) {
        Iterator<BarcodeFormat> iterator = ALL_FORMATS.iterator();
        while (iterator.hasNext()) {
            BarcodeFormat format = iterator.next();
            if (format.getId() == id) return format;
        }
        return NONE;
    }
}
