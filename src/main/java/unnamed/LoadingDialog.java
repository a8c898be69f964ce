/*
 * Non-cancelable dialog showing a single image that spins continuously, placed near the top of the
 * screen. The constructor sets the window position and content; show() starts the rotation each
 * time the dialog appears.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.pipvideomaker.R;

public class LoadingDialog extends Dialog {

    private ImageView img;

    public LoadingDialog(Context context, int resourceIdOfImage) {
        super(context, R.style.TransparentProgressDialog);

        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        wmlp.gravity = Gravity.TOP;
        // Pushes the dialog down by a quarter of the screen height, e.g. 480 px on a 1920 px
        // display, measured from the top because gravity is TOP.
        int distanceFromTop = metrics.heightPixels / 4;
        wmlp.y = distanceFromTop;

        this.getWindow().setAttributes(wmlp);

        setTitle(null);
        // Back presses cannot dismiss it, so callers must call dismiss.
        setCancelable(false);
        setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        img = new ImageView(context);
        img.setImageResource(resourceIdOfImage);
        layout.addView(img, params);
        addContentView(layout, params);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is the image's center (0.5, 0.5 relative to itself), so it spins in place: one
        // linear turn every 3000 ms, repeating forever.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        img.setAnimation(anim);
        img.startAnimation(anim);
    }

}
