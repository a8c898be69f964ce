/*
 * Draws a square page image as three vertical strips (a left page, a narrow middle fold and a
 * right page), each through its own clip rect and matrix, to fake a page curl. setBounds computes
 * the strip rects and curl sizes in updateLayout, then calls updateCurl, which rebuilds the three
 * matrices and clip rects and invalidates. draw then replays the strips in order. updateLayout
 * must run before updateCurl, since the widths and rects it reads come from there. When no page
 * bitmap has been set, the outline path from the path builder is drawn instead.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PageCurlDrawable extends Drawable {

	private final Bitmap sourceBitmap;

	private Bitmap pageBitmap;
	private Paint paint;

	private Matrix[] matrices;
	private RectF[] clipRects;

	private Path curlPath;
	
	private Rect drawRect;
	
	private ScaledPathIcon pathBuilder;

	private ValueAnimator animator;

	public PageCurlDrawable(Bitmap sourceBitmap) {

		pathBuilder = new ScaledPathIcon();
		
		paint = new Paint();
		animator = ValueAnimator.ofFloat(-1f, 1f);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.DKGRAY);
		paint.setAlpha(255);
		 paint.setStyle(Paint.Style.FILL_AND_STROKE);
		 paint.setStrokeWidth(5);

		leftPage = new RectF();
		middleRect = new RectF();
		rightPage = new RectF();
		
		// Initializing constants
		leftRatio = 0.46875f;
		// With a 640-pixel width these ratios give a left page of 300 px, a fold strip of 45 px
		// and a right page of 295 px.
		foldRatio = 0.703125f/10;

		matrices = new Matrix[3];
		clipRects = new RectF[3];
		for (int i = 0; i < 3; i++) {
			matrices[i] = new Matrix();
			clipRects[i] = new RectF();
		}
		srcPoints = new float[8];
		dstPoints = new float[8];

		this.sourceBitmap = sourceBitmap;
		// Default vertical shift applied to the whole drawing in draw; setTranslateY replaces it.
		translateY = -400;
	}

	public void setBitmap(Bitmap bmp) {
		pageBitmap = CurlRenderer.createPageBitmap(bmp, pathBuilder);
	}

	private float leftRatio;
	private float foldRatio;

	// Various variables that have to do with the dimensions of the curl
	private int alphaLimit = 200;

	private float curlWidth, curlHalf;
	private float foldWidth, foldHalfWidth;
	private float curveFactor;
	private float translateY;

	private RectF leftPage, middleRect, rightPage;
	private Rect bounds;

	private int boundsWidth = 0;
	/**
	 * Recomputes only when the width changes, so a move that keeps the width leaves the strips at
	 * their old offsets. Each strip is as tall as the bounds are wide.
	 */
	private void updateLayout() {
		if (boundsWidth == 0 || boundsWidth != getBounds().width()) {
			boundsWidth = getBounds().width();
			leftPage.set(0, 0, leftRatio * boundsWidth, boundsWidth);
			middleRect.set(leftRatio * boundsWidth, 0, (leftRatio + foldRatio) * boundsWidth, boundsWidth);
			rightPage.set((leftRatio + foldRatio) * boundsWidth, 0, boundsWidth, boundsWidth);

			leftPage.set(0, 0, leftRatio * boundsWidth, boundsWidth);
			leftPage.offset(bounds.left, bounds.top);
			middleRect.set(leftRatio * boundsWidth, 0, (leftRatio + foldRatio) * boundsWidth, boundsWidth);
			middleRect.offset(bounds.left, bounds.top);
			rightPage.set((leftRatio + foldRatio) * boundsWidth, 0, boundsWidth, boundsWidth);
			rightPage.offset(bounds.left, bounds.top);
			
			// Initialize various variables used in polygon scaling
			    // How far we curl in this position
			curlWidth = leftRatio * boundsWidth/2;
			// With width 640, curlWidth is 150 and curlHalf is 75; draw also insets the bitmap by
			// curlHalf on every side.
			curlHalf = curlWidth / 2;
			    // These values control the position of the fold
			foldWidth = foldRatio * boundsWidth /2;
			foldHalfWidth = foldWidth / 2;
			    // Calculate the scale factor
			curveFactor = 1 - (boundsWidth - 3 * foldWidth) / (boundsWidth - foldWidth);
			// The fallback path is rebuilt for the new bounds here, so curlPath stays null until
			// the first setBounds.
			pathBuilder.updatePath(bounds);
			curlPath = pathBuilder.path;
		}
	}
	
	private float scale;

	public void updateCurl(float progress) {
		// Only the magnitude of progress drives the page translations, so -0.1 and 0.1 give the
		// same trapezoids; the skew terms are multiplied by zero.
		float absProgress = Math.abs(progress);
		float translateX_1 = curlWidth * absProgress;
		float translateY_1 = curlHalf * absProgress;
		float bm_SkewX = foldWidth * progress * 0;
		float bm_SkewY = foldHalfWidth * progress * 0;
		// Scale rendered bitmap
		scale = 1 + curveFactor * progress;

		// Origin region of the left page
		srcPoints[0] = leftPage.left;
		srcPoints[1] = leftPage.top;
		srcPoints[2] = leftPage.right;
		srcPoints[3] = leftPage.top;
		srcPoints[4] = leftPage.right;
		srcPoints[5] = leftPage.bottom;
		srcPoints[6] = leftPage.left;
		srcPoints[7] = leftPage.bottom;

		// The left page becomes a trapezoid: its outer edge moves inward by translateX_1 and grows
		// by translateY_1 above and below, while its inner edge stays at the fold. With width 640
		// and progress 0.1 the left edge lands at x 15, spanning y -7.5 to 647.5.
		float leftLeft	 	= srcPoints[0] + translateX_1;
		float leftTop 		= srcPoints[1] - translateY_1;
		float leftRight 	= srcPoints[2] - bm_SkewX;
		float leftUpperY	= srcPoints[3] - bm_SkewY;
		float leftLowerY 	= srcPoints[5] + bm_SkewY;
		float leftBottom 	= srcPoints[7] + translateY_1;
		float leftX 		= srcPoints[6] + translateX_1;
		
		dstPoints[0] = leftLeft;
		dstPoints[1] = leftTop;
		dstPoints[2] = leftRight;
		dstPoints[3] = leftUpperY;
		dstPoints[4] = leftRight;
		dstPoints[5] = leftLowerY;
		dstPoints[6] = leftX;
		dstPoints[7] = leftBottom;
		
		// This below value determines the clipping of the left polygon
		float clipX = dstPoints[0] - curlWidth;
		// The clip reaches curlWidth left of the moved edge and curlHalf beyond top and bottom, so
		// the stretched corners are kept; in the example it spans x -135 to 300.
		clipRects[0] = new RectF(clipX, -curlHalf, leftRight, boundsWidth + curlHalf);
		clipRects[0].offset(0, bounds.top);
		matrices[0].reset();
		// Four point pairs give a full perspective map from the strip rect onto the trapezoid.
		matrices[0].setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
		
		srcPoints[0] = rightPage.left;
		srcPoints[1] = rightPage.top;
		srcPoints[2] = rightPage.right;
		srcPoints[3] = rightPage.top;
		srcPoints[4] = rightPage.right;
		srcPoints[5] = rightPage.bottom;
		srcPoints[6] = rightPage.left;
		srcPoints[7] = rightPage.bottom;
		
		// Mirror of the left page: the outer right edge moves left by translateX_1 (to 625 in the
		// example) and stretches vertically, while the inner edge stays at the fold.
		dstPoints[0] = rightPage.left + bm_SkewX;
		dstPoints[1] = rightPage.top - bm_SkewY;
		dstPoints[2] = rightPage.right - translateX_1;
		dstPoints[3] = rightPage.top - translateY_1;
		dstPoints[4] = rightPage.right - translateX_1;
		dstPoints[5] = rightPage.bottom + translateY_1;
		dstPoints[6] = rightPage.left + bm_SkewX;
		dstPoints[7] = rightPage.bottom + bm_SkewY;
		
		// This below value determines the clipping of the right polygon
		clipRects[1] = new RectF(dstPoints[0], -curlHalf, dstPoints[4], boundsWidth + curlHalf);
		clipRects[1].offset(0, bounds.top);
		matrices[1].reset();
		matrices[1].setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
		
		srcPoints[0] = middleRect.left;
		srcPoints[1] = middleRect.top;
		srcPoints[2] = middleRect.right;
		srcPoints[3] = middleRect.top;
		srcPoints[4] = middleRect.right;
		srcPoints[5] = middleRect.bottom;
		srcPoints[6] = middleRect.left;
		srcPoints[7] = middleRect.bottom;
		
		dstPoints[0] = middleRect.left - bm_SkewX;
		dstPoints[1] = middleRect.top - bm_SkewY;
		dstPoints[2] = middleRect.right + bm_SkewX;
		dstPoints[3] = middleRect.top - bm_SkewY;
		dstPoints[4] = middleRect.right + bm_SkewX;
		dstPoints[5] = middleRect.bottom + bm_SkewY;
		dstPoints[6] = middleRect.left - bm_SkewX;
		dstPoints[7] = middleRect.bottom + bm_SkewY;
		
		// With zero skews the target rect equals middleRect, so this matrix maps the fold strip
		// onto itself and its clip is the strip itself.
		clipRects[2] = new RectF(dstPoints[0], dstPoints[1], dstPoints[4], dstPoints[5]);
		matrices[2].reset();
		matrices[2].setRectToRect(middleRect, clipRects[2], Matrix.ScaleToFit.FILL);
		
		invalidateSelf();
	}
	
	private float[] srcPoints;
	private float[] dstPoints;
	

	@Override
	public void draw(Canvas canvas) {
		// bounds is set only by the setBounds overrides, which also run updateLayout and
		// updateCurl, so a non-null value means the clips, matrices and path are ready.
		if (bounds != null) { // We only draw if bounds are set
			drawRect = new Rect(getBounds());
			drawRect.top += curlHalf;
			drawRect.left += curlHalf;
			drawRect.bottom -= curlHalf;
			drawRect.right -= curlHalf;
			// The shift is undone after the loop rather than by save/restore, so the canvas leaves
			// with its original translation.
			canvas.translate(0, translateY);
			for(int i = 0; i < 3; i++) {
				// Each strip gets its own save/restore so one strip's clip and matrix do not carry
				// into the next.
				canvas.save();
				canvas.clipRect(clipRects[i]);
				canvas.concat(matrices[i]);
				if(pageBitmap != null) {
					 // The whole bitmap is scaled into the inset bounds, then warped by the strip
					 // matrix; the clip keeps only this strip's part.
					 canvas.drawBitmap(pageBitmap, null , drawRect, paint);
				}else {
					// Without a page bitmap the outline path is drawn with the dark gray
					// fill-and-stroke paint.
					canvas.drawPath(curlPath, paint);
				 
				}
				canvas.restore();
			}
			canvas.translate(0, -translateY);
		}
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setBounds(Rect bounds) {
		// Drawable's Rect overload forwards to the four-int overload, which sets this field again
		// before its updateLayout reads it.
		this.bounds = bounds;
		super.setBounds(bounds);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		bounds = getBounds();
		updateLayout();
		// A starting curl of 0.1 means a freshly sized drawable already shows a slight fold.
		updateCurl(.1f);
	}

	@Override
	public int getMinimumHeight() {
		return 10;
	}

	@Override
	public int getMinimumWidth() {
		return 10;
	}
	
	public void setTranslateY(int bookTopMargin) {
		// The int margin replaces the -400 default; draw applies it as a vertical canvas shift.
		translateY = bookTopMargin;
	}
	
	

};
