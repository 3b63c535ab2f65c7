package cn.dorralia.library.other.zxing;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BarcodeFormatTest {
    @Test
    public void onlyRegisteredIdsAreFound() {
        assertSame(BarcodeFormat.QRCODE, BarcodeFormat.getFormatById(64));
        assertSame(BarcodeFormat.NONE, BarcodeFormat.getFormatById(0));
        // a format built by hand is not registered
        assertSame(BarcodeFormat.NONE, BarcodeFormat.getFormatById(new BarcodeFormat(13, "EAN13").getId()));
    }
}
