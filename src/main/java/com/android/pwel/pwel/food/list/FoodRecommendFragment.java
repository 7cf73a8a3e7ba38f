/*
 * Hosts three food pages, history, mine and user-defined, in a ViewPager, with a row of tab labels
 * kept in step with it. newInstance stores the starting page in the arguments, and initViews reads
 * it to set the pager and the highlighted label. Tapping a label moves the pager, and the page
 * listener then updates currentTab and the selected label. The adapter creates page fragments on
 * demand and reuses the shared history fragment while one is cached.
 */
package com.android.pwel.pwel.food.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.util.AndTools;

/**
 * 我的、历史、自定义食物的分页界面
 * 
 *
 */
public class FoodRecommendFragment extends BaseFragment implements View.OnClickListener {
	public static final String PAGE_KEY_ARG = "page_key";
	/**
	 * Page positions. tabTitles and the cases in getItem must follow this same order.
	 */
	private static final int TAB_HISTORY = 0;
	private static final int TAB_MINE = 1;
	private static final int TAB_USER_DEFINED = 2;

	/**
	 * The history page fragment of the latest adapter. Each new adapter drops it, so every
	 * FoodRecommendFragment makes its own, with the getFindFoodMid of that time.
	 */
	public static BaseFragment cachedHistoryFragment;
	private final int[] tabTitles = { R.string.history,R.string.mine,R.string.used_defined, };
	private ViewPager viewPager;
	private FoodPagerAdapter pagerAdapter;
	private int  currentTab;
	/**
	 * Holds each fragment the adapter creates, keyed by its position.
	 */
	private SparseArray<BaseFragment> fragmentCache;

	private TextView userDefinedTab;

	private TextView mineTab;

	private TextView historyTab;

	/**
	 * pageIndex is the starting tab, expected to be one of the three TAB values.
	 */
	public static Fragment newInstance(int pageIndex) {
		FoodRecommendFragment fragment = new FoodRecommendFragment();
		Bundle args = new Bundle();
		args.putInt(PAGE_KEY_ARG, pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_find_food_recommond_layout;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mineTab = (TextView) mFragmentView.findViewById(R.id.mine);
		mineTab.setOnClickListener(this);
		historyTab = (TextView) mFragmentView.findViewById(R.id.history);
		historyTab.setOnClickListener(this);
		userDefinedTab = (TextView) mFragmentView.findViewById(R.id.user_defined);
		userDefinedTab.setOnClickListener(this);

		viewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
		viewPager.setPageMargin(AndTools.dp2px(getActivity(), 1));
		viewPager.setPageMarginDrawable(getResources().getDrawable(R.drawable.default_divider));
		viewPager.setOnPageChangeListener(new FoodPageChangeListener());
		// With three pages, a limit of 2 keeps every page loaded whichever one is shown.
		viewPager.setOffscreenPageLimit(2);
		// If initViews runs again on this fragment, the existing adapter and its history page are
		// kept.
		if (pagerAdapter == null) {
			pagerAdapter = new FoodPagerAdapter(getChildFragmentManager());
			cachedHistoryFragment = null;
		}
		viewPager.setAdapter(pagerAdapter);

		// Requires the arguments bundle that newInstance sets.
		currentTab = getArguments().getInt(PAGE_KEY_ARG);

		viewPager.setCurrentItem(currentTab);
		// Highlights the starting label here; later changes arrive through FoodPageChangeListener.
		selectTab();
	}

	@Override
	public void onClick(View view) {
		// Only moves the pager; the label highlight follows through onPageSelected.
		switch (view.getId()) {
		case R.id.history:
			viewPager.setCurrentItem(TAB_HISTORY);
			break;
		case R.id.mine:
			viewPager.setCurrentItem(TAB_MINE);
			break;
		case R.id.user_defined:
			viewPager.setCurrentItem(TAB_USER_DEFINED);
			break;
		default:
			break;
		}
	}

	/**
	 * A currentTab outside the three TAB values leaves every label unchanged.
	 */
	private void selectTab() {
		switch (currentTab) {
		case TAB_HISTORY:
			selectHistoryTab();
			break;
		case TAB_MINE:
			selectMineTab();
			break;
		case TAB_USER_DEFINED:
			selectUserDefinedTab();
			break;
		default:
			break;
		}
	}

	private void selectUserDefinedTab() {
		userDefinedTab.setSelected(true);
		mineTab.setSelected(false);
		historyTab.setSelected(false);
	}

	private void selectMineTab() {
		mineTab.setSelected(true);
		userDefinedTab.setSelected(false);
		historyTab.setSelected(false);
	}

	private void selectHistoryTab() {
		historyTab.setSelected(true);
		userDefinedTab.setSelected(false);
		mineTab.setSelected(false);
	}

	class FoodPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every position takes the default branch, so each page change updates currentTab and
			// the labels.
			switch (position) {
			default:
				currentTab = position;
				selectTab();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	class FoodPagerAdapter extends FragmentPagerAdapter {

		public FoodPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment yet for the position. The
		 * history page comes from cachedHistoryFragment when it is set; mine and user-defined get
		 * a new fragment on every call.
		 */
		@Override
		public Fragment getItem(int position) {
			if (fragmentCache == null) {
				fragmentCache = new SparseArray<BaseFragment>(2);
			}
			BaseFragment fragment = null;
			switch (position) {
			case TAB_MINE:
				fragment = CollectionFoodFragment.newInstance();
				break;
			case TAB_USER_DEFINED:
				fragment = DiyFoodListFragment.newInstance();
				break;
			case TAB_HISTORY:
				if (cachedHistoryFragment == null) {
					fragment = HistoryFoodFragment.newInstance(PWApplication.getApplication()
							.getFindFoodMid());
					cachedHistoryFragment = fragment;
				} else {
					fragment = cachedHistoryFragment;
				}
				break;
			default:
				break;
			}
			fragmentCache.append(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// Three pages, one for each entry in tabTitles.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabTitles[position]);
		}
	}
}
