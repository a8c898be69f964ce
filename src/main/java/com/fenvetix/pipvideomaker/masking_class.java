/*
 * Lets the user place a cropped picture inside a chosen shape, with a mask deciding which pixels
 * stay visible and a matching frame image drawn over them. onCreate picks the mask and frame pair
 * by ImageUtils.selectedEffect, scales both to one shape-specific size and renders a first
 * preview. ImageTouchListener rewrites the shared imageMatrix on drag, pinch and twist. After
 * every touch event, applyMask redraws the source through that matrix, cuts it with the mask and
 * shows it in maskImage. Releasing the done button stacks the frame on the masked image, stores
 * the result in the static maskedBitmap and finishes with RESULT_OK.
 */
package com.fenvetix.pipvideomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import unnamed.ImageUtils;
import unnamed.BlurHelper;

public class masking_class extends Activity implements
        Animation.AnimationListener
{
    ImageView mainImage,okButton, maskImage,frameImage;
    private ImageView backButton;
    /**
     * Written by the touch listener on each gesture and read by applyMask, which draws
     * sourceBitmap through it onto the frame-sized canvas; it starts as identity, so the source
     * first sits unscaled at the top-left corner.
     */
    public Matrix imageMatrix=new Matrix();
    Bitmap sourceBitmap,maskBitmap,frameBitmap,placeholderBitmap;
    /**
     * Result hand-off, set just before the activity finishes so it outlives this instance.
     */
    public  static Bitmap maskedBitmap;
    /**
     * Parallel arrays: the same index pairs a mask with its frame, reached as selectedEffect minus
     * 1.
     */
    int[] maskResIds,frameResIds;
    /**
     * Chooses what onAnimationEnd does; it starts at 0, which onAnimationEnd ignores.
     */
    int pendingAction=0;
    /**
     * The views and the mask and frame pair are set up before applyMask runs at the end, because
     * applyMask sizes its bitmap from frameBitmap and writes to maskImage.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.masking_layout);
        DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
        int screenHeight=displayMetrics.heightPixels;
        int screenWidth=displayMetrics.widthPixels;

        backButton=(ImageView) findViewById(R.id.next_button1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        maskResIds= new int[]{R.drawable.shape1_mask,R.drawable.shape3_mask,R.drawable.lanthern_mask,R.drawable.parachute_mask,R.drawable.shape5_mask,
                R.drawable.shape7_mask,R.drawable.shape5_mask,R.drawable.shape6_mask};

        frameResIds= new int[]{R.drawable.shape1,R.drawable.shape3,R.drawable.lanthern,R.drawable.parachute,R.drawable.shape5,
                R.drawable.shape7,R.drawable.shape5,R.drawable.shape6};

        // ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice
                (AdRequest.DEVICE_ID_EMULATOR).//for emulator testing
        addTestDevice("YOUR_TEST_DEVICE_ID").build(); // for device testing
        mAdView.loadAd(adRequest);
        // Hides the banner whenever isNetworkAvailable reports no connection.
        if(!isNetworkAvailable())
            mAdView.setVisibility(View.GONE);

        // The picture to mask comes from a static field of Videos_preview, so that screen must
        // have filled it before this one starts.
        sourceBitmap=Videos_preview.croppedBitmap;
        mainImage=(ImageView) findViewById(R.id.main_image);
		maskImage=(ImageView) findViewById(R.id.mask_image);
        frameImage=(ImageView) findViewById(R.id.frame_image);

        // All three views share one params object, so they stack as the same centred square, half
        // the screen height on a side, e.g. 960 px on a 1920 px tall screen.
        RelativeLayout.LayoutParams parms=new RelativeLayout.LayoutParams(screenHeight/2,screenHeight/2);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainImage.setLayoutParams(parms);
        maskImage.setLayoutParams(parms);
        frameImage.setLayoutParams(parms);

		okButton=(ImageView)findViewById(R.id.ok_mask);
        if(ImageUtils.selectedEffect!=0 && ImageUtils.selectedEffect!=9)
        {
            // selectedEffect is used one-based here, so this indexing is valid only for values 1
            // to 8.
            maskBitmap=BitmapFactory.decodeResource(getResources(),maskResIds[ImageUtils.selectedEffect-1]);
            frameBitmap=BitmapFactory.decodeResource(getResources(),frameResIds[ImageUtils.selectedEffect-1]);


        }
		// The main view shows this placeholder, not the source; gestures on it only drive
		// imageMatrix, and the source is drawn through it in applyMask.
		placeholderBitmap= BitmapFactory.decodeResource(getResources(),R.drawable.dummy);
        new BlurHelper(this);

        // Mask and frame get the same size so they line up, since applyMask sizes its output from
        // the frame. Case 1 on a 1080 px width gives 1080/2.38 = 453 by 1080/1.63 = 662,
        // truncated. A selectedEffect outside 1 to 8 keeps the decoded size.
        switch (ImageUtils.selectedEffect)
        {
            case 1:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/2.38f),(int)(screenWidth/1.63f),true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/2.38f),(int)(screenWidth/1.63f),true);
                break;

            case 2:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/2f),(int)(screenWidth/1.15f),true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/2f),(int)(screenWidth/1.15f),true);
                break;

            case 3:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/1.28),screenWidth,true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/1.28),screenWidth,true);
                break;

            case 4:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/1.72),(int)(screenWidth/1.02f),true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/1.72),(int)(screenWidth/1.02f),true);
                break;

            case 5:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/2f),(int)(screenWidth/2f),true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/2f),(int)(screenWidth/2f),true);
                break;
            case 6:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,screenWidth,screenWidth,true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, screenWidth,screenWidth,true);
                break;
            case 7:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,(int)(screenWidth/1.6f),(int)(screenWidth/1.6f),true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, (int)(screenWidth/1.6f),(int)(screenWidth/1.6f),true);
                break;

            case 8:
                maskBitmap=Bitmap.createScaledBitmap(maskBitmap,screenWidth,screenWidth,true);
                frameBitmap=Bitmap.createScaledBitmap(frameBitmap, screenWidth,screenWidth,true);
                break;
        }

		frameImage.setImageBitmap(frameBitmap);
        mainImage.setOnTouchListener(new ImageTouchListener(this));

        mainImage.setImageBitmap(placeholderBitmap);
        // First render of the masked preview, with the identity matrix, before any touch.
        applyMask();

		// A touch listener rather than a click listener, so the button can be tinted while it is
		// held down.
		okButton.setOnTouchListener(new DoneTouchListener(this));
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network counts as offline.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
	 /**
	  * Tints the done button while it is pressed and, on release, builds the final image.
	  */
	 class DoneTouchListener implements View.OnTouchListener
	{
		final masking_class activity;

        DoneTouchListener(masking_class activity)
		{
			super();
			this.activity= activity;
		}

		public boolean onTouch(View view,MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				activity.okButton.getDrawable().setColorFilter(activity.getResources().getColor(R.color.touchcolor),PorterDuff.Mode.SRC_ATOP);
				break;

				case MotionEvent.ACTION_UP:
				activity.okButton.getDrawable().setColorFilter(activity.getResources().getColor(R.color.white),PorterDuff.Mode.SRC_ATOP);
				// The result uses the current matrix, with the masked image drawn first and the
				// frame, if its shape has one, over it.
				maskedBitmap= activity.overlayFrame(activity.applyMask());
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			}
			// Returning true consumes the down event, which is what lets the matching up event
			// reach this listener.
			return true;
		}
	}
    /**
     * Turns one-finger drags and two-finger pinch and twist gestures into changes of
     * activity.imageMatrix. Each move rebuilds the matrix from savedMatrix, the matrix as it was
     * when the gesture began, so changes do not pile up across events.
     */
    class ImageTouchListener implements View.OnTouchListener
    {
        final masking_class activity;
        Matrix savedMatrix;
        // 0 = idle, 1 = drag, 2 = zoom and rotate
        int mode;
        float oldRotation;
        PointF startPoint,midPoint;
        float oldDistance;
        /**
         * Only its being non-null is checked, in the move step, where it enables rotation; it is
         * set at POINTER_DOWN and cleared when a finger lifts.
         */
        float[] pointerCoords;
        float newRotation;

        private ImageTouchListener(masking_class activity)
        {
            super();
            this.activity= activity;
            savedMatrix= new Matrix();
            mode= 0;
            oldRotation= 0;
            startPoint= new PointF();
            midPoint= new PointF();
            oldDistance= 1f;
            pointerCoords= null;
            newRotation= 0;
        }
        @SuppressLint("ClickableViewAccessibility") public boolean onTouch(View view, MotionEvent event)
        {
            ImageView imageView= (ImageView)view;
            logEvent(event);
            // ACTION_MASK strips the pointer index, so second fingers arrive as POINTER_DOWN and
            // POINTER_UP.
            switch(event.getAction()&MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // Snapshots the matrix and touch point so each move can be rebuilt from them.
                    savedMatrix.set(activity.imageMatrix);
                    startPoint.set(event.getX(),event.getY());
                    mode= 1;
                    pointerCoords= null;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Sets the pinch baseline: the finger distance, their midpoint as the scale
                    // pivot and the angle between them.
                    oldDistance= spacing(event);
                    savedMatrix.set(activity.imageMatrix);
                    midPoint(midPoint,event);
                    mode= 2;
                    pointerCoords= new float[4];
                    pointerCoords[0]= event.getX(0);
                    pointerCoords[1]= event.getX(1);
                    pointerCoords[2]= event.getY(0);
                    pointerCoords[3]= event.getY(1);
                    oldRotation= getRotation(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays drags on from where it is, keeping the zoom and
                    // rotation.
                    savedMatrix.set(activity.imageMatrix);
                    // getActionIndex is the finger lifting; with two fingers the other index is
                    // the one that stays, e.g. lifting index 0 keeps index 1.
                    int stays= event.getActionIndex()== 0 ? 1 : 0;
                    startPoint.set(event.getX(stays),event.getY(stays));
                // POINTER_UP falls through to here, so both end the gesture by going idle and
                // clearing pointerCoords.
                case MotionEvent.ACTION_UP:
                    mode= 0;
                    pointerCoords= null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A pinch needs exactly two fingers; with more fingers, or in modes 0 and 1,
                    // the move is treated as a drag below.
                    if(mode== 2 && event.getPointerCount()== 2)
                    {
                        float newDistance= spacing(event);
                        activity.imageMatrix.set(savedMatrix);
                        // Below 50 px apart no scaling is applied for that event. Otherwise the
                        // scale is measured against the start distance, e.g. fingers going from
                        // 200 px to 300 px apart give 1.5 around midPoint.
                        if(newDistance> 50f)
                        {
                            float scale= (newDistance/oldDistance);

                                activity.imageMatrix.postScale(scale,scale,midPoint.x,midPoint.y);

                        }
                        if(pointerCoords!= null)
                        {
                            newRotation= getRotation(event);

                                // Rotates by how much the line between the fingers has turned
                                // since POINTER_DOWN, pivoting on the view centre rather than on
                                // midPoint.
                                activity.imageMatrix.postRotate(newRotation-oldRotation,imageView.getMeasuredWidth()/2,imageView.getMeasuredHeight()/2);
                            // This break sits inside the if, so a pinch never reaches the
                            // translation below.
                            break;
                        }
                    }
                    // Drag: rebuilds from the snapshot and shifts by how far the primary pointer
                    // moved from startPoint, e.g. moving from (100,100) to (130,90) translates by
                    // 30 and -10.
                    activity.imageMatrix.set(savedMatrix);
                    activity.imageMatrix.postTranslate(event.getX()-startPoint.x,event.getY()-startPoint.y);
                    break;
            }
            // Runs after every event, up included, so the preview always matches the current
            // matrix.
            imageView.setImageMatrix(activity.imageMatrix);
            activity.applyMask();
            return true;
        }


        /**
         * Angle in degrees of the vector from pointer 1 to pointer 0, taken from atan2, so it lies
         * from -180 to 180; e.g. dx 100 and dy 100 give 45.
         */
        private float getRotation(MotionEvent event)
        {
            double delta_x= event.getX(0)-event.getX(1);
            double delta_y= event.getY(0)-event.getY(1);
            double radians= Math.atan2(delta_y,delta_x);
            return((float)Math.toDegrees(radians));
        }
        /**
         * Builds a line of text with the action name, for pointer events the action shifted by
         * ACTION_POINTER_ID_SHIFT, and each pointer's index, id and whole-number coordinates.
         */
        private void logEvent(MotionEvent event)
        {
            String[] events= {"DOWN","UP","MOVE","CANCEL","OUTSIDE","POINTER_DOWN","POINTER_UP","7?","8?","9?"};
            StringBuilder sb= new StringBuilder();
            int action= event.getAction();
            int actionCode= action&MotionEvent.ACTION_MASK;
            sb.append("event ACTION_").append(events[actionCode]);
            if(actionCode== MotionEvent.ACTION_POINTER_DOWN|| actionCode== MotionEvent.ACTION_POINTER_UP)
            {
                sb.append("(pid ").append(action>>MotionEvent.ACTION_POINTER_ID_SHIFT);
                sb.append(")");
            }
        sb.append("[");
        for(int i= 0;i< event.getPointerCount();i++)
        {
            sb.append("#").append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int)event.getX(i));
            sb.append(",").append((int)event.getY(i));
            if(i+ 1<event.getPointerCount())
            sb.append(";");
        }
        sb.append("]");
        }
        /**
         * Straight-line distance between pointers 0 and 1, e.g. 300 px apart across and 400 px
         * down gives 500.
         */
        @SuppressLint("FloatMath")
        private float spacing(MotionEvent event)
        {
            float x= event.getX(0)-event.getX(1);
            float y= event.getY(0)-event.getY(1);
            return((float)Math.sqrt(x*x+y*y));
        }
        /**
         * Writes the halfway point between pointers 0 and 1 into the PointF passed in, which is
         * reused instead of allocating a new one.
         */
        private void midPoint(PointF point,MotionEvent event)
        {
            float x= event.getX(0)+event.getX(1);
            float y= event.getY(0)+event.getY(1);
            point.set(x/2,y/2);
        }
    }
    /**
     * The output is frame-sized. The masked image goes down first so the frame sits on top;
     * shapes 6 to 8 get no frame.
     */
    public Bitmap overlayFrame(Bitmap maskedImage)
    {
        Canvas canvas= new Canvas();
        // A new ARGB_8888 bitmap starts fully transparent, so only the visible pixels of the
        // masked image and of the frame show.
        Bitmap finalBitmap= Bitmap.createBitmap(frameBitmap.getWidth(),frameBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        canvas.setBitmap(finalBitmap);
        canvas.drawBitmap(maskedImage,0,0,null);
        if(ImageUtils.selectedEffect!=6 && ImageUtils.selectedEffect!=7 && ImageUtils.selectedEffect!=8)
        {
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        }
        return finalBitmap;
    }

    /**
     * Draws the source through imageMatrix onto a transparent, frame-sized bitmap, then draws the
     * mask at the origin with DST_IN. DST_IN keeps each pixel already drawn, scaled by the mask's
     * alpha, so wherever the mask is transparent the result is empty. The bitmap also goes
     * straight into maskImage as the live preview. Any exception shows a short toast, and the
     * method returns whatever bitmap existed by then, which may be null.
     */
    public Bitmap applyMask()
    {
        Bitmap bitmap =null;
        try
        {
            Canvas canvas= new Canvas();
            bitmap= Bitmap.createBitmap(frameBitmap.getWidth(),frameBitmap.getHeight(),Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            Paint paint= new Paint(Paint.ANTI_ALIAS_FLAG);
            // These paint flags smooth the edges when the matrix scales or rotates the source.
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(sourceBitmap,imageMatrix,paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap,0,0,paint);
            paint.setXfermode(null);
            maskImage.setImageBitmap(bitmap);
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(),"Large Image",Toast.LENGTH_SHORT).show();
        }
        return bitmap;
    }
    public void onAnimationEnd(Animation animation)
    {
        // Case 1 just closes the screen; case 3 builds the framed result the way the done button
        // does, then opens MainActivity instead of returning a result.
        switch(this.pendingAction)
        {
            case 1:
                finish();
                break;
            case 3:

                maskedBitmap= overlayFrame(applyMask());
                startActivity(new Intent(this,MainActivity.class));
                break;
        }
    }
    /**
     * Needed by AnimationListener; nothing happens when the animation repeats or starts.
     */
    public void onAnimationRepeat(Animation animation)
    {
    }
    public void onAnimationStart(Animation animation)
    {

    }


}
