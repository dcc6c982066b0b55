/*
 * Draws a row of dots, one for each page of the bound ViewPager's adapter, with the current page's
 * dot filled red and the rest outlined in grey. setViewPager registers the indicator as the
 * pager's page-change listener, so onPageSelected records the page and redraws. Every page event
 * is then passed on to the listener given to setOnPageChangeListener, if one was set. setViewPager
 * must be called before setCurrentItem, which uses the pager.
 */
package com.km.animated.loveframes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot a page of the bound ViewPager's adapter, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setColor(Color.GRAY);
		mPaintFill.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		// Each dot's radius is a quarter of the view's height, and dot centres sit three radii
		// apart, so count dots span (3·count − 1) radii; e.g. height 40 gives radius 10, and 4
		// dots in a 200-wide view span 110, so the first centre is at (200 − 110)/2 + 10 = 55.
		float radius = getHeight() / 4f;
		float left = (getWidth() - (count * 3 - 1) * radius) / 2f + radius;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * 3 * radius, getHeight() / 2f, radius, i == mCurrentPage ? mPaintFill : mPaintPage);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any page-change listener the pager already had, so code that wants page
		// events must pass its listener to this indicator's setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The page is recorded at once rather than waiting for onPageSelected, so the filled dot
		// follows this call directly.
		mCurrentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		// The page is stored before invalidating so the next onDraw fills the new dot; the event
		// is then forwarded.
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}
}
