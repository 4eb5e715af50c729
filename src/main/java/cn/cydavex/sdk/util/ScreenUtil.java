/*
 * Turns Android views, windows, scroll and list views and web views into bitmaps, assembles
 * ordered lists of bitmaps into tall composite share images at fixed pixel offsets, and shrinks or
 * writes bitmaps as JPEG or PNG. All members are static and share no state, so calls can come in
 * any order. The composition methods read bitmaps by list position, so each caller must pass the
 * exact length and order that method indexes. createBitmapSafely gives several paths one retry
 * after an OutOfMemoryError. Methods that call recycleBitmap free their inputs, which the caller
 * must not draw again afterwards.
 */
package cn.cydavex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields.
 */
public class ScreenUtil {

	public static Bitmap shotWidthNoLocal(View view) {
		// Moving to the root view makes the capture cover the whole window hierarchy rather than
		// just the view passed in.
		view = view.getRootView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The result is the view's own drawing cache, and caching is left enabled, so a later
		// rebuild or destroy of that cache affects what the caller holds.
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap != null) {
			return bitmap;
		}
		// If no cache could be built, this only prints to stdout and returns null.
		System.out.println("bitmap is NULL!");
		return null;
	}

	// 获取指定Activity的截屏，去掉状态栏部分
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		if (b1 == null) {
			return null;
		}
		// The top of the visible display frame is taken as the status bar height. With frame.top
		// 72 and a 1920-row cache, rows 72 to 1919 are kept, giving a bitmap 1848 tall.
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		// The crop is made before destroyDrawingCache runs, because destroying the cache releases
		// b1.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, b1.getWidth(),
				b1.getHeight() - statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	public static Bitmap getBitmapByView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		// A ScrollView holds a single direct child, so this sum is normally that child's full
		// content height, not the visible height.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		// 创建对应大小的bitmap
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// The grey fill goes down first, so any area the content leaves transparent shows that
		// colour. A zero width or zero total height makes createBitmap throw
		// IllegalArgumentException before this point.
		paint.setColor(Color.rgb(239, 239, 244));
		canvas.drawRect(0, 0, scrollView.getWidth(), h, paint);
		scrollView.draw(canvas);
		return bitmap;
	}

	// 直接通过view 获取旗下所有的视图bitmap;
	public static Bitmap convertViewToBitmap(View view) {
		if (view == null) {
			return null;
		}
		// Uses the view's current laid-out size, so an unmeasured view of size zero makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// 直接通过view 获取旗下所有的视图bitmap;
	public static Bitmap convertViewToBitmap565(View view) {
		if (view == null) {
			return null;
		}
		// RGB_565 takes two bytes per pixel and has no alpha. A null here means both allocation
		// attempts ran out of memory.
		Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(),
				Config.RGB_565, 1);
		if (bitmap == null) {
			return null;
		}
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * On OutOfMemoryError it logs, requests a GC and recurses with one fewer retry. retryCount 1
	 * allows two attempts in total, and 0 or a negative value allows one. Other errors, such as
	 * IllegalArgumentException for a zero size, propagate to the caller.
	 */
	public static Bitmap createBitmapSafely(int width, int height,
			Bitmap.Config config, int retryCount) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (retryCount > 0) {
				System.gc();
				return createBitmapSafely(width, height, config,
						retryCount - 1);
			}
			return null;
		}
	}

	public static Bitmap convertLayoutToBitamp(ViewGroup layout) {
		if (layout == null) {
			return null;
		}

		layout.clearFocus();

		// Sized to the layout's current width and height, with one retry on memory failure.
		Bitmap bitmap = createBitmapSafely(layout.getWidth(),
				layout.getHeight(), Config.RGB_565, 1);
		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		canvas.save();
		// RGB_565 has no transparency, so white is painted first to give a defined colour wherever
		// the layout draws nothing.
		canvas.drawColor(Color.WHITE);
		layout.draw(canvas);
		canvas.restore();
		// Detaches the bitmap from the canvas once drawing is finished.
		canvas.setBitmap(null);
		return bitmap;
	}

	/**
	 * Renders adapter rows from index realChildren to the end, one by one, and stacks them with a
	 * 20dp gap per row. At density 2 with rows 100 and 150 px tall, the height is
	 * (100+40)+(150+40)=330. The first row is drawn at y=20 and the second at 20+100+40=160. It
	 * returns null with no adapter. If realChildren is at or past the count, the height is 0 and
	 * createBitmap throws.
	 */
	public static Bitmap getBitmapByView(ListView listview,
			int realChildren) {

		ListAdapter adapter = listview.getAdapter();
		if (adapter == null) {
			return null;
		}
		Bitmap bitmap = null;
		int height = 0;
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int iLen = adapter.getCount();
		int k = realChildren;
		for (; k < iLen; k++) {
			// Passing null as convertView makes the adapter build a fresh row, so rows already on
			// screen are left alone.
			View listItem = adapter.getView(k, null, listview);
			// An exact width with an unspecified height lets each row report its full natural
			// height for that width.
			listItem.measure(MeasureSpec.makeMeasureSpec(listview.getWidth(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));
			listItem.layout(0, 0, listItem.getMeasuredWidth(),
					listItem.getMeasuredHeight());
			listItem.setDrawingCacheEnabled(true);
			listItem.buildDrawingCache();
			bitmaps.add(listItem.getDrawingCache());
			height += listItem.getMeasuredHeight()
					+ ScreenUtil.dip2px(listview.getContext(), 20);
		}
		int width = listview.getMeasuredWidth();
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Drawing starts 10dp down, which is half of one row gap.
		int iHeight = ScreenUtil.dip2px(listview.getContext(), 10);
		// The white rectangle reaches 20dp past the bitmap's bottom edge, and the canvas clips
		// that part.
		canvas.drawRect(new RectF(0, 0, width,
				height + ScreenUtil.dip2px(listview.getContext(), 20)),
				getPaint());
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap bmp = bitmaps.get(i);
			canvas.drawBitmap(bmp, 0, iHeight, paint);
			iHeight += bmp.getHeight()
					+ ScreenUtil.dip2px(listview.getContext(), 20);
			// Each row's cache bitmap is recycled right after it is drawn. The bitmap list holds
			// no other use for it.
			bmp.recycle();
		}
		return bitmap;
	}

	/**
	 * ARGB_8888 with no background fill and no retry, so areas the layout does not paint stay
	 * transparent.
	 */
	public static Bitmap convertLayoutToBitmap2(ViewGroup layout) {
		if (layout == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(),
				layout.getHeight(), Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The height comes from the caller while the width comes from the layout. Content below that
	 * height is clipped, and extra height stays white. Uses ARGB_8888 with one retry.
	 */
	public static Bitmap convertLayoutToBitamp(ViewGroup layout, int height) {
		if (layout == null) {
			return null;
		}

		layout.clearFocus();

		Bitmap bitmap = createBitmapSafely(layout.getWidth(), height,
				Config.ARGB_8888, 1);
		if (bitmap == null) {
			return null;
		}

		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		canvas.save();
		canvas.drawColor(Color.WHITE);
		layout.draw(canvas);
		canvas.restore();
		canvas.setBitmap(null);
		return bitmap;
	}

	public static Bitmap captureWebView(final WebView webView) {
		final float scale = webView.getScale();
		// Content height is scaled to pixels. Content 2000 tall at scale 1.5 gives a bitmap 3000
		// rows tall. Zero content height makes createBitmap throw.
		final int height = (int) (webView.getContentHeight() * scale);
		final Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height,
				Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		webView.draw(canvas);
		return bitmap;
	}

	// 将 BASE64 字符串解码为 Bitmap
	public static Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		// Malformed Base64 or a null string throws inside the try, and the method returns null.
		// Bytes that are not a decodable image make decodeByteArray return null as well.
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Stacks mrcBitmap above scrShot. The width is the wider of the two and the height is their
	 * sum: 720x200 over 1080x1920 gives 1080x2120, with scrShot at y=200. Areas neither covers
	 * stay transparent. A null mrcBitmap returns null, and scrShot must not be null.
	 */
	public static Bitmap toConformBitmap(Bitmap mrcBitmap, Bitmap scrShot) {
		if (mrcBitmap == null) {
			return null;
		}
		int wm = mrcBitmap.getWidth();
		int hm = mrcBitmap.getHeight();
		int ws = scrShot.getWidth();
		int hs = scrShot.getHeight();
		int maxWidth = Math.max(wm, ws);

		int maxHeight = hm + hs;
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(mrcBitmap, 0, 0, null);
		canvas.drawBitmap(scrShot, 0, hm, null);
		canvas.save();
		canvas.restore();
		return bitmap;
	}

	/**
	 * Reads positions 0 to 7, so the list needs at least eight entries. Every slot except 5 is
	 * dereferenced directly, and slot 5 chooses between two layouts. userMRCode is measured, so it
	 * must not be null.
	 */
	public static Bitmap toConformBitmapList(List<Bitmap> bitmaps,
			String userMRCode, String userName) {
		if (bitmaps == null || bitmaps.size() < 0) {
			return null;
		}
		// The width starts at bitmap 0 and grows to the widest non-null entry.
		int MAX_WIDTH = bitmaps.get(0).getWidth();

		int MAX_HEIGHT = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) != null) {
				MAX_WIDTH = MAX_WIDTH >= bitmaps.get(i).getWidth() ? MAX_WIDTH
						: bitmaps.get(i).getWidth();
				MAX_HEIGHT += bitmaps.get(i).getHeight();
			}
		}
		// Bitmap 1 sits beside bitmap 0, and bitmap 7 beside bitmap 4 in the footer, so their
		// heights come off the stacked total, and 170 is added for gaps. With heights
		// 200,80,400,300,60,100,90,50 for slots 0 to 7, the total is 1280−80−50+170=1320.
		MAX_HEIGHT = MAX_HEIGHT - bitmaps.get(1).getHeight()
				- bitmaps.get(7).getHeight() + 50 + 120;
		Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT,
				Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.rgb(239, 239, 244));

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeWidth(3.0f);
		mPaint.setTextSize(30);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Align.LEFT);
		FontMetrics fm = mPaint.getFontMetrics();
		Rect rect = new Rect();
		mPaint.getTextBounds(userMRCode, 0, userMRCode.length(), rect);
		canvas.drawRect(0, 0, MAX_WIDTH + 40, MAX_HEIGHT + 100,
				mBackgroundPaint);
		canvas.drawARGB(0, 255, 255, 255);
		// 0. 绘制头部
		int offsetY = bitmaps.get(6).getHeight() + 50;
		// The band is bitmap 6's height plus 50, so centring it leaves 25 px above and below.
		canvas.drawRect(new Rect(0, 0, MAX_WIDTH, offsetY), getBlackPaint());
		canvas.drawBitmap(bitmaps.get(6),
				(MAX_WIDTH - bitmaps.get(6).getWidth()) / 2,
				(offsetY - bitmaps.get(6).getHeight()) / 2, null);

		// 1. 绘制头部信息(二维码,macDe 商标icon 个人头像)
		canvas.drawRect(new RectF(0, offsetY, MAX_WIDTH, offsetY
				+ bitmaps.get(0).getHeight() + 10 + bitmaps.get(2).getHeight()
				+ 10 + bitmaps.get(3).getHeight() + 20 + 20), getPaint());
		// Bitmap 0 sits 20 px in and 15 px below the header. Bitmap 1, the name and the code are
		// placed to its right, with x derived from the widths of bitmaps 0 and 1.
		canvas.drawBitmap(bitmaps.get(0), 20, offsetY + 15, null);
		canvas.drawBitmap(bitmaps.get(1), bitmaps.get(0).getWidth()
				+ bitmaps.get(1).getWidth() + 20, offsetY + 30, null);
		canvas.drawText(userName, bitmaps.get(0).getWidth()
				+ bitmaps.get(1).getWidth() * 2 + 20, (fm.bottom
				+ bitmaps.get(1).getHeight() + 20 + offsetY), mPaint);
		canvas.drawText(userMRCode, bitmaps.get(0).getWidth()
				+ (bitmaps.get(1).getWidth() + 20),
				(40 + 50 + bitmaps.get(1).getHeight() + offsetY), mPaint);

		// 2. 绘制第一张图片
		if (bitmaps.get(5) != null) {
			// Bitmap 2 is centred horizontally 30 px below bitmap 0. Both branches use the same
			// position.
			canvas.drawBitmap(
					bitmaps.get(2),
					Math.abs((MAX_WIDTH - bitmaps.get(2).getWidth()) / 2),
					30 + offsetY + bitmaps.get(0).getHeight(), null);
		} else {
			canvas.drawBitmap(
					bitmaps.get(2),
					Math.abs((MAX_WIDTH - bitmaps.get(2).getWidth()) / 2),
					30 + offsetY + bitmaps.get(0).getHeight(), null);
		}
		// 3. 绘制第二张图片
		if (bitmaps.get(5) != null) {
			// Bitmap 3 is x-centred using bitmap 2's width, and sits 20 px lower when slot 5 is
			// present than when it is absent.
			canvas.drawBitmap(bitmaps.get(3),
					Math.abs((MAX_WIDTH - bitmaps.get(2).getWidth()) / 2), 50
							+ offsetY + bitmaps.get(2).getHeight()
							+ bitmaps.get(0).getHeight(), null);
		} else {
			canvas.drawBitmap(bitmaps.get(3),
					(MAX_WIDTH - bitmaps.get(2).getWidth()) / 2, 40 + offsetY
							+ bitmaps.get(2).getHeight() + bitmaps.get(0)
							.getHeight(), null);
		}

		// 4. 绘制描述文本rectTV
		if (bitmaps.get(5) != null) {
			// With slot 5 present, a white band holds bitmap 5 below bitmap 3, and the dark footer
			// with bitmaps 4 and 7 is pinned to the canvas bottom.
			canvas.drawRect(
					new RectF(0, offsetY + bitmaps.get(0).getHeight() + 30
							+ bitmaps.get(2).getHeight()
							+ 10 + bitmaps.get(3).getHeight() + 20 + 10,
							MAX_WIDTH, offsetY + 40 + bitmaps.get(5).getHeight()
									+ bitmaps.get(0).getHeight()
									+ bitmaps.get(2).getHeight() + 10
									+ bitmaps.get(3).getHeight() + 20 + 10),
					getPaint());
			canvas.drawBitmap(
					bitmaps.get(5),
					((MAX_WIDTH + 30) / 2 + 5 - bitmaps.get(5).getWidth() / 2 - 20),
					offsetY + 40 + bitmaps.get(0).getHeight()
							+ bitmaps.get(2).getHeight() + 10
							+ bitmaps.get(3).getHeight() + 20 + 10, null);
			canvas.drawBitmap(bitmaps.get(4), 0, canvas.getHeight()
					- bitmaps.get(4).getHeight(), null);
			// 5. 绘制尾部
			int fOffsetY = bitmaps.get(4).getHeight() + 20;
			// The footer is bitmap 4's height plus 20. Both footer bitmaps are centred vertically
			// in it, with bitmap 7 placed 50 px right of bitmap 4's width.
			canvas.drawRect(new Rect(0, canvas.getHeight() - fOffsetY,
					MAX_WIDTH, canvas.getHeight()), getBlackPaint());
			canvas.drawBitmap(
					bitmaps.get(4),
					30,
					canvas.getHeight()
							- fOffsetY
							+ (fOffsetY - bitmaps.get(4).getHeight()) / 2, null);
			canvas.drawBitmap(
					bitmaps.get(7),
					bitmaps.get(4).getWidth() + 50,
					canvas.getHeight()
							- fOffsetY
							+ (fOffsetY - bitmaps.get(7).getHeight()) / 2, null);

		} else {
			// Without slot 5, bitmap 4 follows directly below bitmap 3 instead of forming a
			// footer.
			canvas.drawBitmap(bitmaps.get(4), 0, offsetY + bitmaps.get(0).getHeight()
					+ 30 + bitmaps.get(2).getHeight() + 10 + bitmaps.get(3).getHeight()
					+ 20 + 10, null);
		}

		canvas.save();
		canvas.restore();
		return bitmap;

	}

	/**
	 * Stacks six bitmaps top to bottom from x=0. It returns null unless exactly six are given.
	 * Sizing skips null entries, but drawing dereferences every slot, and slot 2 seeds the width.
	 * Inputs are recycled after drawing and when allocation fails, but not when the list is
	 * rejected.
	 */
	public static Bitmap toConformRecordShare(List<Bitmap> bitmaps) {
		if (bitmaps == null) {
			return null;
		}
		if (bitmaps.size() != 6) {
			return null;
		}

		int MAX_WIDTH = bitmaps.get(2).getWidth();

		int MAX_HEIGHT = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) != null) {
				MAX_WIDTH = MAX_WIDTH >= bitmaps.get(i).getWidth() ? MAX_WIDTH
						: bitmaps.get(i).getWidth();
				MAX_HEIGHT += bitmaps.get(i).getHeight();
			}
		}
		// 总高度过大时按 0.8 缩放绘制
		boolean over = false;
		// Totals above 6144 rows scale both dimensions by 0.8. A 1080-wide stack 7000 tall becomes
		// 864 by 5600.
		if (MAX_HEIGHT > 6144) {
			over = true;
			MAX_HEIGHT = (int) (MAX_HEIGHT * 0.8f);
			MAX_WIDTH = (int) (MAX_WIDTH * 0.8f);
		}
		Bitmap bitmap = createBitmapSafely(MAX_WIDTH, MAX_HEIGHT,
				Config.RGB_565, 1);
		if (bitmap == null) {
			recycleBitmap(bitmaps);
			return null;
		}

		Canvas canvas = new Canvas(bitmap);

		if (over) {
			// When scaled, each destination rectangle spans the full scaled width, and its top and
			// bottom are running height sums times 0.8. A narrower bitmap is therefore stretched
			// horizontally to fill the width.
			Rect src1 = new Rect(0, 0, bitmaps.get(0).getWidth(),
					bitmaps.get(0).getHeight());

			RectF dst1 = new RectF(0, 0, MAX_WIDTH, bitmaps.get(0).getHeight()
					* 0.8f);
			canvas.drawBitmap(bitmaps.get(0), src1, dst1, null);
			Rect src2 = new Rect(0, 0, bitmaps.get(1).getWidth(), bitmaps
					.get(1).getHeight());
			RectF dst2 = new RectF(0, bitmaps.get(0).getHeight() * 0.8f,
					MAX_WIDTH, (bitmaps.get(0).getHeight() + bitmaps.get(1)
							.getHeight()) * 0.8f);
			canvas.drawBitmap(bitmaps.get(1), src2, dst2, null);

			Rect src3 = new Rect(0, 0, bitmaps.get(2).getWidth(), bitmaps
					.get(2).getHeight());
			RectF dst3 = new RectF(0, (bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight()) * 0.8f, MAX_WIDTH,
					(bitmaps.get(0).getHeight() + bitmaps.get(1).getHeight() + bitmaps
							.get(2).getHeight()) * 0.8f);
			canvas.drawBitmap(bitmaps.get(2), src3, dst3, null);
			Rect src4 = new Rect(0, 0, bitmaps.get(3).getWidth(), bitmaps
					.get(3).getHeight());
			RectF dst4 = new RectF(0, (bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()) * 0.8f,
					MAX_WIDTH, (bitmaps.get(0).getHeight() + bitmaps.get(1).getHeight()
							+ bitmaps.get(2).getHeight() + bitmaps.get(3)
							.getHeight()) * 0.8f);
			canvas.drawBitmap(bitmaps.get(3), src4, dst4, null);
			Rect src5 = new Rect(0, 0, bitmaps.get(4).getWidth(), bitmaps
					.get(4).getHeight());
			RectF dst5 = new RectF(0, (bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight()) * 0.8f, MAX_WIDTH, (bitmaps.get(0)
					.getHeight()
					+ bitmaps.get(1).getHeight()
					+ bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight() + bitmaps.get(4).getHeight()) * 0.8f);
			canvas.drawBitmap(bitmaps.get(4), src5, dst5, null);
			Rect src6 = new Rect(0, 0, bitmaps.get(5).getWidth(), bitmaps
					.get(5).getHeight());
			RectF dst6 = new RectF(0, (bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight() + bitmaps.get(4).getHeight()) * 0.8f,
					MAX_WIDTH, (bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight() + bitmaps.get(4).getHeight() + bitmaps
					.get(5).getHeight()) * 0.8f);
			canvas.drawBitmap(bitmaps.get(5), src6, dst6, null);

		} else {
			// Unscaled, each bitmap is drawn at native size, left-aligned. Its y is the sum of the
			// heights above it.
			canvas.drawBitmap(bitmaps.get(0), 0, 0, null);
			canvas.drawBitmap(bitmaps.get(1), 0, bitmaps.get(0).getHeight(),
					null);
			canvas.drawBitmap(bitmaps.get(2), 0, bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight(), null);
			canvas.drawBitmap(bitmaps.get(3), 0, bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight(),
					null);
			canvas.drawBitmap(bitmaps.get(4), 0, bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight(), null);
			canvas.drawBitmap(bitmaps.get(5), 0, bitmaps.get(0).getHeight()
					+ bitmaps.get(1).getHeight() + bitmaps.get(2).getHeight()
					+ bitmaps.get(3).getHeight() + bitmaps.get(4).getHeight(),
					null);

		}

		canvas.save();
		canvas.restore();
		recycleBitmap(bitmaps);
		return bitmap;

	}

	/**
	 * Recycles every non-null, not-yet-recycled bitmap in the list, then asks for a GC.
	 */
	private static void recycleBitmap(List<Bitmap> bitmaps) {
		Bitmap recycleBitmap = null;
		for (Bitmap item : bitmaps) {
			if (item != null && !item.isRecycled()) {
				recycleBitmap = item;
				recycleBitmap.recycle();
			}
		}
		System.gc();
	}

	/**
	 * Each call returns a new Paint, so callers can change it without affecting others.
	 */
	public static Paint getPaint() {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		return mPaint;
	}

	public static Paint getBlackPaint() {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(88, 86, 93));
		return mPaint;
	}

	/**
	 * Same pattern, with an explicit fill style.
	 */
	public static Paint getMedalBgPaint() {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(0, 195, 198));
		mPaint.setStyle(Style.FILL);
		return mPaint;
	}

	/**
	 * Re-encodes as JPEG at quality 100, 90 and so on down to 10, stopping once the output is 100
	 * KB or less. For example, 350 KB at 100, 180 at 90 and 95 at 80 stops there, and the image is
	 * decoded from the quality-80 bytes. The result comes back from JPEG, so any alpha is lost.
	 */
	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		while (true) {
			// Size in kilobytes, taken as bytes divided by 1024.
			float length = baos.toByteArray().length / 1024f;
			// 小于100kb 或者等于
			if (length <= 100f) {
				break;
			}
			// 最低压缩到10
			if (quality < 10) {
				// After the quality-10 pass, quality drops to 0, so this exit ends the loop even
				// if the size is still over the limit.
				break;
			}
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;

	}

	/**
	 * Same loop as compressImage, with a 32 KB limit.
	 */
	public static Bitmap compressImage2(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		while (true) {
			float length = baos.toByteArray().length / 1024f;
			// 小于32kb 或者等于
			if (length <= 32f) {
				break;
			}
			// 最低压缩到10
			if (quality < 10) {
				break;
			}
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
			quality -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		return bitmap;

	}

	/**
	 * 默认使用质量 80
	 */
	public static void savePic(Bitmap bitmap, String path) {
		// Writes JPEG at quality 80.
		savePic(bitmap, path, 80);
	}

	public static void savePicCompress(Bitmap bitmap, String path, int quality) {
		savePic(bitmap, path, quality);
	}

	/**
	 * Writes JPEG to path, creating or overwriting the file. A null bitmap or an I/O failure is
	 * caught and only printed, so the caller gets no signal.
	 */
	public static void savePic(Bitmap bitmap, String path, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);// 把位图的压缩信息写入到一个指定的输出流中
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void savePicPng(Bitmap bitmap, String path, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			// PNG is lossless, so the quality argument is ignored by the encoder.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);// 把位图的压缩信息写入到一个指定的输出流中
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 骑行结束界面生成分享图片
	 */
	public static Bitmap getRidingResultPicFor(ArrayList<Bitmap> bitmaps) {
		// Needs at least five non-null bitmaps: slots 0, 1, 2 and 4 are always drawn, and slot 3
		// only when present.
		if (bitmaps == null || bitmaps.size() < 0) {
			return null;
		}
		int MAX_WIDTH = bitmaps.get(0).getWidth();

		int MAX_HEIGHT = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			MAX_WIDTH = MAX_WIDTH >= bitmaps.get(i).getWidth() ? MAX_WIDTH
					: bitmaps.get(i).getWidth();
			// 底部图标与尾部同行放置，不计入高度
			if (i == 2 || i == 4)
				continue;
			MAX_HEIGHT += bitmaps.get(i).getHeight();
		}
		// Slots 2 and 4 share the footer row with slot 1, so they are left out. The extra 140
		// covers the header's 100 and the footer's 40. With heights 200,60,40,900,50, the total is
		// 200+60+900+140=1300, so the header ends at 300, bitmap 3 fills 300 to 1200 and the
		// footer fills 1200 to 1300.
		MAX_HEIGHT = MAX_HEIGHT + 50 + 50 + 40;
		Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT,
				Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setAntiAlias(true);
		mBackgroundPaint.setColor(Color.rgb(6, 195, 155));
		// 绘制头部
		canvas.drawRect(new RectF(0, 0, MAX_WIDTH, bitmaps.get(0).getHeight()
				+ 100), mBackgroundPaint);
		// The header band is bitmap 0's height plus 100, so the bitmap lands 50 px from the top.
		canvas.drawBitmap(bitmaps.get(0), (MAX_WIDTH - bitmaps.get(0).getWidth()) / 2,
				((bitmaps.get(0).getHeight() + 100) - bitmaps.get(0).getHeight()) / 2, null);
		// 存在第四张图片时绘制在头部下方
		if (bitmaps.size() > 3) {
			canvas.drawBitmap(bitmaps.get(3),
					Math.abs((MAX_WIDTH - bitmaps.get(3).getWidth()) / 2),
					bitmaps.get(0).getHeight() + 100, null);
		}
		// 绘制底部尾巴
		int fOffsetY = bitmaps.get(1).getHeight() + 40;
		canvas.drawRect(new RectF(0, canvas.getHeight() - fOffsetY, MAX_WIDTH,
				canvas.getHeight()), getPaint());
		// Bitmap 1 is right-aligned 30 px from the edge, and bitmap 2 sits left of it. Bitmap 4 is
		// at x=30. All three are centred vertically in the footer.
		canvas.drawBitmap(
				bitmaps.get(1),
				canvas.getWidth() - bitmaps.get(1).getWidth() - 30,
				canvas.getHeight() - fOffsetY
						+ (fOffsetY - bitmaps.get(1).getHeight()) / 2, null);
		canvas.drawBitmap(
				bitmaps.get(2),
				canvas.getWidth() - 50 - bitmaps.get(1).getWidth()
						- bitmaps.get(2).getWidth(),
				canvas.getHeight() - fOffsetY
						+ (fOffsetY - bitmaps.get(2).getHeight()) / 2, null);
		canvas.drawBitmap(
				bitmaps.get(4),
				30,
				canvas.getHeight() - fOffsetY
						+ (fOffsetY - bitmaps.get(4).getHeight()) / 2, null);
		canvas.save();
		canvas.restore();
		return bitmap;

	}

	/**
	 * 分享勋章界面的图片
	 */
	public static Bitmap getMedalResultPic(ArrayList<Bitmap> bitmaps) {
		// Needs at least three non-null bitmaps.
		if (bitmaps == null || bitmaps.size() < 0) {
			return null;
		}
		int MAX_WIDTH = bitmaps.get(0).getWidth();

		int MAX_HEIGHT = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			MAX_WIDTH = MAX_WIDTH >= bitmaps.get(i).getWidth() ? MAX_WIDTH
					: bitmaps.get(i).getWidth();
			// Bitmap 0 sits beside bitmap 1 inside the panel, so its height is not added to the
			// total.
			if (i == 0) {
				continue;
			}
			MAX_HEIGHT += bitmaps.get(i).getHeight();
		}
		MAX_HEIGHT = MAX_HEIGHT + 7 + 20 + 50 + 13 + 40;
		Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.rgb(250, 250, 250));
		canvas.drawColor(Color.rgb(250, 250, 250));
		// 绘制头部
		canvas.drawBitmap(bitmaps.get(2), 0, 0, null);
		// The rounded panel starts 10 px below bitmap 2 and runs to the bottom. Bitmaps 1 and 0
		// are centred vertically in it, 30 px from the left and 50 px from the right.
		canvas.drawRoundRect(
				new RectF(0, bitmaps.get(2).getHeight() + 10, MAX_WIDTH,
						canvas.getHeight()), 10, 10, getMedalBgPaint());
		canvas.drawBitmap(
				bitmaps.get(1),
				30,
				(canvas.getHeight() - (bitmaps.get(2).getHeight() + 10) - bitmaps
						.get(1).getHeight()) / 2 + bitmaps.get(2).getHeight()
						+ 10, null);
		canvas.drawBitmap(
				bitmaps.get(0),
				MAX_WIDTH - bitmaps.get(0).getWidth() - 50,
				(canvas.getHeight() - (bitmaps.get(2).getHeight() + 10) - bitmaps
						.get(0).getHeight()) / 2 + bitmaps.get(2).getHeight()
						+ 10, null);
		canvas.save();
		canvas.restore();
		return bitmap;

	}

	public static Bitmap getGrantResultPic(ArrayList<Bitmap> bitmaps,
			String nickName, Context context) {
		// Requires exactly five bitmaps, and recycles them before returning the result.
		if (bitmaps == null || bitmaps.size() != 5) {
			return null;
		}
		WindowManager wdm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wdm == null) {
			return null;
		}
		// The width is at least 750 and grows to the display width. The height is 1600 on displays
		// taller than 1200, otherwise 1200.
		int MAX_WIDTH = 750;
		if (wdm.getDefaultDisplay().getWidth() > MAX_WIDTH) {
			MAX_WIDTH = wdm.getDefaultDisplay().getWidth();
		}
		int MAX_HEIGHT = 1200;
		if (wdm.getDefaultDisplay().getHeight() > MAX_HEIGHT) {
			MAX_HEIGHT = 1600;
		}
		Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT,
				Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.rgb(250, 250, 250));
		Paint mTextPaint = new Paint();
		mTextPaint.setColor(Color.rgb(0X44, 0X44, 0X44));
		mTextPaint.setTextSize(40);
		mTextPaint.setTypeface(Typeface.DEFAULT);
		canvas.drawColor(Color.rgb(250, 250, 250));
		// The footer band is bitmap 2's height plus 120, so (fOffsetY − h2)/2 is a 60 px inset.
		// That inset places bitmap 2 at the left and bitmap 1 at the right, both centred
		// vertically.
		int fOffsetY = bitmaps.get(2).getHeight() + 120;
		canvas.drawRoundRect(
				new RectF(0, MAX_HEIGHT - fOffsetY, MAX_WIDTH, MAX_HEIGHT), 0,
				0, getMedalBgPaint());
		canvas.drawBitmap(bitmaps.get(1), MAX_WIDTH
				- (fOffsetY - bitmaps.get(2).getHeight()) / 2
				- bitmaps.get(1).getWidth(),
				MAX_HEIGHT - fOffsetY
						+ (fOffsetY - bitmaps.get(1).getHeight()) / 2, null);
		canvas.drawBitmap(
				bitmaps.get(2),
				(fOffsetY - bitmaps.get(2).getHeight()) / 2,
				MAX_HEIGHT - fOffsetY
						+ (fOffsetY - bitmaps.get(2).getHeight()) / 2, null);
		canvas.drawBitmap(bitmaps.get(3),
				(MAX_WIDTH - bitmaps.get(3).getWidth()) / 2, fOffsetY + 40
						+ 80, null);
		canvas.drawBitmap(bitmaps.get(0),
				(MAX_WIDTH - bitmaps.get(0).getWidth()) / 2, 30, null);
		// The measured text width centres the nickname. Its baseline is 80 px plus bitmap 0's
		// height, and bitmap 0 sits at y=30.
		int width = (int) mTextPaint.measureText(nickName);
		canvas.drawText(nickName, (MAX_WIDTH - width) / 2, 40 + bitmaps.get(0)
				.getHeight() + 40, mTextPaint);
		// This x uses bitmap 3's width, so bitmaps 3 and 4 share a left edge. Bitmap 4 is drawn 40
		// px higher than bitmap 3 and painted over it.
		canvas.drawBitmap(bitmaps.get(4),
				(MAX_WIDTH - bitmaps.get(3).getWidth()) / 2, fOffsetY + 40
						+ 40, null);
		canvas.save();
		canvas.restore();
		recycleBitmap(bitmaps);
		return bitmap;
	}

	public static Bitmap getGrantOthersResultPic(ArrayList<Bitmap> bitmaps) {
		// Requires exactly six entries. Sizing skips nulls, but every slot is drawn directly.
		if (bitmaps == null || bitmaps.size() != 6) {
			return null;
		}

		int MAX_WIDTH = bitmaps.get(0).getWidth();
		int MAX_HEIGHT = 0;
		for (int i = 0; i < bitmaps.size(); i++) {
			if (bitmaps.get(i) == null) {
				continue;
			}
			MAX_WIDTH = MAX_WIDTH >= bitmaps.get(i).getWidth() ? MAX_WIDTH
					: bitmaps.get(i).getWidth();

			// Bitmap 3 is overlaid on bitmap 2, and bitmap 5 sits beside bitmap 4, so neither adds
			// height.
			if (i == 5 || i == 3) {
				continue;
			}
			MAX_HEIGHT += bitmaps.get(i).getHeight();
		}
		MAX_WIDTH = MAX_WIDTH + 50 + 30 + 20;
		MAX_HEIGHT = MAX_HEIGHT + 20 + 30 + 10 + 20 + 50;
		Bitmap bitmap = Bitmap.createBitmap(MAX_WIDTH, MAX_HEIGHT,
				Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(250, 250, 250));


		// The bottom band is 1.5 times bitmap 4's height. With h4=80 the band is 120 tall, and
		// bitmap 4's top at H−100 leaves 20 px above and below it.
		canvas.drawRect(0, MAX_HEIGHT - (bitmaps.get(4).getHeight() * 3) / 2,
				MAX_WIDTH, MAX_HEIGHT, getMedalBgPaint());

		// 绘制头部
		canvas.drawBitmap(bitmaps.get(0),
				(MAX_WIDTH - bitmaps.get(0).getWidth()) / 2, 20, null);
		canvas.drawBitmap(bitmaps.get(1),
				(MAX_WIDTH - bitmaps.get(1).getWidth()) / 2,
				bitmaps.get(0).getHeight() + 30, null);
		canvas.drawBitmap(bitmaps.get(2),
				(MAX_WIDTH - bitmaps.get(2).getWidth()) / 2,
				bitmaps.get(0).getHeight() + 30 + bitmaps.get(1).getHeight()
						+ 20, null);
		// 与第三张图片垂直居中叠加
		canvas.drawBitmap(bitmaps.get(3),
				(MAX_WIDTH - bitmaps.get(3).getWidth()) / 2,
				bitmaps.get(0).getHeight() + 30 + bitmaps.get(1).getHeight()
						+ 20 + (bitmaps.get(2).getHeight() - bitmaps.get(3).getHeight()) / 2, null);

		// 绘制底部尾巴
		canvas.drawBitmap(
				bitmaps.get(4),
				MAX_WIDTH - bitmaps.get(4).getWidth() - bitmaps.get(4).getHeight()/4,
				MAX_HEIGHT - 5*bitmaps.get(4).getHeight()/4,
				null);
		// Bitmap 5 is inset h4/4 from the left and centred vertically in the same band.
		canvas.drawBitmap(bitmaps.get(5), bitmaps.get(4).getHeight()/4,
				MAX_HEIGHT - (bitmaps.get(4).getHeight() * 3) / 2 + ((3*bitmaps.get(4).getHeight()/2 - bitmaps.get(5).getHeight())/2),
				null);

		canvas.save();
		canvas.restore();
		recycleBitmap(bitmaps);
		return bitmap;

	}

	/**
	 * 截屏并保存到外部存储根目录下的 shoot.png
	 *
	 * @param activity
	 */
	public static void shoot(Activity activity) {
		// A null screenshot reaches savePic, whose NullPointerException is caught and only
		// printed. The bytes written are JPEG.
		Bitmap bitmap = takeScreenShot(activity);
		savePic(bitmap,
				Environment.getExternalStorageDirectory() + "/shoot.png");
	}

	/**
	 * 根据手机的分辨率从 dip 单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel. 7dp at
		// density 1.5 gives 10.5+0.5=11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 100 px at density 3 gives 33.33+0.5, which truncates to 33.
		return (int) (pxValue / scale + 0.5f);

	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font scale, so the result follows the system text-size
		// setting.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Looks up the resource id through reflection and converts it to pixels. Any exception
			// is printed and the method returns 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = (Integer) field.get(obj);
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// A null WindowManager is not checked, so a NullPointerException here reaches the caller.
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;

	}

}
