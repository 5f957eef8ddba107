/*
 * An ImageView that, once its image is drawn, passes the same canvas to an attached UserPaint;
 * with none set it draws as a plain ImageView.
 */
package com.ts.gpstest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image, then hands the canvas to its painter.
 */
public class TsImageView extends ImageView {

	public interface UserPaint {
		void userPaint(Canvas canvas);
	}

	private UserPaint userPaint;

	public TsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserPaint(UserPaint userPaint) {
		this.userPaint = userPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image goes down first, so the painter draws over it.
		super.onDraw(canvas);
		if (userPaint != null)
			userPaint.userPaint(canvas);
	}
}
