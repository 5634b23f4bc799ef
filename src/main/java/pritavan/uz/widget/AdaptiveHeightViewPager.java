/*
 * A ViewPager, created from XML, whose height is derived from its width and a ratio attribute, and
 * which can be set to ignore swipes. onMeasure gives every page that exact size. The touch
 * overrides report events as unhandled when swiping is disabled or the adapter has no items.
 */
package pritavan.uz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import pritavan.uz.R;

public class AdaptiveHeightViewPager extends ViewPager {

	private float adaptiveRatio;

	private boolean swipeDisabled;

	public AdaptiveHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttrs(context, attrs);
	}

	/**
	 * Height is the content width divided by adaptiveRatio. For example, width 1080 with 40
	 * padding on each side and ratio 2 gives (1080−80)/2 = 500. Children still get the full width,
	 * padding included.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//get available width;
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);

		//height by ratio
		int height = Math.round((availableWidth - getPaddingLeft() - getPaddingRight()) / adaptiveRatio);

		//set dimension
		setMeasuredDimension(widthMeasureSpec, height);

		//measure children
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		// Children are measured with these exact specs first. super.onMeasure then runs
		// ViewPager's own measuring with the same specs instead of the parent's.
		measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	private boolean hasItem(){
		return getAdapter() != null && getAdapter().getCount() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the parent or a child keep the gesture, so an empty or
		// swipe-disabled pager never starts paging.
		return hasItem() && !swipeDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return hasItem() && !swipeDisabled && super.onTouchEvent(ev);
	}

	private void applyAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdaptiveHeightViewPager, 0, 0);
		try {
			// Attributes left out of the XML keep the field defaults: ratio 0 and swiping enabled.
			if(a.hasValue(R.styleable.AdaptiveHeightViewPager_adaptiveRatio)){
				adaptiveRatio = a.getFloat(R.styleable.AdaptiveHeightViewPager_adaptiveRatio, 0f);
			}

			if(a.hasValue(R.styleable.AdaptiveHeightViewPager_swipeDisabled)){
				swipeDisabled = a.getBoolean(R.styleable.AdaptiveHeightViewPager_swipeDisabled, false);
			}
		} finally {
			a.recycle();
		}
	}
}
