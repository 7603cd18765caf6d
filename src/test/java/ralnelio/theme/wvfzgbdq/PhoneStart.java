/*
 * Draws the launched activity's whole decor view into an ARGB_8888 bitmap of the same size, saves
 * it as a PNG and prints each grid entry's name. It reuses the launch and names helpers of
 * WvfzgbdqTest, so it starts the activity exactly as those tests do.
 */
package ralnelio.theme.wvfzgbdq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 启动入口：Robolectric 充当手机，从桌面启动 wvfzgbdq，把屏幕画到 target/screen.png，
 * 并打印列表中的名称。默认的测试运行不含此类（mvn test -Dtest=PhoneStart）。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        wvfzgbdq activity = WvfzgbdqTest.launch().get();
        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only because launch drives the activity to visible; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (Object name : WvfzgbdqTest.names(activity)) {
            System.out.println(name);
        }
    }
}
