/*
 * Covers finding a pile, either by scanning its QR code or by typing its number. The tests run
 * under Robolectric with native graphics against the servers Host starts once for the class.
 * camera draws a QR code into a temporary PNG and names it in the chargingpro.camera system
 * property, from which the scan screen takes its camera frame. An After hook clears that property,
 * so no test inherits another test's image. Every test is signed in first by the Before hook.
 */
package com.valtavia.wxl.chargingpro.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valtavia.wxl.chargingpro.Host;
import com.valtavia.wxl.chargingpro.R;
import com.valtavia.wxl.chargingpro.act.main.PileDetailActivity;
import com.valtavia.wxl.chargingpro.act.scan.InputNumberActivity;
import com.valtavia.wxl.chargingpro.act.scan.ScanActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Finding a pile: its QR code read by the scan screen, or its number typed in; the server must know it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR view decodes the camera's real pixels
public class ScanTest {
    @BeforeClass
    public static void servers() {
        Host.servers();
    }

    @Before
    public void signIn() throws Exception {
        // Each test signs in first, so the pile lookups are made as a signed-in user.
        Host.signIn("13800138000");
    }

    @After
    public void cameraOff() {
        System.clearProperty("chargingpro.camera");
    }

    /** Points the camera at a QR code of this text: an image file, as the setting chargingpro.camera names. */
    private static void camera(String text) throws Exception {
        // A 240 by 240 module matrix matches the 240 by 240 bitmap, so each module maps to exactly
        // one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            // Each set module is drawn black and each clear one white, which makes 57,600 setPixel
            // calls.
            for (int y = 0; y < 240; y++) image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // The temporary file is deleted when the JVM exits.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is set only after the stream has closed, so the PNG is complete by the time
        // any screen reads it.
        System.setProperty("chargingpro.camera", file.getPath());
    }

    @Test
    public void scannedPileOpensItsDetail() throws Exception {
        // The code holds a URL that carries the pile number in its gun_number parameter, and the
        // detail screen must show that number.
        camera("https://pile.example/charge?gun_number=4403010101");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Host.until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        PileDetailActivity pile = Host.follow(scan, PileDetailActivity.class);
        // Once a known pile is found, the scan screen finishes itself.
        assertTrue(scan.isFinishing());
        View bottom = pile.findViewById(R.id.linear_bottom);
        Host.until(() -> bottom.getVisibility() == View.VISIBLE);
        String shown = Host.texts(pile.getWindow().getDecorView());
        System.out.println("[pile] " + shown);
        assertTrue(shown, shown.contains("南山科技园充电站") && shown.contains("4403010101"));
    }

    @Test
    public void unknownScannedPileGetsTheServersMessage() throws Exception {
        // A bare number the server does not know: the server's message must appear as a toast, and
        // no screen is started.
        camera("4499999901");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Host.until(() -> "未找到该充电终端，请核对编号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void enteredNumberOpensThePile() {
        InputNumberActivity input = Robolectric.buildActivity(InputNumberActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.edit_number)).setText("4403000101");
        input.findViewById(R.id.text_sure).performClick();
        // The next screen starts only after the lookup, so the test waits for it to start before
        // taking it.
        Host.until(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(PileDetailActivity.class.getName(), next.getComponent().getClassName());
        // The typed number is passed on unchanged as the "number" extra that the detail screen
        // reads.
        assertEquals("4403000101", next.getStringExtra("number"));
    }

    @Test
    public void emptyNumberIsRefusedWithTheScreensMessage() {
        InputNumberActivity input = Robolectric.buildActivity(InputNumberActivity.class).setup().get();
        // An empty field is refused at once with the screen's own toast, with no wait and no
        // screen started.
        input.findViewById(R.id.text_sure).performClick();
        assertEquals("请输入终端编码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());
    }
}
