package com.ag.ui.widget.image;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.telterio.destagon_staff.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AvatarLoaderTest {

    /**
     * Returns -1 while no BitmapDrawable is set, so waitUntil keeps polling instead of failing on
     * a null drawable or a placeholder of another kind.
     */
    private static int shownWidth(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    @Test
    public void avatarsShowFromAFileAndFromTheServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestSupport.server();
        File file = new File(ctx.getCacheDir(), "local.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 40-pixel-wide PNG lets a width of 40 identify the local file unmistakably.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        AvatarLoader loader = new AvatarLoader(ctx);
        final ImageView local = new ImageView(ctx);
        loader.displayUserAvatarUrl("file://" + file.getAbsolutePath(), local, 1);
        TestSupport.waitUntil(() -> shownWidth(local) == 40);

        final ImageView remote = new ImageView(ctx);
        // A name without a scheme is passed as is. The wait needs a 96-pixel-wide bitmap, which
        // tells it apart from the 40-pixel local image.
        loader.displayUserAvatarUrl("avatar-1002.png", remote, 1);
        TestSupport.waitUntil(() -> shownWidth(remote) == 96);
    }
}
