// The start under Robolectric (run with `mvn -q test -Dtest=Start`): MainActivity with the
// stand-in USB device attached (loopback peer) and SerialService bound as Android would; the
// connect item is used (the permission dialog answers yes), the device sends a line. Prints what
// the screen shows and writes a picture of it to target/screen.png.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.donate.ViewIds;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        SerialDevice device = Host.attach(SerialDevice.cdc(), false);
        device.loopback = true;
        Host.bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);

        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        MenuItem connect = toolbar.getMenu().findItem(ViewIds.connect);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, connect);
        settle(500);
        device.feed("Hello from the stand-in device\r\n");
        settle(300);
        // a line typed and sent comes back from the loopback peer
        TextView input = activity.findViewById(ViewIds.edt_text);
        input.setText("echo test");
        activity.findViewById(ViewIds.btn_sendButton).performClick();
        settle(500);

        StringBuilder out = new StringBuilder("=== Screen ===\n");
        out.append("Toolbar title: ").append(toolbar.getTitle()).append('\n');
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            out.append("  menu item: ").append(item.getTitle()).append(item.isVisible() ? "" : " (hidden)")
                    .append(item.isEnabled() ? "" : " (disabled)").append(item.isCheckable() ? (item.isChecked() ? " [x]" : " [ ]") : "").append('\n');
        }
        dump(activity.getWindow().getDecorView(), "", out);
        out.append("Device got: ").append(device.sentText().replace("\r", "\\r").replace("\n", "\\n")).append("; line coding ")
                .append(java.util.Arrays.toString(device.lineCoding())).append(", DTR ").append(device.dtr).append(", RTS ").append(device.rts);
        System.out.println(out);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + file.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, connect); // disconnect
        settle(100);
    }

    /** Lets the reader thread and the main looper run for ms milliseconds. */
    private static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Texts of the views that are on screen. */
    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                text = "hint: " + ((TextView) view).getHint();
            out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(name)
                    .append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "")
                    .append(view.isEnabled() ? "" : " (disabled)").append(": ")
                    .append(text.toString().replace("\n", "\\n")).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + " ", out);
    }
}
