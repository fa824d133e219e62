/*
 * A horizontally scrolling strip of text tabs kept in step with a ViewPager. setViewPager
 * registers an observer on the pager's adapter and a page listener on the pager, and
 * notifyDataSetChanged rebuilds one TextView per page title inside tabsContainer. As the pager
 * scrolls, PageListener stores currentPosition and currentPositionOffset, scrolls the strip and
 * invalidates, so onDraw slides the indicator between two tabs. onPageSelected restyles the tabs
 * so the selected one uses selectedTabTextColor. Sizes start as dp defaults, are converted to px
 * in the constructor, and can be overridden by XML attributes.
 */
package com.zaltefen.ydzf.henan.jysb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.R;

/** ViewPager上方的标签栏 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * One listener for the strip's whole life, installed on whichever pager is bound.
	 */
	private final PageListener pageListener = new PageListener();
	/**
	 * Rebuilds the tabs whenever the bound adapter reports a data change.
	 */
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Number of tabs built by the last notifyDataSetChanged; every loop and bounds check uses it.
	 */
	private int tabCount;
	private int currentPosition = 0;// 正在滑动的页
	/**
	 * Fraction from 0 to 1 of the way from currentPosition toward the next page during a swipe.
	 */
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;// 选中的页
	/**
	 * Last x passed to scrollTo; an equal value skips the call.
	 */
	private int lastScrollX = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	/**
	 * ARGB defaults, used when no attribute sets a colour.
	 */
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int selectedTabTextColor = 0xFF666666;
	private int tabTextColor = 0xFF666666;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	/**
	 * These sizes are in dp until the constructor converts them to px.
	 */
	private int scrollOffset = 52;
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPadding = 24;
	private int dividerWidth = 1;
	/**
	 * Stays in sp and is applied with COMPLEX_UNIT_SP, never converted.
	 */
	private int tabTextSize = 16;
	/**
	 * 0 means no tab background is set.
	 */
	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setFillViewport lets the tabs stretch to the strip's width when they are narrower than
		// it. setWillNotDraw(false) makes sure onDraw runs to paint the indicator and lines.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// 默认尺寸换算为px
		scrollOffset = dp(scrollOffset);
		// Converting before the attributes are read gives the reads below px defaults; an
		// attribute value replaces the default outright.
		indicatorHeight = dp(indicatorHeight);
		underlineHeight = dp(underlineHeight);
		dividerPadding = dp(dividerPadding);
		tabPadding = dp(tabPadding);
		dividerWidth = dp(dividerWidth);

		// Each attribute falls back to the current field value when it is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		// The selected text colour falls back to the indicator colour, not to the
		// selectedTabTextColor field's own default.
		selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, indicatorColor);
		a.recycle();

		// One fill paint draws both the indicator and the underline, recoloured before each
		// rectangle.
		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// Divider lines are stroked at dividerWidth px.
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	private int dp(int v) {
		// Example: at display density 2, dp(24) returns 48; any fraction is dropped by the int
		// cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** 绑定ViewPager，适配器的数据变化时重建标签 */
	public void setViewPager(ViewPager pager) {
		// A pager without an adapter is refused, since the tabs are built from adapter titles.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// Unregisters from the previously bound adapter so that its changes no longer rebuild
		// these tabs.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(adapterObserver);
		}
		this.pager = pager;
		this.adapter = pager.getAdapter();
		adapter.registerDataSetObserver(adapterObserver);
		// setOnPageChangeListener replaces any listener already set on the pager.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** 按适配器的标题重建标签 */
	public void notifyDataSetChanged() {
		// Needs setViewPager first, because both adapter and pager are read here.
		tabsContainer.removeAllViews();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives an empty tab.
			addTab(i, title == null ? "" : title.toString());
		}
		// Clamps the selection to the last tab. Example: pager item 5 with 3 tabs gives 2, and 0
		// tabs gives 0.
		currentPosition = selectedPosition = Math.min(pager.getCurrentItem(), Math.max(tabCount - 1, 0));
		currentPositionOffset = 0f;
		updateTabStyles();
		// The scroll is posted so that it runs after the new tabs are laid out and their left
		// edges are known.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// position is captured per tab, so each tab selects its own page when clicked.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// With shouldExpand, each tab gets zero width and weight 1, so all tabs share the strip
		// equally. Otherwise each tab is as wide as its text plus tabPadding on both sides.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	/** 设置标签文字样式，选中的标签用selectedTabTextColor */
	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// A background is set only when a resource was given; otherwise TextView's default is
			// kept.
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
			tab.setAllCaps(textAllCaps);
			// Only the tab at selectedPosition gets the selected colour; all others get
			// tabTextColor.
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		// Skips when there are no tabs, or when the tabs do not reach position yet.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		// Example: a tab left of 300 px, offset 40 and scrollOffset 104 px give scrollTo(236),
		// leaving scrollOffset px of earlier tabs showing. The first tab with no offset subtracts
		// nothing, so the strip starts at 0.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor, with no tabs, or when currentPosition is past the
		// built tabs.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();

		// 指示线，滑动时在两个标签之间过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		// The indicator spans the current tab, unless a swipe is under way toward a next tab.
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Example: halfway (offset 0.5) from a tab spanning 0 to 100 toward one spanning 100 to
		// 250, the indicator spans 50 to 175. The last tab has no next tab, so its indicator stays
		// under it.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab container, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分隔线
		dividerPaint.setColor(dividerColor);
		// One divider between each pair of neighbouring tabs, none after the last, inset by
		// dividerPadding at top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	/** 页面切换监听 */
	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Ignores positions that have no tab yet.
			if (position >= tabsContainer.getChildCount()) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The strip's scroll follows the swipe by that fraction of the current tab's width;
			// for example, 0.25 of a 200 px tab gives 50 px.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, the strip re-aligns on the current item with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only this changes the text colours; currentPosition follows the swipe separately.
			selectedPosition = position;
			updateTabStyles();
			invalidate();
		}
	}
}
