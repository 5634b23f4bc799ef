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
	 * Height = content width / adaptiveRatio, e.g. 1080 wide, no padding, ratio 1.5 gives 720. The
	 * parent's height spec is ignored. The ratio attribute must be set, since its default is 0.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//get available width;
		int sw = MeasureSpec.getSize(widthMeasureSpec);

		//height by ratio
		int height = (int) Math.round((sw - getPaddingLeft() - getPaddingRight()) / adaptiveRatio);

		//set dimension
		setMeasuredDimension(widthMeasureSpec, height);

		//measure children
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sw, MeasureSpec.EXACTLY);
		// Children and super both get EXACTLY specs, so the pager keeps the computed height.
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	private boolean hasItem(){
		return getAdapter() != null && getAdapter().getCount() > 0;
	}

	/**
	 * With no pages or swipe disabled, touches are not consumed and pass to parents.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return hasItem() && !swipeDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return hasItem() && !swipeDisabled && super.onTouchEvent(ev);
	}

	/**
	 * Indices 0 and 1 follow the attribute order in the styleable; reordering the attrs changes
	 * what is read.
	 */
	private void applyAttrs(Context context, AttributeSet attrs){
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdaptiveHeightViewPager, 0, 0);
		try {
			if(a.hasValue(0)){
				adaptiveRatio = a.getFloat(0, 0f);
			}

			if(a.hasValue(1)){
				swipeDisabled = a.getBoolean(1, false);
			}
		} finally {
			a.recycle();
		}
	}
}
